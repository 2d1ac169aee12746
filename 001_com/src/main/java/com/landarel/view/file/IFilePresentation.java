package com.landarel.view.file;

import javax.swing.Icon;

/**
 * Interface of file than files browser works with in presentation level.
 */
public interface IFilePresentation {
    /**
     * Get source file
     * @return source file
     */
    Object getSourceFile();

    /**
     * Gets file icon
     * @return icon
     */
    Icon getIcon();

    /**
     * Gets title
     * @return title
     */
    String getTitle();
    
    /**
     * Gets file type URI or null if it's not defined
     * @return file type URI
     */
    String getTypeUri();

    /**
     * Gets the unique file code name - the string that describes file and can be used in server to create this file
     * or get editor kit for this file.
     * @return the unique file code name
     */
    String getCodeName();
    
    /**
     * Get description of file for tooltip
     * @return description of file
     */
    public String getDescription();
}
