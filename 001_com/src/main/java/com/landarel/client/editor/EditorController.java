/*
 * Coordinates the editor tabs of the tabbed container with the panels around them: the document
 * tree, the insert-tag panel, the status bar and the action manager registered for the tab's
 * class. When a tab is selected, tabSelected detaches the previous EditorTab, binds the new one
 * and recomputes which actions are enabled through actionStateUpdated. It then refreshes the tree,
 * the insert-tag panel and the status bar. Node selections from a tab or from the tree are stored
 * in a NodeSelectionAction and replayed by a one-shot timer, so prepare must run before any
 * nodeSelected call. The fields currentTab and selectedNode are shared by all these paths.
 */
package com.landarel.client.editor;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.ActionManager;
import com.landarel.client.BaseTabController;
import com.landarel.client.StatusBar;
import com.landarel.client.TabComponent;
import com.landarel.client.TabTypeRegistry;
import com.landarel.client.event.NodeSelectedEvent;
import com.landarel.client.event.NodeSelectedListener;
import com.landarel.client.event.TabSelectionEvent;
import com.landarel.client.event.TabbedContainerEvent;
import com.landarel.client.options.OptionsTracker;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.AutoSaver;
import com.landarel.client.util.Config;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Resources;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.serverside.ServerSideUtils;
import com.landarel.editor.IPEditorKit;
import com.landarel.editor.event.IPAttributeChangedEvent;
import com.landarel.editor.event.IPDocumentChangeListener;
import com.landarel.editor.event.IPTagNodeEvent;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.LinkTextEntity;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;
import com.landarel.editor.model.TextNode;
import com.landarel.editor.templates.ClientTemplateTransformer;
import com.landarel.editor.templates.ClientTemplateTransformerBuilder;
import com.landarel.entity.Document;
import com.landarel.entity.User;
import com.landarel.html.ActionStateUpdateEvent;
import com.landarel.html.ActionStateUpdateListener;
import com.landarel.util.CommonUtilities;
import com.landarel.view.file.DocumentPresentation;
import com.landarel.view.file.LocalFilePresentation;
import com.landarel.view.file.SearchPresentation;
import com.landarel.view.file.TagPresentation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class EditorController extends BaseTabController implements NodeSelectedListener,
        ActionStateUpdateListener, IPDocumentChangeListener
{
    /**
     * Created lazily by getStatusBarTemplateTransformer and shared by every controller; if
     * building fails it stays null, and the next call tries again.
     */
    private static ClientTemplateTransformer statusBarTemplateTransformer;
    
    /**
     * May return null, which showNodeAndDateOnStatusBar checks before rendering with it.
     */
    public static ClientTemplateTransformer getStatusBarTemplateTransformer()
    {
        if (statusBarTemplateTransformer == null)
        {
            statusBarTemplateTransformer = createTemplateTransformer();
        }
        return statusBarTemplateTransformer;
    }
    
    private static ClientTemplateTransformer createTemplateTransformer()
    {
        // The template list path comes from the "template-list-file.statusBar" property, falling
        // back to the bundled list, and is passed through Resources.correctFileName.
        String templatesFileName = Resources.correctFileName(Config.getProperty(
                "template-list-file.statusBar", "config//statusBar-templateList.xml"));
        try
        {
            return new ClientTemplateTransformerBuilder().createTransformer(templatesFileName);
        } 
        catch (Exception e)
        {
            LogUtils.log(e);
            return null;
        }
    }
    
    /**
     * Title of the selected tab as recorded at the end of the last actionStateUpdated; a change in
     * it triggers a repaint of the tabbed pane.
     */
    String title;
    
    /**
     * The selected EditorTab, or null when the selected tab is not an editor.
     */
    private EditorTab currentTab;
    
    private NodeSelectionAction nodeSelectionAction;
    
    /**
     * One-shot 50 ms timer that runs nodeSelectionAction; because every selection restarts it, a
     * burst of selections produces a single action for the last one.
     */
    private Timer nodeSelectionTimer;
    
    /**
     * Last node shown on the status bar, reused to redraw it when options change.
     */
    private Node selectedNode;
    
    
    public EditorController(ActionDataProvider info)
    {
        super(info);
    }
    
    /**
     * Recomputes the enabled state of the editor actions from the caret in currentTab, which must
     * be non-null. Edit actions need the caret inside the document, a semantic node at the caret
     * that is not read-only, and the tab in EDITING state.
     */
    public void actionStateUpdated(ActionStateUpdateEvent e)
    {
        ActionManager am = TabTypeRegistry.getInstance(info)
                .getActionManager(currentTab.getClass());
        
        int dot = currentTab.getCaretPosition();
        IPDocument doc = currentTab.getIpDocument();
        
        boolean readOnly = IPEditorKit.isCaretOutOfDoc(dot, e.getTextPane())
                || (doc.getSemanticNodeAtPosition(dot).getPermission() == "read-only");
        boolean isEditing = currentTab.getState() == EditorTab.State.EDITING;
        boolean editEnabled = !readOnly && isEditing;
        
        // Save is enabled for a new tab, or for changed content in an editable tab.
        setSaveActionsEnabled(am, currentTab.isNew()
                || (currentTab.isContentChanged() && currentTab.isEditable()));
        
        // If the presentation is neither of the two casts, or any lookup fails, the exception just
        // disables the lock action.
        try
        {
            Document document;
            if (currentTab.getFilePresentation() instanceof DocumentPresentation)
                document = ((DocumentPresentation) currentTab.getFilePresentation()).getDocument();
            else
                document = ((TagPresentation) currentTab.getFilePresentation()).getDocument();
            
            TagNode node = doc.getSemanticNodeAtPosition(dot);
            
            // Lock is offered only when the server user may write the document, the node's
            // permission is not "read-write", and its description is not the hierarchy read-only
            // text.
            setLockActionEnabled(am, ServerSideUtils.checkWritePermission(document, ServerUserCache
                    .getInstance().getUser())
                    && node.getPermission() != "read-write"
                    && !node.getPermissionDescription().equals(
                            Inter.get("tagReadOnly.description.hierarchy")));
        } catch (Exception e1)
        {
            setLockActionEnabled(am, false);
        }
        
        setEditActionsEnabled(am, editEnabled);
        // Undo and redo are enabled only when the node at the caret has "read-write" permission,
        // independent of the editing state.
        am.get("html-undo").setEnabled(
                (doc.getSemanticNodeAtPosition(dot).getPermission() == "read-write"));
        am.get("html-redo").setEnabled(
                (doc.getSemanticNodeAtPosition(dot).getPermission() == "read-write"));
        
        setSpellActionsEnabled(am, isEditing);
        
        int marker = doc.getMarker(dot);
        // Table insertion is refused when the document's marker at the caret is 0 or 2.
        boolean beforeMarker = (marker == 0)
                || (marker == 2);
        am.get("html-insert-table").setEnabled(editEnabled && !beforeMarker);
        // Splitting cells needs the caret inside a TABLE element.
        am.get("html-split-table-cells").setEnabled(
                editEnabled && doc.getElementMatchingTag(dot, HTML.Tag.TABLE) != null);
        am.get("addToFavorites").setEnabled(!(currentTab.getFilePresentation() instanceof LocalFilePresentation));
        
        // A link cannot be inserted where the character element at the caret already passes
        // LinkTextEntity.testElement.
        boolean enableInsertLink = editEnabled;
        if (enableInsertLink) {
            int pos = currentTab.getCaretPosition();
            Element charElement = doc.getCharacterElement(pos);
            enableInsertLink = (!LinkTextEntity.testElement(charElement));
        }
        setLinkActionsEnabled(am, enableInsertLink);
        
        // Refresh and confidence-file save need a non-local presentation in a stable state; share
        // needs a DocumentPresentation.
        am.get("refreshFromServer").setEnabled(!(currentTab.getFilePresentation() instanceof LocalFilePresentation) && currentTab.isStableState());
        am.get("saveConfidenceFile").setEnabled(!(currentTab.getFilePresentation() instanceof LocalFilePresentation) && currentTab.isStableState());
        am.get("share").setEnabled((currentTab.getFilePresentation() instanceof DocumentPresentation) && currentTab.isStableState());
        
        setQueryActionsEnabled(am, (currentTab.getFilePresentation() instanceof SearchPresentation));
        setClipboardActionsEnabled(am, currentTab.getSelectedText() != null);
        
        // When the selected tab's title differs from the recorded one, the pane is repainted on a
        // later event so the new title is drawn; the first call only records the title, since
        // title starts null.
        if(title != null && !title.equals(info.getTabbedContainer().getTabbedPane().getTitleAt(info.getTabbedContainer().getTabbedPane().getSelectedIndex())))
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run() {
                    info.getTabbedContainer().getTabbedPane().repaint();
                }
            });
        title = info.getTabbedContainer().getTabbedPane().getTitleAt(info.getTabbedContainer().getTabbedPane().getSelectedIndex());
    }
    
    /**
     * After this, the tab's kit reports action-state changes, its node selections come here, the
     * AutoSaver tracks it and its document reports added and removed nodes. tabSelected calls it
     * only for tabs in a stable state.
     */
    public void bindEditorTab(EditorTab editor)
    {
        editor.getIPEditorKit().addActionStateUpdateListener(this);
        editor.setNodeSelectionListener(this);
        AutoSaver.getInstance().addEditorTab(editor);
        editor.getIpDocument().addIPDocumentChangeListener(this);
    }
    
    /**
     * Adding or removing a node reloads the insert-tag panel for its parent.
     */
    public void nodeAdded(IPTagNodeEvent e)
    {
        reloadInsertTagPanel(e.getParent());
    }
    
    public void nodeRemoved(IPTagNodeEvent e)
    {
        reloadInsertTagPanel(e.getParent());
    }
    
    /**
     * Stores the event and restarts the timer, so only the latest selection within 50 ms is acted
     * on.
     */
    public void nodeSelected(NodeSelectedEvent e)
    {
        nodeSelectionAction.nodeSelected(e);
        nodeSelectionTimer.restart();
    }
    
    protected void prepare()
    {
        super.prepare();
        
        nodeSelectionAction = new NodeSelectionAction();
        
        nodeSelectionTimer = new Timer(50, nodeSelectionAction);
        nodeSelectionTimer.setRepeats(false);
    }
    
    /**
     * The tree panel sends its selections here and TagLocker follows tab changes.
     */
    protected void prepareListeners()
    {
        super.prepareListeners();
        info.getDocumentTreePanel().setNodeSelectionListener(this);
        info.getTabbedContainer().addTabbedContainerListener(TagLocker.getInstance());
        
        // On an options change, the status bar is redrawn for the last node and the current editor
        // tab, if any, is refreshed.
        OptionsTracker.getInstance().addListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                showNodeAndDateOnStatusBar(selectedNode);
                if (currentTab != null)
                    currentTab.refresh();
            }
        });
    }
    
    private void reloadInsertTagPanel(Node node)
    {
        info.getInsertTagPanel().reload(node);
    }
    
    private void setClipboardActionsEnabled(ActionManager am, boolean en)
    {
        am.get("copy-to-clipboard").setEnabled(en);
        am.get("cut-to-clipboard").setEnabled(en);
    }
    
    private void setEditActionsEnabled(ActionManager am, boolean en)
    {
        am.get("insertSymbolAction").setEnabled(en);
        am.get("html-insert-image").setEnabled(en);
        am.get("html-text-foreground").setEnabled(en);
        am.get("html-text-background").setEnabled(en);
    }
    
    private void setLinkActionsEnabled(ActionManager am, boolean en)
    {
        am.get("html-insert-file-link").setEnabled(en);
        am.get("html-insert-web-link").setEnabled(en);
        am.get("html-insert-custom-link").setEnabled(en);
        am.get("html-insert-local-link").setEnabled(en);
        am.get("html-insert-server-link").setEnabled(en);
    }
    
    private void setLockActionEnabled(ActionManager am, boolean en)
    {
        am.get("lockElement").setEnabled(en);
    }
    
    private void setQueryActionsEnabled(ActionManager am, boolean en)
    {
        am.get("editCurrentQuery").setEnabled(en);
    }
    
    private void setSaveActionsEnabled(ActionManager am, boolean en)
    {
        am.get("saveAction").setEnabled(en);
    }
    
    private void setSpellActionsEnabled(ActionManager am, boolean en)
    {
        am.get("autoSpellCheckAction").setEnabled(en);
        am.get("spellCheckAction").setEnabled(en);
    }
    
    /**
     * A text node is resolved to the first semantic parent of its parent tag. With a null node, or
     * no tag found, the standard message, an empty date and the empty user are shown.
     */
    private void showNodeAndDateOnStatusBar(Node selectedNode)
    {
        String msg = StatusBar.STD_MESSAGE;
        String date = "";
        String user = StatusBar.EMPTY_USER;
        if (selectedNode != null)
        {
            TagNode tagNode = null;
            if (selectedNode instanceof TagNode)
                tagNode = (TagNode) selectedNode;
            else
            {
                TagNode tag = ((TextNode) selectedNode).getParent();
                if (tag != null)
                    tagNode = tag.getFirstSemanticParent();
            }
            if (tagNode != null)
            {
                // A read-only tag shows the read-only text plus any non-empty description,
                // formatted as an error; otherwise the template transformer renders the tag when
                // one exists.
                if (tagNode.getPermission() == "read-only")
                {
                    msg = Inter.get("tagReadOnly");
                    String description = tagNode.getPermissionDescription();
                    if (description != null && description.length() > 0)
                        msg += ": " + description;
                    msg = Utilities.convertToErrorMessage(msg);
                } else if (getStatusBarTemplateTransformer() != null)
                {
                    msg = getStatusBarTemplateTransformer().transform(tagNode, 2);
                }
                // Date and user come from the ipad_modified and ipad_user_modified attributes; the
                // user value is wrapped in a User only to get its display title.
                date = tagNode.getAttributeList().getAttribute("ipad_modified");
                user = tagNode.getAttributeList().getAttribute("ipad_user_modified");
                user = CommonUtilities.getUserTitle(new User("", null, null, user, null, null));
            }
        }
        
        info.getStatusBar().setMessage(msg);
        info.getStatusBar().setDate(date);
        info.getStatusBar().setUser(user);
    }
    
    /**
     * Closing an editor tab tells the tree its document is closed and stops auto-saving it.
     */
    public void tabRemoved(TabbedContainerEvent e)
    {
        if (e.getChild() instanceof EditorTab)
        {
            EditorTab editor = (EditorTab) e.getChild();
            info.getDocumentTreePanel().documentClosed(editor.getIpDocument());
            AutoSaver.getInstance().removeEditorTab(editor);
        }
    }
    
    public void tabSelected(TabSelectionEvent e)
    {
        // The previous tab is detached first so it stops sending selections and action updates
        // here.
        if (currentTab != null)
        {
            currentTab.setNodeSelectionListener(null);
            currentTab.getIPEditorKit().removeActionStateUpdateListener(this);
        }
        
        TabComponent tab = info.getTabbedContainer().getCurrentTab();
        currentTab = tab instanceof EditorTab ? (EditorTab) tab : null;
        
        if (currentTab != null)
        {
            // The action manager is pointed at the new tab before the actions are recomputed
            // below.
            TabTypeRegistry.getInstance(info).getActionManager(currentTab.getClass())
                    .setSource(currentTab);
            
            if (currentTab.isStableState())
            {
                bindEditorTab(currentTab);
            }
            // A selection caused by closing a tab does not activate the next one.
            if(!e.isClosing()) {
                currentTab.activate();
            }
        
            // Forces a full action update for the new tab without waiting for an event from its
            // kit.
            ActionStateUpdateEvent event = new ActionStateUpdateEvent(this, 0, 0, currentTab);
            actionStateUpdated(event);
        }
        
        // null means clean docTree
        IPDocument doc = (currentTab != null) ? currentTab.getIpDocument() : null;
        // With no editor tab selected, the tree is cleared and the status bar shows its defaults.
        info.getDocumentTreePanel().setCurrentDocument(doc);
        // and show the selected node
        selectedNode = (currentTab != null) ? currentTab.getSelectedNode() : null;
        reloadInsertTagPanel(selectedNode);
        showNodeAndDateOnStatusBar(selectedNode);
    }
    
    public void tagNodeAttributeChanged(IPAttributeChangedEvent e)
    {
    }
    
    /**
     * Applies the last stored selection when the timer fires: the tree follows only selections
     * that came from the current tab, and the caret moves only for selections that came from the
     * tree.
     */
    private class NodeSelectionAction implements ActionListener
    {
        private NodeSelectedEvent event;
        
        public void actionPerformed(ActionEvent e)
        {
            if (event.getSource() == currentTab) {
                info.getDocumentTreePanel().selectNode(event.getNode());
            }
            
            if (currentTab != null)
            {
                if (event.shouldScrollTab())
                    currentTab.scrollToNode(event.getNode());
                
                if (event.getSource() == info.getDocumentTreePanel())
                    currentTab.adjustCaretPosition(event.getNode());
                
                if (event.shouldActivateTab())
                {
                    currentTab.activate();
                }
                
                // bracket update runs after the pending events
                SwingUtilities.invokeLater(new Runnable(){
                    public void run()
                    {
                        // Checked again because the selected tab may change before this queued
                        // runnable runs.
                        if(currentTab != null)
                            currentTab.updateBracket(event.getNode());
                    }
                });
                reloadInsertTagPanel(event.getNode());
            }
            // Recorded even when no editor tab is selected, so an options change redraws the
            // status bar for this node.
            selectedNode = event.getNode();
            showNodeAndDateOnStatusBar(selectedNode);
            nodeSelectionTimer.stop();
        }
        
        public void nodeSelected(NodeSelectedEvent e)
        {
            event = e;
        }
    }
}
