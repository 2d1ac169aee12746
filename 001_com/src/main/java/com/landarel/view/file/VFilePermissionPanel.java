/*
 * Lists users in a check-box table with a single read column. It plugs into `CheckBoxListPanel`
 * through overridden factory methods: one renders the header, one builds the grant-all and
 * restrict-all buttons, and one builds a table with fixed column widths.
 */
package com.landarel.view.file;

import com.landarel.client.components.CheckBoxListPanel;
import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.UserTableCellRenderer;
import com.landarel.client.util.Inter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class VFilePermissionPanel extends CheckBoxListPanel {
	private static final String READ = Inter.get("panel.permissions.column.read");
	private static final String USER = Inter.get("panel.permissions.column.user");
	private static final Dimension SIZE = new Dimension(300, 200);
	private static final int CHECK_COLUMN_WIDTH = 60;

	/**
	 * Ignores the header value: column 0 is labelled user and column 1 read, and any other column
	 * gets an empty label.
	 */
	private static class HeaderRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String text = "";
			if (column == 0) {
				text = USER;
			} else if (column == 1) {
				text = READ;
			}
			setText(text);
			setHorizontalAlignment(CENTER);
			setBackground(SystemColor.control);
			return this;
		}
	}

	public VFilePermissionPanel(Object[] items, int checkColumnCount, boolean[][] checking) {
		super(items, checkColumnCount, checking);
		setItemRenderer(new UserTableCellRenderer());
		
	this.setPreferredSize(SIZE);
	this.setMinimumSize(SIZE);
	}

	protected JButton createDeselectAllButton() {
		return ComponentFactory.createJButton("button.restrictAll");
	}

	protected JButton createSelectAllButton() {
		return ComponentFactory.createJButton("button.grantAll");
	}

	/**
	 * Header reordering and resizing are turned off so the check columns stay next to the user
	 * column at a fixed width.
	 */
	protected JTable createTable(TableColumnModel cm) {
		JTable table = new JTable(new DefaultTableModel(), cm);
		table.getTableHeader().setDefaultRenderer(new HeaderRenderer());
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setResizingAllowed(false);
	
		// Every column from index 1 is capped at 75 pixels, which leaves the remaining width to
		// the user column.
		for(int i = 1; i<cm.getColumnCount(); i++)
		{ 
			cm.getColumn(i).setMaxWidth(75);
			cm.getColumn(i).setWidth(75);
					
		}		
		return table;
	}

	/**
	 * Reported separately from the 75-pixel cap set in `createTable`.
	 */
	protected int getCheckColumnWidth() {
		return CHECK_COLUMN_WIDTH;
	}

}
