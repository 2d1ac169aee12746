/*
 * Asks for a name in a NameSettingPanel and enables OK only while that panel reports the name as
 * valid. The setters pass the old name, the denied names and the label key straight to the panel.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.NameSettingPanel;
import com.landarel.client.components.OKCancelDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class NameSettingDialog extends OKCancelDialog implements PropertyChangeListener {
	public static void main(String[] args) {
		NameSettingDialog d = new NameSettingDialog(new Frame(), "Test", true);
		d.setOldName("Old");
		d.setDeniedNames(new String[] {"One", "TWO", "three"});
		d.show();
		// System.exit ends the process once the modal show returns.
		System.exit(0);
	}

	public NameSettingDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
		pack();
		setLocationRelativeTo(owner);
		// OK starts disabled until the panel fires its first isValid change.
		okButton.setEnabled(false);
	}

	public NameSettingDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		pack();
		setLocationRelativeTo(owner);
		okButton.setEnabled(false);
	}

	protected JComponent createMainPanel() {
		JPanel p = new NameSettingPanel();
		p.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		return p;
	}

	private NameSettingPanel getPanel() {
		return (NameSettingPanel) mainPanel;
	}

	public String getValue() {
		return getPanel().getValue();
	}

	protected void prepareListeners() {
		super.prepareListeners();
		// Only the isValid property is watched; propertyChange maps it to the OK button's state.
		mainPanel.addPropertyChangeListener("isValid", this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		Boolean isValid = (Boolean) e.getNewValue();
		// A null or false new value disables OK, so OK is enabled only for a true value.
		okButton.setEnabled(isValid != null && isValid.booleanValue());
	}

	public void setDeniedNames(String[] names) {
		getPanel().setDeniedNames(names);
	}

	public void setLabelKey(String labelKey) {
		getPanel().setLabel(labelKey);
	}

	public void setOldName(String name) {
		getPanel().setOldName(name);
	}
}
