/*
 * Turns the favorites menu tree into toolbars. For each top-level child of the source tree, it
 * searches for a subtree whose node is an Action named after the localized toolbar directory, and
 * builds a favorites toolbar from that subtree. All toolbars share a localized name prefix, so
 * callers can find the whole group later, and a toolbar with no components is dropped. A single
 * lazily created instance serves all callers.
 */
package com.landarel.client.menu;

import com.landarel.client.components.VFavoritesToolBar;
import com.landarel.client.util.ITreeNodeFilter;
import com.landarel.client.util.Inter;
import com.landarel.client.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Provides support for retrieving and represents favorite's toolbars
 */
public class FavoritesToolBarBuilder {
    /**
     * Represents a node filter accepting only nodes with userObject as Action
     * with the name equal to the localized toolbar directory name
     */
    private static class ToolBarNodeFilter implements ITreeNodeFilter {

        public boolean acceptNode(DefaultMutableTreeNode node) {
            // The instanceof test runs first, so getFileName only sees nodes whose user object is
            // an Action.
            if (!(node.getUserObject() instanceof Action)
                    || !getFileName(node).equals(TOOLBAR_DIR_NAME))
                return false;
            return true;
        }
        private static final String TOOLBAR_DIR_NAME = Inter.get("render.dir.toolbar");
    }
    public static final String FAVORITE_TOOLBAR_NAME_PREFIX = Inter.get("toolbar.name.favorites");
    private static FavoritesToolBarBuilder Instance;

    private static final ITreeNodeFilter TOOLBAR_NODE_FILTER = new ToolBarNodeFilter();

    /**
     * Requires the node's user object to be an Action with a Name value; the top-level children
     * passed in by createFavoriteToolBars must meet this as well.
     */
    private static String getFileName(DefaultMutableTreeNode node) {
        return ((Action) node.getUserObject()).getValue("Name").toString();
    }

    public static FavoritesToolBarBuilder getInstance() {
        if (Instance == null)
            Instance = new FavoritesToolBarBuilder();
        return Instance;
    }

    private FavoritesToolBarBuilder() {
    }

    public JToolBar[] createFavoriteToolBars(DefaultMutableTreeNode sourceTree) {
        final List toolBars = new ArrayList();
        for (int i = 0; i < sourceTree.getChildCount(); i++) {
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) sourceTree
                    .getChildAt(i);
            DefaultMutableTreeNode toolBarNode = Utilities.findSubtree(rootNode,
                    TOOLBAR_NODE_FILTER);
            // Top-level entries without a toolbar folder contribute nothing.
            if (toolBarNode == null)
                continue;
            final JToolBar toolBar = createToolBar(toolBarNode,
                    getFileName(rootNode));
            if (toolBar != null)
                toolBars.add(toolBar);
        }
        return (JToolBar[]) toolBars.toArray(new JToolBar[toolBars.size()]);
    }

    private JToolBar createToolBar(DefaultMutableTreeNode node, String name) {
        final VFavoritesToolBar result = new VFavoritesToolBar(node);
        if (result.getComponentCount() > 0) {
            // For a top-level entry named "Work", the toolbar name is the prefix, a space and
            // "Work".
            result.setName(FAVORITE_TOOLBAR_NAME_PREFIX
                    + " " + name);
            return result;
        }
        return null;
    }
}
