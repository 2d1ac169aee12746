/*
 * Finishes a document refresh on the calling thread: it queues a tree panel update, marks the tab
 * unchanged, activates it and reports a successful refresh.
 */
package com.landarel.client.util.persist;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.editor.EditorTab;

import javax.swing.SwingUtilities;

/**
 * <p>This helper class performs UI-stuff after loading of document.</p> 
 */
final class DocumentRefreshCompletionRunnable implements Runnable {
    private final EditorTab tab;
    private final ActionDataProvider info;

    DocumentRefreshCompletionRunnable(
            final EditorTab tab, 
            final ActionDataProvider info) {
        this.tab = tab;
        this.info = info;
    }
    
    public void run() {
        // The tree update is posted, so it runs after the remaining steps here rather than before
        // them.
        SwingUtilities.invokeLater(
                new UpdateTreePanelRunnable(info, tab));
        tab.setContentChanged(false);
        tab.activate();
        PersistentUtils.notifyRefresh(tab, true);
    }
}
