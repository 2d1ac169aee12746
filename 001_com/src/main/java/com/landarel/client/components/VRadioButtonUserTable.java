/*
 * Radio-button table for users in which each radio column has its own colour and tooltip and each
 * row can be marked as not permitted. colors, toolTips and isPermitted are arrays that the
 * renderers read at paint time. Radio columns use colors[column - 1] and toolTips[column - 1],
 * while the user column draws permitted rows in colors[0] and the others in colors[2]. After a
 * radio click the inherited listener calls update, which fires an "update" property change.
 * setIsPermitted swaps the row flags and repaints.
 */
package com.landarel.client.components;

import com.landarel.client.images.Images;
import com.landarel.entity.IUser;
import com.landarel.entity.User;
import com.landarel.util.CommonUtilities;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class VRadioButtonUserTable extends VRadioButtonTable {

    /**
     * Needs at least three entries, one per radio column; indices 0 and 2 also colour the user
     * names.
     */
    Color[] colors;
    /**
     * Indexed by row, so it must be at least as long as the items passed to setItems.
     */
    boolean[] isPermitted;
    String[] toolTips;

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

    protected static class ColorUserCellRenderer extends DefaultTableCellRenderer {

        final VRadioButtonUserTable owner;

        protected ColorUserCellRenderer(VRadioButtonUserTable table) {
            this.owner = table;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof User) {
                User user = (User) value;
                if (!owner.isPermitted[row]) {
                    setForeground(owner.colors[2]);
                } else
                    setForeground(owner.colors[0]);
                setText(CommonUtilities.getUserTitle(user));
                // Groups and single users get different icons; a null getIsGroup counts as a user.
                String iconName = Boolean.TRUE.equals(user.getIsGroup()) ? "group" : "user";
                setIcon(Images.getIcon(iconName));
            }
            setBorder(BorderFactory.createEmptyBorder());
            return this;
        }

    }

    protected static class RadioColorCellRenderer extends DefaultTableCellRenderer {

        private JRadioButton radio;
        final VRadioButtonUserTable owner;

        protected RadioColorCellRenderer(VRadioButtonUserTable table) {
            this.owner = table;
            radio = table.createRadioButton(1);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            Boolean v = (Boolean) value;
            // column is the view index, so radio column 1 uses colors[0] and toolTips[0].
            radio.setBackground(owner.colors[column - 1]);
            radio.setToolTipText(owner.toolTips[column - 1]);
            radio.setSelected(v != null && v.booleanValue());
            return radio;
        }
    }

    public VRadioButtonUserTable(Color[] colors, String[] toolTips, boolean[] isPermitted) {
        this.colors = colors;
        this.isPermitted = isPermitted;
        this.toolTips = toolTips;
    }

    protected TableColumnModel createColumnModel(int checkColumnCount) {
        TableColumnModel cm = new DefaultTableColumnModel();
        cm.addColumn(new TableColumn(0));
        ButtonGroup bg = new ButtonGroup();
        for (int col = 0; col < checkColumnCount; col++) {
            // The inherited column comes with the base renderer, which is replaced here by the
            // coloured one.
            TableColumn column = createRadioColumn(col + 1, bg, checkColumnCount);
            column.setCellRenderer(new RadioColorCellRenderer(this));
            cm.addColumn(column);
        }
        // Column 0 has no renderer of its own and the model reports Object as its class, so this
        // renderer draws the user cells.
        setDefaultRenderer(Object.class, new ColorUserCellRenderer(this));
        return cm;
    }

    protected JRadioButton createRadioButton() {
        JRadioButton editor = new JRadioButton();
        return editor;
    }

    protected JRadioButton createRadioButton(int index) {
        JRadioButton editor = new JRadioButton();
        // Reads colors, which is assigned only after the base constructor has run; setItems is
        // what leads to this call.
        editor.setBackground(colors[index - 1]);
        return editor;
    }

    public IUser getUser(int row) {
        // Reads the model directly, so row is a model index; the item must implement IUser.
        return (IUser) this.getModel().getValueAt(row, 0);
    }

    public void setIsPermitted(boolean[] isPermitted) {
        this.isPermitted = isPermitted;
        this.revalidate();
        this.repaint();
    }

    public void setItems(Object[] items) {
        setModel(new RadioButtonTableModel(items, 3));
        setColumnModel(createColumnModel(3));
    }

    public void setItems(Object[] items, boolean[][] values) {
        setItems(items);
        for (int i = 0; i < items.length; i++)
            for (int j = 1; j < getColumnCount(); j++)
                setValueAt(values[i][j - 1], i, j);
    }

    protected void update(int row, int col) {
        // Old and new values are both null, which PropertyChangeSupport still delivers, so every
        // radio click notifies "update" listeners.
        firePropertyChange("update", null, null);
    }

}
