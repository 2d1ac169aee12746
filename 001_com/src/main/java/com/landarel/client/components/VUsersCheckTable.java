/*
 * VCheckedItemsTable whose cells are drawn by UserCellRenderer. An IUser shows its CommonUtilities
 * title and a group or user icon; any other value shows its default text with no icon.
 */
package com.landarel.client.components;

import com.landarel.client.images.Images;
import com.landarel.entity.IUser;
import com.landarel.util.CommonUtilities;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table of users and groups, each with one check box.
 */
public class VUsersCheckTable extends VCheckedItemsTable {

    private static class UserCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof IUser) {
                IUser user = (IUser) value;
                setText(CommonUtilities.getUserTitle(user));
                setIcon(Images.getIcon(user.isGroup() ? Images.ICON_GROUP : Images.ICON_USER));
            } else {
                // One renderer component draws every cell, so the icon set for a user cell must be
                // cleared here, or it would also show on cells that hold other values.
                setIcon(null);
            }
            return this;
        }
    }

    public VUsersCheckTable() {
        super(1);
        setDefaultRenderer(Object.class, new UserCellRenderer());
    }

    /**
     * @param visibleRows number of rows that the table asks room for in a scroll pane
     */
    public VUsersCheckTable(int visibleRows) {
        this();
        // Keeps the default viewport width and asks for the height of visibleRows rows; for
        // example, 5 rows at a row height of 16 pixels request 80 pixels.
        setPreferredScrollableViewportSize(new Dimension(getPreferredScrollableViewportSize().width,
                visibleRows * getRowHeight()));
    }
}
