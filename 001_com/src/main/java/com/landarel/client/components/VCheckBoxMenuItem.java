/*
 * Check box menu item that keeps its check mark in step with its action's "selected" value and its
 * "action-state" property.
 */
package com.landarel.client.components;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * A JCheckBoxMenuItem implementation which listens to changes of the selected
 * property and takes care of State Actions (selection / unselection).
 */
public class VCheckBoxMenuItem extends JCheckBoxMenuItem implements PropertyChangeListener {

	public VCheckBoxMenuItem(final Action a) {
		super(a);
	}

	public void propertyChange(final PropertyChangeEvent e) {
		if ("selected".equals(e.getPropertyName())) {
			final Boolean value = (Boolean)e.getNewValue();
			setSelected((value != null) && value.booleanValue());
		} else if ("action-state".equals(e.getPropertyName())) {
			// Only the "selected" and "unselected" states change the item, and both also enable
			// it; other state values are ignored.
			if ("selected".equals(e.getNewValue())) {
				setSelected(true);
				setEnabled(true);
			} else if ("unselected".equals(e.getNewValue())) {
				setSelected(false);
				setEnabled(true);
			}
		}
	}

	public void setAction(final Action a) {
		if (getAction() != null) {
			getAction().removePropertyChangeListener(this);
		}
		super.setAction(a);
		// Takes the action's current "selected" value first and treats a missing value as
		// unchecked. JCheckBoxMenuItem's Action constructor calls setAction, so the listener is in
		// place from construction.
		final Boolean selected = (Boolean)a.getValue("selected");
		setSelected((selected != null) && selected.booleanValue());
		getAction().addPropertyChangeListener(this);
	}
}
