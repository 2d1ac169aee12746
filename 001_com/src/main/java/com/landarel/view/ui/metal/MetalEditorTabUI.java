/*
 * Paints an EditorTab as a plain area filled with the system text color while its state is
 * LOADING, REFRESHING or OPENING, and delegates to the normal editor-pane painting otherwise.
 * installUI must run before painting, since it stores the component cast to EditorTab.
 */
package com.landarel.view.ui.metal;

import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.persist.TransientEditorState;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicEditorPaneUI;

public class MetalEditorTabUI extends BasicEditorPaneUI {
	private EditorTab editor;

	public static ComponentUI createUI(final JComponent c) {
		return new MetalEditorTabUI();
	}

	public MetalEditorTabUI() {
		super();
	}

	public void installUI(final JComponent c) {
		editor = (EditorTab) c;
		super.installUI(c);
	}

	protected void paintSafely(final Graphics g) {
		if(editor.getState() == TransientEditorState.LOADING ||
				editor.getState() == TransientEditorState.REFRESHING ||
				editor.getState() == TransientEditorState.OPENING) {
			// Only the clip region is filled, so each repaint blanks just the area being redrawn.
			final Rectangle r = g.getClipBounds();
			g.setColor(SystemColor.text);
			g.fillRect(r.x, r.y, r.width, r.height);
			return;
		}
		super.paintSafely(g);
	}
}
