/*
 * Finishes opening a server fragment in an editor tab once its content is loaded. It
 * post-processes the document root for the node id and clears the document base. It then queues
 * the tree panel update on the Swing event thread and marks the tab unchanged, activates it and
 * sends a refresh notice.
 */
package com.landarel.client.util.persist;

import com.landarel.client.DocumentTreePanel;
import com.landarel.client.editor.EditorTab;

import javax.swing.SwingUtilities;

/**
 * <p>This helper class provides GUI part of opening fragment, 
 * loaded from server side.</p> 
 */
final class FragmentsReloadCompletionRunnable implements Runnable {
    private final EditorTab tab;
    private final Long nodeId;
    private final DocumentTreePanel docPanel;

    FragmentsReloadCompletionRunnable(
            final EditorTab tab, 
            final Long nodeId, 
            final DocumentTreePanel docPanel) {
        
        this.tab = tab;
        this.nodeId = nodeId;
        this.docPanel = docPanel;
    }

    public void run() {
        PersistentUtils.postOpenFragmentProcess(
                tab.getIpDocument().getRootNode(), nodeId);
        tab.getIpDocument().setBase(null);
        SwingUtilities.invokeLater(
        		new ShowDocumentPanelRunnable(docPanel, tab));
        // Reset after loading so the freshly opened fragment does not count as an edit.
        tab.setContentChanged(false);
        tab.activate();
        PersistentUtils.notifyRefresh(tab, true);
    }
}
