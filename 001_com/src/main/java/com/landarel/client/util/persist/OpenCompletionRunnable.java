package com.landarel.client.util.persist;

import com.landarel.client.editor.EditorTab;

/**
 * <p>This helper class is executed as finishing step of opening of document.</p> 
 */
final class OpenCompletionRunnable implements Runnable {
    private final EditorTab tab;

    OpenCompletionRunnable(final EditorTab tab) {
        this.tab = tab;
    }
    
    public void run() {
        tab.getIpDocument().setBase(null);
        PersistentUtils.notifyOpen(tab, true);
    }
}
