/*
 * Fetches a server document's XML off the event thread and loads it into the editor tab through
 * PersistentUtils.openContent, with an OpenCompletionRunnable to finish. A null result is shown as
 * an open-file error naming the document. A ServerSideException is shown with its cause and also
 * closes the tab on the Swing event thread.
 */
package com.landarel.client.util.persist;

import com.landarel.client.TabbedContainer;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Document;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * <p>This helper class opens document from server side.</p> 
 */
final class OpenServerDocumentThread extends Thread {
    private final EditorTab tab;
    private final Document document;
    private final Component parentComponent;
    private final TabbedContainer tabContainer;

    OpenServerDocumentThread(
            final Document document, 
            final Component parentComponent, 
            final EditorTab tab,
            final TabbedContainer tabContainer) {
        
        this.document = document;
        this.parentComponent = parentComponent;
        this.tab = tab;
        this.tabContainer = tabContainer;
    }

    public void run() {
        try {
            String xmlDoc = DocumentService.getXMLDocument(document);
            // On a null XML the tab stays open, unlike on the exception path below.
            if (xmlDoc == null) {
                GuiUtils.showErrorMessage(
                        parentComponent, 
                        "error.openFile", 
                        new String[] {document.getName()});
            } else if (!isInterrupted()) {
                Runnable postOp = new OpenCompletionRunnable(tab);
                PersistentUtils.openContent(tab, xmlDoc, postOp);
            }
        } catch (ServerSideException ex) {
            GuiUtils.showErrorMessage(
                    parentComponent, 
                    "error.openFile", 
                    new String[] {document.getName()}, 
                    ex);
            SwingUtilities.invokeLater(
                    new CloseTabOnOpenError(tabContainer, tab));
        }
    }
}
