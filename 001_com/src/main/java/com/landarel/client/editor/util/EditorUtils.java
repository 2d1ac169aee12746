/*
 * Static helpers for a tag-based editor: building the per-tag action map for context menus,
 * editing a tag's attributes in an AttributeEditor dialog, inserting new tags at the caret or
 * relative to another node, checking whether a tag may be edited, locked or removed, and locking
 * an element on the server. Attribute changes run inside undoable edit transactions on the view's
 * IPDocument, and new or edited semantic tags get client_modified flags set to "true". Dialog
 * flows continue in ActionListener callbacks, so the work after a dialog happens only when that
 * dialog fires its listener. Locking has two steps: lockElement refreshes from the server and
 * registers a LockListener. That listener's documentRefreshed finds the node again in the
 * refreshed tree, locks it on the server, marks it and matching child locks read-write, and then
 * unregisters itself.
 */
package com.landarel.client.editor.util;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.DocumentTreePanel;
import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.dialogs.InsertTagDialog;
import com.landarel.client.editor.AttributeEditor;
import com.landarel.client.editor.EditorContextActionConstants;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.IPDocumentView;
import com.landarel.client.editor.NodeUtils;
import com.landarel.client.editor.TagLocker;
import com.landarel.client.editor.actions.ElementActions;
import com.landarel.client.editor.actions.ServerElementActions;
import com.landarel.client.event.TabRefreshedEvent;
import com.landarel.client.event.TabRefreshedListener;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.serverside.services.ElementLockService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.serverside.ServerSideUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.IPBlockView;
import com.landarel.editor.IPCaret;
import com.landarel.editor.IPEditorKit;
import com.landarel.editor.model.AttributeList;
import com.landarel.editor.model.DocumentUtils;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.NodeFactory;
import com.landarel.editor.model.NodeSchema;
import com.landarel.editor.model.NodesAutoAdder;
import com.landarel.editor.model.TagNode;
import com.landarel.editor.model.TextNode;
import com.landarel.entity.Document;
import com.landarel.entity.ElementLock;
import com.landarel.html.VisualHTMLEditorKit;
import com.landarel.view.file.TagPresentation;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTMLDocument;

/**
 * Name: EditorUtils.
 * Description: Helper methods for editor
 */
public class EditorUtils implements EditorContextActionConstants {

    /**
     * Returns action map for specified tag
     *
     * @param  view      view
     * @param  tagNode   tag
     * @param  location  location on display
     * @return action map
     */
    public static ActionMap createActionMap(IPDocumentView view, final TagNode tagNode,
                                            final Rectangle location){
        // Cut is disabled for a tag with no parent or with a read-only parent, and both cut and
        // paste are disabled when the caret lies outside the document; the other actions are
        // always added enabled.
        ActionMap amap = new ActionMap();
        boolean outOfBounds = false;

        boolean cannotEditParent = tagNode.getParent() == null
                || tagNode.getParent().getPermission() == "read-only";

        // Only EditorTab views have their caret checked; for other views outOfBounds stays false,
        // so cut and paste depend on the parent rule alone.
        if (view instanceof EditorTab) {
            EditorTab editor = (EditorTab) view;
            outOfBounds = IPEditorKit.isCaretOutOfDoc(editor.getCaretPosition(), editor);
        }

        // EDIT ELEMENT ACTION
        amap.put("editTagAction", new ElementActions.EditElementAction(view, tagNode, location));

        // ADD ELEMENT ACTION
        amap.put("addTagAction", new ElementActions.AddElementAction(view, tagNode));

        Action cutAction = new ElementActions.CutElementAction(view, tagNode);
        if (outOfBounds || cannotEditParent) {
            cutAction.setEnabled(false);
        }
        amap.put("lockTagAction", new ElementActions.LockElementAction(view, tagNode));
        // CUT ELEMENT ACTION
        amap.put("cutTagAction", cutAction);

        // COPY ELEMENT ACTION
        amap.put("copyTagAction", new ElementActions.CopyElementAction(view, tagNode));

        Action pasteAction = new ElementActions.PasteElementAction(tagNode);
        if (outOfBounds) {
            pasteAction.setEnabled(false);
        }
        amap.put("pasteTagAction", pasteAction);

        // The action data provider is looked up once from the view component and supplies the
        // tabbed container and document tree panel shared by the navigation and expand/collapse
        // actions.
        ActionDataProvider info = GuiUtils.getActionDataProvider(view.getViewComponent());

        amap.put("openParentTagAction", new ServerElementActions.OpenParentElementAction(tagNode, info.getTabbedContainer()));
        amap.put("openTagForEditAction", new ServerElementActions.OpenElementInHierarchyAction(tagNode, info.getTabbedContainer()));

        amap.put("expandAllAction", new DocumentTreePanel.ExpandAllAction(info.getDocumentTreePanel()));
        amap.put("collapseAllAction", new DocumentTreePanel.CollapseAllAction(info.getDocumentTreePanel()));

        return amap;
    }

    /**
     * Edits tag.
     *
     * @param view      IPDocumentView
     * @param node      TagNode
     * @param location  Rectangle
     *
     */
    public static void editTag(IPDocumentView view, final TagNode node, final Rectangle location){
        // Runs when the attribute editor fires; wrapping the attribute change and the
        // client_modified_attr flag in one transaction lets a single undo revert both.
        ActionListener listener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                AttributeEditor editor = (AttributeEditor) e.getSource();
                Map result = editor.getValuesMap();

                view.getIpDocument().startUndoableEditTransaction();
                changeAttributes(node, result);
                setNodeModified(view.getIpDocument(), node, false, true);
                view.getIpDocument().commitUndoableEditTransaction();
            }
        };
        editTagImpl(view, node, location, listener);
    }

    /**
     * Implements editTag.
     *
     *
     * @param view      IPDocumentView
     * @param node      TagNode
     * @param location  Rectangle
     * @param listener  ActionListener
     */
    private static void editTagImpl(IPDocumentView view, final TagNode node, final Rectangle location,
                                   ActionListener listener) {
        // The editor is owned by the window of the view component and positioned relative to
        // location; insertTag passes null here for a freshly created tag.
        JComponent viewComp = view.getViewComponent();

        Window owner = GuiUtils.getWindowForComponent(viewComp);
        AttributeEditor editor = new AttributeEditor(owner, node);
        GuiUtils.setLocationOnScreen(editor, owner, location);
        editor.setActionListener(listener);
        editor.setParentComponent(viewComp);
        editor.show();
    }

    /**
     * Iterates the schema's attribute names, not the map's keys: map entries outside the schema
     * are ignored, and a schema attribute with no value in the map is removed. Example: schema
     * {id, title} with map {title:"A", x:"1"} sets title to "A", removes id and ignores x.
     */
    private static void changeAttributes(TagNode node, Map valuesMap) {
        AttributeList attributeList = node.getAttributeList();
        for (Iterator i = node.getNodeSchema().getAttributeNames(); i.hasNext();) {
            String name = (String) i.next();
            String value = (String) valuesMap.get(name);
            if (value != null) {
                attributeList.setAttribute(name, value);
            } else {
                attributeList.removeAttribute(name);
            }
        }
    }

    /**
     * Returns the view itself when it is an EditorTab, otherwise the container's current tab if
     * that is an EditorTab, otherwise null.
     */
    private static EditorTab getActiveEditorTab(IPDocumentView view) {
        if (view instanceof EditorTab) {
            return  (EditorTab) view;
        }
        ActionDataProvider info =
            GuiUtils.getActionDataProvider(view.getViewComponent());

        TabbedContainer tc = info.getTabbedContainer();
        TabComponent comp = tc.getCurrentTab();
        if (comp instanceof EditorTab) {
                return (EditorTab) comp;
        } else {
            return null;
        }
    }

    public static URL getDocumentBase(HTMLDocument doc) {
        URL baseURL = doc.getBase();
        if (baseURL != null) {
            try {
                String path = baseURL.toString();
                int slashPos = path.lastIndexOf("/");
                if (slashPos > 0) {
                    path = path.substring(0, slashPos);
                }
                return new URL(path);
            } catch (MalformedURLException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Block elements and leaf elements each carry their model node; any other Element type fails
     * the leaf cast with a ClassCastException.
     */
    private static Node getNodeOfElement(Element e) {
        if (e instanceof IPDocument.IPBlockElement) {
            return ((IPDocument.IPBlockElement) e).getNode();
        } else {
            // leaf
            return ((IPDocument.IPLeafElement) e).getNode();
        }
    }

    /**
     * A text node maps to its enclosing tag; any other non-tag node gives null.
     */
    private static TagNode getTagNode(Node node) {
        if (node instanceof TagNode) {
            return (TagNode) node;
        } else if (node instanceof TextNode) {
            return node.getParent();
        } else return null;
    }

    /**
     * Input attributes at the caret are added first and image attributes second, so the image's
     * values win where both define the same key.
     */
    public static void insertImage(JTextPane editor, VisualHTMLEditorKit.ImageAttrs imgAttrs) {
        int pos = editor.getCaretPosition();
        SimpleAttributeSet aset = new SimpleAttributeSet();
        AttributeSet cset = editor.getInputAttributes();
        aset.addAttributes(cset);
        aset.addAttributes(imgAttrs);
        ((VisualHTMLEditorKit) editor.getEditorKit()).insertImage(editor, pos, aset);
    }

    /**
     * The auto-adder runs and the whole new branch is flagged modified before placement. Placement
     * follows the caret's sub-position: SUB_NONE inserts at the caret offset, before-start and
     * after-end insert as a sibling, after-start as first child and before-end as last child.
     * Without an active editor tab, subPos is null and none of these branches runs.
     */
    public static void insertNode(IPDocumentView view, TagNode newNode, TagNode parentNode) {
        NodesAutoAdder.nodeAdded(newNode, view.getIpDocument());
        setModifiedAttributesToBranch(newNode);

        EditorTab editor = getActiveEditorTab(view);

        IPCaret.SubPosition subPos = editor != null? ((IPCaret) editor.getCaret()).getSubDot(): null;
        if (subPos != null && subPos.getLocation() == IPBlockView.SUB_NONE) {
            simpleInsertNode(view, newNode, parentNode);
        } else if (subPos != null){
            Node node = getNodeOfElement(subPos.getElement());
            int location = subPos.getLocation();

            if (location == IPBlockView.SUB_BEFORE_START) {
                insertNodeBeforeStart(view, node, newNode);

            } else if (location == IPBlockView.SUB_AFTER_END) {
                insertNodeAfterEnd(view, node, newNode);

            } else if (location == IPBlockView.SUB_AFTER_START) {
                ((TagNode) node).addChild(newNode, 0);

            } else if (location == IPBlockView.SUB_BEFORE_END) {
                ((TagNode) node).addChild(newNode);
            }
        }
        // After insertion the caret moves onto the new node, so the user continues editing from
        // there.
        if (editor != null) {
            editor.setCaretTo(newNode);
            editor.requestFocus(false);
        }
    }

    /**
     * Inserts right after node among its siblings. Example: node at index 1 of 3 children gives
     * index 2 < 3, so it goes to position 2; at index 2, 3 is not < 3, so it is appended. A root
     * tag receives the new node as its last child.
     */
    private static void insertNodeAfterEnd(IPDocumentView view, Node node, TagNode newNode) {
        TagNode parent = node.getParent();
        if (parent == null) {
            if (node instanceof TagNode) {
                ((TagNode) node).addChild(newNode);
            }
        } else {
            int index = parent.getChildIndex(node);
            if (index + 1 < parent.getChildrenCount()) {
                parent.addChild(newNode, index + 1);
            } else {
                parent.addChild(newNode);
            }
        }
    }

    /**
     * Inserting at node's own index places the new node just before it and shifts node right; a
     * root tag receives it as its first child.
     */
    private static void insertNodeBeforeStart(IPDocumentView view, Node node, TagNode newNode) {
        TagNode parent = node.getParent();
        if (parent != null) {
            parent.addChild(newNode, parent.getChildIndex(node));
        } else if (node instanceof TagNode) {
            ((TagNode) node).addChild(newNode, 0);
        }
    }

    /**
     * Inserts tag into document.
     *
     * @param view IPDocumentView
     * @param schema NodeSchema
     * @param parentNode TagNode
     */
    public static void insertTag(IPDocumentView view, NodeSchema schema,
                                 TagNode parentNode) {
        // Creates an empty tag from the schema's name and namespace; its attributes are filled
        // below if required.
        final TagNode newNode =
              NodeFactory.createNode(schema.getName(),
                                     schema.getNamespaceURI());

        // When required attributes are missing, insertion is deferred to the editor's listener, so
        // the node goes in only when the editor fires it. The attribute change is committed as its
        // own transaction before the insert.
        if (needFillAttributes(newNode)) {
            ActionListener listener = new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    AttributeEditor editor = (AttributeEditor) e.getSource();
                    Map result = editor.getValuesMap();

                    view.getIpDocument().startUndoableEditTransaction();
                    changeAttributes(newNode, result);
                    view.getIpDocument().commitUndoableEditTransaction();

                    insertNode(view, newNode, parentNode);
                }
            };
            editTagImpl(view, newNode, null, listener);
        } else {
            insertNode(view, newNode, parentNode);
        }
    }

    /**
     * Inserts tag into document.
     *
     * @param view IPDocumentView
     * @param parentNode TagNode
     */
    public static void insertTag(IPDocumentView view,
                                 final TagNode parentNode) {

        // Offers the parent's possible children as choices; the owning window must be a Frame for
        // this cast.
        InsertTagDialog dlg =
              new InsertTagDialog(
                    (Frame) GuiUtils.getWindowForComponent(view.getViewComponent()),
                    parentNode.getPossibleChildren().toArray());

        dlg.show();
        if (!dlg.wasCanceled()) {
            // The selected entry is cast to NodeSchema, so the dialog's items must be the schemas
            // passed in above.
            insertTag(view, (NodeSchema) dlg.getSelectedTag(), parentNode);
        }
    }


    /**
     * A tag is editable only when its schema defines at least one attribute and its permission is
     * not read-only.
     */
    public static boolean isAvailableForEditing(TagNode node) {
        if (node.getNodeSchema().getAttributeCount() > 0
                && node.getPermission() != "read-only") {
            return true;
        }
        return false;
    }

    /**
     * Lockable only when the tag is not already read-write, the cached user has write permission
     * on the element's document, and the element is not currently being locked. Any
     * ServerSideException during these checks gives false.
     */
    public static boolean isAvailableForLocking(TagNode node) {
        try {
            if (!node.getPermission().equals("read-write")){
                Document documentOfElement = DocumentService.getDocumentOfElement(new Long(node.getId()));
                ServerUserCache.getInstance();
                if (ServerSideUtils.checkWritePermission(documentOfElement, ServerUserCache.getUser())
                        && ! ElementLockService.getInstance().isElementLocking(new Long(node.getId())))
                    return true;
            }
            return false;
        }
        catch (ServerSideException e){
            return false;
        }
    }

    /**
     * Any node with a parent may be removed; removeTag relies on this, since it removes through
     * the parent.
     */
    public static boolean isAvailableForRemoving(Node node) {
        if (node.getParent() != null ) {
            return true;
        }
        return false;
    }



    /**
     * Asks for a server refresh and registers a LockListener bound to the current tab and node;
     * the actual locking happens when that listener receives the refresh event.
     */
    public static void lockElement(IPDocumentView view, TagNode node){

        PersistentUtils.refreshFromServer(
                GuiUtils.getActionDataProvider(view.getViewComponent()).getFrame(),
                GuiUtils.getActionDataProvider(view.getViewComponent()).getTabbedContainer()
                );
        EditorTab tab = (EditorTab)GuiUtils.getActionDataProvider(view.getViewComponent()).getTabbedContainer().getCurrentTab();
        PersistentUtils.addRefreshListener(new LockListener(tab, node));
    }

    /**
     * Attributes must be filled first when the tag is editable and some required attribute is
     * still empty.
     */
    public static boolean needFillAttributes(TagNode node) {
        if (isAvailableForEditing(node)
                && !node.getAttributeList().isRequiredAttributesFilled()) {
            return true;
        }
        return false;
    }

    /**
     * The node must have a parent, as isAvailableForRemoving checks.
     */
    public static void removeTag(TagNode node){
        TagNode parent = node.getParent();
        parent.removeChild(node);
    }

    /**
   * Set client_modified attributes to tag and to all children recursively.
   *
   * @param node   TagNode
   *
   */
  private static void setModifiedAttributesToBranch(TagNode node) {
      // Only semantic tags are flagged, but the recursion visits every tag child, so semantic
      // descendants under non-semantic tags are still flagged; text nodes are skipped.
      if (node.isSemantic()) {
	  node.getAttributeList().setAttribute("client_modified_attr", "true");
	  node.getAttributeList().setAttribute("client_modified_text", "true");
      }
      int k = node.getChildrenCount();
      for (int i = 0; i < k; i++) {
	  Node n = node.getChild(i);
	  if (n instanceof TagNode)
	      setModifiedAttributesToBranch((TagNode) n);
      }
  }

    /**
     * Document events are blocked while the flags are written, so the flag changes do not fire
     * document events. Blocking is switched off afterwards whatever its earlier state was, unlike
     * LockListener, which restores the previous value.
     */
    public static void setNodeModified(IPDocument doc,
                                       TagNode node, boolean text,
                                       boolean attr) {
        // force block
        doc.setBlockEvents(true);

        if (text) {
          node.getAttributeList().setAttribute("client_modified_text", "true");
        }
        if (attr) {
          node.getAttributeList().setAttribute("client_modified_attr", "true");
        }

        // undo blocking
        doc.setBlockEvents(false);
    }

    /**
     * Inserts new node at the current caret location, or as the first
     * child of parentNode if the caret position is negative.
     */
    private static void simpleInsertNode(IPDocumentView view, TagNode newNode, TagNode parentNode) {

        // A tab always exists here, because insertNode calls this only when it found an editor
        // with a sub-position.
        EditorTab tab = getActiveEditorTab(view);

        int caretPosition = tab.getCaretPosition();
        IPDocument doc = view.getIpDocument();

        Node node = doc.getNodeAtPosition(caretPosition);

        // For a caret at or after the start, the node goes into the first semantic ancestor of the
        // tag at the caret, at the caret offset; a negative caret makes it the first child of
        // parentNode.
        if (caretPosition >= 0) {
            TagNode parentTag = getTagNode(node).getFirstSemanticParent();
            doc.insertNode(parentTag, newNode, caretPosition);
        } else {
            parentNode.addChild(newNode, 0);
        }
    }

    /**
     * Holds the tab and the pre-refresh node. The refresh rebuilds the tree, so the node is found
     * again by id before locking.
     */
    public static class LockListener implements TabRefreshedListener{
        TagNode         node;
        EditorTab       tab;
        public LockListener(EditorTab tab, TagNode node){
            this.tab = tab;
            this.node = node;
        }

        public void documentRefreshed(TabRefreshedEvent e){
            // Marks TagLocker to skip and registers the refreshed tree with it before any
            // permission changes below.
            TagLocker.getInstance().setSkip(true);
            TagLocker.getInstance().registerTree(tab);
            TagNode newNode;
            try {
                newNode = NodeUtils.findNode(node.getId(), tab.getIpDocument().getRootNode());
                ElementLockService.getInstance().lockElement(new Long(newNode.getId()));
                // The previous block-events state is saved and restored, so the permission change
                // fires no events and the caller's blocking setting is kept.
                boolean blockEvent = tab.getIpDocument().getBlockEvent();
                tab.getIpDocument().setBlockEvents(true);
                newNode.setPermission("read-write");
                tab.getIpDocument().setBlockEvents(blockEvent);
                // The owner lock is the one whose element id equals the locked node's id; its id
                // identifies the child locks created with it.
                ElementLock[] locks = ElementLockService.getInstance().getElementLocks(new Long(newNode.getId()));
                ElementLock tempLock = new ElementLock();
                tempLock.setElementId(new Long(newNode.getId()));
                ElementLock ownerLock = null;
                for (int i = 0; i < locks.length; i++) {
                    if (locks[i].getElementId().equals(new Long(newNode.getId()))){
                        ownerLock = locks[i];
                        break;
                    }
                }
                lockChildrenRecursivelly(newNode, locks, ownerLock);
                if (tab.getFilePresentation() instanceof TagPresentation){
                    postRegisterTree(tab.getIpDocument().getRootNode(), new Long(newNode.getId()));
                }
            } catch (ServerSideException ex) {
                ex.printStackTrace();
                GuiUtils.showErrorMessage(tab, ex);
            } finally {
                // The listener always removes itself, even after an error, so each lockElement
                // call acts on one refresh only.
                PersistentUtils.removeRefreshListener(this);
            }
        }

        /**
         * For every semantic child in the branch, a lock with that child's element id and this
         * owner lock id makes the child read-write. The walk recurses into every child whether or
         * not it matched.
         */
        private void lockChildrenRecursivelly(TagNode rootNode, ElementLock[] locks, ElementLock ownerLock) {
            TagNode[] children = DocumentUtils.getBranchSemanticChildren(rootNode);
            for (int i = 0; i < children.length; i++) {
                for (int j = 0; j < locks.length; j++) {
                    if (locks[j].getElementId().equals(new Long(children[i].getId()))
                            && locks[j].getOwnerElementLockId().equals(ownerLock.getId())){
                        boolean blockEvent = tab.getIpDocument().getBlockEvent();
                        tab.getIpDocument().setBlockEvents(true);
                        children[i].setPermission("read-write");
                        tab.getIpDocument().setBlockEvents(blockEvent);
                    }
                }
                lockChildrenRecursivelly(children[i], locks, ownerLock);
            }
        }

        /**
         * Starting from the root, each tag other than the edited one whose description is the
         * hierarchy read-only text is set read-only again with that description. The walk
         * continues to the child at index 1 when it is a TagNode, and stops at the edited tag or
         * at any tag with another description.
         */
        private void postRegisterTree(TagNode node, Long editTagId) {
            if (node.getId() != editTagId.longValue()
                    && node.getPermissionDescription().
                    equals(Inter.get("tagReadOnly.description.hierarchy"))) {
                node.setPermission("read-only",
                        Inter.get("tagReadOnly.description.hierarchy"));
                Node child = node.getChild(1);
                if (child instanceof TagNode) {
                    postRegisterTree((TagNode)child, editTagId);
                    }
                }
            }
        }
    }
