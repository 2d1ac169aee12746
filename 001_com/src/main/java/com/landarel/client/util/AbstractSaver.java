/*
 * Base class for savers that write editor tabs to files: it supplies the target path, and
 * subclasses implement saveTab. A name is built from the prefix, the presentation's code name and
 * a cleaned title. It is then stamped with the current time and placed in the folder resolved from
 * saveFolder.
 */
package com.landarel.client.util;

import com.landarel.client.editor.EditorTab;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

abstract public class AbstractSaver {

    /**
     * A tab and the file it is saved to.
     */
    protected static class FileEntry {
        protected String fileName;
        private EditorTab tab;

        public FileEntry(String fileName, EditorTab tab) {
            this.fileName = fileName;
            this.tab = tab;
        }

        public String getFileName() {
            return fileName;
        }

        public EditorTab getTab() {
            return tab;
        }
    }

    /**
     * Example: prefix auto, code name C1 and title My doc: v2 give auto_C1_My_doc__v2. If the
     * getIpadFileFilter filter does not accept its extension, an underscore, the timestamp and the
     * filter's primary extension are appended; otherwise the timestamp is inserted before the last
     * dot.
     */
    protected String generateFileName(EditorTab tab) {
        String name = prefix + SEPARATOR + tab.getFilePresentation().getCodeName() + SEPARATOR + getSeparatedTitle(tab.getFilePresentation().getTitle());
        String suffix = getFormattedTimestamp();
        ExtFileFilter filter = ExtFileFilter.getIpadFileFilter();
        if (!filter.isCorrectExtension(Utilities.getExtension(name))) {
            name = name + SEPARATOR + suffix + "." + filter.getPrimaryExtension();
        } else {
            int index = name.lastIndexOf('.');
            if (index != -1) {
                name = name.substring(0, index) + SEPARATOR + suffix + name.substring(index);
            }
        }
        return Resources.getFileName(saveFolder) + File.separator + name;
    }

    abstract protected void saveTab(FileEntry entry);

    protected String getFormattedTimestamp() {
        return ISO_DATE_TIME_FORMATTER.format(new Date());
    }

    /**
     * Replaces spaces and colons with underscores and removes double quotes; replaceAll takes
     * regular expressions, and these three characters match literally.
     */
    protected String getSeparatedTitle(String basicTitle) {
        return basicTitle.replaceAll(" ", SEPARATOR).replaceAll(":", SEPARATOR).replaceAll("\"", "");
    }


    protected String prefix;
    protected Integer saveFolder;

    protected static final String SEPARATOR = "_";
    /**
     * The pattern gives eight date digits, an underscore and six time digits, so names with equal
     * leading parts sort by time.
     */
    protected static final SimpleDateFormat ISO_DATE_TIME_FORMATTER = new SimpleDateFormat("yyyyMMdd_HHmmss");
}
