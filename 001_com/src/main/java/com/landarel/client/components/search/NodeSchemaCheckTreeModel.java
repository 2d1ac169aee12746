/*
 * Exposes a node schema hierarchy, starting from the root schema for a given URI, as a Swing tree
 * of check nodes. getChildCount creates child check nodes on demand, while isLeaf consults the
 * schema, so a node can show as expandable before its children exist. Listeners are kept in a
 * plain list and are told about changes only through fireConditionChanged. Edits through
 * valueForPathChanged are ignored.
 */
package com.landarel.client.components.search;

import com.landarel.client.components.tree.CheckNode;
import com.landarel.editor.model.NodeFactory;
import com.landarel.editor.model.NodeSchema;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class NodeSchemaCheckTreeModel
	implements TreeModel {

	private List listeners = new ArrayList();

	private CheckNode root;

	public NodeSchemaCheckTreeModel(String uri) {
		NodeSchema node = NodeFactory.getRootNodeSchema(uri);
		root = new CheckNode(new UserObject(node));
		root.setSelectionMode(8);
	}

	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	/**
	 * Sends a nodes-changed event carrying the given path to each listener in registration order.
	 */
	public void fireConditionChanged(TreePath selectedPath) {
		TreeModelEvent event = new TreeModelEvent(this, selectedPath);
		for (int i = 0; i < listeners.size(); i++) {
			TreeModelListener listener = (TreeModelListener) listeners.get(i);
			listener.treeNodesChanged(event);
		}
	}

	public Object getChild(Object parent, int index) {
		return ((CheckNode) parent).getChildAt(index);
	}

	public int getChildCount(Object parent) {
		CheckNode checkNode = (CheckNode) parent;
		int childCount = checkNode.getChildCount();

		// child nodes are built lazily from the schema on first request
		if (childCount == 0) {
			NodeSchema nodeSchema = ((UserObject) checkNode.getUserObject()).getSchema();
			int childrenNumber = nodeSchema.getChildrenNumber();
			if (childrenNumber > 0) {
				List children = nodeSchema.getChildren();
				for (int i = 0; i < children.size(); i++) {
					NodeSchema schema = (NodeSchema) children.get(i);
					CheckNode currentCheckNode = new CheckNode(new UserObject(schema));
					currentCheckNode.setSelectionMode(8);
					checkNode.add(currentCheckNode);
				}
				childCount = childrenNumber;
				return childCount;
			}
		}

		return childCount;
	}

	public int getIndexOfChild(Object parent, Object child) {
		return ((CheckNode) parent).getIndex((TreeNode) child);
	}

	public Object getRoot() {
		return root;
	}

	/**
	 * Decided by the schema's child count rather than by built nodes, so no children are created
	 * just to draw the tree.
	 */
	public boolean isLeaf(Object node) {
		UserObject userObject = (UserObject) ((CheckNode) node).getUserObject();
		boolean isLeaf = userObject.getSchema().getChildrenNumber() == 0;

		return isLeaf;
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}
}
