/*
 * A fixed, rollover toolbar that wraps each action button in its own BorderLayout panel and adds
 * combo buttons for action arrays. The two adjust methods then even out the sizes of the children
 * already present, so call them after all items are added.
 */
package com.landarel.client.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Compact toolbar for dialogs.
 */

public class DialogToolbar extends JToolBar {

	public DialogToolbar() {
		super();
		setFloatable (false);
		putClientProperty ("JToolBar.isRollover", Boolean.TRUE);
	}

	/**
	 * Shows a button as icon-only whenever the action supplies an icon.
	 */
	public JButton add (Action a) {
		return add (a, false);
	}

	/**
	 * An icon-only button gets VButton.DEFAULT_SIZE, and its margins centre the icon: a
	 * 24-pixel-wide button with a 16-pixel icon gives hMargin (24-16)/2 = 4. Text buttons keep
	 * margins of 10 and 2. The button is not focusable, so clicking it leaves focus where it was.
	 * The button is returned, not its wrapper panel.
	 */
	public JButton add (Action a, boolean showText) {
		JPanel p = new JPanel (new BorderLayout ());
		JButton button = new JButton (a);
		int hMargin = 10;
		int vMargin = 2;
		if (button.getIcon () != null
			&& !showText
		) {
			button.setPreferredSize (VButton.DEFAULT_SIZE);
			hMargin = (button.getPreferredSize ().width 
				- button.getIcon ().getIconWidth ()) / 2;
			vMargin = (button.getPreferredSize ().height 
				- button.getIcon ().getIconHeight ()) / 2;
			button.setText (null);
		}
		button.setMargin (new Insets (vMargin, hMargin, vMargin, hMargin));
		button.setFocusable (false);
		p.add (button);
		add (p);
		return button;
	}

	public void add(Action[] actions) {
		VComboButton button = new VActionComboButton (actions);
		add (button);
	}

	public void addWithoutText(Action[] actions) {
		// Clears the main button's text each time an action is set, so switching actions never
		// brings the label back.
		VComboButton button = new VActionComboButton (actions) {
			public void setAction (Action action) {
				super.setAction (action);
				mainButton.setText (null);
			}
		};
		add (button);
	}
/**
 * The height is the tallest preferred height among all JComponent children, combo buttons
 * included. Only non-combo children are resized, to their preferred width plus 2. Each call adds
 * another 2 pixels, because the previous size becomes the new preferred size.
 */
public void adjustButtonSizes () {

	int maxHeight = 0;
	for (int i = 0; i < getComponentCount (); i++) {
		if (getComponent (i) instanceof JComponent) {
			JComponent c = (JComponent) getComponent (i);
			int height = c.getPreferredSize ().height;
			if (height > maxHeight) {
				maxHeight = height;
			}
		}
	}
	for (int i = 0; i < getComponentCount (); i++) {
		if (getComponent (i) instanceof JComponent
			&& !(getComponent (i) instanceof VComboButton)
		) {
			JComponent c = (JComponent) getComponent (i);
			Dimension size = 
				new Dimension(c.getPreferredSize ().width + 2, maxHeight);
			c.setMinimumSize (size);
			c.setPreferredSize (size);
			c.setMaximumSize (size);
		}
	}

}
/**
 * The width starts at the default button width and grows to the widest child. The toolbar's width
 * counts every child: 3 children with a maximum of 30 give 3*30+2 = 92. Each call makes non-combo
 * children 2 pixels shorter than their current preferred height.
 */
public void adjustButtonWidths () {

	int maxWidth = VButton.DEFAULT_SIZE.width;
	int height = getPreferredSize ().height;
	for (int i = 0; i < getComponentCount (); i++) {
		if (getComponent (i) instanceof JComponent) {
			JComponent c = (JComponent) getComponent (i);
			int width = c.getPreferredSize ().width;
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
	}
	int totalWidth = getComponentCount () * maxWidth + 2;
	for (int i = 0; i < getComponentCount (); i++) {
		if (getComponent (i) instanceof JComponent
			&& !(getComponent (i) instanceof VComboButton)
		) {
			JComponent c = (JComponent) getComponent (i);
			Dimension size = 
				new Dimension(maxWidth, c.getPreferredSize ().height - 2);
			c.setMinimumSize (size);
			c.setPreferredSize (size);
		}
	}
	setPreferredSize(new Dimension(totalWidth, height));
	setMaximumSize(new Dimension(totalWidth, height));
}
}
