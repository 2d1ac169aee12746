package com.landarel.client;

import java.awt.KeyEventPostProcessor;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

// Class to consume "Alt" if menu didn't catch them
class AltProcessor implements KeyEventPostProcessor {
	private boolean altKeyPressed = false;
	private JFrame frame;
	private boolean menuCanceledOnPress = false;
	private JRootPane root;

	public AltProcessor(JFrame frame) {
		this.frame = frame;
		this.root = frame.getRootPane();
	}

	// Alt key pressed: cancel an open menu
	private void altPressed(KeyEvent ev) {
		MenuSelectionManager msm = MenuSelectionManager.defaultManager();
		MenuElement[] path = msm.getSelectedPath();
		if (path.length > 0) {
			msm.clearSelectedPath();
			this.menuCanceledOnPress = true;
			ev.consume();
		}
		else {
			menuCanceledOnPress = false;
			if (getMenu() != null) {
				ev.consume();
			}
		}
	}

	// Alt key released: open the first menu
	private void altReleased(KeyEvent ev) {
		// Don't open menu if it was just canceled or the active frame isn't focused
		if (this.menuCanceledOnPress || !FrameManager.getInstance().getActiveFrame().isActive())
			return;
		MenuSelectionManager msm = MenuSelectionManager.defaultManager();
		// Don't open menu if one is already open
		if (msm.getSelectedPath().length == 0) {
			if (getMenu() != null) {
				msm.setSelectedPath(new MenuElement[] {getMenuBar(), getMenu()});
			}
		}
	}

	private JMenu getMenu() {
		JMenuBar mbar = getMenuBar();
		return mbar != null ? mbar.getMenu(0) : null;
	}

	private JMenuBar getMenuBar() {
		JMenuBar mbar = root != null ? root.getJMenuBar() : null;
		if (mbar == null) {
			mbar = frame.getJMenuBar();
		}
		return mbar;
	}

	public boolean postProcessKeyEvent(KeyEvent ev) {
		// Verify the key
		if (ev.getKeyCode() != KeyEvent.VK_ALT) {
			altKeyPressed = false;
			return false;
		}
		// Detect key press/release
		if (ev.getID() == KeyEvent.KEY_PRESSED) {
			// Manage auto repeat
			if (!altKeyPressed)
				altPressed(ev);
			altKeyPressed = true;
			return true;
		}

		if (ev.getID() == KeyEvent.KEY_RELEASED) {
			if (altKeyPressed) {
				altReleased(ev);
			}
			else {
				MenuSelectionManager msm = MenuSelectionManager.defaultManager();
				MenuElement[] path = msm.getSelectedPath();
			}
			altKeyPressed = false;
		}
		return false;
	}
}
