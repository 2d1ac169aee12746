/*
 * Makes the tab's document the current document of the given tree panel; both are fixed at
 * construction.
 */
package com.landarel.client.util.persist;

import com.landarel.client.DocumentTreePanel;
import com.landarel.client.editor.EditorTab;

/**
 * <p>This helper class shows the opened document in the tree panel.</p> 
 */
final class ShowDocumentPanelRunnable implements Runnable {
    private final DocumentTreePanel docPanel;
    private final EditorTab tab;

    ShowDocumentPanelRunnable(
            final DocumentTreePanel docPanel, 
            final EditorTab tab) {
        
        this.docPanel = docPanel;
        this.tab = tab;
    }

    public void run() {
        // The document is read from the tab when run executes, not when this object is built.
        docPanel.setCurrentDocument(tab.getIpDocument());
    }
}
