/*
 * Toggles whether the tag view renderers of one editor tab paint their background, and stores the
 * choice in user preferences. The stored value is applied when the action is created, with true as
 * the default when nothing is stored.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.actions.SelectableAction;
import com.landarel.client.editor.EditorTab;
import com.landarel.editor.BackgroundRenderer;
import com.landarel.editor.TagViewRenderer;

import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

public class RendererBackgroundAction extends SelectableAction {
    private static final Preferences prefs = Preferences.userNodeForPackage(RendererBackgroundAction.class);
    private static final String RENDERER_BACKGROUND_KEY = "rendererBackground";

    private TagViewRenderer[] renderers;
    private EditorTab tab;

    public RendererBackgroundAction(EditorTab tab) {
        super();
        this.tab = tab;
        setBackground(prefs.getBoolean(RENDERER_BACKGROUND_KEY, true));
    }

    public void actionPerformed(ActionEvent e) {
        // Flips the current selected state, so each invocation switches between background shown
        // and hidden.
        setBackground(!isSelected());
    }

    /**
     * Renderers that are not BackgroundRenderer instances are left untouched; the flag is inverted
     * because the renderer API takes "no background".
     */
    private void setBackground(boolean background) {
        TagViewRenderer[] renderers = tab.getTagViewRenderers();
        for (int i = 0; i < renderers.length; i++) {
            if (renderers[i] instanceof BackgroundRenderer) {
                ((BackgroundRenderer) renderers[i]).setNoBackground(!background);
            }
        }
        // The preference is written and the selected state updated before repainting, so the next
        // tab created reads the same setting.
        prefs.putBoolean(RENDERER_BACKGROUND_KEY, background);
        setSelected(background);
        tab.repaint();
    }
}
