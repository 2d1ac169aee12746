package com.landarel.client.util.persist;

import com.landarel.client.DocumentTreePanel;
import com.landarel.client.editor.EditorTab;

/**
 * <p>This helper class shows the search result document in the tree panel.</p> 
 */
final class ShowSearchResultPanelRunnable implements Runnable {
    private final DocumentTreePanel docPanel;
    private final EditorTab tab;

    ShowSearchResultPanelRunnable(
            final DocumentTreePanel docPanel, 
            final EditorTab tab) {
        
        this.docPanel = docPanel;
        this.tab = tab;
    }

    public void run() {
        docPanel.setCurrentDocument(tab.getIpDocument());
    }
}
