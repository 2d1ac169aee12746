package com.landarel.client.util.persist;

import com.landarel.client.editor.EditorTab;
import com.landarel.client.event.TabSavedEvent;
import com.landarel.client.event.TabSavedListener;

import javax.swing.SwingUtilities;

/**
 * <p>This helper class removes itself from the saver
 * as it has finished saving. Also it provides final refresh of
 * tab after it is saved successfully.</p>
 */
final class RefreshAfterSaveListener implements TabSavedListener {
    private final AbstractTabSaver saver;
    private final EditorTab editor;

    RefreshAfterSaveListener(final AbstractTabSaver saver, final EditorTab tab) {
        this.saver = saver;
        this.editor = tab;
    }

    public void startSaving(TabSavedEvent e) {        
    }

    public void documentSaved(TabSavedEvent e) {
        saver.removeListener(this);
        if (e.isSuccess()) {
            SwingUtilities.invokeLater(new RefreshSavedTabRunnable(editor));
        }
    }
}
