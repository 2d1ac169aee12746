/*
 * Shows a list of documents beside a card panel that loads each document's XML skeleton from the
 * server into a tree on demand. Changing the list selection picks a card: nothing selected, a
 * show-details button, a progress bar, or the tree once a model is cached in docToSkeletMap. The
 * button starts a background thread whose reply reaches the event thread through onGetStructure.
 * Expanding a tree node is vetoed and replaced by a GetNodeChildrenTask run 250 ms later on a
 * daemon timer. That task fetches the node's children once, then expands the node again with
 * allowImmediateExpand set so the expansion listener lets it through.
 */
package com.landarel.client.components.chooser;

import com.landarel.client.images.Images;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.templates.DomTemplateTransformer;
import com.landarel.editor.templates.DomTemplateTransformerBuilder;
import com.landarel.entity.Document;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TreeDocumentChooser extends DocumentChooser {
	/**
	 * Runs on the timer thread. It fetches children only while the node still holds the single
	 * placeholder child. Otherwise it goes straight to the re-expansion step.
	 */
	static class GetNodeChildrenTask extends TimerTask {

		DefaultMutableTreeNode node;

		final TreeDocumentChooser chooser;

		public GetNodeChildrenTask(final TreeDocumentChooser chooser,
				final DefaultMutableTreeNode node) {
			this.chooser = chooser;
			this.node = node;
		}

		@Override
		public void run() {
			// buildTree gives each new node exactly one LOADING_MESSAGE child to mark children not
			// fetched yet. Once that placeholder is replaced, later expansions skip the server
			// call.
			if (node.getChildCount() == 1) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node
						.getChildAt(0);
				if (LOADING_MESSAGE.equals(child.getUserObject())) {
					Element element = (Element) node.getUserObject();
					String nodeId = element.getAttribute("ipad_id").getValue();
					chooser.setWaitingCursor();

					String skelet = null;
					try {
						skelet = DocumentService.getXMLNode(Long.valueOf(nodeId));
						if (skelet == null) {
							GuiUtils.showErrorMessage(chooser.getComponent(),
									"open.fromServer.errorGetSkelet"); //$NON-NLS-1$
						}
					} catch (final Exception ex) {
						GuiUtils.showErrorMessage(chooser.getComponent(),
								"open.fromServer.errorGetSkelet", ex); //$NON-NLS-1$
					} finally {
						// Runs even when the fetch threw or returned null, so the wait cursor set
						// above is always reset; with a null skeleton the node keeps its
						// placeholder.
						chooser.onGetStructure(node, skelet);
					}
				}
			}
			// Queued after the runnable that onGetStructure posts, so on the event thread the new
			// children are inserted before this expansion runs.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Clears the shared field only if no newer task has replaced this one in the
					// meantime.
					if (chooser.task == GetNodeChildrenTask.this) {
						chooser.task = null;
					}
					// Without the flag treeWillExpand would veto this programmatic expansion and
					// schedule another task, looping forever.
					chooser.allowImmediateExpand = true;
					chooser.expandPath(node);
					chooser.allowImmediateExpand = false;
				}
			});
		}

	}

	/**
	 * Orders sibling nodes by element name using String.compareTo, which is case-sensitive; for
	 * example "Body" sorts before "body" because 'B' (66) is lower than 'b' (98).
	 */
	private static class NodesComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			DefaultMutableTreeNode node1 = (DefaultMutableTreeNode) o1;
			DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) o2;
			Element el1 = (Element) node1.getUserObject();
			Element el2 = (Element) node2.getUserObject();
			return el1.getName().compareTo(el2.getName());
		}

		public boolean equals(Object obj) {
			return obj instanceof NodesComparator;
		}

	}

	/**
	 * The root element (no parent) gets the root icon and every other element the node icon, with
	 * text produced by a transformer chosen by the element's namespace URI. Placeholder nodes hold
	 * a String, so they keep the default text and get no icon.
	 */
	private static class DocumentStructureRenderer extends DefaultTreeCellRenderer {

		final TreeDocumentChooser chooser;

		private DocumentStructureRenderer(final TreeDocumentChooser tdc) {
			super();
			chooser = tdc;
		}

		protected String getText(final Element el) {
			String uri = el.getNamespaceURI();
			DomTemplateTransformer transformer = DomTemplateTransformerBuilder.getInstance()
					.createTransformerByUri(uri, 1);
			return transformer.transform(el, 2);
		}

		public Component getTreeCellRendererComponent(final JTree tree,
				final Object value, final boolean sel, final boolean expanded,
				final boolean leaf, final int row, final boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
					row, hasFocus);
			if (value instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				if (node.getUserObject() instanceof Element) {
					Element el = (Element) node.getUserObject();
					Icon icon = null;
					if (el.getParent() == null) {
						icon = Images.getIcon("iconRoot");
					} else {
						icon = Images.getIcon("iconNode");
					}
					setIcon(icon);
					setText(getText(el));
				} else {
					setIcon(null);
				}
			}
			return this;
		}

	}

	private static final String DETAILS_PANEL = "detailsPanel";

	/**
	 * Set to true only around programmatic expansions and selections, so the will-expand listener
	 * does not veto them.
	 */
	boolean allowImmediateExpand = false;

	private static final String EMPTY_PANEL = "emptyPanel";

	private final static String FIRST_PANEL = "firstPanel";

	/**
	 * Serves both as the visible text of placeholder nodes and as the sentinel that
	 * GetNodeChildrenTask compares with equals.
	 */
	private final static String LOADING_MESSAGE = Inter.get("panel.docChooser.label.loadingNodeChildren");

	private static final String PROGRESS_PANEL = "progressPanel";

	private SAXBuilder builder = new SAXBuilder();

	private CardLayout cardLayout;

	private JPanel detailsPanel;

	private JPanel docStructurePanel;

	/**
	 * Maps a Document to its TreeModel. A key mapped to null means a fetch was tried and failed,
	 * so the show-details button is offered again.
	 */
	private HashMap docToSkeletMap = new HashMap();

	JTree documentTree;

	private JScrollPane listScrollPane;

	private Comparator nodesComparator = new NodesComparator();

	private JRootPane rootPane;

	/**
	 * Remembers the last tree selection path per document, keyed by the list's selected value, so
	 * it can be restored when that document is selected again.
	 */
	private Map selectedPathMap = new HashMap();

	private JButton showDetailsButton;

	private JSplitPane splitPane;

	/**
	 * The pending child-load task, shared with GetNodeChildrenTask. A new expansion or list
	 * selection cancels it, but cancel does not stop a run already in progress.
	 */
	private TimerTask task;

	/**
	 * A daemon timer, so its thread does not keep the JVM alive.
	 */
	private Timer timer = new Timer(true);

	public TreeDocumentChooser() {
		this(EMPTY_DOCUMENTS);
	}

	public TreeDocumentChooser(final Document[] docs) {
		super(docs);
		// Skeletons are parsed without resolving external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Uses docList, which the superclass constructor sets up.
		prepare();
	}

	/**
	 * @param skelet -
	 *            Server-Side documents skeleton
	 * @return root tree node
	 */
	private DefaultMutableTreeNode buildTree(final org.jdom.Document skelet) {
		// Builds only one level: the root plus a node for each direct child, each given a
		// placeholder so the tree shows it as expandable. Deeper levels come from later per-node
		// fetches.
		Element root = skelet.getRootElement();
		DefaultMutableTreeNode result = new DefaultMutableTreeNode(root);
		List children = root.getChildren();
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Element el = (Element) children.get(i);
				DefaultMutableTreeNode child = new DefaultMutableTreeNode(el);
				child.add(new DefaultMutableTreeNode(LOADING_MESSAGE));
				result.add(child);
			}
		} else {
			return result;
		}
		return result;
	}

	protected JPanel createCardPanel(final JComponent comp) {
		// In TableLayout, -1.0 is FILL and -2.0 is PREFERRED, so the component sits centred at its
		// preferred size in cell 1,1 with filling margins around it.
		final JPanel panel = new JPanel(new TableLayout(new double[][] {
				{ -1.0, -2.0, -1.0 }, { -1.0, -2.0, -1.0 } }));
		panel.add(comp, "1,1");
		// Copies the list's background and the scroll pane's border so the cards look like the
		// list area; listScrollPane must already exist, which prepare ensures.
		panel.setBackground(docList.getBackground());
		panel.setBorder(listScrollPane.getBorder());
		comp.setBackground(docList.getBackground());
		return panel;
	}

	protected JTree createDocumentStructureTree() {
		JTree tree = new JTree();
		tree.setCellRenderer(new DocumentStructureRenderer(this));
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		// A single click toggles expansion, so one click is enough to start the deferred load.
		tree.setToggleClickCount(1);
		return tree;
	}

	final void expandPath(final DefaultMutableTreeNode node) {
		documentTree.expandPath(getPath(node));
		// Records the current selection for the selected document after a load completes.
		selectedPathMap.put(docList.getSelectedValue(), documentTree.getSelectionPath());
	}

	public Component getComponent() {
		return splitPane;
	}

	/**
	 * Walks up through parents, inserting each node at the front, so C under B under A yields the
	 * path [A, B, C].
	 */
	private TreePath getPath(final TreeNode node) {
		List pathList = new ArrayList();
		for (TreeNode cNode = node; cNode != null; cNode = cNode.getParent()) {
			pathList.add(0, cNode);
		}
		return new TreePath(pathList.toArray());
	}

	/**
	 * Looked up lazily and cached once found; it stays null until the component is inside a
	 * window.
	 */
	final JRootPane getRootPane() {
		if (rootPane == null) {
			rootPane = SwingUtilities.getRootPane(getComponent());
		}
		return rootPane;
	}

	/**
	 * A selected non-root element returns its ipad_id as a Long, and a non-numeric id throws
	 * NumberFormatException. Root or placeholder selections fall back to the superclass value.
	 */
	public Object getSelectedValue() {
		if (documentTree.getSelectionCount() > 0) {
			TreePath path = documentTree.getSelectionPath();
			TreeNode node = (TreeNode) path.getLastPathComponent();
			if (node instanceof DefaultMutableTreeNode
					&& ((DefaultMutableTreeNode) node).getParent() != null) {
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
				if (treeNode.getUserObject() instanceof Element) {
					Element el = (Element) treeNode.getUserObject();
					String id = el.getAttributeValue("ipad_id");
					return Long.valueOf(id);
				}
			}
		}
		return super.getSelectedValue();
	}

	/**
	 * Runs on the event thread. It parses the reply into a temporary tree and moves that tree's
	 * children under the expanded node, sorted by name.
	 */
	private void onGetStructure(final DefaultMutableTreeNode node, final String skelet) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (skelet != null) {
					try {
						org.jdom.Document domSkelet = builder
								.build(new StringReader(skelet));
						DefaultMutableTreeNode newNode = buildTree(domSkelet);
						// Removes the placeholder. On a parse failure execution never reaches
						// here, so the placeholder stays.
						if (node.getChildCount() == 1) {
							node.remove(0);
						}

						int count = newNode.getChildCount();
						DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[count];
						// The children are copied out first because node.add re-parents each one,
						// removing it from newNode and shifting the indices the loop would use.
						for (int i = 0; i < count; i++) {
							nodes[i] = (DefaultMutableTreeNode) newNode.getChildAt(i);
						}
						Arrays.sort(nodes, nodesComparator);
						for (int i = 0; i < nodes.length; i++) {
							node.add(nodes[i]);
						}
						((DefaultTreeModel) documentTree.getModel()).nodeStructureChanged(node);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Resets the cursor whether or not parsing succeeded.
				setDefaultCursor();
			}
		});
	}

	/**
	 * Caches the parsed model, or null on failure. It refreshes the panel only if the document is
	 * still selected, so a late reply cannot replace the view of another document.
	 */
	private void onGetStructure(final Document document, final String skelet) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DefaultTreeModel model = null;
				if (skelet != null) {
					try {
						org.jdom.Document domSkelet = builder.build(new StringReader(skelet));
						model = new DefaultTreeModel(buildTree(domSkelet));
					} catch (Exception ex) {
						LogUtils.log(ex);
					}
				}
				docToSkeletMap.put(document, model);
				if (document.equals(docList.getSelectedValue())) {
					updateDocumentStatus(document);
				}
			}
		});
	}

	protected void prepare() {
		listScrollPane = new JScrollPane(docList);
		docList.setLayoutOrientation(JList.VERTICAL);

		cardLayout = new CardLayout();

		detailsPanel = new JPanel(cardLayout);
		showDetailsButton = new JButton(Inter.get("panel.docChooser.button.showDetails"));
		JPanel progressPanel = new JPanel(new GridLayout(2, 1, 0, 5));
		JProgressBar progressBar = new JProgressBar(SwingConstants.HORIZONTAL);
		progressBar.setIndeterminate(true);
		progressPanel.add(new JLabel(Inter.get("panel.docChooser.label.loadingStructure")));
		progressPanel.add(progressBar);

		docStructurePanel = new JPanel(new BorderLayout());

		documentTree = createDocumentStructureTree();
		JScrollPane treeScrollPane = new JScrollPane(documentTree);

		docStructurePanel.add(treeScrollPane);

		detailsPanel.add(createCardPanel(new JLabel(Inter.get("panel.docChooser.label.nothingSelected"))),
				EMPTY_PANEL);
		detailsPanel.add(createCardPanel(showDetailsButton), FIRST_PANEL);
		detailsPanel.add(createCardPanel(progressPanel), PROGRESS_PANEL);
		detailsPanel.add(docStructurePanel, DETAILS_PANEL);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setBorder(null);
		splitPane.setLeftComponent(listScrollPane);
		splitPane.setRightComponent(detailsPanel);

		prepareListeners();
	}

	protected void prepareListeners() {
		docList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e) {
				// Ignores intermediate adjusting events so each finished selection is handled
				// once.
				if (!e.getValueIsAdjusting()) {
					// Disable refresh timer to avoid overwrite prepared gui
					if (task != null) {
						task.cancel();
					}
					// Cleared before the model is swapped so the old selection is not carried
					// over.
					documentTree.clearSelection();
					updateDocumentStatus((Document) docList.getSelectedValue());
				}
			}
		});

		showDetailsButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				showDocumentStructure((Document) docList.getSelectedValue());
			}
		});

		documentTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click on a selected node triggers the root pane's default button;
				// doClick(0) skips the visual press delay.
				if (e.getClickCount() == 2 && documentTree.getSelectionCount() > 0
						&& getRootPane() != null && getRootPane().getDefaultButton() != null) {
					getRootPane().getDefaultButton().doClick(0);
				}
			}
		});
		documentTree.addTreeWillExpandListener(new TreeWillExpandListener() {

			public void treeWillCollapse(final TreeExpansionEvent event) throws ExpandVetoException {
				// nothing to do
			}

			// Every user expansion is vetoed and a fetch is scheduled 250 ms later, cancelling the
			// previous one so rapid expansions load only the last node.
			public void treeWillExpand(final TreeExpansionEvent event) throws ExpandVetoException {
				if (!allowImmediateExpand) {
					if (task != null) {
						task.cancel();
					}
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
					task = new GetNodeChildrenTask(TreeDocumentChooser.this, node);
					timer.schedule(task, 250);
					throw new ExpandVetoException(event);
				}
			}
		});
	}

	/**
	 * Starts a new thread for each request. The finally block always hands the result, null on
	 * error, to onGetStructure so the cache gets an entry and the progress card is replaced.
	 */
	private void requestDocumentStructure(final Document document) {
		Thread requestThread = new Thread() {
			public void run() {
				String skelet = null;
				try {
					skelet = DocumentService.getXMLNode(document);
					if (skelet == null) {
						GuiUtils.showErrorMessage(getComponent(), "error.getSkeletFromServer");
					}
				} catch (ServerSideException ex) {
					GuiUtils.showErrorMessage(getComponent(), "error.getSkeletFromServer", ex);
				} finally {
					onGetStructure(document, skelet);
				}
			}
		};
		requestThread.start();
	}

	private void setDefaultCursor() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getRootPane().setCursor(Cursor.getDefaultCursor());
			}
		});
	}

	public void setDocuments(final Document[] docs) {
		super.setDocuments(docs);
		// Places the divider 5 px past the list's preferred width.
		splitPane.setDividerLocation(listScrollPane.getPreferredSize().width + 5);
	}

	private void setWaitingCursor() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		});
	}

	private void showDocumentStructure(final Document document) {
		cardLayout.show(detailsPanel, PROGRESS_PANEL);
		requestDocumentStructure(document);
	}

	/**
	 * Shows the details card only when a parsed model is cached for the document. An unknown or
	 * failed document shows the button card, and no selection shows the empty card.
	 */
	private void updateDocumentStatus(final Document doc) {
		String panelKey;
		if (doc == null) {
			panelKey = EMPTY_PANEL;
		} else if (docToSkeletMap.containsKey(doc) == false) {
			panelKey = FIRST_PANEL;
		} else {
			if (docToSkeletMap.get(doc) == null) {
				panelKey = FIRST_PANEL;
			} else {
				TreeModel treeModel = (TreeModel) docToSkeletMap.get(doc);
				documentTree.setModel(treeModel);
				// restore previous selection
				TreePath selectedPath = (TreePath) selectedPathMap.get(doc);
				if (selectedPath != null) {
					// Selecting a path expands its parents, which would otherwise be vetoed and
					// trigger reloads.
					allowImmediateExpand = true;
					documentTree.setSelectionPath(selectedPath);
					allowImmediateExpand = false;
				}
				panelKey = DETAILS_PANEL;
			}
		}
		cardLayout.show(detailsPanel, panelKey);
	}

}
