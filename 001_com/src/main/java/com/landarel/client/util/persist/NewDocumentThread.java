/*
 * Opens a named file into an editor tab off the event thread. An IOException is shown as an
 * open-file error against the parent component, and the tab is left open.
 */
package com.landarel.client.util.persist;

import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.view.GuiUtils;

import java.awt.Component;
import java.io.IOException;

/**
 * <p>This helper class opens a file by name.</p> 
 */
final class NewDocumentThread extends Thread {
    private final EditorTab tab;
    private final String fileName;
    private final Component parentComponent;

    NewDocumentThread(
            final EditorTab tab, 
            final String fileName,
            final Component parentComponent) {
        
        this.tab = tab;
        this.fileName = fileName;
        this.parentComponent = parentComponent;
    }

    public void run() {
        try {
            tab.openDocument(fileName);
        } catch (IOException ex) {
            GuiUtils.showErrorMessage(
                    parentComponent, "error.openFile", ex);
        }
    }
    
}
