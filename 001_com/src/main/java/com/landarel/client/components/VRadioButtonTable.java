/*
 * Table whose first column shows items and whose other columns hold one radio button per cell,
 * with one TRUE cell per row once a row is clicked. Model column 0 is served from the items array,
 * and the other columns are Boolean cells that start as null, which the renderer draws as
 * unselected. setItems builds the model and then a column model with three radio columns. When a
 * column's editor button is clicked, it writes TRUE to its own column and FALSE to the rest of the
 * selected row, then passes the resulting column to the update hook. Subclasses can customise the
 * table through createRadioButton, createColumnModel and update.
 */
package com.landarel.client.components;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class VRadioButtonTable extends JTable {

    protected static class RadioButtonTableModel extends DefaultTableModel {

        Object[] items;

        public RadioButtonTableModel(Object[] items, int checkColumnCount) {
            super(items.length, checkColumnCount + 1);
            this.items = items;
        }

        public Object getValueAt(int row, int col) {
            if (col == 0)
                return items[row];
            return super.getValueAt(row, col);
        }

        public boolean isCellEditable(int row, int col) {
            if (col == 0)
                return false;
            return true;
        }
    }

    protected static class RadioCellEditor extends AbstractCellEditor implements TableCellEditor {

        final VRadioButtonTable owner;
        JRadioButton button;

        public RadioCellEditor(VRadioButtonTable table, JRadioButton button) {
            this.owner = table;
            this.button = button;
        }

        public Object getCellEditorValue() {
            // JTable writes this autoboxed selection state into the model when editing stops.
            return button.isSelected();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            return button;
        }
    }

    protected static class RadioCellRenderer extends DefaultTableCellRenderer {

        private JRadioButton radio;
        final VRadioButtonTable owner;

        protected RadioCellRenderer(VRadioButtonTable table) {
            this.owner = table;
            // One shared button is reconfigured for every cell; the index argument is ignored here
            // but lets subclasses style the button.
            radio = table.createRadioButton(1);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            Boolean v = (Boolean) value;
            // Null counts as unselected, which covers cells not yet set by setItems or a click.
            radio.setSelected(v != null && v.booleanValue());
            radio.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            return radio;
        }

        public void setValue(Object obj) {
        }
    }

    public VRadioButtonTable() {
        prepare();
    }

    protected TableColumnModel createColumnModel(int checkColumnCount) {
        TableColumnModel cm = new DefaultTableColumnModel();
        cm.addColumn(new TableColumn(0));
        // One group spans the editor buttons of all radio columns; the listener below keeps the
        // model consistent.
        ButtonGroup bg = new ButtonGroup();
        for (int col = 0; col < checkColumnCount; col++)
            cm.addColumn(createRadioColumn(col + 1, bg, checkColumnCount));
        return cm;
    }

    protected JRadioButton createRadioButton(int index) {
        JRadioButton editor = new JRadioButton();
        return editor;
    }

    protected TableColumn createRadioColumn(final int index, final ButtonGroup bg, final int checkColumnCount) {
        TableColumn c = new TableColumn(index);
        JRadioButton editor = createRadioButton(index);
        bg.add(editor);
        editor.setFocusable(false);
        editor.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Example with three columns: clicking column 2 sets the row to FALSE, TRUE,
                // FALSE. Every check cell is filled, so getSelectedColNumber can unbox them all.
                for (int i = 1; i < checkColumnCount + 1; i++)
                    if (i != index)
                        VRadioButtonTable.this.setValueAt(Boolean.FALSE, VRadioButtonTable.this.getSelectedRow(), i);
                    else
                        VRadioButtonTable.this.setValueAt(Boolean.TRUE, VRadioButtonTable.this.getSelectedRow(), i);

                update(VRadioButtonTable.this.getSelectedRow(), VRadioButtonTable.this
                        .getSelectedColNumber(VRadioButtonTable.this.getSelectedRow()));

                VRadioButtonTable.this.revalidate();
                VRadioButtonTable.this.repaint();
                VRadioButtonTable.this.setFocusable(false);
            }

        });
        c.setCellEditor(new RadioCellEditor(this, editor));
        c.setCellRenderer(new RadioCellRenderer(this));
        int w = 30;
        c.setPreferredWidth(w);
        c.setMaxWidth(w);
        return c;
    }

    /**
     * Returns the first column from 1 whose cell is TRUE, or -1 if none is; a null cell throws
     * NullPointerException on unboxing, so the row must be fully set first.
     */
    public int getSelectedColNumber(int row) {
        for (int col = 0; col < this.getColumnCount() - 1; col++)
            if (((Boolean) getValueAt(row, col + 1)).booleanValue())
                return col + 1;
        return -1;
    }

    protected void prepare() {
        setCellSelectionEnabled(false);
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Redraws so the renderer backgrounds follow the selected row.
                repaint();
            }

        });
    }

    public void setItems(Object[] items) {
        // Always three radio columns; the custom column model replaces whatever columns the new
        // model produced.
        setModel(new RadioButtonTableModel(items, 3));
        setColumnModel(createColumnModel(3));
    }

    public void setItems(Object[] items, boolean[][] values) {
        // values[i] needs at least three entries, one per radio column, and each is boxed into the
        // model.
        setItems(items);
        for (int i = 0; i < items.length; i++)
            for (int j = 1; j < getColumnCount(); j++)
                setValueAt(values[i][j - 1], i, j);
    }

    /**
     * Hook called after a radio click with the row and its TRUE column; it does nothing here.
     */
    protected void update(int row, int col) {

    }
}
