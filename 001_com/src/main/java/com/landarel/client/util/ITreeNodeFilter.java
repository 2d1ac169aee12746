package com.landarel.client.util;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Selects tree nodes (see Utilities.findSubtree).
 */
public interface ITreeNodeFilter {
    boolean acceptNode(DefaultMutableTreeNode node);
}
