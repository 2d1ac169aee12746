package com.landarel.view.file;

import com.landarel.entity.Dir;

import java.awt.Component;

/**
 * Contract allowing to manages stuff
 */
public interface IFileManagementProvider {
    /**
     * Creates directory in current folder
     * @param dir current folder
     * @param name the desired name for this directory.
     */
    void createDirectory(Dir dir, String name);

    /**
     * Deletes selected files/ directories
     */
    void delete();

    /**
     * Gets back to home directory
     * @return home directory
     */
    Dir getHomeDirectory();

    /**
     * Gets current folder
     * @return current folder
     */
    Dir getActiveFolder();

    /**
     * Gets one selected file
     * @return selected file
     */
    Object getSelectedFile();

    /**
     * Gets files that are selected
     * @return selected files
     */
    Object[] getSelectedFiles();

    /**
     * Moves selected file/s into another folder
     * @param destDir destination directory
     */
    void move(Dir destDir);

    /**
     * Rename selected file
     * @param newName the desired name for this file.
     */
    void rename(String newName);

    /**
     * Shows properties of file
     */
    void showProperties();
    
    /**
     * Get provider component. The component can be a view (panel etc.) or controller.
     * @return provider component
     */
    Component getComponent();

    /**
     * Gets all file names of specified entity class and current folder.
     * @param entityClass entity class
     * @param currentDirId current folder id
     * @return all file names of specified entity class and current folder
     */
    String[] getAllFileNames(Class entityClass, Long currentDirId);
}
