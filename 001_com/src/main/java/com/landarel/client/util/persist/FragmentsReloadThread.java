/*
 * Background worker that reloads a server fragment. It resets the fragment and builds its branch
 * as an XML string for editing. Unless the thread was interrupted meanwhile, it passes that
 * string, the tree panel and the post-open handler to ApplyFragmentReloadRunnable on the Swing
 * event thread. Any exception is shown as a cannot-refresh error against the tab.
 */
package com.landarel.client.util.persist;

import com.landarel.client.DocumentTreePanel;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.ServerDocumentFragment;

import javax.swing.SwingUtilities;

/**
 * <p>This thread reloads fragment from server.</p> 
 */
final class FragmentsReloadThread extends Thread {
    private final ServerDocumentFragment fragment;
    private final EditorTab tab;
    private final DocumentTreePanel docPanel;
    private final Runnable postHandler;

    FragmentsReloadThread(
            final ServerDocumentFragment fragment, 
            final EditorTab tab, 
            final DocumentTreePanel docPanel, 
            final Runnable postOpenHandler) {
        
        this.fragment = fragment;
        this.tab = tab;
        this.docPanel = docPanel;
        this.postHandler = postOpenHandler;
    }

    public void run() {
        try {
            fragment.reset();
            String xmlDoc = fragment.buildBranchForEdit();
            // An interrupt during the server call drops the built XML without touching the GUI.
            if (!isInterrupted()) {
                SwingUtilities.invokeLater(
                        new ApplyFragmentReloadRunnable(
                                docPanel, tab, xmlDoc, postHandler));
            }            
        } catch (Exception ex) {
            GuiUtils.showErrorMessage(tab, "error.cannotRefreshFromServer", ex);
        }
        
    }
}
