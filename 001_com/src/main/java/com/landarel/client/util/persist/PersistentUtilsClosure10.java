package com.landarel.client.util.persist;

import com.landarel.client.TabbedContainer;
import com.landarel.client.editor.EditorTab;

/**
 * <p>This helper class closes tab.</p> 
 */
final class PersistentUtilsClosure10 implements Runnable {
    private final EditorTab tab;
    private final TabbedContainer tabContainer;

    PersistentUtilsClosure10(final TabbedContainer tabContainer, final EditorTab tab) {
        this.tabContainer = tabContainer;
        this.tab = tab;
    }

    public void run() {
        tabContainer.closeTab(tab);
    }
    
}
