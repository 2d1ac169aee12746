/*
 * Lets the user pick a target directory from a tree of Dir nodes. Directories that cannot receive
 * the given files are shown disabled, and the OK button is off while one of them is selected.
 * createMainPanel builds the tree with an empty placeholder model, and init then swaps in the
 * caller's tree, expands every node and selects the first row. The renderer and the selection
 * listener both call isEnabledDir, so one rule decides both what looks disabled and what can be
 * confirmed.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.util.Inter;
import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;
import com.landarel.view.file.FilePresentationUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.lang.ArrayUtils;

public class SelectDirectoryDialog extends OKCancelDialog {

	protected static class DirRenderer extends DefaultTreeCellRenderer {

		final SelectDirectoryDialog dialog;

		protected DirRenderer(SelectDirectoryDialog dialog) {
			this.dialog = dialog;
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
		                                              boolean selected, boolean expanded, boolean leaf, int row,
		                                              boolean hasFocus) {

			super.getTreeCellRendererComponent(tree, value, selected, expanded,
			        leaf, row, hasFocus);
			// Every node is expected to be a DefaultMutableTreeNode holding a Dir or null, and
			// nodes with no Dir keep the default look.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Dir dir = (Dir) node.getUserObject();
			if (dir != null) {
				Icon icon = FilePresentationUtils.getIcon(dir);
				setIcon(icon);
				setDisabledIcon(icon);
				// The icon is also set as the disabled icon, so disabled directories keep their
				// folder icon while drawn greyed.
				setEnabled(dialog.isEnabledDir(node));
				setText(FilePresentationUtils.getName(dir));
			}
			return this;
		}

	}

	private final static String TITLE = Inter.get("dialog.title.selectDirectory"); //$NON-NLS-1$

	private IFileEntity[] selectedFiles;

	private JTree tree;

	public SelectDirectoryDialog(Dialog owner,
	                             DefaultMutableTreeNode directories, IFileEntity[] selectedFiles) {
		super(owner, TITLE, true);
		init(directories, selectedFiles);
	}

	public SelectDirectoryDialog(Frame owner, DefaultMutableTreeNode directories, IFileEntity[] selectedFiles) {
		super(owner, TITLE, true);
		init(directories, selectedFiles);
	}

	protected JComponent createMainPanel() {
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(ComponentFactory.createJLabel("dialog.selectDirectory.label.select"), BorderLayout.NORTH);  //$NON-NLS-1$
		// A placeholder model, so the tree exists before init installs the real directories.
		tree = new JTree(new DefaultTreeModel(
				new DefaultMutableTreeNode(null)));
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new DirRenderer(this));
		JScrollPane scrollPane = new JScrollPane(tree);
		Dimension d = new Dimension(350, 250);
		scrollPane.setPreferredSize(d);
		panel.add(scrollPane, BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		return panel;
	}

	private void expand(JTree tree) {
		expand(tree, (DefaultMutableTreeNode) tree.getModel().getRoot());
	}

	/**
	 * Expands depth first from the given node, so after init the whole tree is open and not just
	 * the root's children.
	 */
	private void expand(JTree tree, DefaultMutableTreeNode node) {
		tree.expandPath(new TreePath(node.getPath()));
		for (int i = 0; i < node.getChildCount(); i++) {
			expand(tree, (DefaultMutableTreeNode) node.getChildAt(i));
		}
	}

	private Long getDirId(DefaultMutableTreeNode node) {
		return ((IFileEntity) node.getUserObject()).getId();
	}

	public Dir getSelectedDirectory() {
		TreePath path = tree.getSelectionPath();
		if (path == null)
			return null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		return (Dir) node.getUserObject();
	}

	/**
	 * Uses tree, so createMainPanel must have built it before this runs. After expansion, row 0 is
	 * the root, so the root starts selected.
	 */
	private void init(DefaultMutableTreeNode directories,
	                  IFileEntity[] selectedFiles) {
		this.selectedFiles = selectedFiles;
		tree.setModel(new DefaultTreeModel(directories));
		expand(tree);
		tree.setSelectionRow(0);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * A directory is disabled when no files are given, or when it is the parent of the first
	 * selected file. It is also disabled when it is itself one of the selected directories,
	 * matched by id. Ids are Long objects, so they are compared with equals rather than ==. Only
	 * the first file's parent id is checked.
	 */
	private boolean isEnabledDir(DefaultMutableTreeNode node) {
		if (selectedFiles == null || selectedFiles.length == 0)
			return false;
		if (ArrayUtils.indexOf(selectedFiles, node.getUserObject()) > 0)
			return false;
		if (getDirId(node).equals(selectedFiles[0].getParentDirId()))
			return false;
		Dir dir = (Dir) node.getUserObject();
		for (int i = 0; i < selectedFiles.length; i++) {
			if (selectedFiles[i] instanceof Dir
					&& selectedFiles[i].getId().equals(dir.getId()))
				return false;
		}
		return true;
	}

	protected void prepareListeners() {
		super.prepareListeners();
		tree.getSelectionModel().addTreeSelectionListener(
				new TreeSelectionListener() {
					public void valueChanged(TreeSelectionEvent e) {
						// A null or empty path leaves enabled false, so clearing the selection
						// disables OK.
						TreePath path = e.getPath();
						boolean enabled = false;
						if (path != null && path.getPathCount() > 0) {
							DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
									.getLastPathComponent();
							enabled = isEnabledDir(node);
						}
						okButton.setEnabled(enabled);
					}
				});
	}
}
