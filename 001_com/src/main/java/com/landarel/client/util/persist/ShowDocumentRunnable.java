package com.landarel.client.util.persist;

import com.landarel.client.DocumentTreePanel;
import com.landarel.client.editor.EditorTab;

/**
 * <p>This helper class provides GUI part of refreshing fragment after  
 * loading fragment from server side.</p> 
 */
final class ShowDocumentRunnable implements Runnable {
    private final DocumentTreePanel docPanel;
    private final EditorTab tab;

    ShowDocumentRunnable(
            final DocumentTreePanel docPanel, 
            final EditorTab tab) {
        
        this.docPanel = docPanel;
        this.tab = tab;
    }

    public void run() {
        docPanel.setCurrentDocument(tab.getIpDocument());
    }
}
