/*
 * Shows and edits an IPDocument inside a custom scroll pane, with a VerticalBracket row header
 * that marks the extent of the semantic tag around the caret. Construction builds the panel,
 * listeners, editor kit and key bindings. Every openDocument variant first registers a one-shot
 * OpenDocumentHandler on the "page" property. After loading, that handler attaches the document,
 * caret and undo listeners, sets the EDITING or VIEWING state and places the caret. From then on,
 * caret moves update selectedNode, notify the single NodeSelectedListener and redraw the bracket.
 * Relayouts go through updateContentLayout and the custom Viewport and EditorViewportLayout, which
 * keep the top-left view or the caret in sight across renderer changes and resizes.
 */
package com.landarel.client.editor;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.ActionManager;
import com.landarel.client.TabComponent;
import com.landarel.client.TabTypeRegistry;
import com.landarel.client.actions.ActionGroup;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.actions.ActionsConfigurator;
import com.landarel.client.components.VWaitingPanel;
import com.landarel.client.editor.actions.ChangeViewAction;
import com.landarel.client.editor.actions.ElementActions;
import com.landarel.client.editor.actions.InsertImageAction;
import com.landarel.client.editor.actions.RendererBackgroundAction;
import com.landarel.client.editor.menu.ImageContextMenuBuilder;
import com.landarel.client.editor.menu.InternalLinkContextMenuBuilder;
import com.landarel.client.editor.menu.LinkContextMenuBuilder;
import com.landarel.client.editor.menu.OpenableEntityContextMenuBuilder;
import com.landarel.client.editor.menu.ServerLinkContextMenuBuilder;
import com.landarel.client.editor.util.EditorUtils;
import com.landarel.client.event.NodeSelectedEvent;
import com.landarel.client.event.NodeSelectedListener;
import com.landarel.client.images.Images;
import com.landarel.client.menu.ContextMenuRegistry;
import com.landarel.client.menu.EditorTabContextMenuBuilder;
import com.landarel.client.menu.IContextMenuBuilder;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.cache.ServerUserPermissionCache;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.util.AttachmentLoader;
import com.landarel.client.util.Config;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.persist.AttachmentUtils;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.persist.TransientEditorState;
import com.landarel.client.util.serverside.ServerSideUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.BackgroundRenderer;
import com.landarel.editor.EditModeTagRenderer;
import com.landarel.editor.IPBlockView;
import com.landarel.editor.IPCaret;
import com.landarel.editor.IPEditorKit;
import com.landarel.editor.IPTagRegistry;
import com.landarel.editor.ServerDocumentFragment;
import com.landarel.editor.TagViewRenderer;
import com.landarel.editor.TemplateTagViewRenderer;
import com.landarel.editor.event.IPAttributeChangedEvent;
import com.landarel.editor.event.IPDocumentChangeListener;
import com.landarel.editor.event.IPTagNodeEvent;
import com.landarel.editor.model.ActionTextEntity;
import com.landarel.editor.model.AttributeList;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.ImageTextEntity;
import com.landarel.editor.model.InternalLinkTextEntity;
import com.landarel.editor.model.LinkTextEntity;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.NodeImpl;
import com.landarel.editor.model.OpenableTextEntity;
import com.landarel.editor.model.ServerLinkTextEntity;
import com.landarel.editor.model.TagNode;
import com.landarel.editor.model.TextEntityFactory;
import com.landarel.editor.model.TextNode;
import com.landarel.entity.IOwnedEntity;
import com.landarel.html.VisualHTMLEditorKit;
import com.landarel.util.Constants;
import com.landarel.view.file.IFilePresentation;
import com.landarel.view.file.ImageFilter;
import com.landarel.view.file.LocalFilePresentation;
import com.landarel.view.file.SearchPresentation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.ViewportLayout;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.ImageView;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * getComponent returns the outer panel holding the scroll pane, while getViewComponent returns
 * this text pane, so callers embedding the tab must use getComponent.
 */
public class EditorTab extends JTextPane implements TabComponent, IPDocumentView, EditorActionConstants {
    /**
     * Set to "true" on modified nodes; collectEditedNodes selects nodes carrying "true" in either
     * this or the text attribute, and clearServiceAttributes strips both.
     */
    public static final String CLIENT_MODIFIED_ELEMENT_ATTR_ATRIBUTE_NAME = "client_modified_attr";
    public static final String CLIENT_MODIFIED_ELEMENT_TEXT_ATRIBUTE_NAME = "client_modified_text";
    /**
     * Fired by ChangesListener after every undoable edit, with selectedNode as the new value.
     */
    public static final String EDIT_PROPERTY = "edit";
    /**
     * Holds the view-mode code under VIEW_RENDERER_KEY: 0 long, 1 short, 2 no tags. setTagRenderer
     * writes it and initialize reads it with default 1.
     */
    private static final Preferences prefs = Preferences.userNodeForPackage(EditorTab.class);
    /**
     * Fired by setState with the old and new State.
     */
    public static final String STATE_PROPERTY = "state";
    /**
     * Fired by setFilePresentation with the old and new presentation.
     */
    public static final String TYPE_PROPERTY = "type";
    /**
     * Returned by getUIClassID only when GuiUtils.isAdvancedLookAndFeel is true.
     */
    private static final String UI_CLASS_ID = "EditorTabUI";
    private static final String VIEW_RENDERER_KEY = "viewRenderer";

    // context menu builders for text entities and for the editor itself
    static {
        // createPopup and openLink look builders up by the entity object, and the EditorTab.class
        // entry builds the tag-node menu in createPopup.
        ContextMenuRegistry.getInstance().register(ServerLinkTextEntity.class, new ServerLinkContextMenuBuilder());
        ContextMenuRegistry.getInstance().register(InternalLinkTextEntity.class, new InternalLinkContextMenuBuilder());
        ContextMenuRegistry.getInstance().register(LinkTextEntity.class, new LinkContextMenuBuilder());
        ContextMenuRegistry.getInstance().register(ImageTextEntity.class, new ImageContextMenuBuilder());
        ContextMenuRegistry.getInstance().register(EditorTab.class, new EditorTabContextMenuBuilder());
    }

    /**
     * Inserts dropped files: images go one by one through the "html-insert-image" action, and all
     * other files are collected and inserted together as links after the loop.
     */
    private static class TransfertThread extends Thread {

        List pathList;
        final EditorTab tab;

        public TransfertThread(EditorTab e, List l) {
            super();
            tab = e;
            pathList = l;
        }

        public void run() {
            try {
                int size = pathList.size();

                List urls = new ArrayList();
                List names = new ArrayList();

                ImageFilter filter = new ImageFilter();

                // urls and names stay parallel, so index i of each list describes the same
                // non-image file; insertLink below gets both arrays even when every file was an
                // image and both are empty.
                for(int i=0; i<size; i++) {
                    File file = (File)pathList.get(i);

                    if (filter.accept(file)) {
                        // The action manager is found through the tab's action data provider, and
                        // the cast below assumes the action registered under "html-insert-image"
                        // is an InsertImageAction.
                        ActionManager actionManager = TabTypeRegistry.getInstance(GuiUtils.getActionDataProvider(tab)).getActionManager(tab.getClass());

                        InsertImageAction action = (InsertImageAction)actionManager.get("html-insert-image");
                        action.setFile(file);
                        action.actionPerformed(new ActionEvent(this, 0,"insertImageAction"));

                    } else {
                        // The link is "file:/" plus the absolute path, passed through
                        // AttachmentUtils.normalizeUrl before use.
                        urls.add(AttachmentUtils.normalizeUrl("file:/"+file.getAbsolutePath().toString()));
                        names.add(file.getName());
                    }
                }


                ((VisualHTMLEditorKit)tab.getEditorKit())
                        .insertLink(tab, (String[])urls.toArray(new String[urls.size()]), (String[])names.toArray(new String[names.size()]));



            } catch(Exception ex) {
                // The loop sits inside the try, so an exception on one file is logged and the
                // files after it are not processed.
                LogUtils.log(ex);
            } finally {
                // Runs whether or not insertion failed, bringing the frame forward and returning
                // focus to the editor after the drop.
                GuiUtils.getActionDataProvider(tab).getFrame().toFront();
                tab.requestFocus();
            }
        }
    }

    /**
     * Bound to control T in initialize; it works on the semantic node around the caret, not on
     * selectedNode itself.
     */
    private static class AddTagAction extends AbstractAction {
        final EditorTab tab;

        private AddTagAction(EditorTab tab) {
            this.tab = tab;
        }

        public void actionPerformed(ActionEvent e) {
            TagNode selectedNode = tab.getSelectedSemanticNode();
            if (selectedNode != null) {
                // Nothing happens when the schema allows no children here or the node's permission
                // equals "read-only".
                if (!selectedNode.getPossibleChildren().isEmpty() && !selectedNode.getPermission().equals("read-only")) {
                    ElementActions.AddElementAction addTagAction = new ElementActions.AddElementAction(tab, selectedNode);
                    addTagAction.actionPerformed(new ActionEvent(this, 0, "addTagAction"));
                }
            }
        }
    }

    /**
     * Its enabled state is computed once, at construction, from the online status and the local
     * attachment cache.
     */
    private static class SaveAttachmentAction extends AbstractAction {
        View view;
        final EditorTab tab;

        public SaveAttachmentAction(EditorTab tab, View view) {
            this.tab = tab;
            ActionUtils.configureAction(this, "saveAttachment");
            this.view = view;
            Element el = view.getElement();
            OpenableTextEntity ent = TextEntityFactory.createOpenableTextEntity(el);
            // Disabled only when offline and no local copy of the link exists; online, it is
            // always enabled.
            if (!OnlineStatusManager.getInstance().isOnline() && AttachmentLoader.getInstance().getLocalResource(ent.getLink()) == null) {
                setEnabled(false);
            } else
                setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            Element el = view.getElement();
            OpenableTextEntity ent = TextEntityFactory.createOpenableTextEntity(el);
            JFileChooser fs = new JFileChooser();
            // The chooser starts with the attachment's name taken from the link.
            String fileName = AttachmentUtils.getAttachmentName(ent.getLink());
            fs.setSelectedFile(new File(fileName));
            int option = fs.showSaveDialog((Component)e.getSource());
            if (option == JFileChooser.APPROVE_OPTION) {
                File f = fs.getSelectedFile();
                if (!f.exists()) {
                    try {
                        // A missing target file is created first; if creation fails, the error is
                        // shown and nothing is loaded.
                        f.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        GuiUtils.showErrorMessage((Component)e.getSource(), e1);
                        return;
                    }
                } else {
                    // Declining the overwrite re-runs actionPerformed, which reopens the save
                    // dialog so another name can be picked; cancelling that dialog ends the chain.
                    boolean overwriteReturnValue = GuiUtils.confirm((Component)e.getSource(), "dialog.saveattachment.replace.confirm", new String[]{f.getName()});
                    if (!overwriteReturnValue) {
                        actionPerformed(e);
                        return;
                    }
                }
                try {
                    // Load failures are printed and shown to the user, and the chosen file stays
                    // as created.
                    AttachmentLoader.getInstance().loadAndStoreResource(ent.getLink(), f);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    GuiUtils.showErrorMessage((Component)e.getSource(), e1);
                }
            }
        }
    }

    /**
     * Uses the same offline rule as SaveAttachmentAction for its enabled state and delegates to
     * tab.openLink on the view's element.
     */
    private static class OpenLinkAction extends AbstractAction {
        View view;
        final EditorTab tab;

        public OpenLinkAction(EditorTab tab, View view) {
            this.tab = tab;
            ActionUtils.configureAction(this, "openAttachment");
            this.view = view;
            Element el = view.getElement();
            OpenableTextEntity ent = TextEntityFactory.createOpenableTextEntity(el);
            if (!OnlineStatusManager.getInstance().isOnline() && AttachmentLoader.getInstance().getLocalResource(ent.getLink()) == null) {
                setEnabled(false);
            } else
                setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            tab.openLink(view.getElement());
        }
    }

    /**
     * Registered by prepareEditor. A null old value makes firePropertyChange fire on every edit,
     * even when selectedNode has not changed.
     */
    private class ChangesListener implements UndoableEditListener {
        public void undoableEditHappened(UndoableEditEvent e) {
            checkSelectedNodeModified();
            firePropertyChange(EDIT_PROPERTY, null, selectedNode);
        }
    }


    /**
     * Added to the text pane by prepareListeners. It handles link opening, tag editing on double
     * click, and context popups.
     */
    static class CursorMouseListener extends MouseAdapter {

        Long time; // set while a single click is pending
        final EditorTab tab;

        private CursorMouseListener(EditorTab tab) {
            this.tab = tab;
        }


        /**
         * Returns r in screen coordinates only when its top-left corner lies inside the visible
         * viewport rectangle, otherwise null; the tab's parent must be a JViewport.
         */
        private Rectangle convertRectangleToViewRect(Rectangle r) {
            JViewport port = (JViewport) tab.getParent();
            Rectangle port_rect = port.getViewRect();
            if (port_rect.contains(r.x, r.y))
                r = GuiUtils.convertRectangleToScreen(r, tab);
            else
                r = null;
            return r;
        }

        /**
         * An openable entity under the mouse gets its own entity menu. Otherwise the method finds
         * the tag node and its start-tag or marker rectangle, builds a node action map and uses
         * the EditorTab menu builder. It returns null when no node is found.
         */
        private JPopupMenu createPopup(MouseEvent e) {
            Rectangle allocation = IPEditorKit.getRootViewAllocation(tab);
            View v = IPEditorKit.getViewAt(e.getX(), e.getY(), tab, allocation);
            Element el = v.getElement();
            Object n = TextEntityFactory.createOpenableTextEntity(el);
            JPopupMenu menu;
            if (n != null) {
                menu = ContextMenuRegistry.getInstance().getBuilder(n).build(tab, n, null);
                return menu;
            }
            Rectangle r = null;
            TagNode node = null;
            // Clicking a block view also moves the caret into the tag's sub-position, so actions
            // from the menu work on that tag.
            if (v instanceof IPBlockView) {
                r = getStartTagRectangle(v);
                node = ((IPDocument.IPBlockElement) v.getElement()).getNode();
                putCaretInsideTag(e, v, allocation);
            } else {
                // The model offset is kept in activePosition for syncCaretPosition; the node is
                // the first semantic ancestor of the clicked node's parent.
                int idx = tab.viewToModel(e.getPoint());
                tab.activePosition = idx;
                Node node_ = tab.ipDocument.getNodeAtPosition(idx);
                node = node_.getParent().getFirstSemanticParent();
                if (node != null) {
                    Element el_ = ((Element) node.getNodeImpl()).getElement(0);
                    // For a marker container, the rectangle comes from the marker element inside
                    // it; otherwise it is the start-tag rectangle of the node's block view.
                    if (IPTagRegistry.isMarkerContainer(el_)) {
                        el_ = el_.getElement(0);
                        r = getMarkerRectangle(el_);
                    } else {
                        View v_ = IPEditorKit.getViewForNode(tab, node, new Rectangle());
                        r = getStartTagRectangle(v_);

                    }
                }
            }
            if (node != null) {
                ActionMap amap = EditorUtils.createActionMap(tab, node, r);
                // With the tab's action manager as parent, the menu resolves both the
                // node-specific actions and the editor's registered ones.
                amap.setParent(tab.getActionManager());
                menu = ContextMenuRegistry.getInstance().getBuilder(tab).build(tab, tab, amap);
                return menu;
            }

            return null;
        }

        private Rectangle getMarkerRectangle(Element element) {
            Rectangle r = new Rectangle();
            IPEditorKit.getViewForElement(element, tab, r, Position.Bias.Forward);

            return convertRectangleToViewRect(r);
        }

        /**
         * Requires an IPBlockView. It works on a copy, so the conversion never receives the view's
         * own allocation object.
         */
        private Rectangle getStartTagRectangle(View v) {
            IPBlockView iptv = (IPBlockView) v;
            Rectangle r = new Rectangle(iptv.getStartRendererAllocation());
            return convertRectangleToViewRect(r);
        }

        /**
         * Cases are tried in order. An attachment link whose URL passes isIpadUrl gets an
         * open/save popup, and any other link opens unless it is an image. An image view opens,
         * and a block view edits its tag if editable. Otherwise a paragraph that is a marker
         * container edits its parent tag.
         */
        private void handleDoubleClick(MouseEvent e) {
            Rectangle allocation = IPEditorKit.getRootViewAllocation(tab);
            final View v = IPEditorKit.getViewAt(e.getX(), e.getY(), tab, allocation);
            final Element el = v.getElement();
            OpenableTextEntity n = TextEntityFactory.createOpenableTextEntity(el);
            if (n != null && n instanceof LinkTextEntity) {
                String link = ((LinkTextEntity) n).getLink();
                if (AttachmentUtils.isIpadUrl(link)) {
                    JPopupMenu menu = new JPopupMenu();
                    Action open = new OpenLinkAction(tab, v);
                    Action save = new SaveAttachmentAction(tab, v);
                    menu.add(open);
                    menu.add(save);
                    menu.show(e.getComponent(), e.getX(), e.getY());
                } else
                if (v != null && !(v instanceof ImageView))
                    tab.openLink(v.getElement());
            } else
            if (v != null && v instanceof ImageView)
                tab.openLink(v.getElement());
            else
            if (v instanceof IPBlockView) {
                // The block element's node is edited only when EditorUtils.isAvailableForEditing
                // allows it; the rectangle anchors the edit UI at the start tag.
                IPDocument.IPBlockElement el_ = (IPDocument.IPBlockElement) v.getElement();
                TagNode node = el_.getNode();
                if (EditorUtils.isAvailableForEditing(node))
                    EditorUtils.editTag(tab, node, getStartTagRectangle(v));
            } else {
                int idx_ = tab.viewToModel(e.getPoint());
                Element el_ = tab.ipDocument.getParagraphElement(idx_);
                if (IPTagRegistry.isMarkerContainer(el_)) {
                    // A marker container's tag is the node of its parent block element, and its
                    // first child element gives the marker rectangle.
                    TagNode n_ = ((IPDocument.IPBlockElement) el_.getParentElement()).getNode();
                    String tagPermission = n_.getPermission();
                    if (tagPermission == "read-only")
                        return;
                    el_ = ((Element) n_.getNodeImpl()).getElement(0);
                    if (EditorUtils.isAvailableForEditing(n_))
                        EditorUtils.editTag(tab, n_, getMarkerRectangle(el_));
                }
            }

        }

        /**
         * Called from both press and release because the popup trigger comes on press on some
         * platforms and on release on others.
         */
        private void handleMousePress(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        /**
         * Images open only through a double click, so a single click skips ImageView and opens any
         * other link element.
         */
        final void handleSingleClick(MouseEvent e) {
            Rectangle allocation = IPEditorKit.getRootViewAllocation(tab);
            View v = IPEditorKit.getViewAt(e.getX(), e.getY(), tab, allocation);
            if (v != null && (v instanceof ImageView == false))
                tab.openLink(v.getElement());
        }

        /**
         * A single click stores the current time in time and starts a SingleClickThread with this
         * listener and the event. A double click runs handleDoubleClick and sets time back to
         * null. Only the left button is handled here.
         */
        public void mouseClicked(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                if (e.getClickCount() > 1) {
                    handleDoubleClick(e);
                    time = null;
                } else {
                    time = new Long(new Date().getTime());
                    Thread thread = new SingleClickThread(this, e);
                    thread.start();
                }
            }
        }

        public void mousePressed(MouseEvent e) {
            handleMousePress(e);
        }

        public void mouseReleased(MouseEvent e) {
            handleMousePress(e);
        }

        /**
         * getNodeAtPosition resolves sub-positions 1 and 4 to the parent node, so they are
         * remapped to 2 and 3 to keep the caret on this tag; for example a click returning 4 sets
         * the sub-dot to 3, and 2 stays 2.
         */
        private void putCaretInsideTag(MouseEvent e, View v, Rectangle allocation) {
            IPBlockView bv = (IPBlockView) v;
            int controlPosition = bv.getSubPositionLocation(e.getX(), e.getY(), allocation);
            int location;
            if (controlPosition == 1)
                location = 2;
            else
            if (controlPosition == 4)
                location = 3;
            else
                location = controlPosition;
            // Assumes the editor kit installed an IPCaret.
            IPCaret icc = (IPCaret) tab.getCaret();
            icc.setSDot(location, bv);
        }

        private void showPopup(MouseEvent e) {
            JPopupMenu menu = createPopup(e);
            if (menu != null)
                menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Installed as the pane's drop target in initialize; drops are accepted as links only while
     * the tab is editable.
     */
    private static class DropAdapter extends DropTargetAdapter {
        final EditorTab tab;

        private DropAdapter(EditorTab tab) {
            this.tab = tab;
        }

        public void drop(DropTargetDropEvent dtde) {
            if (tab.isEditable()) {
                dtde.acceptDrop(DnDConstants.ACTION_LINK);
                tab.insertLinks(dtde.getTransferable());
            } else
                dtde.rejectDrop();
        }
    }

    /**
     * Attached by prepareEditor and detached by the "document" listener from prepareListeners.
     * Every change marks the content changed unless a layout refresh is running.
     */
    private class EditorDocumentChangeListener implements DocumentListener {
        public void changedUpdate(DocumentEvent e) {
            fireChange();
            updateBracket(selectedNode);
        }

        /**
         * Returns false for no selection and true for a root node without a parent. A child counts
         * as existing only while its parent still lists it, that is, when getChildIndex returns 0
         * or more.
         */
        private boolean checkSelectedNodeExists() {
            boolean result;
            if (selectedNode == null)
                result = false;
            else
            if (selectedNode.getParent() == null)
                result = true;
            else
                result = selectedNode.getParent().getChildIndex(selectedNode) < 0
                        ? false : true;
            return result;
        }

        /**
         * layoutUpdating is true only inside updateContentLayout, so events raised during that
         * refresh leave isChanged untouched.
         */
        private void fireChange() {
            if (!layoutUpdating)
                setContentChanged(true);
        }

        public void insertUpdate(DocumentEvent e) {
            fireChange();
        }

        public void removeUpdate(DocumentEvent e) {
            fireChange();
            // Deferred to a later event-queue turn. By then the removal may have detached
            // selectedNode, which checkSelectedNodeExists catches before the bracket is redrawn.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (checkSelectedNodeExists())
                        updateBracket(selectedNode);
                }
            });
        }
    }

    /**
     * Node additions and removals are ignored. An attribute change on the selected node re-fires
     * the selection so the listener can refresh what it shows.
     */
    private class EditorIPDocumentChangeListener implements IPDocumentChangeListener {
        public void nodeAdded(IPTagNodeEvent event) {
        }

        public void nodeRemoved(IPTagNodeEvent event) {
        }

        public void tagNodeAttributeChanged(IPAttributeChangedEvent e) {
            if (e.getNode() == getSelectedNode()) {
                fireNodeSelected(getSelectedNode(), false);
            }
        }
    }

    /**
     * Follows ViewportLayout's sizing but, for an EditorTab view, skips layout during a content
     * refresh. After sizing, it either scrolls the caret back into view after a resize or moves a
     * pending topLeftView to the top-left corner.
     */
    private static class EditorViewportLayout extends ViewportLayout {
        final EditorTab tab;

        private EditorViewportLayout(EditorTab tab) {
            this.tab = tab;
        }

        public void layoutContainer(Container parent) {
            // The cast holds because only Viewport.createLayoutManager creates this layout.
            Viewport vp = (Viewport) parent;
            Component view = vp.getView();

            if (!(view instanceof EditorTab)) {
                super.layoutContainer(parent);
            } else {
                EditorTab editor = (EditorTab) view;
                // While updateContentLayout runs, layout is skipped entirely and any pending
                // topLeftView waits for the next layout.
                if (editor.layoutUpdating)
                    return;

                // Layout the viewPosition relative to the extentSize
                Dimension viewPrefSize = view.getPreferredSize();

                Dimension vpSize = vp.getSize();
                Dimension extentSize = vp.toViewCoordinates(vpSize);
                Dimension viewSize = new Dimension(viewPrefSize);

                if (editor.getScrollableTracksViewportWidth()) {
                    viewSize.width = vpSize.width;
                }

                if (editor.getScrollableTracksViewportHeight()) {
                    viewSize.height = vpSize.height;
                }

                Point viewPosition = vp.getViewPosition();

                // In right-to-left orientation an extent wider than the view gives a negative x:
                // view width 300 and extent 400 give x = -100. Otherwise x is clamped into
                // 0..width-extent.
                if (vp.getParent() != null && !vp.getParent().getComponentOrientation().isLeftToRight()) {
                    if (extentSize.width > viewSize.width)
                        viewPosition.x = viewSize.width - extentSize.width;
                    else
                        viewPosition.x = Math.max(0, Math.min(viewSize.width - extentSize.width, viewPosition.x));
                } else {
                    // Left-to-right: view width 500, extent 200 and x 400 would run past the end,
                    // so x becomes 300; never below 0.
                    if (viewPosition.x + extentSize.width > viewSize.width) {
                        viewPosition.x = Math.max(0, viewSize.width - extentSize.width);
                    }
                }

                // Same clamp vertically: view height 800, extent 300 and y 600 give y = 500.
                if (viewPosition.y + extentSize.height > viewSize.height) {
                    viewPosition.y = Math.max(0, viewSize.height - extentSize.height);
                }

                vp.setViewSize(viewSize);
                // The flag set in Viewport.setBounds is consumed once. The caret is scrolled back
                // and the stored view position is not applied this time.
                if (vp.caretBecameInvisible) {
                    vp.caretBecameInvisible = false;
                    editor.scrollRectToVisible(editor.getCaretRect());
                } else {
                    // topLeftView is cleared only when its allocation is found, so a view without
                    // an allocation is retried on the next layout; the bracket is redrawn either
                    // way.
                    if (editor.topLeftView != null) {
                        Rectangle allocation = IPEditorKit.getViewAllocation(editor, editor.topLeftView);
                        if (allocation != null) {
                            Point pos = allocation.getLocation();
                            viewPosition.x = pos.x;
                            viewPosition.y = pos.y;
                            editor.topLeftView = null;
                        }
                        editor.updateBracket(editor.getSelectedNode());
                    }
                    vp.setViewPosition(viewPosition);
                }
            }
        }
    }

    /**
     * Bound to control SPACE. The EditElementAction gets a null rectangle because no mouse
     * position exists for a key stroke.
     */
    private static class EditTagAction extends AbstractAction {
        final EditorTab tab;

        private EditTagAction(EditorTab tab) {
            this.tab = tab;
        }

        public void actionPerformed(ActionEvent e) {
            TagNode selectedNode = tab.getSelectedSemanticNode();

            if (selectedNode != null && EditorUtils.isAvailableForEditing(selectedNode)) {
                Rectangle r = null;
                ElementActions.EditElementAction addTagAction = new ElementActions.EditElementAction(tab, selectedNode, r);
                addTagAction.actionPerformed(new ActionEvent(this, 0, "editTagAction"));
            }
        }
    }


    /**
     * Moves the caret back to where an edit happened on undo and redo. Offsets are kept per edit
     * in a WeakHashMap, so entries vanish once the manager drops the edits.
     */
    private static class IPUndoManager extends VisualHTMLEditorKit.VisualHTMLUndoManager {
        private Map editOnPositionMap;
        final EditorTab tab;

        public IPUndoManager(EditorTab tab, VisualHTMLEditorKit editorKit) {
            super(editorKit);
            this.tab = tab;
            editOnPositionMap = new WeakHashMap();
        }

        public synchronized boolean addEdit(final UndoableEdit anEdit) {
            int nOffset;
            // Document events carry their own offset; any other edit is recorded at the current
            // caret position.
            if (anEdit instanceof AbstractDocument.DefaultDocumentEvent) {
                AbstractDocument.DefaultDocumentEvent de = (AbstractDocument.DefaultDocumentEvent) anEdit;
                nOffset = de.getOffset();
            } else
                nOffset = tab.getCaretPosition();

            editOnPositionMap.put(anEdit, new Integer(nOffset));
            return super.addEdit(anEdit);
        }

        protected JTextComponent getComponent() {
            return tab;
        }

        /**
         * Without a recorded offset the caret stays where the redo leaves it; undoTo below follows
         * the same rule.
         */
        protected void redoTo(UndoableEdit edit) throws CannotUndoException {
            super.redoTo(edit);
            Integer pos = (Integer) editOnPositionMap.get(edit);
            if (pos != null)
                tab.setCaretPosition(pos.intValue());
        }

        protected void undoTo(UndoableEdit edit) throws CannotUndoException {
            super.undoTo(edit);
            Integer pos = (Integer) editOnPositionMap.get(edit);
            if (pos != null)
                tab.setCaretPosition(pos.intValue());
        }
    }

    /**
     * Bound to control E. It looks up the server document owning the selected semantic node and
     * registers the user's permissions for it. It then runs LockElementAction when the node is not
     * "read-write" and the user may write the document.
     */
    private static class LockTagAction extends AbstractAction {
        final EditorTab tab;

        private LockTagAction(EditorTab tab) {
            this.tab = tab;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                TagNode selectedNode = tab.getSelectedSemanticNode();
                // Without a semantic node around the caret there is nothing to lock, and no server
                // call is made.
                if (selectedNode == null)
                    return;

                com.landarel.entity.Document doc = DocumentService.getDocumentOfElement(new Long(selectedNode.getId()));
                ServerUserPermissionCache.getInstance().registerPermissionsFor(new IOwnedEntity[]{doc}, ServerUserCache.getUser());

                if (selectedNode != null && !selectedNode.getPermission().equals("read-write")) {
                    com.landarel.entity.Document document = DocumentService.getDocumentOfElement(new Long(selectedNode.getId()));
                    ServerUserCache.getInstance();
                    if (ServerSideUtils.checkWritePermission(document, ServerUserCache.getUser())) {
                        ElementActions.LockElementAction action = new ElementActions.LockElementAction(tab, selectedNode);
                        action.actionPerformed(new ActionEvent(this, 0, "lockTagAction"));
                    }
                }
            } catch (ServerSideException e1) {
                // Server failures from either lookup or the permission check are shown as an error
                // dialog on the tab.
                GuiUtils.showErrorMessage(tab, e1);
            }
        }
    }

    /**
     * Every createDefaultDocument call also replaces tab.ipDocument and sets its namespace and
     * prefix from Config. Creating a document therefore switches ipDocument at once, even before
     * setDocument installs it.
     */
    private static class ModifiedIPEditorKit extends IPEditorKit {
        final EditorTab tab;

        private ModifiedIPEditorKit(EditorTab tab) {
            this.tab = tab;
        }

        public Document createDefaultDocument() {
            tab.ipDocument = (IPDocument) super.createDefaultDocument();
            tab.ipDocument.setDefaultNamespaceURI(Config.getProperty("format.schema.uri"));
            tab.ipDocument.setDefaultPrefix(Config.getProperty("format.schema.prefix"));
            return tab.ipDocument;
        }
    }

    /**
     * A one-shot listener for the "page" property: it removes itself first, so it handles only the
     * next page change. It runs postHandler synchronously, then finishes setup on a later
     * event-queue turn.
     */
    private class OpenDocumentHandler implements PropertyChangeListener {
        private boolean canEdit;
        private Runnable postHandler;

        public OpenDocumentHandler(Runnable postHandler, boolean canEdit) {
            this.postHandler = postHandler;
            this.canEdit = canEdit;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            removePropertyChangeListener("page", this);
            if (postHandler != null)
                postHandler.run();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // A local file without a type URI takes the namespace URI of the loaded root
                    // node.
                    if (filePresentation instanceof LocalFilePresentation && filePresentation.getTypeUri() == null)
                        ((LocalFilePresentation) filePresentation).setTypeUri(ipDocument.getRootNode().getNamespaceUri());

                    prepareEditor();
                    // The state must be stable before updateContentLayout, which returns early
                    // otherwise, and editing must be on before the caret is placed.
                    setState(canEdit ? State.EDITING : State.VIEWING);
                    if (canEdit)
                        initCaretPosition();
                    // Only search results collect top-level server fragments here.
                    if (filePresentation instanceof SearchPresentation)
                        collectDocumentFragments();
                    updateContentLayout(getTopLeftView());

                }
            });
        }
    }

    /**
     * Gives the main viewport the custom Viewport and keeps the row header on a plain JViewport.
     */
    private static class ScrollPane extends JScrollPane {

        final EditorTab tab;

        private ScrollPane(EditorTab tab) {
            super();
            this.tab = tab;
        }

        protected JViewport createViewport() {
            return new Viewport(tab);
        }

        public void setRowHeaderView(Component view) {
            if (getRowHeader() == null) {
                // JScrollPane would call createViewport for the row header, and the custom
                // Viewport casts its view to EditorTab; super.createViewport gives a plain
                // JViewport for the bracket instead.
                setRowHeader(super.createViewport());
            }
            getRowHeader().setView(view);
        }
    }

    /**
     * Typed state values compared by identity. EDITING and VIEWING are the stable states tested by
     * isStableState, and the protected constructor lets subclasses add more.
     */
    public static class State {
        public final static State EDITING = new State("editing");
        public final static State VIEWING = new State("viewing");

        private String name;

        protected State(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Attached by prepareEditor and removed by the "document" listener; it forwards caret events
     * to dispatchCaretMove.
     */
    private class TabEditorCaretListener implements CaretListener {
        public void caretUpdate(CaretEvent e) {
            dispatchCaretMove(e);
        }
    }

    /**
     * Main viewport that records when a resize hides a previously visible caret, so
     * EditorViewportLayout can scroll it back.
     */
    private static class Viewport extends JViewport {
        private boolean caretBecameInvisible;
        final EditorTab tab;

        private Viewport(EditorTab tab) {
            super();
            this.tab = tab;
        }

        protected LayoutManager createLayoutManager() {
            return new EditorViewportLayout(tab);
        }

        public void setBounds(int x, int y, int width, int height) {
            Rectangle oldRect = getViewRect();

            EditorTab editor = (EditorTab) getView();
            // The caret rectangle and old view rect are taken before the bounds change so they can
            // be compared with the new view rect.
            Rectangle caretRect = editor.getCaretRect();

            super.setBounds(x, y, width, height);

            Rectangle newRect = getViewRect();

            // Set only when the caret was fully inside the old view rect and is not fully inside
            // the new one; a null caret rectangle, as while opening, never sets it.
            if (caretRect != null
                    && SwingUtilities.isRectangleContainingRectangle(oldRect, caretRect)
                    && !SwingUtilities.isRectangleContainingRectangle(newRect, caretRect)) {
                caretBecameInvisible = true;
            }

        }
    }

    /**
     * Model offset of the last popup click on text, -1 when none; syncCaretPosition applies and
     * clears it.
     */
    private int activePosition = -1;
    private boolean autoSpellCheck = false;
    private VerticalBracket bracket = new VerticalBracket();
    private TabEditorCaretListener caretListener = new TabEditorCaretListener();
    private UndoableEditListener changesListener = new ChangesListener();
    /**
     * Text served once by getStream for "ipad" hosts and then nulled; filled by openDocument(text,
     * ...) and setDocumentFragment.
     */
    private String contentText;
    private EditorDocumentChangeListener docChangeListener = new EditorDocumentChangeListener();
    /**
     * Server fragments being edited; filled by collectDocumentFragments or setDocumentFragment and
     * cleared by setFilePresentation for non-jdom sources.
     */
    private ServerDocumentFragment[] docFragments;
    private IPEditorKit editorKit;
    private IFilePresentation filePresentation;
    private EditorIPDocumentChangeListener ipChangesListener = new EditorIPDocumentChangeListener();
    /**
     * Replaced by ModifiedIPEditorKit.createDefaultDocument each time the kit creates a document.
     */
    private IPDocument ipDocument;
    private boolean isChanged = false;
    /**
     * Offset from the previous caret event, used by dispatchCaretMove to detect a move forward by
     * exactly one.
     */
    private int lastCaretPosition = -1;
    /**
     * Scroll pane width at the last relayout, compared in updateContentLayoutIfResized.
     */
    private int lastScrollPaneWidth;
    /**
     * True only during updateContentLayout; document change handling and viewport layout skip
     * their work while it is set.
     */
    private boolean layoutUpdating = false;
    /**
     * The three renderers map to view-mode codes 0 long, 1 short and 2 none through
     * getRendererCode and viewModeToActionMap.
     */
    private BackgroundRenderer longTagRenderer = new EditModeTagRenderer();
    private NodeSelectedListener nodeSelectionListener;
    private BackgroundRenderer noTagRenderer = new TemplateTagViewRenderer(false);
    private JPanel pane;
    /**
     * Thread handed to the waiting panel by showWaitingPanel; set by setState.
     */
    private Thread processingThread;
    private JScrollPane scrollPane;
    /**
     * Node at the caret, maintained by dispatchCaretMove; may be a text node, so semantic work
     * goes through getSelectedSemanticNode.
     */
    private Node selectedNode = null;
    private BackgroundRenderer shortTagRenderer = new TemplateTagViewRenderer(true);
    private State state;
    /**
     * Pending anchor view: EditorViewportLayout scrolls so its allocation sits at the top-left and
     * then clears it.
     */
    private View topLeftView;
    /**
     * Maps view-mode codes 0, 1 and 2 to the action-map keys of the ChangeViewActions.
     */
    private Map viewModeToActionMap = new HashMap();
    private VWaitingPanel waitingPanel;

    /**
     * initGui creates scrollPane before initialize, and prepareListeners needs scrollPane.
     */
    public EditorTab() {
        initGui();
        initialize();
    }

    /**
     * Two nested invokeLater calls: the first turn relayouts if the width changed, and the second
     * enables and focuses the pane and redraws the bracket once that layout is in place.
     */
    public void activate() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateContentLayoutIfResized();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setEnabled(true);
                        requestFocus();
                        Node activeNode = getNodeAtPosition(getCaretPosition());
                        updateBracket(activeNode);
                    }
                });
            }
        });
    }

    /**
     * Keeps the caret strictly inside a tag's element: for an element spanning 10..20, a dot of 5
     * moves to 11 and a dot of 20 moves to 19. Text nodes are ignored.
     */
    public void adjustCaretPosition(Node node) {
        if (node instanceof TagNode) {
            Element el = (Element) ((TagNode) node).getNodeImpl();
            int start = el.getStartOffset();
            int end = el.getEndOffset();
            Caret c = getCaret();
            if (c.getDot() < start)
                c.setDot(start + 1);
            if (c.getDot() >= end)
                c.setDot(end - 1);
        }
    }

    public void applyDefaultAttributeValues() {
        applyDefaultAttributeValues(ipDocument.getRootNode());
    }

    /**
     * Depth-first, parent before children; text children are skipped.
     */
    private void applyDefaultAttributeValues(TagNode parent) {
        TagNode node = parent;
        node.setDefaultValues();
        int count = node.getChildrenCount();
        for (int i = 0; i < count; i++) {
            Node child = node.getChild(i);
            if (child instanceof TagNode) {
                applyDefaultAttributeValues((TagNode) child);
            }
        }
    }

    /**
     * Marks the semantic node around the caret as modified through EditorUtils; nothing happens
     * when no such node exists.
     */
    private void checkSelectedNodeModified() {
        TagNode node = getSelectedSemanticNode();
        if (node != null) {
            EditorUtils.setNodeModified(ipDocument, node, true, true);
        }
    }

    /**
     * Resets permission to "read-write" and removes the client and server service attributes, then
     * recurses into the branch's semantic children.
     */
    private void clearServiceAttributes(TagNode node) {
        node.setPermission("read-write");

        AttributeList attrs = node.getAttributeList();
        attrs.removeAttribute(CLIENT_MODIFIED_ELEMENT_ATTR_ATRIBUTE_NAME);
        attrs.removeAttribute(CLIENT_MODIFIED_ELEMENT_TEXT_ATRIBUTE_NAME);
        attrs.removeAttribute("ipad_modified");
        attrs.removeAttribute("tag-permission");
        attrs.removeAttribute("tag-permission-description");
        attrs.removeAttribute("ipad_id");
        attrs.removeAttribute("ipad_user_id");
        attrs.removeAttribute("ipad_user_info");
        attrs.removeAttribute("ipad_parent_id");
        TagNode[] children = PersistentUtils.getBranchSemanticChildren(node);
        for (int i = 0, k = children.length; i < k; i++) {
            clearServiceAttributes(children[i]);
        }
    }

    /**
     * Only direct children of the default root are examined. Each block element gets the default
     * namespace added, and semantic tags become fragments. The result replaces docFragments.
     */
    public void collectDocumentFragments() {
        ArrayList fragmentList = new ArrayList();

        int count = ipDocument.getDefaultRootElement().getElementCount();
        for (int i = 0; i < count; i++) {
            Element el = ipDocument.getDefaultRootElement().getElement(i);
            if (el instanceof IPDocument.IPBlockElement) {
                IPDocument.IPBlockElement blockElement = (IPDocument.IPBlockElement) el;
                ipDocument.addDefaultNamespaceURI(blockElement);
                TagNode node = blockElement.getNode();
                if (node.getNodeSchema().getTagType() == Constants.SEMANTIC_TAG)
                    fragmentList.add(new ServerDocumentFragment(node));
            }
        }
        docFragments = (ServerDocumentFragment[]) fragmentList.toArray(new ServerDocumentFragment[fragmentList.size()]);
    }

    /**
     * Pre-order walk; a node is collected when either modified attribute equals exactly "true".
     */
    private void collectEditedNodes(TagNode node, ArrayList nodes) {
        if ("true".equals(node.getAttributeList().getAttribute(CLIENT_MODIFIED_ELEMENT_TEXT_ATRIBUTE_NAME))
                || "true".equals(node.getAttributeList().getAttribute(CLIENT_MODIFIED_ELEMENT_ATTR_ATRIBUTE_NAME)))
            nodes.add(node);

        for (int i = 0; i < node.getChildrenCount(); i++) {
            if (node.getChild(i) instanceof TagNode)
                collectEditedNodes(((TagNode) node.getChild(i)), nodes);
        }
    }

    /**
     * In no-tag view a caret landing on sub-location 4 without a selection is pushed off it. A
     * move forward by one steps on, otherwise it steps back: previous 9, new 10 in a 50-long
     * document gives 11; arriving at 10 from 15 gives 9. The setCaretPosition call raises a new
     * caret event that reaches the normal path.
     */
    private void dispatchCaretMove(CaretEvent e) {
        int newPos = e.getDot();
        if (editorKit.getDefaultTagViewRenderer() == noTagRenderer && getCaretLocation() == 4 && e.getDot() == e.getMark()) {
            int textPosition = e.getDot();
            if (newPos - lastCaretPosition == 1 && newPos + 1 < ipDocument.getLength())
                newPos++;
            else
            if (textPosition > 0)
                newPos--;
            setCaretPosition(newPos);
            return;
        }
        // Selection listeners hear only real node changes, and the bracket redraw waits for a
        // later turn and is skipped while the pane has no height.
        lastCaretPosition = e.getDot();
        Node n = getNodeAtPosition(lastCaretPosition);
        if (selectedNode != n) {
            selectedNode = n;
            fireNodeSelected(selectedNode, false);
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (getHeight() > 0)
                    updateBracket(selectedNode);
            }
        });
    }

    /**
     * Only one listener is supported, the last one set by setNodeSelectionListener; without it,
     * selection changes go unreported.
     */
    private void fireNodeSelected(Node node, boolean scroll) {
        if (nodeSelectionListener != null) {
            NodeSelectedEvent e = new NodeSelectedEvent(this, node, scroll, false);
            nodeSelectionListener.nodeSelected(e);
        }
    }

    /**
     * Action manager registered for EditorTab in the registry of this component's action data
     * provider.
     */
    private ActionManager getActionManager() {
        ActionDataProvider provider = GuiUtils.getActionDataProvider(this);
        TabTypeRegistry registry = TabTypeRegistry.getInstance(provider);
        return registry.getActionManager(EditorTab.class);
    }

    public VerticalBracket getBracket() {
        return bracket;
    }

    /**
     * Returns the IPCaret sub-position location, or -1 for any other caret type.
     */
    private int getCaretLocation() {
        Caret caret = getCaret();
        return caret instanceof IPCaret ? ((IPCaret) caret).getSubDot().getLocation() : -1;
    }

    /**
     * Null while TransientEditorState reports the state as opening, or when the caret offset
     * cannot be mapped to a view.
     */
    private Rectangle getCaretRect() {
        if (!TransientEditorState.isOpening(state)) {
            try {
                return modelToView(getCaretPosition());
            } catch (BadLocationException e) {
                return null;
            }
        } else
            return null;
    }

    public JComponent getComponent() {
        return pane;
    }

    public String getContent() {
        return getText();
    }

    /**
     * Sets the given service-attribute filter only for this getText call and then sets
     * NO_FILTER_CONTENT_MODE, whatever mode was active before.
     */
    public String getContent(int filter) {
        ipDocument.setFilterServiceAttributes(filter);
        String c = getText();
        ipDocument.setFilterServiceAttributes(IPDocument.NO_FILTER_CONTENT_MODE);
        return c;
    }

    public String getDescription() {
        return filePresentation != null ? filePresentation.getDescription() : "";
    }

    public TagNode[] getEditedNodes() {
        ArrayList nodes = new ArrayList();
        collectEditedNodes(ipDocument.getRootNode(), nodes);
        return (TagNode[]) nodes.toArray(new TagNode[nodes.size()]);
    }

    public ServerDocumentFragment[] getEditingFragments() {
        return docFragments;
    }

    /**
     * Returns the same IPEditorKit for every content type, so setPage never swaps in another kit.
     */
    public EditorKit getEditorKitForContentType(String type) {
        return editorKit;
    }

    public IFilePresentation getFilePresentation() {
        return filePresentation;
    }

    /**
     * A loading icon is shown until the state is EDITING or VIEWING.
     */
    public Icon getIcon() {
        return isStableState() ? filePresentation.getIcon() : Images.getIcon("loadIcon");
    }

    public IPDocument getIpDocument() {
        return ipDocument;
    }

    public IPEditorKit getIPEditorKit() {
        return editorKit;
    }

    /**
     * With an IPCaret on a sub-position, the node comes from the sub-position's element. Locations
     * 1 and 4 resolve to that node's parent, so a caret on location 4 of a child tag reports the
     * enclosing tag. Otherwise, and for other carets, the node comes from the offset.
     */
    private Node getNodeAtPosition(int p) {
        Caret caret = getCaret();
        Node n;
        if (caret instanceof IPCaret) {
            IPCaret.SubPosition subpos = ((IPCaret) caret).getSubDot();
            if (subpos.getLocation() == IPBlockView.SUB_NONE)
                n = ipDocument.getNodeAtPosition(p);
            else {
                Element el = subpos.getElement();
                if (el instanceof IPDocument.IPBlockElement)
                    n = ((IPDocument.IPBlockElement) el).getNode();
                else
                    n = ((IPDocument.IPLeafElement) el).getNode();

                int controlPosition = subpos.getLocation();
                if (controlPosition == 1 || controlPosition == 4)
                    n = n.getParent();
            }
        } else
            n = ipDocument.getNodeAtPosition(p);
        return n;
    }

    /**
     * Serialises the node's block element through the editor kit; any failure is printed and
     * yields null. The node must be backed by an IPBlockElement.
     */
    public String getNodeText(TagNode node) {
        try {
            IPDocument.IPBlockElement el = (IPDocument.IPBlockElement)node.getNodeImpl();
            StringWriter wr = new StringWriter();
            editorKit.write(wr, el);
            return wr.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * While opening inside a viewport, a zero size keeps the viewport from laying out content that
     * is still loading.
     */
    public Dimension getPreferredSize() {
        return (TransientEditorState.isOpening(state) && getParent() instanceof JViewport)
                ? new Dimension(0, 0)
                : super.getPreferredSize();
    }

    /**
     * Any renderer other than the long and short ones maps to 2, the no-tag code.
     */
    private int getRendererCode(TagViewRenderer renderer) {
        return ((renderer == longTagRenderer)
                ? 0
                : (renderer == shortTagRenderer ? 1 : 2));
    }

    public Node getSelectedNode() {
        return selectedNode;
    }

    /**
     * A text node is replaced by its parent before asking for the first semantic parent; null only
     * when nothing is selected.
     */
    private TagNode getSelectedSemanticNode() {
        if (selectedNode == null)
            return null;
        TagNode node = (selectedNode instanceof TagNode)
                ? (TagNode) selectedNode
                : selectedNode.getParent();
        return node.getFirstSemanticParent();
    }

    public State getState() {
        return state;
    }

    protected InputStream getStream(URL page) throws IOException {
        final InputStream result;
        // openDocument(text, ...) uses "ipad"-prefixed hosts; contentText is served as UTF-8 bytes
        // and nulled, so it is read once per load.
        if (page.getHost().startsWith("ipad")) {
            byte[] byteContent = contentText.getBytes("UTF8");
            result = new BufferedInputStream(new ByteArrayInputStream(byteContent));
            contentText = null;
        } else {
            result = super.getStream(page);
            // Real URLs are read by JEditorPane; the charset client property tells the reader to
            // treat the content as UTF-8.
            putClientProperty("charset", "UTF8");
        }
        return result;
    }

    /**
     * Array order matches the renderer codes 0, 1 and 2.
     */
    public TagViewRenderer[] getTagViewRenderers() {
        return new TagViewRenderer[]{longTagRenderer, shortTagRenderer, noTagRenderer};
    }

    public String getText() {
        String text = super.getText();

        // strip the <f:content ...> wrapper tags
        int begin = -1;
        // Each pass removes one opening tag from "<f:content" to its first ">"; closing tags go
        // below. For example "<f:content a='1'><p/></f:content>" becomes "<p/>".
        do {
            begin = text.indexOf("<f:content");
            int last = text.indexOf(">", begin);
            if (begin > -1)
                text = text.substring(0, begin) + text.substring(last + 1);
        } while (begin > -1);
        text = text.replaceAll("</f:content>", "");
        return text;
    }

    public String getTitle() {
        return filePresentation != null ? filePresentation.getTitle() : "";
    }

    /**
     * Probes 5 pixels in from the left and 5 below the visible top; the view there anchors
     * relayouts. The parent must be a JViewport.
     */
    final View getTopLeftView() {
        JViewport vp = (JViewport) getParent();
        Rectangle visibleRect = vp.getViewRect();
        int x = 5;
        int y = visibleRect.y + 5;
        Rectangle rootAlloc = IPEditorKit.getRootViewAllocation(this);
        return IPEditorKit.getViewAt(x, y, this, rootAlloc);
    }

    public String getUIClassID() {
        return GuiUtils.isAdvancedLookAndFeel() ? UI_CLASS_ID : super.getUIClassID();
    }

    public String getUri() {
        return filePresentation != null ? filePresentation.getTypeUri() : null;
    }

    public JComponent getViewComponent() {
        return this;
    }

    /**
     * Does nothing when no panel is showing.
     */
    public void hideWaitingPanel() {
        if (waitingPanel != null) {
            getComponent().remove(waitingPanel);
            waitingPanel = null;
        }
    }

    /**
     * Falls back to the root node when no editable node exists, and makes the caret visible either
     * way.
     */
    private void initCaretPosition() {
        TagNode e = ipDocument.findFirstEditableNode();
        setCaretTo(e != null ? e : ipDocument.getRootNode());
        getCaret().setVisible(true);
    }

    /**
     * The bracket is the row header of the scroll pane and this pane is its view; pane is the
     * panel returned by getComponent.
     */
    private void initGui() {
        scrollPane = new ScrollPane(this);
        scrollPane.setRowHeaderView(bracket);
        scrollPane.setViewportView(this);

        pane = new JPanel(new BorderLayout());
        pane.add(scrollPane, java.awt.BorderLayout.CENTER);
        prepareListeners();
    }

    /**
     * setEditorKit installs a new document from ModifiedIPEditorKit, which also sets ipDocument;
     * the cast then reads the installed one. The defined view actions must be registered before
     * setViewMode looks them up.
     */
    private void initialize() {
        editorKit = new ModifiedIPEditorKit(this);
        setEditorKit(editorKit);
        ipDocument = (IPDocument) getDocument();
        registerDefinedActions();
        registerConfiguredActions();
        // An unknown stored code finds no action and leaves the renderer unchanged.
        int mode = prefs.getInt(VIEW_RENDERER_KEY, 1);
        setViewMode(mode);
        setDragEnabled(false);
        // Dragging out is off, and drops go through DropAdapter.
        setDropTarget(new DropTarget(this, new DropAdapter(this)));
        getActionMap().put("addTagAction", new AddTagAction(this));
        getInputMap().put(KeyStroke.getKeyStroke("control T"), "addTagAction");
        getActionMap().put("editTagAction", new EditTagAction(this));
        getInputMap().put(KeyStroke.getKeyStroke("control pressed SPACE"), "editTagAction");
        getActionMap().put("lockTagAction", new LockTagAction(this));
        getInputMap().put(KeyStroke.getKeyStroke("control E"), "lockTagAction");
        getActionMap().put("printDocumentAction", new EmptyPrintAction(this));
        getInputMap().put(KeyStroke.getKeyStroke("control pressed J"), "printDocumentAction");
        putClientProperty("charset", "UTF8");
    }

    /**
     * Reads the dropped file list. The TransfertThread is passed to invokeLater, so its run method
     * executes on the event dispatch thread rather than as a separate thread. Flavor and I/O
     * errors are only logged.
     */
    private void insertLinks(Transferable t) {
        try {
            java.util.List flist =
                    (java.util.List) t.getTransferData(DataFlavor.javaFileListFlavor);

            Thread thread = new TransfertThread(this, flist);
            SwingUtilities.invokeLater(thread);
        } catch (UnsupportedFlavorException ufe) {
            LogUtils.log(ufe);
        } catch (IOException ieo) {
            LogUtils.log(ieo);
        }
    }

    public boolean isAutoSpellCheck() {
        return autoSpellCheck;
    }

    public boolean isContentChanged() {
        return isChanged;
    }

    public boolean isNew() {
        if (filePresentation instanceof LocalFilePresentation && ((LocalFilePresentation) filePresentation).isNew())
            return true;
        return false;
    }

    public boolean isStableState() {
        return state == State.EDITING || state == State.VIEWING;
    }

    /**
     * Reads the file synchronously on the calling thread into a fresh document, so parse errors
     * reach the caller as IOException. The document is installed on the event thread, and the
     * "page" event fired there triggers the OpenDocumentHandler registered with editing enabled.
     */
    public synchronized void openDocument(String path) throws IOException {
        setOpenContentHandler(null, true);
        // read here, not by setPage, whose background loader drops a parse error: the caller shows it
        final URL page = new File(path).toURL();
        final Document doc = editorKit.createDefaultDocument();
        doc.putProperty(Document.StreamDescriptionProperty, page);
        ((HTMLDocument) doc).setBase(page);
        InputStreamReader reader = new InputStreamReader(getStream(page), "UTF8");
        try {
            editorKit.read(reader, doc, 0);
        } catch (BadLocationException e) {
            // BadLocationException is rethrown as IOException carrying only its message.
            throw new IOException(e.getMessage());
        } finally {
            reader.close();
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setDocument(doc);
                firePropertyChange("page", null, page);
            }
        });
        // Runs right away, before the deferred setDocument.
        editorKit.setWriterMode(0);
    }

    /**
     * JEditorPane.setPage loads the file and fires the "page" property, which drives the handler
     * registered just before.
     */
    public synchronized void openDocument(String path, Runnable postHandler) throws MalformedURLException, IOException {
        setOpenContentHandler(postHandler, true);
        setPage(new File(path).toURL());
        editorKit.setWriterMode(0);
    }

    public synchronized void openDocument(String text, Runnable postHandler, boolean canEdit) throws IOException {
        setOpenContentHandler(postHandler, canEdit);
        contentText = text;

        URL path = getPage();
        if (path == null || path.getHost().startsWith("ipad")) {
            path = new URL("http://ipad" + System.currentTimeMillis());
            getDocument().putProperty(Document.StreamDescriptionProperty, null);
        }

        // Writer mode 1 is used whenever the source is not a File, including a null source.
        if (filePresentation != null && (!(filePresentation.getSourceFile() instanceof File)))
            editorKit.setWriterMode(1);

        setPage(path);
    }

    /**
     * Action-text elements run the action registered under their key in the tab's action manager;
     * a missing action does nothing. Other elements run the default action of an
     * OpenableEntityContextMenuBuilder, and elements with no entity or another builder type are
     * ignored.
     */
    private void openLink(Element el) {

        OpenableTextEntity entity = null;
        if (ActionTextEntity.testElement(el)) {
            ActionTextEntity ent = new ActionTextEntity(el);
            Action action = getActionManager().get(ent.getActionKey());
            if (action != null)
                action.actionPerformed(new ActionEvent(this, 0, ""));
        } else {
            entity = TextEntityFactory.createOpenableTextEntity(el);
        }
        if (entity != null) {
            IContextMenuBuilder builder = ContextMenuRegistry.getInstance().getBuilder(entity);
            if (builder instanceof OpenableEntityContextMenuBuilder) {
                ActionEvent e = new ActionEvent(this, 0, "");
                OpenableEntityContextMenuBuilder b = (OpenableEntityContextMenuBuilder) builder;
                b.getDefaultAction(this, entity).actionPerformed(e);
            }
        }
    }

    /**
     * Called after each load by OpenDocumentHandler. Every load gets a fresh undo manager and a
     * clean changed flag; the "document" listener from prepareListeners removes these listeners
     * from the old document.
     */
    private void prepareEditor() {
        ipDocument.addDocumentListener(docChangeListener);
        ipDocument.addUndoableEditListener(changesListener);
        ipDocument.addIPDocumentChangeListener(ipChangesListener);
        addCaretListener(caretListener);
        ipDocument.setUndoManager(new IPUndoManager(this, editorKit));
        IPEditorKit.resetUndoManager(ipDocument.getUndoManager());
        isChanged = false;
    }

    /**
     * When the document changes, the old IPDocument loses all of its IP change listeners,
     * including any added outside this class.
     */
    protected void prepareListeners() {
        addMouseListener(new CursorMouseListener(this));
        scrollPane.addComponentListener(new ScrollPaneResizeListener(this));
        scrollPane.getVerticalScrollBar().addComponentListener(new ScrollBarVisibilityListener(this));
        addPropertyChangeListener("document", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getOldValue() instanceof IPDocument) {
                    IPDocument doc = (IPDocument) e.getOldValue();
                    doc.removeDocumentListener(docChangeListener);
                    doc.removeUndoableEditListener(changesListener);
                    doc.removeAllIPDocumentChangeListeners();
                    removeCaretListener(caretListener);
                    isChanged = false;
                }
            }
        });
    }

    /**
     * Re-applies the current renderer, which relayouts the view and stores its code in the
     * preferences again.
     */
    public void refresh() {
        setTagRenderer((BackgroundRenderer) editorKit.getDefaultTagViewRenderer());
    }

    /**
     * Each configured action is stored under its "Name" value and bound to its accelerator key.
     */
    private void registerConfiguredActions() {
        ActionMap amap = getActionMap();
        ActionsConfigurator configurator = ActionsConfigurator.getInstance();
        Action[] actions = configurator.getActions(EditorTab.class);
        InputMap imap = getInputMap();
        for (int i = 0; i < actions.length; i++) {
            final Action a = actions[i];
            Object actionKey = a.getValue("Name");
            amap.put(actionKey, a);
            imap.put((KeyStroke) a.getValue(Action.ACCELERATOR_KEY), actionKey);
        }
    }

    /**
     * The three view actions share one ActionGroup; the codes stored below match getRendererCode.
     */
    protected void registerDefinedActions() {
        ActionMap amap = getActionMap();
        ActionGroup group = new ActionGroup();
        amap.put("editViewAction", new ChangeViewAction(this, longTagRenderer, group));
        amap.put("shortViewAction", new ChangeViewAction(this, shortTagRenderer, group));
        amap.put("noViewAction", new ChangeViewAction(this, noTagRenderer, group));
        amap.put("elementBackgroundAction", new RendererBackgroundAction(this));

        viewModeToActionMap.put(new Integer(0), "editViewAction");
        viewModeToActionMap.put(new Integer(1), "shortViewAction");
        viewModeToActionMap.put(new Integer(2), "noViewAction");
    }

    public void replaceSelection(String content) {
        replaceSelection(content, null);
    }

    /**
     * Follows the JTextComponent replacement rules: read-only panes give error feedback, and the
     * range runs from the lower to the higher of dot and mark. IPCannotRemoveExeption is shown as
     * a message naming the translated tag.
     */
    private void replaceSelection(String content, AttributeSet attr) {
        if (!isEditable()) {
            UIManager.getLookAndFeel().provideErrorFeedback(EditorTab.this);
            return;
        }
        Document doc = getStyledDocument();
        if (doc != null) {
            try {
                Caret caret = getCaret();
                int start, end;
                start = Math.min(caret.getDot(), caret.getMark());
                end = Math.max(caret.getDot(), caret.getMark());

                // AbstractDocument replaces the range in one call; other documents use a remove
                // then insert, skipping either step when empty.
                if (doc instanceof AbstractDocument) {
                    ((AbstractDocument) doc).replace(start, end - start, content,
                            (attr != null) ? attr : getInputAttributes());
                } else {
                    if (start != end) {
                        doc.remove(start, end - start);
                    }
                    if ((content != null) && (content.length() > 0)) {
                        doc.insertString(start, content,
                                (attr != null) ? attr : getInputAttributes());
                    }
                }
            } catch (IPCannotRemoveExeption remex) {
                GuiUtils.showErrorMessage(this, remex.getErrorKey(), new String[]{remex.getTagNode().getTranslatedName()});
            } catch (BadLocationException e) {
                UIManager.getLookAndFeel().provideErrorFeedback(EditorTab.this);
            }
        }
    }

    /**
     * A null node does nothing. The caret moves first; text nodes are scrolled by their start
     * offset, tag nodes by their view allocation.
     */
    public void scrollToNode(Node node) {
        if (node == null) return;

        setCaretTo(node);
        try {
            int pos = 0;
            Rectangle r;
            if (node instanceof TextNode) {
                pos = ipDocument.getNodeStartPosition(node);
                r = modelToView(pos);
            } else {
                r = editorKit.getNodeViewAllocation((TagNode) node, this);
            }
            scrollRectToVisible(r);
        } catch (BadLocationException ex) {
            LogUtils.log(ex);
        }
    }

    public void setAutoSpellCheck(boolean autoSpellCheck) {
        this.autoSpellCheck = autoSpellCheck;
    }

    /**
     * A block tag whose first child is a tag puts the caret at that child's end offset minus one:
     * a child spanning 10..15 gives 14. A childless block, or one starting with text, leaves the
     * caret unmoved. A leaf tag gets sub-dot 2 on its view, and text nodes go to their start
     * offset.
     */
    public void setCaretTo(Node node) {
        if (node instanceof TagNode) {
            TagNode tag = (TagNode) node;
            NodeImpl impl = tag.getNodeImpl();
            int start;
            if (impl instanceof IPDocument.IPBlockElement) {
                if (tag.getChildrenCount() > 0) {
                    Node child = tag.getChild(0);
                    if (child instanceof TagNode) {
                        Element el = (Element) ((TagNode) child).getNodeImpl();
                        start = el.getEndOffset() - 1;
                        setCaretPosition(start);
                    }
                }
            } else if (impl instanceof IPDocument.IPLeafElement) {
                IPBlockView v = IPEditorKit.getViewForNode(this, tag, new Rectangle());
                IPCaret caret = (IPCaret) getCaret();
                caret.setSDot(2, v);
            }
        } else {
            setCaretPosition(ipDocument.getNodeStartPosition(node));
        }
    }

    public void setContentChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    /**
     * The branch built for editing becomes contentText, served by getStream on the next "ipad"
     * load, and the fragment becomes the only edited fragment.
     */
    public void setDocumentFragment(ServerDocumentFragment fragment) throws Exception {
        contentText = fragment.buildBranchForEdit();
        docFragments = new ServerDocumentFragment[]{fragment};
    }

    /**
     * A File source strips server attributes through unbindDocumentFromServer, and a source that
     * is not a jdom Element clears docFragments. The presentation must not be null, since its
     * source file is read right away.
     */
    public void setFilePresentation(IFilePresentation filePresentation) {
        IFilePresentation oldValue = this.filePresentation;
        this.filePresentation = filePresentation;
        if (filePresentation.getSourceFile() instanceof File)
            unbindDocumentFromServer();
        if (!(filePresentation.getSourceFile() instanceof org.jdom.Element))
            docFragments = null;
        firePropertyChange(TYPE_PROPERTY, oldValue, filePresentation);
        updateBracket(selectedNode);
        fireNodeSelected(selectedNode, false);
    }

    public void setLayoutUpdating(boolean layoutUpdating) {
        this.layoutUpdating = layoutUpdating;
    }

    public void setNodeSelectionListener(NodeSelectedListener listener) {
        nodeSelectionListener = listener;
    }

    /**
     * Each call adds another one-shot OpenDocumentHandler, which runs on the next "page" change.
     */
    public void setOpenContentHandler(Runnable runnable, boolean canEdit) {
        addPropertyChangeListener("page", new OpenDocumentHandler(runnable, canEdit));
    }

    public void setState(State state) {
        setState(state, null);
    }

    /**
     * The bracket shows only in stable states, and the pane is editable only in EDITING; listeners
     * hear the new state before editability changes.
     */
    public void setState(State state, Thread processingThread) {
        State oldState = this.state;
        this.state = state;
        this.processingThread = processingThread;
        boolean editing = state == State.EDITING;
        boolean viewing = state == State.VIEWING;
        bracket.setVisible(editing || viewing);
        firePropertyChange(STATE_PROPERTY, oldState, state);
        setEditable(editing);
    }

    public void setTagRenderer(BackgroundRenderer renderer) {
        // The top-left view is taken before the renderer changes, so after the relayout the same
        // content is scrolled back to the top.
        View topLeftView = getTopLeftView();

        editorKit.setDefaultTagViewRenderer(renderer);
        editorKit.refreshViewLayout(this);
        prefs.putInt(VIEW_RENDERER_KEY, getRendererCode(renderer));

        updateContentLayout(topLeftView);
    }

    private void setViewMode(int val) {
        Object viewActionKey = viewModeToActionMap.get(new Integer(val));
        if (viewActionKey != null)
            getActionMap().get(viewActionKey).actionPerformed(null);
    }

    /**
     * The panel is created and added once, so r is used only on the first call; later calls update
     * the message and the thread.
     */
    public void showWaitingPanel(String message, Runnable r) {
        if (waitingPanel == null) {
            waitingPanel = new VWaitingPanel(r);
            getComponent().add(waitingPanel, java.awt.BorderLayout.NORTH);
        }
        waitingPanel.setMessageText(message);
        waitingPanel.setThread(processingThread);
    }

    /**
     * Applies the offset recorded by a popup click only while it is below the document end offset,
     * and always clears it: 120 with an end of 100 is dropped.
     */
    public void syncCaretPosition() {
        if (activePosition >= 0) {
            int last = ipDocument.getEndPosition().getOffset();
            if (activePosition < last) {
                setCaretPosition(activePosition);
            }
            activePosition = -1;
        }
    }

    /**
     * Does nothing before any state is set. Events are blocked while service attributes are
     * stripped from the whole tree, then the writer goes to mode 0.
     */
    public void unbindDocumentFromServer() {
        if (state != null) {
            ipDocument.setBlockEvents(true);
            clearServiceAttributes(ipDocument.getRootNode());
            ipDocument.setBlockEvents(false);
            editorKit.setWriterMode(0);
        }
    }

    /**
     * The limits are reset first, so the bracket collapses when node is null or the tag has no
     * height. node is only null-checked, and the bracket follows the semantic node around
     * selectedNode, with state 0 or 1 taken from its permission.
     */
    public void updateBracket(Node node) {
        bracket.setLimits(0, 0);
        if (node == null) {
            return;
        }

        final TagNode currentInnerTag = getSelectedSemanticNode();
        if (currentInnerTag != null) {
            Rectangle r = editorKit.getNodeViewAllocation(currentInnerTag, this);
            if (r.height != 0) {
                bracket.setState(currentInnerTag.getPermission() == "read-only"
                        ? 0
                        : 1);
                bracket.setPreferredHeight(getHeight());
                bracket.setLimits(r.y, r.y + r.height);
            }
        }

    }

    /**
     * Only stable states relayout. topLeftView is left for EditorViewportLayout, and
     * layoutUpdating shields the document listener and layout during fireUpdate.
     */
    public void updateContentLayout(View topLeftView) {
        if (!isStableState()) {
            return;
        }
        layoutUpdating = true;
        this.topLeftView = topLeftView;
        ipDocument.fireUpdate();
        layoutUpdating = false;
    }

    /**
     * Relayouts only while showing and when the scroll pane width differs from the last relayout;
     * the new width is then recorded.
     */
    final void updateContentLayoutIfResized() {
        if (isShowing() && scrollPane.getWidth() != lastScrollPaneWidth) {
            updateContentLayout(getTopLeftView());
            lastScrollPaneWidth = scrollPane.getWidth();
        }
    }

    /**
     * Returns children of the semantic node that overlap the selection: with selection 10..20, a
     * child 5..10 is excluded and 19..25 included. With an empty selection at 10, a child 5..15
     * still counts. Without a semantic node, only the root is returned.
     */
    public Node[] getSelectedTags() {
        int startPos = getSelectionStart();
        int endPos = getSelectionEnd();
        List list = new ArrayList();

        TagNode node = getSelectedSemanticNode();
        if (node == null)
            return new Node[] {getIpDocument().getRootNode()};
        for (int i = 0; i < node.getChildrenCount(); i++) {
            Node child = node.getChild(i);
            int startNodePos = ipDocument.getNodeStartPosition(child);
            int endNodePos = ipDocument.getNodeEndPosition(child);
            if (endNodePos > startPos && startNodePos < endPos)
                list.add(child);
        }
        return (Node[]) list.toArray(new Node[list.size()]);
    }



}
