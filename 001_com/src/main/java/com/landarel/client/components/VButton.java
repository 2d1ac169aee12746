/*
 * Unless built to show text, a fixed 23 by 22 icon button whose border appears only while the
 * mouse is over it and it is enabled. It mirrors the "selected" property of its action. When the
 * action is an ActionWrapper, it listens to the action that getAction on the wrapper returns.
 */
package com.landarel.client.components;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;

public class VButton extends JButton implements PropertyChangeListener {

	public static final Dimension DEFAULT_SIZE = new Dimension(23, 22);

	private boolean showText = false;

	public VButton(final Action a) {
		super(a);
		prepare();
		prepareListeners();
	}

	public VButton(final boolean showText) {
		// showText must be set before prepare, which reads it; the Action constructor keeps the
		// default of false.
		this.showText = showText;
		prepare();
		prepareListeners();
	}

	private Action getWrappedAction() {
		if (getAction() instanceof ActionWrapper) {
			return ((ActionWrapper)getAction()).getAction();
		} else {
			return getAction();
		}
	}

	protected void prepare() {
		setBorderPainted(showText);
		setRequestFocusEnabled(false);
		setFocusPainted(false);

		if (!showText) {
			// Clears any name taken from the action so only its icon shows.
			setText("");
			setPreferredSize(DEFAULT_SIZE);
			setMinimumSize(DEFAULT_SIZE);
			setMaximumSize(DEFAULT_SIZE);
		}
	}

	protected void prepareListeners() {
		if (!showText) {
			this.addMouseListener(new MouseAdapter() {

				public void mouseEntered(final MouseEvent e) {
					if (isEnabled()) {
						setBorderPainted(true);
					}
				}

				public void mouseExited(final MouseEvent e) {
					setBorderPainted(false);
				}
			});
		}
	}

	public void propertyChange(final PropertyChangeEvent e) {
		if ("selected".equals(e.getPropertyName())) {
			final Boolean value = (Boolean)e.getNewValue();
			setSelected((value != null) && value.booleanValue());
		}
	}

	public void setAction(final Action a) {
		// The listener is removed from the old action before super.setAction replaces it, because
		// afterwards getWrappedAction returns the new one. JButton's Action constructor calls
		// setAction, so this also runs during construction.
		if (getWrappedAction() != null) {
			getWrappedAction().removePropertyChangeListener(this);
		}
		super.setAction(a);
		if (getWrappedAction() != null) {
			getWrappedAction().addPropertyChangeListener(this);
		}
	}
}
