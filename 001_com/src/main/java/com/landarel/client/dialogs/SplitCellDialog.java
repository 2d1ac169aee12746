/*
 * Collects the column and row counts for splitting table cells, plus a merge-before-split flag,
 * and checks the row count against optional allowed values before closing. Callers configure it
 * through the setters after construction. setSingleCell should come before setSplitRowsPossible,
 * because the latter reads singleCell to decide whether merging can be offered. Turning merge off
 * pins the row count to 1 and remembers the previous text, so turning merge back on restores it.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.components.VDigitalField;
import com.landarel.client.util.Inter;
import com.landarel.client.util.view.GuiUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SplitCellDialog extends OKCancelDialog implements LayoutConstants {

	class MergeCheckBoxActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (mergeCheckBox.isSelected() || singleCell) {
				rowsField.setText(rowTempValue);
			}
			else {
				rowTempValue = rowsField.getText();
				rowsField.setText("1"); //$NON-NLS-1$
			}
			// The rows controls stay editable only while merge is on and more than one cell is
			// involved.
			boolean en = mergeCheckBox.isSelected() && !singleCell;
			rowsLabel.setEnabled(en);
			rowsField.setEnabled(en);
		}
	}

	private static final String TITLE = Inter.get("dialog.title.splitCells"); //$NON-NLS-1$

	private VDigitalField columnsField;

	private JCheckBox mergeCheckBox;

	private int[] rowsConstraints;

	private VDigitalField rowsField;
	private JLabel rowsLabel;
	/**
	 * Holds the rows text saved when merge is unchecked, and is put back when merge is checked
	 * again.
	 */
	private String rowTempValue;

	private boolean singleCell;
	private boolean splitRowsPossible;

	public SplitCellDialog(Dialog dialog) {
		super(dialog, TITLE, true);
		pack();
	}

	public SplitCellDialog(Frame frame) {
		super(frame, TITLE, true);
		pack();
	}

	/**
	 * With constraints set, rows must equal the first or the second entry. For example, with {1,
	 * 3} a value of 2 shows an error and returns false. Without constraints, any value passes.
	 */
	private boolean checkRows() {
		int rows = getRows();
		if (rowsConstraints != null && rows != rowsConstraints[0]
				&& rows != rowsConstraints[1]) {
			GuiUtils.showErrorMessage(this, "error.incorrectRowCount", //$NON-NLS-1$
					new String[]{String.valueOf(rowsConstraints[0]),
					             String.valueOf(rowsConstraints[1])});
			return false;
		}
		return true;
	}

	protected JComponent createMainPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		columnsField = new VDigitalField(5);
		rowsField = new VDigitalField(5);
		mergeCheckBox = ComponentFactory.createJCheckBox("dialog.splitCells.button.merge"); //$NON-NLS-1$
		mergeCheckBox.setSelected(true);
		rowsLabel = ComponentFactory.createJLabel("dialog.splitCells.label.rows"); //$NON-NLS-1$
		JLabel columnsLabel = ComponentFactory.createJLabel("dialog.splitCells.label.columns"); //$NON-NLS-1$
		panel.add(columnsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
		                5, 5, 5, 0), 0, 0));
		panel.add(rowsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
		        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
		                5, 5, 0), 0, 0));
		panel.add(columnsField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
		        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		        new Insets(5, 5, 5, 5), 0, 0));
		panel.add(rowsField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
		        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		        new Insets(0, 5, 5, 5), 0, 0));
		panel.add(mergeCheckBox, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
		        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
		                5, 5, 5), 0, 0));
		return panel;
	}

	public int getColumns() {
		return columnsField.getValue();
	}

	public int[] getRowConstraints() {
		return rowsConstraints;
	}

	public int getRows() {
		return rowsField.getValue();
	}

	public boolean isMergeBeforeSplit() {
		return mergeCheckBox.isSelected();
	}

	public boolean isSingleCell() {
		return singleCell;
	}

	public boolean isSplitRowsPossible() {
		return splitRowsPossible;
	}

	/**
	 * The dialog closes only when the row check passes, and otherwise stays open showing the
	 * error.
	 */
	protected void okPressed() {
		if (checkRows()) {
			super.okPressed();
		}
	}

	protected void prepareListeners() {
		super.prepareListeners();
		mergeCheckBox.addActionListener(new MergeCheckBoxActionListener());
	}

	public void setColumns(int columns) {
		columnsField.setValue(columns);
	}

	public void setMergeBeforeSplit(boolean value) {
		mergeCheckBox.setSelected(value);
	}

	/**
	 * The rows field starts at the last entry, so {1, 3} shows 3. An empty array throws here, and
	 * checkRows reads indexes 0 and 1, so at least two entries are needed.
	 */
	public void setRowConstraints(int[] constraints) {
		rowsConstraints = constraints;
		rowsField.setValue(constraints[constraints.length - 1]);
	}

	public void setRows(int rows) {
		rowsField.setValue(rows);
	}

	/**
	 * setSelected does not fire action events, so the merge listener does not run here and the
	 * rows field is left as it is.
	 */
	public void setSingleCell(boolean value) {
		singleCell = value;
		if (value) {
			mergeCheckBox.setSelected(false);
			mergeCheckBox.setEnabled(false);
		}
	}

	public void setSplitRowsPossible(boolean value) {
		splitRowsPossible = value;
		rowsField.setEnabled(value);
		// Merge is offered and checked only if rows can be split and the selection is not a single
		// cell.
		mergeCheckBox.setEnabled(value & !singleCell);
		mergeCheckBox.setSelected(value & !singleCell);
	}
}
