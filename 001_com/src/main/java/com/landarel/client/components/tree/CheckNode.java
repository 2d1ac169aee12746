package com.landarel.client.components.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node with a check box: selected when checked, enabled when the user may change it.
 */
public class CheckNode extends DefaultMutableTreeNode {

    private boolean selected;
    private boolean enabled = true;
    private int selectionMode;

    public CheckNode(Object userObject) {
        super(userObject);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
    }
}
