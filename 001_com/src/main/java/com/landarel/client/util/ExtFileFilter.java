/*
 * Lazily creates one filter per file kind, each with its extension list and message key, and
 * reuses it on later calls. A file chooser shows the localized description. It accepts
 * directories, so the user can browse, plus files whose extension matches any listed one
 * regardless of case. The first listed extension is the one offered for saving.
 */
package com.landarel.client.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter by file extension. The first extension is the one given
 * to files saved without one.
 */
public class ExtFileFilter extends FileFilter {
    /**
     * Each filter is created on first request and cached without synchronization.
     */
    private static ExtFileFilter ipadFileFilter;
    private static ExtFileFilter ipadQueryFileFilter;
    private static ExtFileFilter htmlFileFilter;
    private static ExtFileFilter pdfFileFilter;
    private static ExtFileFilter xsltFileFilter;

    private String[] extensions;
    private String descriptionKey;

    private ExtFileFilter(String[] extensions, String descriptionKey) {
        this.extensions = extensions;
        this.descriptionKey = descriptionKey;
    }

    public static ExtFileFilter getIpadFileFilter() {
        if (ipadFileFilter == null) {
            ipadFileFilter = new ExtFileFilter(new String[] { "xml" }, "fileFilter.ipad");
        }
        return ipadFileFilter;
    }

    public static ExtFileFilter getIpadQueryFileFilter() {
        if (ipadQueryFileFilter == null) {
            ipadQueryFileFilter = new ExtFileFilter(new String[] { "ipq" }, "fileFilter.ipadQuery");
        }
        return ipadQueryFileFilter;
    }

    public static ExtFileFilter getHtmlFileFilter() {
        if (htmlFileFilter == null) {
            // Both spellings are accepted, but getPrimaryExtension returns html.
            htmlFileFilter = new ExtFileFilter(new String[] { "html", "htm" }, "fileFilter.html");
        }
        return htmlFileFilter;
    }

    public static ExtFileFilter getPdfFileFilter() {
        if (pdfFileFilter == null) {
            pdfFileFilter = new ExtFileFilter(new String[] { "pdf" }, "fileFilter.pdf");
        }
        return pdfFileFilter;
    }

    public static ExtFileFilter getXsltFileFilter() {
        if (xsltFileFilter == null) {
            xsltFileFilter = new ExtFileFilter(new String[] { "xsl", "xslt" }, "fileFilter.xslt");
        }
        return xsltFileFilter;
    }

    /**
     * Export offers HTML first, then PDF; each call builds a new array around the shared filters.
     */
    public static FileFilter[] getFiltersForExport() {
        return new FileFilter[] { getHtmlFileFilter(), getPdfFileFilter() };
    }

    public boolean accept(File f) {
        // Directories always pass so the chooser can open them; the extension is taken from the
        // bare file name.
        return f.isDirectory() || isCorrectExtension(Utilities.getExtension(f.getName()));
    }

    /**
     * @param extension an extension without the dot
     */
    public boolean isCorrectExtension(String extension) {
        for (int i = 0; i < extensions.length; i++) {
            // equalsIgnoreCase returns false for null, so a null extension is rejected.
            if (extensions[i].equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    public String getPrimaryExtension() {
        // The first entry is the default extension; every filter built here has at least one.
        return extensions[0];
    }

    public String getDescription() {
        return Inter.get(descriptionKey);
    }
}
