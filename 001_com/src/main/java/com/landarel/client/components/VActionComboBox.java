/*
 * Binds a non-editable combo box to an HTML editing action's "action-paramter" value in both
 * directions. Picking an item stores it in the action and runs the action on the current text
 * pane. Changes to the action's value or enabled flag update the box. The stateUpdating flag stops
 * selections made from the action side from firing the action again.
 */
package com.landarel.client.components;

import com.landarel.client.util.view.GuiUtils;
import com.landarel.html.VisualHTMLEditorKit.VisualHTMLAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextPane;

public class VActionComboBox extends VBlockComboBox implements ActionListener, PropertyChangeListener {

	private VisualHTMLAction action;

	private boolean stateUpdating;

	public VActionComboBox(final VisualHTMLAction action, final Object[] settings,
			final String prototypeDisplayValue) {

		this.action = action;

		setEditable(false);

		setFocusable(false);

		setPrototypeDisplayValue(prototypeDisplayValue);

		// Measured from the prototype value before the model is set, so the minimum width fits
		// that text.
		setMinimumSize(getPreferredSize());

		addActionListener(this);

		action.addPropertyChangeListener(this);

		final DefaultComboBoxModel model = new DefaultComboBoxModel(settings);
		setModel(model);

		// setSelectedItem fires actionPerformed; the flag makes that call return early, so
		// building the box does not run the action.
		stateUpdating = true;
		setSelectedItem(action.getValue("action-paramter"));
		stateUpdating = false;
	}

	/**
	 * Je nutno zohlednit jeste stateUpdating, protoze actionPerformed se raduji i v pripade, ze neni zmenen
	 * selectedItem!
	 */
	public void actionPerformed(final ActionEvent e) {
		// Also skipped while the box has no parent, so a box outside any container never edits
		// text.
		if (stateUpdating || (getParent() == null)) {
			return;
		}

		action.putValue("action-paramter", getSelectedItem());

		final JTextPane textPane = GuiUtils.getCurrentTextPane(this);

		// With no current text pane the chosen value is still stored in the action, but nothing is
		// applied.
		if (textPane != null) {
			action.actionPerformed(new ActionEvent(textPane, 0, ""));
		}
	}

	public void propertyChange(final PropertyChangeEvent e) {
		if ("action-paramter".equals(e.getPropertyName())) {
			stateUpdating = true;
			setSelectedItem(e.getNewValue());
			stateUpdating = false;
		} else if ("enabled".equals(e.getPropertyName())) {
			// A null enabled value disables the box.
			setEnabled(e.getNewValue() != null ? (Boolean)e.getNewValue() : false);
		}
	}
}
