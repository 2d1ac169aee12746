/*
 * Paints an editor tab with the Alloy editor pane UI, but fills the visible clip with the system
 * text color while the tab is loading, refreshing or opening. That leaves the area blank instead
 * of drawing partial content.
 */
package com.landarel.view.ui.alloy;

import com.incors.plaf.alloy.AlloyEditorPaneUI;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.persist.TransientEditorState;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class AlloyEditorTabUI extends AlloyEditorPaneUI {
	@SuppressWarnings("unused")
	public static ComponentUI createUI(final JComponent c) {
		return new AlloyEditorTabUI();
	}

	private EditorTab editor;

	@Override
	public void installUI(final JComponent c) {
		// The component must be an EditorTab; it is stored before super.installUI so that painting
		// can read its state.
		editor = (EditorTab) c;
		super.installUI(c);
	}

	@Override
	protected void paintSafely(final Graphics g) {
		if (editor.getState() == TransientEditorState.LOADING
				|| editor.getState() == TransientEditorState.REFRESHING
				|| editor.getState() == TransientEditorState.OPENING) {
			final Rectangle r = g.getClipBounds();
			g.setColor(SystemColor.text);
			g.fillRect(r.x, r.y, r.width, r.height);
		}
		else super.paintSafely(g);
	}
}
