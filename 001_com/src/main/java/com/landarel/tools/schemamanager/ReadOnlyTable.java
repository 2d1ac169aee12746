/*
 * The table is built from a row array and column names and keeps the schema manager panel it was
 * made for; because every cell reports that it cannot be edited, no edit ever starts.
 */
package com.landarel.tools.schemamanager;

import javax.swing.JTable;

// Table whose cells cannot be edited.
final class ReadOnlyTable extends JTable {
    final SchemaManagerPanel panel;

    ReadOnlyTable(SchemaManagerPanel panel, Object[][] rowData, Object[] columnNames) {
         super(rowData, columnNames);
        this.panel = panel;
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
