/*
 * Closes an editor tab through its container when opening it fails; the container and the tab are
 * fixed at construction.
 */
package com.landarel.client.util.persist;

import com.landarel.client.TabbedContainer;
import com.landarel.client.editor.EditorTab;

/**
 * <p>This task closes tab on open error.</p> 
 */
final class CloseTabOnOpenError implements Runnable {
    private final EditorTab tab;
    private final TabbedContainer tabContainer;

    CloseTabOnOpenError(
            final TabbedContainer tabContainer, 
            final EditorTab tab) {
        
        this.tabContainer = tabContainer;
        this.tab = tab;
    }

    public void run() {
        // The container closes the tab; this class does no other cleanup.
        tabContainer.closeTab(tab);
    }
    
}
