package com.landarel.client.util.persist;

import com.landarel.client.TabbedContainer;
import com.landarel.client.editor.EditorTab;

/**
 * <p>This task is executed in the case of search error.
 * It closes the tab of the failed search.</p> 
 */
final class CloseTabOnSearchError implements Runnable {
    private final TabbedContainer tabContainer;
    private final EditorTab tab;

    CloseTabOnSearchError(
            final TabbedContainer tabContainer, 
            final EditorTab tab) {
        
        this.tabContainer = tabContainer;
        this.tab = tab;
    }

    public void run() {
        tabContainer.closeTab(tab);
    }
    
}
