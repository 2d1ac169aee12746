/*
 * Renders the lock tree: the root gets the root icon and a fixed heading, while every other node
 * gets the node icon, the text stored for its lock id, and is greyed out when its element id is in
 * the disabled list.
 */
package com.landarel.tools.elementlockmanager;

import com.landarel.client.images.Images;
import com.landarel.entity.ElementLock;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ElementLockTreeCellRenderer extends DefaultTreeCellRenderer {
    /**
     * Keyed by lock id (getId) and holding the display path of each lock node; a lock with no
     * entry gets null text.
     */
    Map elementIdToPathMap;
    List disabledElementIds;
    public ElementLockTreeCellRenderer(Map elementIdToPathMap, List disabledElementIds) {
        this.elementIdToPathMap = elementIdToPathMap;
        this.disabledElementIds = disabledElementIds;
    }
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        String text = "";
        DefaultMutableTreeNode node = ((DefaultMutableTreeNode)value);
        Icon icoNode = (node.getParent() == null) ? Images.getIcon("iconRoot")
                            : Images.getIcon("iconNode");

        if(node.getParent() == null) {
            text = "Locked Tags";
        } else {
            text = (String)elementIdToPathMap.get(((ElementLock)node.getUserObject()).getId());
            // This check uses the element id, not the lock id; the one renderer instance draws
            // every row, so enabled state is set in both branches.
            if(disabledElementIds.contains(((ElementLock)node.getUserObject()).getElementId())) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }


        setIcon(icoNode);
        setText(text);

        return this;
    }
}
