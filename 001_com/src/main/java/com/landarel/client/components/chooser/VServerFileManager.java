package com.landarel.client.components.chooser;

import com.landarel.client.actions.VisibleUserManagerAction;
import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.DialogToolbar;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.components.WaitingLabel;
import com.landarel.client.components.search.EditQueryDialog;
import com.landarel.client.dialogs.FilePropertiesDialog;
import com.landarel.client.images.Images;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.ExceptionHandler;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Query;
import com.landarel.entity.Shortcut;
import com.landarel.util.FileEntityComparator;
import com.landarel.view.file.FilePresentationUtils;
import com.landarel.view.file.IFileManagementProvider;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.ArrayUtils;
import org.jdom.Element;

/**
 * class that represents unified file manager (for saving and opening documents,
 * for file browser, for inserting links)
 * 
 */
public class VServerFileManager extends JPanel implements LayoutConstants, TreeModelListener, ExceptionHandler, IFileManagementProvider {
	/**
	 * constant that indicates that documents can be opened to show their
	 * elements as a sub level
	 */
	protected static final int SHOW_ELEMENTS_OPTION = 0x02;
	/**
	 * constant that indicates that panel with path of selection must be
	 * visualised
	 */
	protected static final int SHOW_PATH_OPTION = 0x04;
	/**
	 * constant that indicates that document title must be visualized
	 */
	protected static final int SHOW_DOCUMENT_NAME_OPTION = 0x08;
	/**
	 * constant that indicates that only documents will be displayed in
	 * filemanager
	 */
	protected static final int SHOW_DOCUMENTS_ONLY_OPTION = 0x10;
	/**
	 * constant that indicates that only queries will be displayed in
	 * filemanager
	 */
	protected static final int SHOW_QUERIES_ONLY_OPTION = 0x20;
	/**
	 * constant that indicates that only shortcuts will be displayed in filemanager
	 */
	protected static final int SHOW_SHORTCUTS_ONLY_OPTION = 0x40;
	/**
	 * constant that indicates that actions defined in
	 * <code>ServerFileManagerActions</code> must be visualised
	 */
	protected static final int SHOW_ACTIONS_OPTION = 0x80;
	/**
	 * case of saving current document
	 */
	public static final int SAVE_DOCUMENT_MODE = SHOW_DOCUMENT_NAME_OPTION | SHOW_DOCUMENTS_ONLY_OPTION | SHOW_ACTIONS_OPTION;
	/**
	 * case of managing your files on the server
	 */
	public static final int MANAGE_FILES_MODE = SHOW_PATH_OPTION | SHOW_ACTIONS_OPTION;
	/**
	 * case of saving query in current document
	 */
	public static final int SAVE_QUERY_MODE = SHOW_DOCUMENT_NAME_OPTION | SHOW_QUERIES_ONLY_OPTION | SHOW_ACTIONS_OPTION;
	/**
	 * case of opening document to view from server
	 */
	public static final int OPEN_DOCUMENT_MODE = SHOW_ELEMENTS_OPTION | SHOW_PATH_OPTION | SHOW_ACTIONS_OPTION;
	/**
	 * case of opening query to insert it in document
	 */
	public static final int OPEN_QUERY_MODE = SHOW_PATH_OPTION | SHOW_QUERIES_ONLY_OPTION | SHOW_ACTIONS_OPTION;
	/**
	 * case of inserting link
	 */
	public static final int INSERT_LINK_MODE = SHOW_ELEMENTS_OPTION | SHOW_PATH_OPTION;
	/**
	 * case of displaying account properties
	 */
	public static final int PERMISSIONS_MODE = SHOW_PATH_OPTION | SHOW_DOCUMENTS_ONLY_OPTION | SHOW_ACTIONS_OPTION;
	/**
	 * case of saving destination of shortcut
	 */
	public static final int SAVE_SHORTCUT_MODE = SHOW_SHORTCUTS_ONLY_OPTION | SHOW_ACTIONS_OPTION | SHOW_DOCUMENT_NAME_OPTION;
	/**
	 * case of opening default folder
	 */
	public static final int OPEN_FAVORITES_MODE = SHOW_PATH_OPTION | SHOW_ACTIONS_OPTION;
	static final Dimension COLUMN_SIZE = new Dimension(220, 0);
	private static final Dimension PREF_SIZE = new Dimension(750, 420);
	protected static final Insets INSETS = new Insets(0, 0, 0, 0);
	private static final int FILTER_ALL_INDEX = 0;
	private static final int FILTER_DOCUMENTS_INDEX = 1;
	private static final int FILTER_QUERIES_INDEX = 2;
	private static final int FILTER_SHORTCUTS_INDEX = 3;
	private static final String[] FILTER_ITEMS = {Inter.get("panel.docChooser.item.all"), Inter.get("panel.docChooser.item.documents"), Inter.get("panel.docChooser.item.queries"), Inter.get("panel.docChooser.item.shortcuts"), };
	private static final Icon ARROW_ICON = Images.getIcon("rightArrow");
	private static final Icon WAIT_ICON = Images.getIcon("wait");
	/**
	 * label that must be visualised in central panel to demonstrate that file
	 * has subfiles(to transfer next level)
	 */
	static final JLabel ARROW_LABEL = new JLabel(ARROW_ICON);
	private static final JLabel WAIT_LABEL = new JLabel(WAIT_ICON);
	private static final BorderLayout BORDER_LAYOUT = new BorderLayout();
	private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder();
	private static final Border SINGLE_EMPTY_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

	/**
	 * Inner class that manage automatic updating of the document name field.
	 * It's created only if SHOW_DOCUMENT_NAME_OPTION is present.
	 */
	private class FileNameUpdater implements DocumentListener, ListSelectionListener {
		private JTextField field;
		/**
		 * flag used to avoid loop
		 */
		private boolean ignoreUpdating = false;

		public FileNameUpdater(JTextField field) {
			this.field = field;

			fileNameField.getDocument().addDocumentListener(this);
		}

		public void changedUpdate(DocumentEvent e) {
			updateSelection();
			firePropertyChange("docName", null, field.getText());
		}

		public void insertUpdate(DocumentEvent e) {
			updateSelection();
			firePropertyChange("docName", null, field.getText());
		}

		public void removeUpdate(DocumentEvent e) {
			updateSelection();
			firePropertyChange("docName", null, field.getText());
		}

		/**
		 * Update selection on the active list depending on the current
		 * filename.
		 */
		public void updateSelection() {
			if (ignoreUpdating || levelPanels.size() == 0) {
				return;
			}
			ignoreUpdating = true;
			JList list = getLevelPanel(levelPanels.size() - 1).getList();
			String name = fileNameField.getText();
			ListModel lm = list.getModel();
			for (int i = 0; i < lm.getSize(); i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) lm.getElementAt(i);
				if (isFileNode(node) && FilePresentationUtils.getName(node.getUserObject()).equalsIgnoreCase(name)) {
					list.setSelectedIndex(i);
					ignoreUpdating = false;
					return;
				}
			}
			list.clearSelection();
			ignoreUpdating = false;
		}

		/**
		 * update the file name when selection changed
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting() && !ignoreUpdating) {
				ignoreUpdating = true;
				if (isFileNode(selectedNode)) {
					field.setText(FilePresentationUtils.getName(getSelectedValue()));
				} else if (!isDirNode(selectedNode)) {
					field.setText("");
				}
				ignoreUpdating = false;
			}
		}
	}

	/**
	 * Inner class that manage popup on right-click over list
	 */
	private static class ListMouseListener extends MouseAdapter {
		final VServerFileManager owner;

		private ListMouseListener(VServerFileManager manager) {
			owner = manager;
		}

		private void handleMousePress(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() <= 1) {
				if (e.getSource() instanceof JList) {
					JList list = (JList) e.getSource();
					Point p = e.getPoint();
					Rectangle rec = list.getCellBounds(list.getFirstVisibleIndex(), list.getLastVisibleIndex());
					if (rec == null || !rec.contains(p)) {
						list.clearSelection();
					}
				}
				return;
			}
			if (((JList) e.getSource()).getSelectedValue() != null && owner.getRootPane() != null && owner.getRootPane().getDefaultButton() != null
					&& owner.getRootPane().getDefaultButton().isEnabled()) {
				owner.getRootPane().getDefaultButton().doClick(0);
			}
		}

		public void mousePressed(MouseEvent e) {
			handleMousePress(e);
		}

		public void mouseReleased(MouseEvent e) {
			handleMousePress(e);
		}

		/**
		 * show a popup menu with available actions
		 * 
		 * @param e
		 *            MouseEvent
		 */
		private void showPopup(MouseEvent e) {
			if (owner.getOption(SHOW_ACTIONS_OPTION)) {
				JPopupMenu menu = owner.actions.getPopupMenu();
				if (menu != null) {
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
	}

	/**
	 * Inner class that represents scroll pane with list and some additional
	 * information(parent node)
	 */
	static class LevelPanel extends JScrollPane {
		JList list;
		private DefaultMutableTreeNode parentNode;
		final VServerFileManager owner;

		public LevelPanel(VServerFileManager manager) {
			owner = manager;
			list = new JList();

			prepare();
			prepareListeners();
		}

		public LevelPanel(VServerFileManager manager, DefaultMutableTreeNode node) {
			this(manager);
			setItems(node);
		}

		private void applyItems() {
			ArrayList nodes = new ArrayList(parentNode.getChildCount());

			for (int i = 0; i < parentNode.getChildCount(); i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) parentNode.getChildAt(i);
				Object obj = node.getUserObject();

				if (obj instanceof Element || obj instanceof Dir || (owner.filterIndex == FILTER_ALL_INDEX)
						|| ((owner.filterIndex == FILTER_DOCUMENTS_INDEX) && (obj instanceof Document)) || ((owner.filterIndex == FILTER_QUERIES_INDEX) && (obj instanceof Query))
						|| ((owner.filterIndex == FILTER_SHORTCUTS_INDEX) && (obj instanceof Shortcut))) {
					nodes.add(node);
				}
			}
			setItems(nodes.toArray());
		}

		/**
		 * method for fast access to list
		 * 
		 * @return JList list of this scrollpane
		 */
		public JList getList() {
			return list;
		}

		/**
		 * return parent tree node of list
		 * 
		 * @return DefaultMutableTreeNode parent tree node of list
		 */
		public DefaultMutableTreeNode getParentNode() {
			return parentNode;
		}

		/**
		 * method for setting necessary sizes and attributes
		 */
		protected void prepare() {
			setViewportView(list);
			setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
			VServerFileManager.setSizes(this);

			list.setCellRenderer(owner.NODE_RENDERER);
		}

		/**
		 * method for creating necessary listeners of this scrollpane
		 */
		protected void prepareListeners() {
			if (owner.pathPanel != null) {
				list.addListSelectionListener(owner.pathPanel);
			}
			list.addMouseListener(owner.openMouseListener);

			if (owner.documentUpdater != null) {
				list.addListSelectionListener(owner.documentUpdater);
			}
			list.addListSelectionListener(new LevelListSelectionListener(this));
			list.addFocusListener(new LevelListFocusListener(this));
		}

		/**
		 * method for repaint lists according to changing filter
		 */
		public void refresh() {
			Object selected = list.getSelectedValue();
			applyItems();
			if (selected != null) {
				list.setSelectedValue(selected, true);
			}
		}

		/**
		 * set the source items
		 * 
		 * @param parentNode
		 *            the parent node
		 */
		public void setItems(DefaultMutableTreeNode parentNode) {
			if (owner.mode == SAVE_DOCUMENT_MODE || owner.mode == SAVE_QUERY_MODE || owner.mode == SAVE_SHORTCUT_MODE) {
				list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			} else {
				list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			}
			this.parentNode = parentNode;
			applyItems();
		}

		/**
		 * method for filling list by elements of initial tree
		 * 
		 * @param nodes
		 *            source tree
		 */
		private void setItems(Object[] nodes) {
			DefaultListModel model = new DefaultListModel();
			Arrays.sort(nodes, owner.getNodesComparator());

			for (int i = 0; i < nodes.length; i++) {
				model.addElement(nodes[i]);
			}
			list.setModel(model);
		}
	}

	private class NodesComparator implements Comparator {
		private Comparator fileComparator = new FileEntityComparator(ServerUserCache.getInstance());

		public int compare(Object o1, Object o2) {
			Object obj1 = ((DefaultMutableTreeNode) o1).getUserObject();
			Object obj2 = ((DefaultMutableTreeNode) o2).getUserObject();

			return fileComparator.compare(obj1, obj2);
		}
	}

	/**
	 * Inner class that renders a tree node in a level list, with an arrow if
	 * the node has sub nodes.
	 */
	private static class NodeRenderer extends DefaultListCellRenderer {
		private final Color COLOR_ENABLED = SystemColor.controlText;
		private final JPanel panel = new JPanel(BORDER_LAYOUT);
		private final Dimension SIZE = new Dimension();
		final VServerFileManager owner;

		private NodeRenderer(VServerFileManager manager) {
			owner = manager;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			int width = list.getWidth();
			int preferredNameWidth = width - ARROW_LABEL.getPreferredSize().width;
			int preferredHeight = getPreferredSize().height;

			panel.removeAll();
			panel.setBorder(isSelected ? getBorder() : SINGLE_EMPTY_BORDER);
			panel.getPreferredSize().height = preferredHeight + 2;
			setBorder(EMPTY_BORDER);

			if (value instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				owner.configureLabel(this, node);
				setForeground(COLOR_ENABLED);
				preferredNameWidth -= ARROW_LABEL.getPreferredSize().width;

				if (node.getChildCount() > 0 && ((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject() != null) {
					panel.add(ARROW_LABEL, BorderLayout.EAST);
				} else if (owner.model.getUpdateTask().getTarget() == value && owner.model.getUpdateTask().needToRetrive()) {
					panel.add(WAIT_LABEL, BorderLayout.EAST);
				}
			}

			if (panel.getPreferredSize().width > width) {
				panel.setPreferredSize(new Dimension(width, preferredHeight));
			}
			SIZE.width = preferredNameWidth;
			SIZE.height = preferredHeight;
			setPreferredSize(SIZE);
			panel.add(this, BorderLayout.CENTER);
			panel.setBackground(getBackground());

			return panel;
		}
	}

	/**
	 * Inner class to represent the path to a particular level.
	 */
	static class PathLabel extends JLabel {
		JList list;
		int level;
		final VServerFileManager owner;

		public PathLabel(VServerFileManager manager, JList list) {
			owner = manager;
			this.list = list;

			prepare();
			prepareListeners();
		}

		/**
		 * method for configuring necessary parameters from this node
		 */
		public void configureFromNode() {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) list.getSelectedValue();
			if (node != null) {
				level = getLevel(node);
				owner.configureLabel(this, node);
			}
		}

		/**
		 * method for setting necessary sizes and attributes
		 */
		protected void prepare() {
			setForeground(SystemColor.BLUE);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			Font f = UIManager.getFont("Label.font");
			setFont(new Font(f.getName(), f.getStyle(), f.getSize() - 1));
			configureFromNode();
		}

		/**
		 * method for creating necessary listeners of this label
		 */
		protected void prepareListeners() {
			addMouseListener(new PathLabelMouseListener(this));
		}
	}

	/**
	 * Inner class that represents panel for holding path labels and for updates
	 * themselves
	 */
	static class PathPanel extends JPanel implements ListSelectionListener {
		private final JLabel NOTHING_SELECTED_LABEL = ComponentFactory.createJLabel("panel.docChooser.label.nothingSelected");
		private int rowHeight;
		int maxLabelWidth = -1;
		Insets borderInsets;
		private FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		final VServerFileManager owner;

		/**
		 * Creates a new PathPanel that shows the path of the current
		 * selection.
		 */
		public PathPanel(VServerFileManager manager) {
			owner = manager;
			setLayout(layout);
			setBorder(ComponentFactory.createTitledBorder("panel.docChooser.border.selectedPath"));
			borderInsets = getBorder().getBorderInsets(this);

			rowHeight = getFontMetrics(getFont()).getHeight() + layout.getVgap();
			add(NOTHING_SELECTED_LABEL);
			addComponentListener(new PathPanelResizeListener(this));
		}

		/**
		 * adjust<code>PathLabel</code> and adds it to this panel
		 * 
		 * @param label
		 *            PathLabel
		 * @param maxWidth
		 *            max width of label
		 */
		private void adjustAndAdd(JLabel label, int maxWidth) {
			Dimension size = label.getPreferredSize();
			if (size.width > maxWidth) {
				label.setPreferredSize(new Dimension(maxWidth, size.height));
			}
			add(label);
		}

		/**
		 * method for refashing itself
		 */
		public void refresh() {
			for (int i = 0; i < getComponentCount(); i++) {
				if (getComponent(i) instanceof PathLabel) {
					PathLabel label = (PathLabel) getComponent(i);
					label.configureFromNode();
				}
			}
		}

		/**
		 * Updates the size of this component depending on the current size of
		 * the window.
		 */
		final void updateSize() {
			int width = getWidth() - borderInsets.left - borderInsets.right - (layout.getHgap() * 2);
			int height = rowHeight + borderInsets.top + borderInsets.bottom + layout.getVgap();
			int rowWidth = 0;

			for (int i = 0; i < getComponentCount(); i++) {
				JComponent c = (JComponent) getComponent(i);
				int compWidth = c.getPreferredSize().width;
				if (rowWidth + compWidth + layout.getHgap() > width) {
					rowWidth = compWidth;
					height += rowHeight;
				} else {
					rowWidth += compWidth + layout.getHgap();
				}
			}
			Dimension size = new Dimension(getWidth(), height);
			setPreferredSize(size);
			setMinimumSize(size);
		}

		/**
		 * update tree path when selection changed.
		 * 
		 * @param e
		 *            ListSelectionEvent
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting()) {
				return;
			}
			removeAll();

			Object src = e.getSource();
			if (src instanceof JList) {
				JList list = (JList) src;
				for (int i = 0; i < owner.levelPanels.size(); i++) {
					if (owner.getSelectedFiles().length > 1 && i == owner.getSelectedPath().length - 1) {
						if (getComponentCount() > 0) {
							add(new JLabel(ARROW_ICON));
						}
						adjustAndAdd(new JLabel("[" + (owner.getSelectedFiles()).length + " " + Inter.get("panel.docChooser.label.severalFilesSelected") + "]"), maxLabelWidth);
						break;
					}
					JList currentList = owner.getLevelPanel(i).getList();
					if (currentList.getSelectedValue() == null) {
						break;
					}
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) currentList.getSelectedValue();
					if (!(node.getUserObject() instanceof Dir) || !((Dir) node.getUserObject()).getId().equals(owner.currentUser.getHomeDirId())) {
						if (getComponentCount() > 0) {
							add(new JLabel(ARROW_ICON));
						}
						adjustAndAdd(new PathLabel(owner, currentList), maxLabelWidth);
						if (currentList == list) {
							break;
						}
					}
				}
			}
			if (getComponentCount() == 0) {
				if (owner.levelPanels.size() == 0 || owner.getLevelPanel(0).getList().getSelectedValue() == null) {
					add(NOTHING_SELECTED_LABEL);
				} else {
					adjustAndAdd(new PathLabel(owner, owner.getLevelPanel(0).getList()), maxLabelWidth);
				}
			}
			updateSize();
			revalidate();
			repaint();
		}
	}

	/**
	 * method for getting level of transferred node
	 * 
	 * @param node
	 *            DefaultMutableTreeNode node that levelyou want to know
	 * @return counr of level of transferred node
	 */
	protected static int getLevel(DefaultMutableTreeNode node) {
		return node.getPath().length - 1;
	}

	/**
	 * test that node is directory
	 * 
	 * @param node
	 *            TreeNode
	 * @return boolean true if node is directory
	 */
	static boolean isDirNode(DefaultMutableTreeNode node) {
		if (node != null && node.getUserObject() instanceof Dir) {
			return true;
		}
		return false;
	}

	/**
	 * test that node is a file that is not a directory
	 * 
	 * @param node
	 *            TreeNode
	 * @return boolean true if node is such a file
	 */
	static boolean isFileNode(DefaultMutableTreeNode node) {
		if (node != null && node.getUserObject() instanceof IFileEntity && !(node.getUserObject() instanceof Dir)) {
			return true;
		}
		return false;
	}

	private static void setSizes(JComponent comp) {
		comp.setMinimumSize(COLUMN_SIZE);
		comp.setPreferredSize(COLUMN_SIZE);
		comp.setMaximumSize(COLUMN_SIZE);
	}

	private final NodeRenderer NODE_RENDERER = new NodeRenderer(this);
	/**
	 * scrollpane with lists
	 */
	JScrollPane scrollPane;
	/**
	 * panel with path of selected file
	 */
	private PathPanel pathPanel;
	/**
	 * panel witch contains list with level panels themselves
	 */
	private JPanel mainPanel;
	/**
	 * label for entering filename
	 */
	private JLabel nameLabel;
	/**
	 * text field for entering file name
	 */
	private JTextField fileNameField;
	private JPanel namePanel;
	/**
	 * listener for checking change of selected file name and file name entered
	 * in fileNameField
	 */
	private FileNameUpdater documentUpdater;
	/**
	 * toolbar with filemanager's actions
	 */
	private DialogToolbar toolbar;
	private AbstractAction accountPropertiesAction;
	private JButton accountPropertiesButton;
	private JLabel accountPropertiesLabel;
	/**
	 * label for visualisation duration of background request
	 */
	protected WaitingLabel waitingLabel;
	/**
	 * combobox with available filters
	 */
	private JComboBox filterComboBox;
	/**
	 * model for manipulating filemanager
	 */
	ServerFileManagerModel model;
	/**
	 * list of level panels that represent different level of files hierarchy
	 */
	List levelPanels = new ArrayList();
	private Comparator nodesComparator;
	private ListMouseListener openMouseListener = new ListMouseListener(this);
	/**
	 * integer mask of available options(number of constant above)
	 */
	private int mode;
	private int filterIndex = FILTER_ALL_INDEX;
	private Object oldValue;
	/**
	 * selected tree node
	 */
	protected DefaultMutableTreeNode selectedNode;
	/**
	 * selected tree nodes
	 */
	protected DefaultMutableTreeNode[] selectedNodes;
	/**
	 * active tree node - like for selected but can be more exact as it can be
	 * equal to active folder node if only folder is selected
	 */
	protected DefaultMutableTreeNode activeNode;
	/**
	 * active folder node
	 */
	protected DefaultMutableTreeNode activeFolderNode;
	JList lastFocusedList;
	private TableLayout layout;
	private Dir userRootDir;
	protected LevelPanel activePanel;
	private IServerFileManagerActions actions;
	protected IUser currentUser;

	/**
	 * Creates a new VServerFileManager for a given task.<br>
	 */
	public VServerFileManager(int mode) {
		super(new GridBagLayout());
		this.mode = mode;
		actions = createActions();
		prepare();
	}

	/**
	 * process changing of selected filter mask, modify each level panel
	 * according to this filter
	 */
	private void applyFilter() {
		for (int i = levelPanels.size() - 1; i >= 0; i--) {
			LevelPanel p = getLevelPanel(i);
			if (p.isVisible()) {
				p.refresh();
			}
		}
	}

	/**
	 * method for determines if node has sub nodes
	 * 
	 * @param node
	 *            node that must be checked
	 * @return boolean false if node is a query, a shortcut or a document
	 *         whose elements are not shown
	 */
	final boolean canShowSubLevel(DefaultMutableTreeNode node) {
		Object obj = node.getUserObject();
		if (obj instanceof Query) {
			return false;
		}
		if (obj instanceof Shortcut) {
			return false;
		}
		if ((obj instanceof Document) && !getOption(SHOW_ELEMENTS_OPTION)) {
			return false;
		}
		return true;
	}

	/**
	 * configure presentation of transmitted node
	 * 
	 * @param label
	 *            JLabel that will be configured
	 * @param node
	 *            DefaultMutableTreeNode that will define icon and text of label
	 */
	protected void configureLabel(JLabel label, DefaultMutableTreeNode node) {
		Object obj = node.getUserObject();
		label.setIcon(FilePresentationUtils.getIcon(obj));
		label.setText(FilePresentationUtils.getName(obj));
	}

	/**
	 * create actions available for this filemanager
	 * 
	 * @return IServerFileManagerActions contains all actions for this
	 *         filemanager
	 */
	protected IServerFileManagerActions createActions() {
		return new ServerFileManagerActions(this);
	}

	/**
	 * start a request for adding a new folder
	 * 
	 * @param parent
	 *            Dir
	 * @param newName
	 *            String
	 */
	public void createDirectory(final Dir parent, String newName) {
		startRequest("panel.docChooser.msg.creatingFolderOnServer");
		getModel().createDirectory(activeFolderNode, newName, parent);
	}

	/**
	 * create new panel for unoccupied space of this file manager
	 * 
	 * @return JComponent panel without information and capabilities
	 */
	private JComponent createFillPanel() {
		JPanel panel = new JPanel();
		panel.setMinimumSize(new Dimension(0, 0));
		panel.setBackground(UIManager.getColor("List.background"));
		return panel;
	}

	/**
	 * create panel for each new level
	 * 
	 * @return LevelPanel panel with actions
	 */
	protected LevelPanel createLevelPanel() {
		LevelPanel panel = new LevelPanel(this);
		levelPanels.add(panel);
		if (documentUpdater != null) {
			documentUpdater.updateSelection();
		}
		return panel;
	}

	/**
	 * create toolbar of this filemanager
	 * 
	 * @return DialogToolbar toolbar that contains actions
	 */
	protected DialogToolbar createToolbar() {
		DialogToolbar tb = new DialogToolbar();
		Action[] actionArray = actions.getCommonActions();
		for (int i = 0; i < actionArray.length; i++) {
			tb.add(actionArray[i], false);
		}
		tb.add(new VisibleUserManagerAction(null));

		tb.adjustButtonWidths();

		Dimension size = new Dimension(tb.getPreferredSize().width, 30);
		tb.setPreferredSize(size);
		tb.setMinimumSize(size);
		return tb;
	}

	/**
	 * start a request for deleting of selected files
	 */
	public void delete() {
		startRequest("panel.docChooser.msg.deletingOnServer");
		for (int i = 0; i < selectedNodes.length; i++) {
			getModel().delete(selectedNodes[i]);
		}
	}

	/**
	 * check that a file or directory is selected
	 * 
	 * @return boolean true if is
	 */
	boolean dirOrFileSelected() {
		if (isFileNode(activeNode) || isDirNode(activeNode)) {
			return true;
		}
		return false;
	}

	/**
	 * return active document folder
	 * 
	 * @return Dir folder of current selectedValue
	 */
	public Dir getActiveFolder() {
		return (activeFolderNode == null ? null : (Dir) activeFolderNode.getUserObject());
	}

	/**
	 * return active document
	 * 
	 * @return IFileEntity file of current selectedValue
	 */
	public IFileEntity getActiveValue() {
		return (activeNode == null ? null : (IFileEntity) activeNode.getUserObject());
	}

	/**
	 * return names of all documents in folder of current selectedValue
	 * 
	 * @param fileClass
	 *            Class
	 * @return String[]
	 */
	public String[] getAllFileNames(Class fileClass, Long idToExclude) {
		if (activeFolderNode == null) {
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
		ArrayList result = new ArrayList();
		for (int i = 0; i < activeFolderNode.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) activeFolderNode.getChildAt(i);
			IFileEntity file = (IFileEntity) node.getUserObject();
			if (file.getClass() == fileClass && !file.getId().equals(idToExclude)) {
				result.add(FilePresentationUtils.getName(file));
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * method for getting current component(for IFileManager)
	 * 
	 * @return Component this filemanager
	 */
	public Component getComponent() {
		return this;
	}

	/**
	 * return current user
	 * 
	 * @return IUser current user
	 */
	public IUser getCurrentUser() {
		return currentUser;
	}

	/**
	 * return name of entered file
	 * 
	 * @return String name that wrote in fileNameField
	 */
	public String getDocumentName() {
		return (fileNameField != null ? fileNameField.getText() : null);
	}

	/**
	 * file type mask passed to the model
	 */
	private short getFilter() {
		if (getOption(SHOW_DOCUMENTS_ONLY_OPTION)) {
			return 1;
		} else if (getOption(SHOW_QUERIES_ONLY_OPTION)) {
			return 2;
		} else if (getOption(SHOW_SHORTCUTS_ONLY_OPTION)) {
			return 4;

		} else {
			return 255;
		}
	}

	/**
	 * method for getting current user's root forlder
	 * 
	 * @return Dir home folder of current user
	 */
	public Dir getHomeDirectory() {
		return getRootDirectory();
	}

	/**
	 * return level panel of transmitted index
	 * 
	 * @param index
	 *            int index of necessary list
	 * @return LevelPanel necessary level panel
	 */
	private LevelPanel getLevelPanel(int index) {
		return (LevelPanel) levelPanels.get(index);
	}

	/**
	 * getter for model of this filemanager
	 * 
	 * @return ServerFileManagerModel model of this filemanager
	 */
	protected ServerFileManagerModel getModel() {
		return model;
	}

	public JPanel getNamePanel() {
		return namePanel;
	}

	/**
	 * return next level panel
	 * 
	 * @param list
	 *            JList list of current level
	 * @return JList list of next level
	 */
	final JList getNextList(JList list) {
		int index = levelPanels.indexOf(list.getParent().getParent()) + 1;
		if (index >= levelPanels.size()) {
			return null;
		}
		return getLevelPanel(index).getList();
	}

	/**
	 * method for getting and creating nodes comparator
	 * 
	 * @return Comparator - comparator that contains information for comparsion
	 *         tree nodes
	 */
	private Comparator getNodesComparator() {
		if (nodesComparator == null) {
			nodesComparator = new NodesComparator();
		}
		return nodesComparator;
	}

	/**
	 * method for check, having option is included firm option mask
	 * 
	 * @param option
	 *            int option for check
	 * @return boolean true if option included options mask
	 */
	protected boolean getOption(int option) {
		if ((mode & option) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * return the root directory for current user
	 * 
	 * @return Dir
	 */
	public Dir getRootDirectory() {
		return userRootDir;
	}

	/**
	 * return selected file
	 * 
	 * @return Object file of current selectedValue
	 */
	public Object getSelectedFile() {
		return (activeNode == null ? null : (activeNode.getUserObject()));
	}

	/**
	 * return selected files
	 * 
	 * @return Object [] file of current selectedValues
	 */
	public Object[] getSelectedFiles() {
		if (selectedNodes == null) {
			return ArrayUtils.EMPTY_OBJECT_ARRAY;
		}
		Object[] result = new Object[selectedNodes.length];
		for (int i = 0; i < selectedNodes.length; i++) {
			result[i] = selectedNodes[i].getUserObject();
		}
		return result;
	}

	/**
	 * return way to selected node in path model
	 * 
	 * @return Objec[] path to selected node
	 */
	public Object[] getSelectedPath() {
		DefaultMutableTreeNode node = (selectedNode != null ? selectedNode : activeNode);
		if (node == null) {
			return new String[0];
		}
		int len = node.getLevel();
		Object[] path = new Object[len];
		for (int i = len - 1; i >= 0; i--) {
			path[i] = node.getUserObject();
			node = (DefaultMutableTreeNode) node.getParent();
		}
		return path;
	}

	/**
	 * return selected object
	 * 
	 * @return Object selected file
	 */
	public Object getSelectedValue() {
		return (selectedNode != null ? selectedNode.getUserObject() : null);
	}

	/**
	 * method for getting instance of waiting label
	 * 
	 * @return WaitingLabel instance of waitingLabel
	 */
	public WaitingLabel getWaitingLabel() {
		return waitingLabel;
	}

	/**
	 * handle exceptions thrown during updating lists
	 * 
	 * @param ex
	 *            Exception thrown exception
	 */
	public void handleException(final Exception ex) {
		LogUtils.log(ex);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				waitingLabel.stopWaiting(ex.getMessage());
				setComponentsEnabled(true);
			}
		});
	}

	/**
	 * initialize this file manager for the given user
	 * 
	 * @param user
	 *            IUser
	 */
	public void initialize(final IUser user) {
		initialize(user, new ServerFileFilters.ProfileFilter(user));
	}

	/**
	 * initialize this file manager according to transmitted filter
	 * 
	 * @param user
	 *            IUser
	 * @param filter
	 *            IServerFileFilter
	 */
	public void initialize(final IUser user, final IServerFileFilter filter) {
		currentUser = user;

		if (model != null) {
			model.removeTreeModelListener(this);
		}
		removeLevelsFrom(0);
		String fileName = null;
		if (fileNameField != null) {
			fileName = fileNameField.getText();
			fileNameField.setText("");
		}
		model = new ServerFileManagerModel();
		model.addTreeModelListener(this);
		model.setExceptionHandler(this);
		model.setFileType(getFilter());

		if (filter.getDirectory() != null) {
			userRootDir = filter.getDirectory();
		} else {
			userRootDir = null;
		}

		Dir dirToInitialize = userRootDir;
		model.initialize(new DefaultMutableTreeNode(dirToInitialize), filter);
		updateActiveFolder();

		if (fileName != null) {
			fileNameField.setText(fileName);
		}
	}

	/**
	 * check that root is selected
	 * 
	 * @return boolean true if root is selected
	 */
	boolean isRootSelected() {
		if ((activeNode == null) || (activeNode.getParent() == null)
				|| (((DefaultMutableTreeNode) activeNode.getParent()).getUserObject() == null)) {
			return true;
		}
		return false;
	}

	/**
	 * start a request for moving selected files to specified folder
	 * 
	 * @param newParent
	 *            Dir
	 */
	public void move(Dir newParent) {
		startRequest("panel.docChooser.msg.movingOnServer");
		for (int i = 0; i < selectedNodes.length; i++) {
			getModel().move(selectedNodes[i], newParent);
		}
	}

	/**
	 * check that the selected file or directory has no owner or belongs to the
	 * current user
	 * 
	 * @return boolean true if it is
	 */
	boolean ownDirOrFileSelected() {
		if (dirOrFileSelected() && activeNode.getUserObject() instanceof IFileEntity) {
			IFileEntity file = (IFileEntity) activeNode.getUserObject();
			if ((file.getUserId() != null) && !file.getUserId().equals(currentUser.getId())) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * perform necessary actions for preparing this file manager, for creating
	 * it's presentation
	 */
	protected void prepare() {
		layout = new TableLayout(new double[][] {{-1}, {-1}});
		mainPanel = new JPanel(layout);
		mainPanel.add(createFillPanel(), "0,0,F,F");

		scrollPane = new JScrollPane(mainPanel);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

		add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, INSETS, 0, 0));

		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));

		filterComboBox = new JComboBox();

		ComboBoxModel comboModel;

		if (getOption(SHOW_DOCUMENTS_ONLY_OPTION)) {
			comboModel = new DefaultComboBoxModel();
			((DefaultComboBoxModel) comboModel).addElement(FILTER_ITEMS[FILTER_DOCUMENTS_INDEX]);
			filterComboBox.setEnabled(false);
		} else if (getOption(SHOW_QUERIES_ONLY_OPTION)) {
			comboModel = new DefaultComboBoxModel();
			((DefaultComboBoxModel) comboModel).addElement(FILTER_ITEMS[FILTER_QUERIES_INDEX]);
			filterComboBox.setEnabled(false);
		} else if (getOption(SHOW_SHORTCUTS_ONLY_OPTION)) {
			comboModel = new DefaultComboBoxModel();
			((DefaultComboBoxModel) comboModel).addElement(FILTER_ITEMS[FILTER_SHORTCUTS_INDEX]);
			filterComboBox.setEnabled(false);
		} else {
			comboModel = new DefaultComboBoxModel(FILTER_ITEMS);
		}
		filterComboBox.setModel(comboModel);
		filterComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterIndex = filterComboBox.getSelectedIndex();
				applyFilter();
			}
		});
		topPanel.add(ComponentFactory.createJLabel("label.filter"), new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 0), 0, 0));
		topPanel.add(filterComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		topPanel.add(new JPanel(), new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));

		toolbar = createToolbar();
		if (getOption(SHOW_ACTIONS_OPTION)) {
			topPanel.add(toolbar, new GridBagConstraints(4, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));
		}

		if (getOption(SHOW_DOCUMENT_NAME_OPTION)) {
			namePanel = new JPanel(new BorderLayout(5, 5));
			nameLabel = ComponentFactory.createJLabel("panel.docChooser.label.documentName");
			fileNameField = new JTextField();
			namePanel.add(nameLabel, BorderLayout.WEST);
			namePanel.add(fileNameField, BorderLayout.CENTER);
			add(namePanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

			documentUpdater = new FileNameUpdater(fileNameField);
		}

		if (getOption(SHOW_PATH_OPTION)) {
			pathPanel = new PathPanel(this);
			add(pathPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, INSETS, 0, 0));
		}

		waitingLabel = new WaitingLabel();
		add(waitingLabel, new GridBagConstraints(0, 10, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, INSETS, 0, 0));

		setPreferredSize(PREF_SIZE);
	}

	/**
	 * repaint the level panels, update actions and refresh the path panel
	 */
	public void refresh() {
		mainPanel.revalidate();
		mainPanel.repaint();

		for (int i = 0; i < levelPanels.size(); i++) {
			LevelPanel panel = getLevelPanel(i);
			if (panel.isShowing()) {
				panel.getList().repaint();
			}
		}
		updateActions();
		if (pathPanel != null && pathPanel.isVisible()) {
			pathPanel.refresh();
		}
	}

	/**
	 * remove level panels from transmitted level
	 * 
	 * @param level
	 *            int level index
	 */
	final void removeLevelsFrom(int level) {
		for (int i = level; i < levelPanels.size(); i++) {
			mainPanel.remove((Component) levelPanels.get(i));
		}
		refresh();
	}

	/**
	 * start a request for renaming of selected value on server
	 * 
	 * @param newName
	 *            String new name fo selected file
	 */
	public void rename(String newName) {
		startRequest("panel.docChooser.msg.renamingOnServer");
		getModel().rename(selectedNodes[0], newName);
	}

	/**
	 * method for disable enable necessary components according to current
	 * request
	 * 
	 * @param en
	 *            boolean true if components must be enable
	 */
	private void setComponentsEnabled(boolean en) {
		toolbar.setEnabled(en);
		for (int i = 0; i < levelPanels.size(); i++) {
			LevelPanel p = getLevelPanel(i);
			if (p.isVisible()) {
				p.getList().setEnabled(en);
			} else {
				break;
			}
		}
	}

	/**
	 * set name of entering field
	 * 
	 * @param name
	 *            String new name
	 */
	public void setFileName(String name) {
		if (fileNameField != null) {
			fileNameField.setText(name);
		}
	}

	/**
	 * set name for naming label
	 * 
	 * @param key
	 *            String name to set
	 */
	public void setNameLabel(String key) {
		nameLabel.setText(Inter.get(key));
	}

	/**
	 * show account ditails dialog to the current user
	 */
	public void showAccountProperties() {
		Dialog dialog = (Dialog) SwingUtilities.getWindowAncestor(this);
		Dir directory = new Dir();
		directory.setId(currentUser.getHomeDirId());
		directory.setUserId(currentUser.getId());
		new FilePropertiesDialog(dialog, directory).show();
	}

	/**
	 * show properties for selected file
	 */
	public void showProperties() {
		IFileEntity file = (IFileEntity) getSelectedFile();
		Dialog dialog = (Dialog) SwingUtilities.getWindowAncestor(this);

		if (file instanceof Query) {
			new EditQueryDialog(dialog, (Query) file).show();
		} else if (file != null) {
			new FilePropertiesDialog(dialog, file).show();
		}
	}

	/**
	 * show the waiting message for the given key and disable components
	 * 
	 * @param key
	 *            String key of the waiting message
	 */
	public void startRequest(String key) {
		waitingLabel.startWaiting(Inter.get(key));
		setComponentsEnabled(false);
	}

	/**
	 * clear the waiting message and enable components
	 */
	public void stopRequest() {
		waitingLabel.stopWaiting("");
		setComponentsEnabled(true);
	}

	/**
	 * update tree if its nodes will be changed
	 * 
	 * @param e
	 *            TreeModelEvent that stores information for updating panel
	 */
	public void treeNodesChanged(final TreeModelEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				stopRequest();
				int index = e.getPath().length - 2;
				if (index >= 0) {
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) e.getPath()[index];
					LevelPanel panel = getLevelPanel(index);
					Object selected = panel.getList().getSelectedValue();
					panel.setItems(parentNode);
					panel.getList().setSelectedValue(selected, true);

				}
			}
		});
	}

	/**
	 * update tree when something inserted in model
	 * 
	 * @param e
	 *            TreeModelEvent that stores information for updating panel
	 */
	public void treeNodesInserted(final TreeModelEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				stopRequest();
				int index = e.getPath().length - 1;

				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) e.getPath()[index];
				if (index == levelPanels.size()) {
					index--;
				}
				boolean shouldUpdate = (index == 0) || (getLevelPanel(index - 1).getList().getSelectedValue() == parentNode);

				if (shouldUpdate) {
					LevelPanel panel = getLevelPanel(index);
					panel.setItems(parentNode);
					if (e.getChildren().length > 0) {
						panel.getList().setSelectedValue(e.getChildren()[0], true);
					}
				}
			}
		});
	}

	/**
	 * update levels when something removed from model
	 * 
	 * @param e
	 *            TreeModelEvent that stores information for updating panel
	 */
	public void treeNodesRemoved(final TreeModelEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				stopRequest();
				int index = e.getPath().length - 1;
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) e.getPath()[index];
				LevelPanel panel = getLevelPanel(index);
				panel.setItems(parentNode);

				if (index > 0) {
					getLevelPanel(index - 1).getList().setSelectedValue(parentNode, false);
				}
			}
		});
	}

	/**
	 * rebuild level panels when the tree structure changed, keeping the
	 * entered file name
	 * 
	 * @param e
	 *            TreeModelEvent
	 */
	public void treeStructureChanged(final TreeModelEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Object[] path = e.getPath();
				String fileName = ((fileNameField != null) && (fileNameField.getText().trim().length() > 0) && (path.length == 1) ? fileNameField.getText() : null);
				updatePanels((DefaultMutableTreeNode) path[path.length - 1]);

				if (fileName != null) {
					fileNameField.setText(fileName);
					fileNameField.requestFocus();
					fileNameField.selectAll();
				}
			}
		});
	}

	/**
	 * update states of the actions
	 */
	final void updateActions() {
		actions.updateStates();
	}

	/**
	 * update active folder for current selected node
	 */
	final void updateActiveFolder() {
		if (lastFocusedList == null) {
			if (levelPanels.size() == 0) {
				return;
			}
			lastFocusedList = getLevelPanel(0).getList();
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) lastFocusedList.getSelectedValue();
		if (node != null) {
			activeNode = node;
		} else {
			LevelPanel panel = (LevelPanel) lastFocusedList.getParent().getParent();
			int index = levelPanels.indexOf(panel);
			if (index > 0) {
				activeNode = (DefaultMutableTreeNode) getLevelPanel(index - 1).getList().getSelectedValue();
			} else {
				activeNode = model.getTheRoot();
			}
		}
		for (node = activeNode; (node != null) && !isDirNode(node); node = (DefaultMutableTreeNode) node.getParent()) {
			;
		}
		if ((getSelectedFiles() != null) && (getSelectedFiles().length > 1) && !isDirNode(node)) {
			activeFolderNode = (activeNode != null ? (DefaultMutableTreeNode) activeNode.getParent() : null);
		} else {
			activeFolderNode = (isDirNode(node) ? node : null);
		}
	}

	/**
	 * update level panels from this node
	 * 
	 * @param node
	 *            levels of this node will be updated
	 */
	protected void updatePanels(DefaultMutableTreeNode node) {
		if ((getSelectedFiles() != null) && (getSelectedFiles().length > 1)
				&& ((DefaultMutableTreeNode) node.getParent() != null)) {
			DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) node.getParent();
			removeLevelsFrom(getLevel(selNode) + 1);
			return;
		}
		int index = getLevel(node);

		removeLevelsFrom(index);

		if ((node.getChildCount() > 0) || isDirNode(node)) {
			LevelPanel nextPanel;
			if (index >= levelPanels.size()) {
				nextPanel = createLevelPanel();
			} else {
				nextPanel = getLevelPanel(index);
			}
			nextPanel.setItems(node);
			int insertIndex = mainPanel.getComponentCount() - 1;
			layout.insertColumn(insertIndex, TableLayout.PREFERRED);
			mainPanel.add(nextPanel, insertIndex + ",0,F,F");
			nextPanel.getList().repaint();
			int w = COLUMN_SIZE.width;

			if (index > 0) {
				LevelPanel prevPanel = getLevelPanel(index - 1);
				prevPanel.getList().repaint();
				w += prevPanel.getX() + prevPanel.getWidth();
			}
			if (w > scrollPane.getViewport().getBounds().width) {
				scrollPane.getViewport().scrollRectToVisible(new Rectangle(w, 0, w, 0));
			}
		}
		refresh();
	}

	/**
	 * update selected value of this model
	 */
	final void updateSelectedValue() {
		oldValue = getSelectedValue();
		selectedNode = null;
		selectedNodes = null;
		for (int i = levelPanels.size() - 1; i >= 0; i--) {
			LevelPanel panel = getLevelPanel(i);
			if (panel.isShowing() && (panel.getList().getSelectedValue() != null)) {
				selectedNode = (DefaultMutableTreeNode) panel.getList().getSelectedValue();
				break;
			}
		}
		selectedNodes = new DefaultMutableTreeNode[activePanel.getList().getSelectedValues().length];
		for (int j = 0; j < selectedNodes.length; j++) {
			selectedNodes[j] = (DefaultMutableTreeNode) activePanel.getList().getSelectedValues()[j];
		}
		// for multi selection
		if (((selectedNodes == null) || (selectedNodes.length == 0)) && (selectedNode != null)) {
			selectedNodes = new DefaultMutableTreeNode[1];
			selectedNodes[0] = selectedNode;
		}
		updateActiveFolder();
		updateActions();
		updateStatusLine();
		firePropertyChange("select", oldValue, getSelectedFiles());
	}

	private void updateStatusLine() {
		waitingLabel.setText("");
	}
}
