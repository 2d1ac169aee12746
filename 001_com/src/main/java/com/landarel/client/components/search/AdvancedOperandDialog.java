/*
 * Modal dialog for building an AdvancedOperand. A check tree of node schemas for the operand's URI
 * lets the user check one return tag and attach a condition to any node. Selecting a node loads
 * its condition into the right-hand operand panel, and leaving it writes the panel's condition
 * back onto the node, records its tree path in operandPathSet and adds it to the inner condition
 * sets of the node's ancestors. setOperand rebuilds the tree and restores the return tag and
 * conditions from a given operand, and getOperand assembles a new operand from the checked path
 * and the recorded conditions.
 */
package com.landarel.client.components.search;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.components.tree.CheckNode;
import com.landarel.client.components.tree.CheckTreeCellEditor;
import com.landarel.client.components.tree.CheckTreeCellRenderer;
import com.landarel.client.util.Inter;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.NodeSchema;
import com.landarel.search.AdvancedOperand;
import com.landarel.search.OperandCondition;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class AdvancedOperandDialog extends OKCancelDialog implements LayoutConstants
{

	/**
	 * Card names for cardPanel. createMainPanel registers the cards with the same literal strings,
	 * so both must change together.
	 */
	private static final String KEY_OPERAND_PANEL = "operand";

	private static final String KEY_INFO_PANEL = "info";

	private class NodeTreeSelectionListener implements TreeSelectionListener
	{
		/**
		 * Switches the right side between the hint label and the condition editor.
		 */
		private void showOperandPanel(String panelKey)
		{
			((CardLayout) cardPanel.getLayout()).show(cardPanel, panelKey);
		}

		public void valueChanged(TreeSelectionEvent event)
		{
			// The panel still holds the condition of the node being left. It is written back to
			// that node before the panel is reloaded, or those edits would be lost.
			TreePath oldPath = event.getOldLeadSelectionPath();
			if (oldPath != null)
			{
				updateEditedOperandCondition(oldPath);
			}

			TreePath selectedPath = event.getNewLeadSelectionPath();

			if (selectedPath != null)
			{
				CheckNode checkNode = (CheckNode) selectedPath.getLastPathComponent();
				UserObject userObject = (UserObject) checkNode.getUserObject();
				NodeSchema schema = userObject.getSchema();
				OperandCondition newOperand = userObject.getOperand();
				// A node with no condition yet gets a fresh one for the operand's URI and this
				// node's tag name. It is stored on the node at once, so the panel edits that same
				// object.
				if (newOperand == null)
				{
					newOperand = new OperandCondition();
					newOperand.setUri(AdvancedOperandDialog.this.operand.getUri());
					newOperand.setTagName(schema.getName());
					newOperand.setAnyAttributes(false);

					// -- assigning operand to user object
					userObject.setOperand(newOperand);
				}
				operandPanel.setOperand(newOperand);
				showOperandPanel(KEY_OPERAND_PANEL);
			}
			else
			{
				// With nothing selected, only the hint card is shown.
				showOperandPanel(KEY_INFO_PANEL);
			}
		}
	}

	private class NodeCellEditorListener implements CellEditorListener
	{
		public void editingCanceled(ChangeEvent e)
		{
		}

		public void editingStopped(ChangeEvent e)
		{
			// Only one return tag may be checked. The previous path is unmarked first, then the
			// node whose box was just edited is applied. If that node ended unchecked,
			// updateReturnTag re-enables the whole tree.
			clearReturnTag();
			CheckNode checkNode = (CheckNode) cellEditor.getCellEditorValue();
			updateReturnTag(checkNode);
		}

	}

	/**
	 * Opens the dialog over a small frame with an empty AdvancedOperand and prints the resulting
	 * operand unless the dialog was canceled. The doClick at the end shows the dialog right away.
	 */
	public static void main(String[] args)
	{
		GuiUtils.setLookAndFeel();

		final JFrame owner = new JFrame();
		owner.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JButton buttonShow = new JButton("Show");

		buttonShow.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				AdvancedOperand newOperand = new AdvancedOperand();

				AdvancedOperandDialog dialog = new AdvancedOperandDialog(owner, newOperand);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				dialog.show();

				if (!dialog.wasCanceled())
				{
					AdvancedOperand operand = dialog.getOperand();
					System.out.println("-------------------------\n");
					System.out.println(operand);
				}
			}
		});
		owner.getContentPane().add(buttonShow, BorderLayout.CENTER);
		owner.setSize(100, 100);

		owner.show();

		// Triggers the button's listener at once, so the dialog appears without a manual click.
		buttonShow.doClick();
	}

	private static final String TITLE = Inter.get("dialog.title.advancedOperand");

	/**
	 * TreePaths of nodes whose condition is not empty; getOperand reads conditions from exactly
	 * these paths. TreePath equality compares path components, so a freshly built path to the same
	 * nodes matches an existing entry.
	 */
	private Set operandPathSet = new HashSet();

	private JPanel cardPanel;

	/**
	 * Nodes from the root to the checked return tag, or null when none is checked.
	 * setReturnTagPath keeps the OK button in step with it.
	 */
	private TreeNode[] returnTagPath;

	private CheckTreeCellEditor cellEditor;

	private NodeSchemaCheckTreeModel treeModel;

	private JTextField textFieldTagToReturn;

	private JTree tagTree;

	private OperandPanel operandPanel;

	private AdvancedOperand operand;

	/**
	 * setOperand calls tagTree.setModel, so the tree built in createMainPanel has to exist before
	 * setOperand runs.
	 */
	public AdvancedOperandDialog(JDialog owner, AdvancedOperand operand)
	{
		super(owner, TITLE, true);
		setOperand(operand);
	}

	public AdvancedOperandDialog(JFrame owner, AdvancedOperand operand)
	{
		super(owner, TITLE, true);
		setOperand(operand);
	}

	private boolean getChecked(CheckNode root)
	{
		if (root.isSelected())
		{
			return true;
		}

		for (int i = 0; i < root.getChildCount(); i++)
		{
			CheckNode node = (CheckNode) root.getChildAt(i);
			return getChecked(node);
		}

		return false;
	}

	/**
	 * Unmarks the current return path through updatePathSelection and forgets it. Callers follow
	 * up with updateReturnTag, which re-enables the tree when nothing is checked.
	 */
	private void clearReturnTag()
	{
		if (returnTagPath != null)
		{
			updatePathSelection(returnTagPath, false);
			setReturnTagPath(null);
		}
	}

	/**
	 * Puts a caption and a read-only path field on the top row. Below them sits a split pane with
	 * the tag tree on the left and the hint/condition cards on the right. OK starts disabled until
	 * a return tag is checked.
	 */
	protected JComponent createMainPanel()
	{
		double size[][] =
		{
		{ 5, -2, 5, -1, 5 }, // columns
				{ 5, -2, 5, -1, 5 } }; // rows

		JPanel panel = new JPanel(new TableLayout(size));

		tagTree = new JTree();
		tagTree.putClientProperty("JTree.lineStyle", "Angled");
		// Editable so the check box cell editor can toggle nodes. Single selection keeps exactly
		// one node's condition in the panel at a time.
		tagTree.setEditable(true);
		tagTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		cellEditor = new CheckTreeCellEditor(tagTree);
		tagTree.setCellRenderer(new CheckTreeCellRenderer());
		tagTree.setCellEditor(cellEditor);
		JScrollPane scrollPaneTagTree = new JScrollPane(tagTree);

		operandPanel = new OperandPanel(AdvancedOperandDialog.this, false);

		JLabel labelInfo = ComponentFactory.createJLabel("dialog.advancedOperand.label.selectTag", SwingConstants.CENTER);
		JPanel panelInfo = new JPanel(new BorderLayout());
		panelInfo.add(labelInfo, BorderLayout.CENTER);

		cardPanel = new JPanel(new CardLayout());
		cardPanel.add(panelInfo, "info");
		cardPanel.add(operandPanel, "operand");

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(scrollPaneTagTree);
		splitPane.setRightComponent(cardPanel);
		splitPane.setDividerLocation(200);

		textFieldTagToReturn = new JTextField();
		textFieldTagToReturn.setEditable(false);

		okButton.setEnabled(false);

		// Caption
		panel.add(ComponentFactory.createJLabel("dialog.advancedOperand.label.selectPath"), "1,1,L,C");
		panel.add(textFieldTagToReturn, "3,1,F,C");
		panel.add(splitPane, "1,3,3,3");

		return panel;
	}

	/**
	 * Joins the string form of each node's schema with "/", root first. For example, three nodes
	 * give "A/B/C", where A, B and C are their schemas' strings.
	 */
	private StringBuffer createPathString(final TreeNode[] tagPath)
	{
		StringBuffer strReturnPath = new StringBuffer();
		for (int i = 0; i < tagPath.length; i++)
		{
			TreeNode treeNode = tagPath[i];

			if (i != 0)
			{
				strReturnPath.append("/");
			}

			UserObject userObject = (UserObject) ((CheckNode) treeNode).getUserObject();
			strReturnPath.append(userObject.getSchema());
		}
		return strReturnPath;
	}

	/**
	 * Walks the tree one name per level. The first name must match the root's schema name, and
	 * each later one must match a child of the previous match, with the first matching child
	 * winning. For ["a", "b"] it returns the root's child named b when the root is named a.
	 * Returns null if any level has no match or the list is empty.
	 */
	private CheckNode findCheckNodeForPath(List tagPath)
	{
		CheckNode returnNode = null;
		for (int i = 0; i < tagPath.size(); i++)
		{
			String tagName = (String) tagPath.get(i);

			boolean foundNode = false;
			if (i != 0) // child of the previously found node
			{
				for (int j = 0; j < treeModel.getChildCount(returnNode); j++)
				{
					CheckNode node = (CheckNode) returnNode.getChildAt(j);

					if (isEqualNames(node, tagName))
					{
						returnNode = node;
						foundNode = true;
						break;
					}
				}
			}
			else
			// possibly top node
			{
				CheckNode root = (CheckNode) treeModel.getRoot();

				if (isEqualNames(root, tagName))
				{
					returnNode = root;
					foundNode = true;
				}
			}

			if (!foundNode)
			{
				return null;
			}
		}
		return returnNode;
	}

	/**
	 * Builds a new AdvancedOperand instead of changing the stored one. Its tag name and tag path
	 * come from the checked return path, and its URI from the current operand. Throws
	 * IllegalStateException when no return tag is checked.
	 */
	public AdvancedOperand getOperand()
	{
		if ((returnTagPath == null) || (returnTagPath.length == 0))
		{
			throw new IllegalStateException("Incorrect this.returnTagPath");
		}

		CheckNode checkNode = (CheckNode) returnTagPath[returnTagPath.length - 1];
		UserObject userObject = (UserObject) checkNode.getUserObject();
		NodeSchema nodeSchema = userObject.getSchema();

		AdvancedOperand result = new AdvancedOperand();
		result.setUri(operand.getUri());
		result.setTagName(nodeSchema.getName());

		// updating return tag operand
		for (int i = 0; i < returnTagPath.length; i++)
		{
			CheckNode node = (CheckNode) returnTagPath[i];
			UserObject obj = (UserObject) node.getUserObject();
			NodeSchema schema = obj.getSchema();

			result.getTagPath().add(schema.getName());
		}

		// The selected node's condition lives only in the panel until the selection moves, so it
		// is flushed first. Without this step, the latest edits would be missing from the result.
		TreePath selectionPath = tagTree.getSelectionPath();
		if (selectionPath != null)
		{
			updateEditedOperandCondition(selectionPath);
		}

		// updating operand conditions
		for (Iterator it = operandPathSet.iterator(); it.hasNext();)
		{
			TreePath path = (TreePath) it.next();
			CheckNode currentCheckNode = (CheckNode) path.getLastPathComponent();
			UserObject currentUserObject = (UserObject) currentCheckNode.getUserObject();
			OperandCondition conditionOperand = currentUserObject.getOperand();
			if (conditionOperand != null)
			{
				// The list returned by getTagPath is cleared and refilled with schema names from
				// the root down to the condition's node.
				List pathToTag = conditionOperand.getTagPath();
				pathToTag.clear();

				for (int i = 0; i < path.getPathCount(); i++)
				{
					CheckNode node = (CheckNode) path.getPathComponent(i);
					UserObject object = (UserObject) node.getUserObject();
					NodeSchema schema = object.getSchema();
					pathToTag.add(schema.getName());
				}

				result.getOperandList().add(conditionOperand);
			}
		}
		return result;
	}

	private boolean isEqualNames(CheckNode root, String rootName)
	{
		return ((UserObject) root.getUserObject()).getSchema().getName().equals(rootName);
	}

	/**
	 * An empty condition (isNotEmpty false) is stored as null and its path dropped from
	 * operandPathSet; otherwise the path is added. Then each ancestor's inner condition set loses
	 * the node's old condition if it differs and gains the new one. Only ancestors whose set was
	 * touched are re-fired to the model.
	 */
	private void mapOperandCondionToNode(OperandCondition operandCondition, TreePath pathToNode)
	{
		OperandCondition editedOperandCondition = null;
		editedOperandCondition = !operandCondition.isNotEmpty() ? null : operandCondition;

		if (editedOperandCondition != null)
		{
			operandPathSet.add(pathToNode);
		}
		else
		{
			operandPathSet.remove(pathToNode);
		}

		CheckNode checkNode = (CheckNode) pathToNode.getLastPathComponent();
		UserObject userObject = (UserObject) checkNode.getUserObject();
		OperandCondition oldOperandCondition = userObject.getOperand();
		userObject.setOperand(editedOperandCondition);

		NodeSchemaCheckTreeModel nodeSchemaCheckTreeModel = (NodeSchemaCheckTreeModel) tagTree.getModel();
		nodeSchemaCheckTreeModel.fireConditionChanged(pathToNode);

		// now updating inner condition sets
		TreePath parentPath = pathToNode.getParentPath();

		// Example: old C1 and new null removes C1 from each ancestor's set and adds nothing. Old
		// null and new C2 only adds C2.
		boolean newEditedOperand = oldOperandCondition != null && !oldOperandCondition.equals(editedOperandCondition);
		boolean notNullEditedOperand = editedOperandCondition != null;

		while (parentPath != null)
		{
			CheckNode node = (CheckNode) parentPath.getLastPathComponent();
			UserObject obj = (UserObject) node.getUserObject();
			Set innerConditionSet = obj.getInnerConditionSet();

			boolean needUpdate = false;
			if (newEditedOperand)
			{
				innerConditionSet.remove(oldOperandCondition);
				needUpdate = true;
			}
			if (notNullEditedOperand)
			{
				innerConditionSet.add(editedOperandCondition);
				needUpdate = true;
			}
			if (needUpdate)
			{
				nodeSchemaCheckTreeModel.fireConditionChanged(parentPath);
			}

			parentPath = parentPath.getParentPath();
		}
	}

	protected void prepare()
	{
		super.prepare();
		// Fixed starting size, centred on the owner.
		setSize(550, 400);
		updateMinimumSize();
		setLocationRelativeTo(getOwner());
	}

	protected void prepareListeners()
	{
		super.prepareListeners();
		cellEditor.addCellEditorListener(new NodeCellEditorListener());
		tagTree.addTreeSelectionListener(new NodeTreeSelectionListener());
		tagTree.addTreeExpansionListener(new TreeExpansionListener()
		{
			public void treeCollapsed(TreeExpansionEvent event)
			{

			}

			// Nodes revealed by an expansion follow the same rule as the rest of the tree. When
			// the edited node is checked, every node except it is disabled again.
			public void treeExpanded(TreeExpansionEvent event)
			{
				try
				{
					TreeNode root = (TreeNode) tagTree.getModel().getRoot();
					TreeNode node = (TreeNode) cellEditor.getCellEditorValue();
					if (((CheckNode) node).isSelected())
					{
						disableTreeRecursivelly(root, node);
					}
				}
				catch (Exception e)
				{
					// errors here are ignored
				}
			}

		});
	}

	/**
	 * Clears the old return tag while the old model is still in place, then builds a new schema
	 * tree for the operand's URI. Finally it restores the stored return tag and the stored
	 * conditions onto the new tree.
	 */
	public void setOperand(AdvancedOperand operand)
	{
		clearReturnTag();

		this.operand = operand;
		treeModel = new NodeSchemaCheckTreeModel(operand.getUri());

		tagTree.setModel(treeModel);

		updateReturnTag();
		updateOperandConditions();
	}

	/**
	 * Enables OK exactly when a return path is set.
	 */
	private void setReturnTagPath(TreeNode[] path)
	{
		this.returnTagPath = path;
		okButton.setEnabled(returnTagPath != null);
	}

	private void updateEditedOperandCondition(TreePath pathToNode)
	{
		OperandCondition operandCondition = operandPanel.getOperand();
		mapOperandCondionToNode(operandCondition, pathToNode);
	}

	/**
	 * Conditions whose tag path does not resolve in the tree are skipped. Each found condition is
	 * attached to its node and its parent is expanded so the node shows. If the first condition in
	 * the list resolves below the root, its node is selected, and the selection listener then
	 * loads that condition into the operand panel.
	 */
	private void updateOperandConditions()
	{
		List operandConditionList = operand.getOperandList();

		for (int i = 0; i < operandConditionList.size(); i++)
		{
			OperandCondition condition = (OperandCondition) operandConditionList.get(i);

			List conditionPath = condition.getTagPath();

			CheckNode conditionNode = findCheckNodeForPath(conditionPath);
			if (conditionNode != null)
			{
				TreePath pathToNode = new TreePath(conditionNode.getPath());
				mapOperandCondionToNode(condition, pathToNode);

				CheckNode conditionParent = (CheckNode) conditionNode.getParent();
				if (conditionParent != null)
				{
					tagTree.expandPath(new TreePath(conditionParent.getPath()));

					if (i == 0)
					{
						tagTree.setSelectionPath(pathToNode);
					}
				}
			}
		}
	}

	/**
	 * With selected true, every node on the path is checked but only the last stays enabled. With
	 * false, all path nodes are unchecked and enabled. Either way, the final sweep leaves every
	 * node in the tree except the path's last one disabled. For root/a/b selected, root and a end
	 * checked but disabled, and b ends checked and enabled.
	 */
	private void updatePathSelection(TreeNode[] tagPath, boolean selected)
	{
		int last = tagPath.length - 1;
		for (int i = 0; i <= last; i++)
		{
			CheckNode node = (CheckNode) tagPath[i];
			node.setEnabled(selected ? i == last : true);
			// The checked state is applied to every node on the path, not just the last one.
			node.setSelected(selected);
		}

		CheckNode root = (CheckNode) tagTree.getModel().getRoot();
		disableTreeRecursivelly(root, tagPath[last]);
	}

	private void enableTreeRecursivelly(TreeNode root)
	{
		((CheckNode) root).setEnabled(true);
		for (int i = 0; i < root.getChildCount(); i++)
		{
			TreeNode child = root.getChildAt(i);
			enableTreeRecursivelly(child);
		}
	}

	/**
	 * Within the subtree of root, enables only the node equal to node and disables all the others.
	 */
	private void disableTreeRecursivelly(TreeNode root, TreeNode node)
	{

		if (!root.equals(node))
		{
			((CheckNode) root).setEnabled(false);
		}
		else
		{
			((CheckNode) root).setEnabled(true);
		}

		for (int i = 0; i < root.getChildCount(); i++)
		{
			TreeNode child = root.getChildAt(i);
			disableTreeRecursivelly(child, node);
		}

	}

	/**
	 * Restores the return tag stored in the operand: it checks the node, applies it and expands
	 * the node's parent so it is visible. Nothing happens if the stored path does not resolve.
	 */
	private void updateReturnTag()
	{
		List tagPath = operand.getTagPath();
		CheckNode returnNode = findCheckNodeForPath(tagPath);

		if (returnNode != null)
		{
			returnNode.setSelected(true);
			updateReturnTag(returnNode);
			CheckNode parent = (CheckNode) returnNode.getParent();
			if (parent != null)
			{
				tagTree.expandPath(new TreePath(parent.getPath()));
			}
		}
	}

	/**
	 * Applies a node's checked state. When checked, its path is marked, stored as the return path
	 * and shown in the text field. When unchecked, the field is emptied and OK is disabled.
	 */
	private void updateReturnTag(CheckNode checkNode)
	{
		boolean selected = checkNode.isSelected();
		if (selected)
		{
			TreeNode[] newReturnPath = checkNode.getPath();
			updatePathSelection(newReturnPath, true);
			setReturnTagPath(newReturnPath);

		}

		tagTree.repaint();
		// When selected is true, returnTagPath was just set above, so the path string always has a
		// path to work from.
		textFieldTagToReturn.setText(selected ? createPathString(returnTagPath).toString() : "");
		okButton.setEnabled(selected);

		if (!selected)
		{
			// hack - enable all nodes
			enableTreeRecursivelly((TreeNode) tagTree.getModel().getRoot());
		}
	}
}
