package com.landarel.client.util.persist;

import com.landarel.client.editor.EditorTab;

/**
 * <p>This helper class performs final refresh of a saved tab.</p>
 */
final class RefreshSavedTabRunnable implements Runnable {
    private final EditorTab editor;

    RefreshSavedTabRunnable(final EditorTab editor) {
        this.editor = editor;
    }
    
    public void run() {
        PersistentUtils.refreshTab(editor);
    }
}
