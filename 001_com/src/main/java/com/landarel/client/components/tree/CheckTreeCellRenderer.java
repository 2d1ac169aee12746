/*
 * Renderer that draws every tree cell with one shared JCheckBox. The text comes from the tree's
 * convertValueToText and the font from the tree. The check state and enabled flag come from a
 * CheckNode, and the colours from the look-and-feel's tree selection or text keys.
 */
package com.landarel.client.components.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Shows a CheckNode as a check box labelled with the node; the same check box serves
 * CheckTreeCellEditor for editing.
 */
public class CheckTreeCellRenderer implements TreeCellRenderer {

    private final JCheckBox checkBox = new JCheckBox();

    public CheckTreeCellRenderer() {
        // Opaque, so that the background set for each cell below is actually painted.
        checkBox.setOpaque(true);
    }

    public JCheckBox getCheckBox() {
        return checkBox;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        checkBox.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
        checkBox.setFont(tree.getFont());
        // For a value that is not a CheckNode, the check state and enabled flag stay as the
        // previous cell left them, because the same box is reused for every cell.
        if (value instanceof CheckNode) {
            CheckNode node = (CheckNode) value;
            checkBox.setSelected(node.isSelected());
            // A node is drawn disabled when either the whole tree or the node itself is disabled.
            checkBox.setEnabled(tree.isEnabled() && node.isEnabled());
        }
        checkBox.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
        checkBox.setBackground(UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground"));
        return checkBox;
    }
}
