/*
 * Editor pane UI that fills an EditorTab with the system text colour while its state is loading,
 * refreshing or opening, and paints normally otherwise. installUI keeps the component as an
 * EditorTab before delegating, so paintSafely can read its state; installing it on any other
 * component type throws ClassCastException.
 */
package com.landarel.view.ui.aqua;

import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.persist.TransientEditorState;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicEditorPaneUI;

public class AquaEditorTabUI extends BasicEditorPaneUI {

	private EditorTab editor;

	public static ComponentUI createUI(final JComponent c) {
		return new AquaEditorTabUI();
	}

	@Override
	public void installUI(final JComponent c) {
		this.editor = (EditorTab) c;
		super.installUI(c);
	}

	@Override
	protected void paintSafely(final Graphics g) {
		if (this.editor.getState() == TransientEditorState.LOADING
				|| this.editor.getState() == TransientEditorState.REFRESHING
				|| this.editor.getState() == TransientEditorState.OPENING) {
			// Only the clip area is filled, so a partial repaint stays cheap.
			final Rectangle r = g.getClipBounds();
			g.setColor(SystemColor.text);
			g.fillRect(r.x, r.y, r.width, r.height);
		} else {
			super.paintSafely(g);
		}
	}

}
