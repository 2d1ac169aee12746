/*
 * JTree over a DocumentTreeModel that shows the tags of the current IPDocument; setCurrentDocument
 * keeps the document for getIpDocument and hands it to the model. TagNodeRenderer labels each
 * TagNode with the text that the tree template transformer for the node's namespace produces, and
 * falls back to toString when that text is null or empty. The node with no parent gets the root
 * icon. refreshTree reloads the model, then restores the paths that were expanded and selected
 * before the reload.
 */
package com.landarel.client;

import com.landarel.client.editor.util.ViewModeUtils;
import com.landarel.client.images.Images;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.TagNode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree of the tags of an IPDocument (over DocumentTreeModel); each tag shows as the document
 * tree template of its schema renders it.
 */
public class VIPDocumentStructureTree extends JTree {

    private static class TagNodeRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The superclass sets up the selection colours, focus and default text and icon; only
            // text and icon are then replaced, and only for TagNode values.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if (value instanceof TagNode) {
                TagNode node = (TagNode) value;
                String text = ViewModeUtils.getTreeTemplateTransformer(node.getNamespaceUri()).transform(node, 2);
                setText(text != null && text.length() > 0 ? text : node.toString());
                setIcon(Images.getIcon(node.getParent() == null ? Images.ICON_ROOT : Images.ICON_NODE));
            }
            return this;
        }
    }

    public VIPDocumentStructureTree() {
        super(new DocumentTreeModel());
        setCellRenderer(new TagNodeRenderer());
        setRootVisible(true);
        setShowsRootHandles(true);
    }

    public void collapseRecursivelly() {
        // Goes from the bottom row up, so collapsing a row never shifts the index of a row still
        // to be visited; the loop stops before row 0, so the root row stays expanded.
        for (int row = getRowCount() - 1; row > 0; row--) {
            collapseRow(row);
        }
    }

    public void expandRecursivelly() {
        // getRowCount is read again on each pass, so rows revealed by expanding a row are visited
        // later in the same loop and the whole tree ends up expanded.
        for (int row = 0; row < getRowCount(); row++) {
            expandRow(row);
        }
    }

    public DocumentTreeModel getDocumentTreeModel() {
        return (DocumentTreeModel) getModel();
    }

    public IPDocument getIpDocument() {
        return ipDocument;
    }

    /**
     * @return the selected tags, in the order of their rows
     */
    public TagNode[] getSelectedNodes() {
        List nodes = new ArrayList();
        int[] rows = getSelectionRows();
        if (rows != null) {
            // Sorting the rows makes the result follow the order of the rows on screen, whatever
            // order the selection model returns them in.
            java.util.Arrays.sort(rows);
            for (int i = 0; i < rows.length; i++) {
                Object node = getPathForRow(rows[i]).getLastPathComponent();
                if (node instanceof TagNode) {
                    nodes.add(node);
                }
            }
        }
        return (TagNode[]) nodes.toArray(new TagNode[nodes.size()]);
    }

    /**
     * Renders the tags again (e.g. after the tag language changed), keeping the expanded and
     * selected paths.
     */
    public void refreshTree() {
        TreePath root = new TreePath(getModel().getRoot());
        // Both the expanded paths and the selection are captured before reload, so they can be
        // applied again afterwards; getExpandedDescendants returns null when the root is not
        // expanded, which the loop guards against.
        Enumeration expanded = getExpandedDescendants(root);
        TreePath[] selection = getSelectionPaths();
        getDocumentTreeModel().reload();
        while (expanded != null && expanded.hasMoreElements()) {
            expandPath((TreePath) expanded.nextElement());
        }
        setSelectionPaths(selection);
    }

    public void setCurrentDocument(IPDocument doc) {
        ipDocument = doc;
        getDocumentTreeModel().setDoc(doc);
    }

    /**
     * Set only by setCurrentDocument and read by getIpDocument.
     */
    private IPDocument ipDocument;
}
