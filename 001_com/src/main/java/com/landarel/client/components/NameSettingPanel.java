/*
 * Shows a labelled text field for entering a name and keeps a validity flag in step with every
 * edit. Each document change runs check, which tests the trimmed text against a not-empty rule, an
 * optional rule tied to the old name and an optional denied-names rule. It shows the first failing
 * rule's message in red and fires an "isValid" property change. Callers set the rules through
 * setOldName and setDeniedNames, then read getValue and isValid.
 */
package com.landarel.client.components;

import com.landarel.client.util.ClientRestrictions;
import com.landarel.client.util.Inter;
import com.landarel.util.ValueRestriction;

import info.clearthought.layout.TableLayout;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameSettingPanel extends JPanel implements LayoutConstants {

	private static final Color ERROR_COLOR = Color.red;

	private JLabel errorLabel;

	/**
	 * Package-visible Boolean read by isValid(); it starts false, so a panel built without an old
	 * name reports invalid until the first edit runs check.
	 */
	Boolean isValid = false;

	private JLabel label;

	private JTextField nameField;

	private ValueRestriction newNameRestriction;

	private ValueRestriction uniqueNameRestriction;

	public NameSettingPanel() {
		prepare();
		prepareListeners();
	}

	public NameSettingPanel(final String labelTextKey, final String oldName) {
		this(labelTextKey, oldName, null);
	}

	public NameSettingPanel(final String labelTextKey, final String oldName,
			final String[] deniedNames) {
		prepare();
		prepareListeners();
		if (labelTextKey != null) {
			setLabel(labelTextKey);
		}
		// Denied names are set before the old name so that the explicit check below sees both
		// restrictions.
		if (deniedNames != null) {
			setDeniedNames(deniedNames);
		}
		if (oldName != null) {
			setOldName(oldName);
			// setOldName's setText already triggers check through the document listener, but that
			// happens before the old-name restriction is assigned, so this call re-checks with it
			// in place.
			check();
		}
	}

	public NameSettingPanel(final String labelTextKey,
			final String[] deniedNames) {
		this(labelTextKey, null, deniedNames);
	}

	protected void check() {
		final String text = getValue();

		final Boolean old = isValid;

		isValid = false;

		// The && chain stops at the first failure, so only that restriction's message stays in the
		// error label; whitespace-only input reaches the rules as an empty string because getValue
		// trims.
		if (checkRestriction(ClientRestrictions.getNotEmptyNameRestriction(),
				text) && checkRestriction(newNameRestriction, text)
				&& checkRestriction(uniqueNameRestriction, text)) {
			isValid = true;
			errorLabel.setText("");
		}

		// Component delivers this event only when old and new differ, so listeners see transitions
		// rather than every keystroke.
		firePropertyChange("isValid", old, isValid);
	}

	/**
	 * 
	 * @param r
	 * @param value
	 * @return vraci true kdyz je restriction null nebo v poradku.
	 */
	private boolean checkRestriction(final ValueRestriction r, final String value) {
		if ((r != null) && (!r.check(value))) {
			errorLabel.setText(r.getErrorMessage());
			return false;
		} else {
			return true;
		}
	}

	public String getValue() {
		return nameField.getText().trim();
	}

	public boolean isValid() {
		return Boolean.TRUE.equals(isValid);
	}

	protected void prepare() {
		final double[][] sizes = { { TableLayout.PREFERRED, 5.0, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED } };

		setLayout(new TableLayout(sizes));

		label = ComponentFactory.createJLabel("label.name");
		nameField = new JTextField();

		// A single space gives the error row its height before any message appears.
		errorLabel = new JLabel(" ");
		errorLabel.setForeground(ERROR_COLOR);

		add(label, "0,0,F,C");
		add(nameField, "2,0,F,C");
		add(errorLabel, "0,2,2,1");
	}

	protected void prepareListeners() {

		nameField.getDocument()
				.addDocumentListener(new DocumentListener() {

					public void changedUpdate(final DocumentEvent e) {
						check();
					}

					public void insertUpdate(final DocumentEvent e) {
						check();
					}

					public void removeUpdate(final DocumentEvent e) {
						check();
					}
				});
	}

	public void setDeniedNames(final String[] names) {
		uniqueNameRestriction = new ClientRestrictions.UniqueNameRestriction(names);
	}

	public void setLabel(final String labelTextKey) {
		label.setText(Inter.get(labelTextKey));
	}

	public void setOldName(final String name) {
		nameField.setText(name);
		nameField.selectAll();
		newNameRestriction = new ClientRestrictions.NewNameRestriction(name);
	}
}
