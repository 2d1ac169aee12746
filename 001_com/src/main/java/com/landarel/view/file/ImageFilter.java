package com.landarel.view.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts the image files that a document can show (GIF, JPEG, PNG) and, so that a file chooser
 * can browse, folders.
 */
public class ImageFilter extends FileFilter {

    private static final String[] EXTENSIONS = {".gif", ".jpg", ".jpeg", ".png"};

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (name.endsWith(EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return "Images (*.gif, *.jpg, *.jpeg, *.png)";
    }
}
