/*
 * Runnable that, when run, closes the given editor tab in the given tab container; both are fixed
 * at construction so the close can be handed off and run later.
 */
package com.landarel.client.util.persist;

import com.landarel.client.TabbedContainer;
import com.landarel.client.editor.EditorTab;

/**
 * <p>This helper class closes tab.</p> 
 */
final class CloseTabOnFragmentError implements Runnable {
    private final EditorTab tab;
    private final TabbedContainer tabContainer;

    CloseTabOnFragmentError(final TabbedContainer tabContainer, final EditorTab tab) {
        this.tabContainer = tabContainer;
        this.tab = tab;
    }

    public void run() {
        tabContainer.closeTab(tab);
    }
    
}
