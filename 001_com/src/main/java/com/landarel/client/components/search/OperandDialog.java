/*
 * Modal dialog that edits one operand condition in an OperandPanel and returns the edited value
 * through getOperand.
 */
package com.landarel.client.components.search;

import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.util.Inter;
import com.landarel.search.OperandCondition;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class OperandDialog
	extends OKCancelDialog {

	private static final String TITLE =
		Inter.get("dialog.title.searchParams");

	public OperandDialog(JDialog owner, OperandCondition operand) {
		super(owner, TITLE, true);

		// A null operand is replaced by a new OperandCondition, so the panel always has one to
		// edit.
		OperandCondition op = (operand != null ? operand : new OperandCondition());
		((OperandPanel) mainPanel).setOperand(op);

		pack();

		setLocationRelativeTo(owner);
	}

	protected JComponent createMainPanel() {
		return new OperandPanel(this, true) {
			// OK is enabled only when the condition has something to search on: a selected tag,
			// non-blank keywords or at least one date. For example, keywords made only of spaces,
			// with no tag and no dates, leave OK disabled.
			protected void valueChanged() {
				okButton.setEnabled(
					(tagCombo.getSelectedItem() != null
						|| keywordsField.getText().trim().length() > 0
						|| datesPanel.getDateList().size() > 0));
			}
		};
	}

	public OperandCondition getOperand() {
		return ((OperandPanel) mainPanel).getOperand();
	}
}
