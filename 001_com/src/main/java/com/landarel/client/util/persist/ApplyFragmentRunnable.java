/*
 * Opens a fragment fetched from the server into an editor tab. run detaches the tab's current
 * document from the tree panel, lets PersistentUtils process it against the requested node,
 * unregisters the tab's tree from the tag locker, and then opens the new XML content with the
 * callback.
 */
package com.landarel.client.util.persist;

import com.landarel.client.DocumentTreePanel;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.TagLocker;

/**
 * <p>This helper class provides GUI part of opening fragment, 
 * loaded from server side.</p> 
 */
final class ApplyFragmentRunnable implements Runnable {
    private final DocumentTreePanel docPanel;
    private final EditorTab tab;
    /**
     * Identifier of the fragment's node, used only when the old document is processed in run.
     */
    private final Long nodeId;
    private final String xmlDoc;
    private final Runnable postHandler;
    

    ApplyFragmentRunnable(
            final DocumentTreePanel docPanel, 
            final EditorTab tab, 
            final Long nodeId, 
            final String xmlDoc, 
            final Runnable postOpenHandler) {
        
        this.docPanel = docPanel;
        this.tab = tab;
        this.nodeId = nodeId;
        this.xmlDoc = xmlDoc;
        this.postHandler = postOpenHandler;
    }

    public void run() {
        docPanel.documentClosed(tab.getIpDocument());
        // This runs after documentClosed but before openContent, so it still gets the root node of
        // the document the tab held before the new content is loaded.
        PersistentUtils.postOpenFragmentProcess(
                tab.getIpDocument().getRootNode(), nodeId);
        TagLocker.getInstance().unregisterTree(tab);
        PersistentUtils.openContent(tab, xmlDoc, postHandler);
    }
}
