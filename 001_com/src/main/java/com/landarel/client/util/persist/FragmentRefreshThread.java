/*
 * Background thread that resets a server fragment and rebuilds its branch as XML for editing. It
 * passes that text, with the tree panel, tab, node id and follow-up handler, to
 * ApplyFragmentRunnable on the event thread. Any exception from the reset or the build is shown
 * with the same refresh error used for whole documents.
 */
package com.landarel.client.util.persist;

import com.landarel.client.DocumentTreePanel;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.ServerDocumentFragment;

import javax.swing.SwingUtilities;

/**
 * <p>This task loads fragment from server side to editor panel.</p> 
 */
final class FragmentRefreshThread extends Thread {
    private final ServerDocumentFragment fragment;
    private final EditorTab tab;
    private final DocumentTreePanel docPanel;
    private final Long nodeId;
    private final Runnable postHandler;

    FragmentRefreshThread(
            final ServerDocumentFragment fragment, 
            final EditorTab tab, 
            final DocumentTreePanel docPanel, 
            final Long nodeId, 
            final Runnable postOpenHandler) {
        
        this.fragment = fragment;
        this.tab = tab;
        this.docPanel = docPanel;
        this.nodeId = nodeId;
        this.postHandler = postOpenHandler;
    }

    public void run() {
        try {
            fragment.reset();
            String xmlDoc = fragment.buildBranchForEdit();
            // An interrupt during the reset or build discards the XML, and no apply step is
            // queued.
            if (!isInterrupted()) {
                SwingUtilities.invokeLater(
                        new ApplyFragmentRunnable(
                                docPanel, tab, nodeId, xmlDoc, postHandler));
            }            
        } catch (Exception ex) {
            GuiUtils.showErrorMessage(tab, "error.cannotRefreshFromServer", ex);
        }
    }
}
