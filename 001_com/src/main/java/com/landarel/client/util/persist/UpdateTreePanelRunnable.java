/*
 * Refreshes the tree panel and the insert-tag panel for a tab after its content has loaded, taking
 * both panels from the action data provider.
 */
package com.landarel.client.util.persist;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.editor.EditorTab;

/**
 * <p>This task updates tree panel after 
 * loading document content.</p> 
 */
final class UpdateTreePanelRunnable implements Runnable {
    private final ActionDataProvider info;
    private final EditorTab tab;

    UpdateTreePanelRunnable(final ActionDataProvider info, final EditorTab tab) {
        this.info = info;
        this.tab = tab;
    }
    
    public void run() {
        info.getDocumentTreePanel().setCurrentDocument(tab.getIpDocument());
        // The insert-tag panel is reloaded for the tab's currently selected node.
        info.getInsertTagPanel().reload(tab.getSelectedNode());
    }
}
