/*
 * A panel that pairs a main button with a drop-arrow button, which opens the popup the subclass
 * supplies through getPopup. prepare runs from the constructor, builds both buttons and attaches
 * the listener from createComboMouseListener. Overrides of these factory methods therefore run
 * before the subclass's own fields are initialised. addOnToolbar can move both buttons out of the
 * panel onto a toolbar, which leaves the panel itself empty.
 */
package com.landarel.client.components;

import com.landarel.client.images.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public abstract class VComboButton extends JPanel {
	protected JButton comboButton;
	protected MouseListener comboMouseListener;
	protected AbstractButton mainButton;
	private JPopupMenu shownPopup;
	
	protected  VComboButton() {
		prepare();
	}
	
	public void addOnToolbar(JToolBar toolbar) {
		// Both buttons are detached from this panel and placed on the toolbar. The arrow is capped
		// at its own preferred width and at the main button's height, so the toolbar layout cannot
		// stretch it.
		this.remove(mainButton);
		mainButton.setBorderPainted(false);
		toolbar.add(mainButton);
		
		this.remove(comboButton);
		comboButton.setBorderPainted(false);
		comboButton.setMaximumSize(new Dimension(comboButton.getPreferredSize().width, 
		                                         mainButton.getPreferredSize().height));
		toolbar.add(comboButton);
	} 
	
	protected MouseListener createComboMouseListener() {
		return new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Reuses the popup already on screen, so a second press hides that same popup
				// instead of fetching a new one.
				JPopupMenu popup = (shownPopup != null && shownPopup.isShowing()) ? shownPopup : getPopup();
				if (comboButton.isEnabled() && !popup.isShowing()) {
					int x = mainButton.getLocation().x;
					int y = mainButton.getLocation().y + mainButton.getBounds().height;
					// The popup appears just below the main button, aligned with its left edge, in
					// the parent's coordinates.
					popup.show(comboButton.getParent(), x, y);
					shownPopup = popup;
				} else {
					popup.setVisible(false);
				}
			}
		};
	}
	
	protected AbstractButton createMainButton() {
		return new VButton(true);
	}

	/**
	 * @see javax.swing.JComponent#getMaximumSize()
	 */
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
	
	protected abstract JPopupMenu getPopup();
	
	protected void prepare() {
		setLayout(new BorderLayout());
		
		mainButton = createMainButton();
		mainButton.setMargin(new Insets(2, 2, 2, 2));
		mainButton.setFocusPainted(false);
		
		comboButton = new JButton(Images.getIcon("drop-arrow"));
		comboButton.setMargin(new Insets(0, 1, 0, 1));
		comboButton.setFocusPainted(false);
		comboButton.setRequestFocusEnabled(false);
		// a press on the arrow must reach the listener before the open popup is cancelled
		comboButton.putClientProperty("doNotCancelPopup", new JComboBox().getClientProperty("doNotCancelPopup"));
		comboMouseListener = createComboMouseListener();
		comboButton.addMouseListener(comboMouseListener);
		
		add(mainButton, BorderLayout.CENTER);
		add(comboButton, BorderLayout.EAST);
	}


	public void setAction(Action action) {
		mainButton.setAction(action);
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mainButton.setEnabled(enabled);
		comboButton.setEnabled(enabled);
	}



}
