/*
 * An action base that stores a selected flag among its own properties under the key "selected".
 * Changes therefore reach property change listeners in the same way as other action values.
 */
package com.landarel.client.actions;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class SelectableAction extends AbstractAction {
	public static final String SELECTED = "selected";

	public SelectableAction() {
		super();
	}

	public SelectableAction(String name) {
		super(name);
	}

	public SelectableAction(String name, Icon icon) {
		super(name, icon);
	}

	public boolean isSelected() {
		// A missing value counts as not selected, so a new action reports false until setSelected
		// is called.
		Boolean v = (Boolean) getValue(SELECTED);
		if (v != null && v)
			return true;
		else
			return false;
	}

	public void setSelected(boolean selected) {
		putValue(SELECTED, selected);
	}
}
