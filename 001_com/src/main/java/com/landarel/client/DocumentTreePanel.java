/*
 * Shows the structure tree of the current document in a titled panel that uses a CardLayout to
 * switch between an empty card and the scrolling tree. setCurrentDocument stores the outgoing
 * document's expanded and selected paths in per-document maps, switches the tree, then restores
 * any paths saved for the incoming document. documentClosed discards those maps' entries. Mouse
 * presses, releases and clicks select the row under the pointer and forward its node to the
 * registered NodeSelectedListener while the tree has focus; a popup trigger shows a context menu
 * from the registry, and Enter opens the tag editor.
 */
package com.landarel.client;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.editor.IPDocumentView;
import com.landarel.client.editor.util.EditorUtils;
import com.landarel.client.event.NodeSelectedEvent;
import com.landarel.client.event.NodeSelectedListener;
import com.landarel.client.menu.ContextMenuRegistry;
import com.landarel.client.menu.DocumentTreePanelContextMenuBuilder;
import com.landarel.client.menu.IContextMenuBuilder;
import com.landarel.client.util.Inter;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel wrapper for document components tree.
 */
public class DocumentTreePanel extends JPanel implements IPDocumentView {
    /**
     * Card names used by showPanel to switch between the empty panel and the tree panel.
     */
    private static final String EMPTY_PANEL = "emptyPanel";
    private static final String TREE_PANEL = "treePanel";

    static {
        // register context menu builder
        ContextMenuRegistry.getInstance().register(DocumentTreePanel.class, new DocumentTreePanelContextMenuBuilder());
    }

    /**
     * Action configured under the "collapseAll" key that collapses the given panel's whole tree
     * through its private tree field.
     */
    public static class CollapseAllAction extends AbstractAction {
        private DocumentTreePanel treePanel;

        public CollapseAllAction(DocumentTreePanel treePanel) {
            this.treePanel = treePanel;
            ActionUtils.configureAction(this, "collapseAll");
        }

        public void actionPerformed(ActionEvent e) {
            treePanel.tree.collapseRecursivelly();
        }
    }

    /**
     * Counterpart of CollapseAllAction under the "expandAll" key.
     */
    public static class ExpandAllAction extends AbstractAction {
        private DocumentTreePanel treePanel;

        public ExpandAllAction(DocumentTreePanel treePanel) {
            this.treePanel = treePanel;
            ActionUtils.configureAction(this, "expandAll");
        }

        public void actionPerformed(ActionEvent e) {
            treePanel.tree.expandRecursivelly();
        }
    }

    /**
     * Expanded pathes stored per document.
     */
    private Map expandedPathesMap = new HashMap();
    /**
     * Holds a single listener, and each call to setNodeSelectionListener replaces it.
     */
    private NodeSelectedListener nodeSelectionListener;
    private JPanel panelCard;

    /**
     * If document is reopen selected path is restored.
     */
    private Map selectedPathMap = new HashMap();

    private VIPDocumentStructureTree tree;
    private JScrollPane treeScrollPane;

    /**
     * prepare must run first, because prepareActions and prepareListeners use the tree it creates.
     */
    public DocumentTreePanel() {
        super();
        prepare();
        prepareActions();
        prepareListeners();
    }

    /**
     * Clearing the tree goes through setCurrentDocument, which saves paths for the closing
     * document. The removals that follow discard them, so they must stay after that call.
     */
    public void documentClosed(IPDocument document) {
        if (tree.getIpDocument() == document) {
            setCurrentDocument(null);
        }
        expandedPathesMap.remove(document);
        selectedPathMap.remove(document);
    }

    /**
     * Only tag nodes that pass isAvailableForEditing are edited, and the editor is placed over the
     * selected row's screen rectangle. A null or text selection does nothing.
     */
    final void editSelectedNode() {
        Node selectedNode = (Node) tree.getLastSelectedPathComponent();
        if (selectedNode instanceof TagNode) {
            TagNode tagNode = (TagNode) selectedNode;
            if (EditorUtils.isAvailableForEditing(tagNode)) {
                EditorUtils.editTag(this, tagNode, getSelectedRowRect());
            }
        }
    }

    private void fireNodeSelected(Node selectedNode, boolean activateTab) {
        if (nodeSelectionListener != null) {
            NodeSelectedEvent e = new NodeSelectedEvent(this, selectedNode, true, activateTab);
            nodeSelectionListener.nodeSelected(e);
        }
    }

    public IPDocument getIpDocument() {
        return tree.getIpDocument();
    }

    public JTree getTreeComponent() {
        return tree;
    }

    /**
     * Precondition: at least one row is selected, since index 0 of getSelectionRows is read. The
     * row is scrolled into view before its bounds are taken, so the rectangle converted to screen
     * coordinates is a visible one.
     */
    private Rectangle getSelectedRowRect() {
        int selectedRow = tree.getSelectionRows()[0];
        tree.scrollRowToVisible(selectedRow);
        Rectangle rect = tree.getRowBounds(selectedRow);
        return GuiUtils.convertRectangleToScreen(rect, tree);
    }

    /**
     * 
     * @return the JComponent representing active panel with tree.
     */
    public JComponent getTreePanel() {
        return panelCard;
    }

    public JComponent getViewComponent() {
        return this;
    }

    /**
     * Load stored selected path and stored expanded pathes.
     */
    private void loadExpandedAndSavedPathes() {
        // restore expanded state
        Set expandedPathSet = (Set) expandedPathesMap.get(tree.getIpDocument());
        // Expands each path saved for this document; no saved set means nothing is restored.
        if (expandedPathSet != null) {
            Iterator pathes = expandedPathSet.iterator();
            while (pathes.hasNext()) {
                TreePath path = (TreePath) pathes.next();
                tree.expandPath(path);
            }
        }

        // restore selection
        TreePath selectionPath = (TreePath) selectedPathMap.get(tree.getIpDocument());
        // Restoring the selection fires the tree selection listener like any other selection
        // change.
        if (selectionPath != null) {
            tree.setSelectionPath(selectionPath);
        }
    }

    private void prepare() {
        tree = new VIPDocumentStructureTree();

        // create panel title
        JLabel title = new JLabel(Inter.get("documentBrowser.title"), SwingConstants.LEFT);
        title.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
        title.setForeground(SystemColor.controlText);

        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.setBorder(BorderFactory.createLineBorder(Color.gray));
        titlePanel.add(title, BorderLayout.CENTER);

        // set some properties
        tree.putClientProperty("JTree.lineStyle", "Angled");
        // Starts in single selection; setMultiSelection can switch to discontiguous selection.
        setMultiSelection(false);

        // include tree into scroll pane
        treeScrollPane = new JScrollPane(tree);
        treeScrollPane.setBorder(BorderFactory.createEmptyBorder());

        // create card panel
        JPanel panelEmpty = new JPanel(new BorderLayout());
        // Gives the empty card the tree's background so the switch between cards does not change
        // the colour.
        panelEmpty.setBackground(tree.getBackground());

        panelCard = new JPanel(new CardLayout());
        panelCard.add(panelEmpty, EMPTY_PANEL);
        panelCard.add(treeScrollPane, TREE_PANEL);

        // The empty card stays visible until a document is set.
        showPanel(EMPTY_PANEL);

        // layout panel
        setLayout(new BorderLayout());
        add(titlePanel, BorderLayout.NORTH);
        add(panelCard, BorderLayout.CENTER);
        setBorder(BorderFactory.createLineBorder(Color.gray));
        // A zero minimum size lets a containing layout shrink this panel completely.
        setMinimumSize(new Dimension(0, 0));
    }

    /**
     * Binds Enter in the tree's input map to the "edit" action, which runs editSelectedNode.
     */
    private void prepareActions() {
        InputMap imap = tree.getInputMap();
        ActionMap amap = tree.getActionMap();

        amap.put("edit", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                editSelectedNode();
            }
        });

        imap.put(KeyStroke.getKeyStroke("ENTER"), "edit");
    }

    /**
     * Press, release and click all go to treeMouseClicked, so a popup trigger is caught whichever
     * of these events carries it; only click events may ask for the tab to be activated.
     */
    private void prepareListeners() {
        // register mouse listener
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                treeMouseClicked(e, true);
            }

            public void mousePressed(MouseEvent e) {
                treeMouseClicked(e, false);
            }

            public void mouseReleased(MouseEvent e) {
                treeMouseClicked(e, false);
            }
        });

        // register tree selection listener
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                treeValueChanged(e);
            }
        });
    }

    public void refreshTree() {
        tree.refreshTree();
    }

    /**
     * Saves expanded pathes and selected path.
     */
    private void saveExpandedAndSelectedPathes() {
        // save expanded pathes
        Set expandedPathSet = (Set) expandedPathesMap.get(tree.getIpDocument());
        // Reuses this document's set after clearing it, so paths collapsed since the last save are
        // not restored later.
        if (expandedPathSet == null) {
            expandedPathSet = new HashSet();
            expandedPathesMap.put(tree.getIpDocument(), expandedPathSet);
        } else {
            expandedPathSet.clear();
        }
        Enumeration pathes = tree.getExpandedDescendants(new TreePath(tree.getDocumentTreeModel().getRoot()));
        // getExpandedDescendants can return null, and in that case the set stays empty.
        if (pathes != null)
            while (pathes.hasMoreElements())
                expandedPathSet.add(pathes.nextElement());

        // save selected path
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath != null) {
            selectedPathMap.put(tree.getIpDocument(), selectionPath);
        } else {
            // Drops any stored selection when nothing is selected, so a stale path is not
            // restored.
            selectedPathMap.remove(tree.getIpDocument());
        }

    }

    /**
     * Skips null and the node that is already selected. The path is built through the model, so it
     * matches the filtered or full tree. Because selectNodeInEditor requires focus, this selection
     * sends no event while the tree lacks focus.
     */
    public void selectNode(Node node) {
        if (node != null && tree.getLastSelectedPathComponent() != node) {
            TreePath path = new TreePath(tree.getDocumentTreeModel().getPathForNode(node));
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
        }
    }

    private void selectNodeInEditor(TreePath treePath, boolean activateTab) {
        // Forwards only while the tree has focus and the last path component is a Node; this
        // excludes the placeholder root used without a document.
        if (tree.hasFocus() && treePath != null && treePath.getLastPathComponent() instanceof Node) {
            fireNodeSelected((Node) treePath.getLastPathComponent(), activateTab);
        }
    }

    /**
     * Saving has to happen before the switch, because the save is keyed by the tree's current
     * document.
     */
    public void setCurrentDocument(IPDocument doc) {
        // store state of the previously shown document before switching
        if (tree.getIpDocument() != null) {
            saveExpandedAndSelectedPathes();
        }
        tree.setCurrentDocument(doc);
        // Shows the tree card only when the tree actually holds a document afterwards; null shows
        // the empty card.
        showPanel(tree.getIpDocument() != null ? TREE_PANEL : EMPTY_PANEL);
        if (tree.getIpDocument() != null) {
            loadExpandedAndSavedPathes();
        }
    }

    public void setMultiSelection(boolean multiSelection) {
        tree.getSelectionModel().setSelectionMode(multiSelection ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    public void setNodeSelectionListener(NodeSelectedListener nodeSelectionListener) {
        this.nodeSelectionListener = nodeSelectionListener;
    }

    /**
     * Show given card panel.
     * @param panelKey name of panel to be shown
     */
    private void showPanel(String panelKey) {
        ((CardLayout) panelCard.getLayout()).show(panelCard, panelKey);
    }

    /**
     * Presses outside any row are ignored. Otherwise the row is selected, and a click with a count
     * above one (a double click) asks the listener to activate the tab.
     */
    final void treeMouseClicked(MouseEvent e, boolean wasClicked) {
        int selectedRow = tree.getRowForLocation(e.getX(), e.getY());

        if (selectedRow < 0)
            return;

        tree.setSelectionRow(selectedRow);
        selectNodeInEditor(tree.getSelectionPath(), wasClicked && e.getClickCount() > 1);

        // Popup menus are offered only for tag nodes; the tag's action map is positioned at the
        // selected row.
        if (e.isPopupTrigger()) {
            Object obj = tree.getSelectionPath().getLastPathComponent();
            if (obj instanceof TagNode) {
                ActionMap tagActions = EditorUtils.createActionMap(this, (TagNode) obj, getSelectedRowRect());
                IContextMenuBuilder menuBuilder = ContextMenuRegistry.getInstance().getBuilder(this);
                JPopupMenu menu = menuBuilder.build(this, this, tagActions);
                // The registry's builder can return no menu, and then nothing is shown.
                if (menu != null)
                    menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Runs on every selection change, including the one made in treeMouseClicked, and forwards the
     * lead path without asking for tab activation.
     */
    private void treeValueChanged(TreeSelectionEvent e) {
        if (tree.getSelectionCount() > 0) {
            selectNodeInEditor(tree.getSelectionPath(), false);
        }
    }

}
