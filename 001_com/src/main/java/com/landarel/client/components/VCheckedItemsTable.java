/*
 * Shows an array of items in column 0, followed by a set number of checkbox columns whose states
 * are stored as Booleans in the table model. setItems builds a fresh CheckTableModel and a
 * matching column model, so it must be called before any rows exist. The number of check columns
 * comes from the constructor. Clicks in a checkbox editor, Space on the selected rows and each
 * setSelected(row, column, value) call fire an "update" property change that carries the selected
 * row index. Methods that take no column argument work only on the first check column.
 */
package com.landarel.client.components;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class VCheckedItemsTable extends JTable {
	/**
	 * Used as both the preferred and the maximum width of every check column, and to centre the
	 * box horizontally.
	 */
	protected static final int DEFAULT_CHECK_COLUMN_WIDTH = 30;
	
	private static class CheckBoxCellRenderer extends DefaultTableCellRenderer {
		private JCheckBox checkBox;
		final VCheckedItemsTable table;
		
		private CheckBoxCellRenderer(VCheckedItemsTable table) {
			super();
			this.table = table;
			this.checkBox = table.createColumnCheckBox();;
		}

		public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
			Boolean v = (Boolean) value;
			checkBox.setSelected(v != null && v.booleanValue());
			checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		    return checkBox;
		}		
	}
	
	static final int FIRST_CHECK_COLUMN_INDEX = 1;

	/**
	 * Column 0 reads straight from the items array and is read-only. The check columns live in
	 * DefaultTableModel storage and start as null. For 3 items and 2 check columns the model is 3
	 * rows by 3 columns.
	 */
	protected static class CheckTableModel extends DefaultTableModel {
		private Object[] items;
		
		public CheckTableModel(Object[] items, int checkColumnCount) {
			super(items.length, checkColumnCount + 1);
			this.items = items;
		}
		
		public Object getValueAt(int row, int col) {
			if (col == 0) {
				return items[row];
			}
			return super.getValueAt(row, col);
		}
		
		public boolean isCellEditable(int row, int col) {
			if (col != 0) {
				return true;
			} 
			return false;
		}
	}

	/**
	 * Bound to Space. For each selected row it flips every check column separately, so a row with
	 * one column checked and one unchecked swaps them.
	 */
	private static class SelectAction extends AbstractAction {
		final VCheckedItemsTable table;

		private SelectAction(VCheckedItemsTable table) {
			super();
			this.table = table;
		}

		public void actionPerformed(ActionEvent e) {
			int[] rows = table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				for (int k = FIRST_CHECK_COLUMN_INDEX; k < table.getColumnCount(); k++) {
					table.setSelected(rows[i], k, !table.isSelected(rows[i], k));
				}
			}
		}
	}
	
	/**
	 * The left inset centres a 20-pixel box: with the default width of 30, (30 - 20) / 2 = 5.
	 * Every checkbox made by createColumnCheckBox shares these insets.
	 */
	Insets checkBoxInsets = new Insets(2, (getCheckColumnWidth() - 20) / 2, 0, 0);
	
	private int checkColumnCount;
	
	public VCheckedItemsTable(int checkColumnCount) {
		super();
		this.checkColumnCount = checkColumnCount;
		setShowGrid(false);
		setRowHeight(getRowHeight() + 2);
		getActionMap().put("selectButton", new SelectAction(this));
		InputMap im = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		im.put(KeyStroke.getKeyStroke("SPACE"), "selectButton");
	}
	
	protected TableColumn createCheckColumn(int index) {
		TableColumn c = new TableColumn(index);
		JCheckBox editor = createColumnCheckBox();
		editor.setFocusable(false);
		editor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireUpdated();
			}
		});
		c.setCellEditor(new DefaultCellEditor(editor));
		c.setCellRenderer(new CheckBoxCellRenderer(this));
		int w = getCheckColumnWidth();
		c.setPreferredWidth(w);
		c.setMaxWidth(w);
		return c;
	}
	
	protected JCheckBox createColumnCheckBox() {
		return new JCheckBox() {
			public Insets getInsets() {
				return checkBoxInsets;
			}
		};
	}
	
	/**
	 * Column 0 keeps default rendering for the item. The check columns get model indexes 1 to
	 * checkColumnCount, so they line up with CheckTableModel.
	 */
	protected TableColumnModel createColumnModel(int checkColumnCount) {
		TableColumnModel cm = new DefaultTableColumnModel();
		cm.addColumn(new TableColumn(0));
		for (int col = 0; col < checkColumnCount; col++) {
			cm.addColumn(createCheckColumn(col + 1));
		}
		return cm;
	}
	private void fireUpdated() {
		firePropertyChange("update", null, new Integer(getSelectedRow()));
	}

	protected int getCheckColumnWidth() {
		return DEFAULT_CHECK_COLUMN_WIDTH;
	}
	
	public Object getItemAt(int row) {
		return getValueAt(row, 0);
	}
	
	public boolean isSelected(int row) {
		return isSelected(row, FIRST_CHECK_COLUMN_INDEX);
	}
	
	/**
	 * A null value, which means the cell was never set, counts as unchecked.
	 */
	protected boolean isSelected(int row, int column) {
		Boolean result = (Boolean) getValueAt(row, column);
		if (result == null) {
			return false;
		}
		
		return result.booleanValue();
	}

	public void setItems(Object[] items) {
		// The column model is installed after the model, so it replaces any columns that setModel
		// generated and keeps the checkbox renderers and widths.
		setModel(new CheckTableModel(items, this.checkColumnCount));
		setColumnModel(createColumnModel(this.checkColumnCount));		
	}

	/**
	 * checking needs at least as many entries as there are items, otherwise the loop throws
	 * ArrayIndexOutOfBoundsException. Only the first check column is set.
	 */
	public void setItems(Object[] items, boolean[] checking) {
		setItems(items);
		for (int row = 0; row < getRowCount(); row++) {
			setSelected(row, FIRST_CHECK_COLUMN_INDEX, checking[row]);
		}
	}

	public void selectAll() {
		for (int j = 0; j < getRowCount(); j++) {
			this.setSelected(j, true);
		}
	}

	public void deselectAll() {
		for (int j = 0; j < getRowCount(); j++) {
			this.setSelected(j, false);
		}
	}

	/**
	 * Unlike the three-argument form, this stores the value without firing the update property
	 * change.
	 */
	public void setSelected(int row, boolean value) {
		setValueAt(new Boolean(value), row, FIRST_CHECK_COLUMN_INDEX);
	}
	
	protected void setSelected(int row, int column, boolean value) {
		// The event fires before the value is stored, so a listener that reads the table at that
		// moment still sees the old value.
		fireUpdated();
		setValueAt(new Boolean(value), row, column);
	}
}
