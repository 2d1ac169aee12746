/*
 * Background thread that fetches a tab's document XML from the server. It hands the XML, with the
 * action data and follow-up handler, to ApplyRefreshedContentRunnable on the event thread. The
 * tab's file presentation must be a DocumentPresentation. A failure in the cast or the fetch ends
 * in an error message instead.
 */
package com.landarel.client.util.persist;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.view.file.DocumentPresentation;

import javax.swing.SwingUtilities;

/**
 * <p>This helper class refreshes document from server side.</p> 
 */
final class DocumentRefreshThread extends Thread {
    private final ActionDataProvider info;
    private final EditorTab tab;
    private final Runnable postHandler;

    DocumentRefreshThread(
            final EditorTab tab, 
            final ActionDataProvider info, 
            final Runnable postOpenHandler) {
        
        this.tab = tab;
        this.info = info;
        this.postHandler = postOpenHandler;
    }

    public void run() {
        try {
            DocumentPresentation dp = 
                    (DocumentPresentation) tab.getFilePresentation();
            String xmlDoc = DocumentService.getXMLDocument(dp.getDocument());
            // If the thread was interrupted during the fetch, the XML is dropped and nothing is
            // applied.
            if (!isInterrupted()) {
                SwingUtilities.invokeLater(
                        new ApplyRefreshedContentRunnable(
                                tab, info, xmlDoc, postHandler));
            }            
        } catch (Exception ex) {
            GuiUtils.showErrorMessage(
                    tab, "error.cannotRefreshFromServer", ex);
        }
    }
}
