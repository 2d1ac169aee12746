package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.components.VDigitalField;
import com.landarel.client.util.Inter;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Dialog to insert a Table
 */
public class InsTableDialog
	extends OKCancelDialog
	implements LayoutConstants {

	private static final String TITLE = Inter.get("dialog.title.insertTable");



	private VDigitalField columnsField;
	private VDigitalField paddingField;
	private VDigitalField rowsField;
	/**
	 * InsTableDialog constructor. It takes the owner dialog.
	 */
	public InsTableDialog(Dialog dialog) {
		super(dialog, TITLE, true);
		pack();
		setLocationRelativeTo(dialog);
	}

	public InsTableDialog(Frame frame) {
		super(frame, TITLE, true);
		pack();
		setLocationRelativeTo(frame);
	}

	/**
	 * OVERRIDED: Creates the body of the dialog.
	 */
	protected JComponent createMainPanel() {
		columnsField = new VDigitalField();
		rowsField = new VDigitalField();
		paddingField = new VDigitalField();

		// TableLayout sizes: -1 fills the remaining space, -2 uses the preferred size
		double[][] sizes = new double[][] {
			{ 5, -2, 5, -1, 5, },
			{ 5, -2, 5, -2, 5, -2, 5, -2, 5 }
		};
		JPanel panel = new JPanel(new TableLayout(sizes));

		panel.add(
			ComponentFactory.createJLabel(
			"dialog.insertTable.label.columns"),
			"1,1,L,F");
		panel.add(columnsField, "3,1,F,F");

		panel.add(ComponentFactory.createJLabel("dialog.insertTable.label.rows"), "1,3,L,F");
		panel.add(rowsField, "3,3,F,F");

		panel.add(new JSeparator(), "1,5,4,5");

		panel.add(
			ComponentFactory.createJLabel(
			"dialog.insertTable.label.padding"), "1,7,L,F");
		panel.add(paddingField, "3,7,F,F");

		return panel;
	}

	/**
	 * Returns the number of columns.
	 */
	public int getColumns() {
		return columnsField.getValue();
	}

	/**
	 * Returns the padding.
	 */
	public int getPadding() {
		return paddingField.getValue();
	}

	/**
	 * Returns the number of rows.
	 */
	public int getRows() {
		return rowsField.getValue();
	}

	/**
	 * Sets the number of columns.
	 * 
	 * @param columns
	 *            Columns
	 */
	public void setColumns(int columns) {
		columnsField.setValue(columns);
	}

	/**
	 * Sets the cell padding.
	 * 
	 * @param padding
	 *            Padding
	 */
	public void setPadding(int padding) {
		paddingField.setValue(padding);
	}

	/**
	 * Sets the number of rows.
	 * 
	 * @param rows
	 *            Rows
	 */
	public void setRows(int rows) {
		rowsField.setValue(rows);
	}

}
