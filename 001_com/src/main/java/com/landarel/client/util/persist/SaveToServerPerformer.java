/*
 * Saves an editor tab to the server by checking login and write permission, then choosing an
 * IDocumentSaver from the tab's file presentation. Most savers pass themselves to
 * save(IDocumentSaver), which registers the saver's post-save listener and starts a background
 * thread. That thread first uploads local resources as attachments, then moves content building
 * and SaveDocumentThread onto the Swing event thread. Registered listeners receive documentSaved
 * events, clear the changed flag on success and return the tab to EDITING. Search results instead
 * save fragments one at a time through FragmentSavedHandler, and one shared instance holds the
 * saveConfidenceFiles flag that every getInstance call overwrites.
 */
package com.landarel.client.util.persist;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.TabComponent;
import com.landarel.client.dialogs.SaveAttachmentsDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.TagLocker;
import com.landarel.client.editor.util.EditorUtils;
import com.landarel.client.event.TabSavedEvent;
import com.landarel.client.event.TabSavedListener;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.AttachmentService;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.serverside.services.LoginService;
import com.landarel.client.serverside.services.PermissionService;
import com.landarel.client.util.ConfidenceUtils;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.RecentList;
import com.landarel.client.util.RecentListItem;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.serverside.LoginInfo;
import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.ServerDocumentFragment;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;
import com.landarel.entity.Attachment;
import com.landarel.entity.Document;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.SavedDocumentInfo;
import com.landarel.entity.User;
import com.landarel.entity.permission.WriteEntityPermission;
import com.landarel.view.file.DocumentPresentation;
import com.landarel.view.file.FilePresentationFactory;
import com.landarel.view.file.IFilePresentation;
import com.landarel.view.file.LocalFilePresentation;
import com.landarel.view.file.SearchPresentation;
import com.landarel.view.file.TagPresentation;

import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Element;

/**
 * addListener, removeListener, notifyStartSaving and notifySaved are called unqualified and
 * inherited from AbstractTabSaver; the listeners registered through them are how every save
 * reports completion back to the tab.
 */
@SuppressWarnings({"unchecked", "deprecation", "CloneableImplementsClone"})
public class SaveToServerPerformer extends AbstractTabSaver {

  // Base for savers tied to one tab: content defaults to the whole tab, and each
  // getPostSaveHandler call builds a fresh listener, so save(IDocumentSaver) calls it exactly once
  // and registers that instance.
  private abstract class AbstractDocumentSaver implements IDocumentSaver {

    protected EditorTab tab;

    public AbstractDocumentSaver(EditorTab tab) {
      this.tab = tab;
    }

    public String getContent() throws ServerSideException {
      return tab.getContent();
    }

    public TabSavedListener getPostSaveHandler() {
      return createPostSaveHandler();
    }

    protected abstract TabSavedListener createPostSaveHandler();

    public EditorTab getTab() {
      return tab;
    }

  }

  private class FragmentSavedHandler implements TabSavedListener {

    private ServerDocumentFragment[] fragments;

    private int index;

    private boolean failed;

    private TagNode[] nodes;

    /**
     * Also read by documentSaved, which clears this tab's changed flag and state after the last
     * fragment, whatever tab the event names.
     */
    private EditorTab tab;

    public FragmentSavedHandler(EditorTab tab) {
      this.tab = tab;
      fragments = tab.getEditingFragments();
      nodes = tab.getEditedNodes();
    }

    /**
     * Each event from the performer advances to the next edited node. With three edited nodes, the
     * first two events start fragments 1 and 2; the third makes index 3, so the handler
     * unregisters and finishes the tab.
     */
    public void documentSaved(TabSavedEvent e) {
      if (!e.isSuccess()) {
        // A failure is sticky, so one failed fragment keeps the tab marked as changed even if
        // later fragments succeed.
        failed = true;
      }
      index++;
      if (index < nodes.length) {
        saveNext();
      }
      else {
        SaveToServerPerformer.this.removeListener(this);
        if (!failed) {
          tab.setContentChanged(false);
        }
        // The state change is queued on the Swing event thread because this event may arrive from
        // another thread.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            tab.setState(TransientEditorState.EDITING);
          }
        });
      }
    }

    /**
     * Returns the first fragment whose root is the node itself or one of its ancestors, or null if
     * no fragment contains it.
     */
    private ServerDocumentFragment findFragment(TagNode node) {
      for (int i = 0; i < fragments.length; i++) {
        if (isNodeEdited(fragments[i], node)) {
          return fragments[i];
        }
      }
      return null;
    }

    /**
     * Compares ids while walking up the parents. For example, a fragment rooted at id 7 matches
     * node 12 when 12's parent is 9 and 9's parent is 7, on the second step of the loop.
     */
    private boolean isNodeEdited(ServerDocumentFragment fragment, TagNode node) {
      long id = fragment.getNode().getId();
      if (id == node.getId()) {
        return true;
      }
      TagNode parent = node.getParent();
      while (parent != null) {
        if (id == parent.getId()) {
          return true;
        }
        parent = parent.getParent();
      }
      return false;
    }

    /**
     * The listener is registered before the first save starts, so that save's completion event is
     * not missed.
     */
    public void save() {
      SaveToServerPerformer.this.addListener(this);
      saveNext();
    }

    private void saveNext() {
      if (index >= nodes.length) {
        return;
      }
      ServerDocumentFragment fragment = findFragment(nodes[index]);
      if (fragment != null) {
        // FragmentSaver.save goes through save(IDocumentSaver), which only starts a thread, so
        // this returns before the fragment is stored.
        new FragmentSaver(tab, fragment.getNode(), fragment).save();
      }
    }

    public void startSaving(TabSavedEvent e) {
    }

  }

  // Saves one fragment: its content is the tab's text for that node spliced back into the
  // fragment, and the server document is a new Document carrying only the id and name.
  private class FragmentSaver implements IDocumentSaver {

    /**
     * Filled by getServerDocument and used only in getContent's error message, so that message
     * shows null if the lookup failed or has not run yet.
     */
    private String docName;

    private ServerDocumentFragment fragment;

    private TagNode node;

    private EditorTab tab;

    public FragmentSaver(EditorTab tab, TagNode node, ServerDocumentFragment fragment) {
      this.node = node;
      this.fragment = fragment;
      this.tab = tab;
    }

    /**
     * This handler only unregisters itself; clearing the changed flag and resetting the tab state
     * is left to FragmentSavedHandler.
     */
    private TabSavedListener createPostSaveHandler() {
      return new TabSavedListener() {
        public void documentSaved(TabSavedEvent e) {
          SaveToServerPerformer.this.removeListener(this);
        }

        public void startSaving(TabSavedEvent e) {
        }
      };
    }

    public String getContent() throws ServerSideException {
      try {
        String text = tab.getNodeText(node);
        return fragment.rebuildWithNewContent(text);
      }
      catch (Exception e) {
        throw ServerSideException.create("error.saveDocument", new String[] {docName});
      }
    }

    public TabSavedListener getPostSaveHandler() {
      return createPostSaveHandler();
    }

    public TagNode getRootToSave() {
      return node;
    }

    /**
     * On a server error the exception is logged and null is returned, so the caller gets no
     * document to save.
     */
    public Document getServerDocument() {
      try {
        Document serverDoc = fragment.getDocument();
        docName = serverDoc.getName();
        Document docToSave = new Document();
        docToSave.setId(serverDoc.getId());
        docToSave.setName(docName);
        return docToSave;
      }
      catch (ServerSideException ex) {
        LogUtils.log(ex);
        return null;
      }
    }

    public EditorTab getTab() {
      return tab;
    }

    public void save() {
      SaveToServerPerformer.this.save(this);
    }

  }

  // Contract shared by the shared save routine: getPostSaveHandler is called before the thread
  // starts, getRootToSave feeds saveResources, and getContent is called on the Swing event thread.
  interface IDocumentSaver {

    String getContent() throws ServerSideException;

    TabSavedListener getPostSaveHandler();

    TagNode getRootToSave();

    Document getServerDocument();

    EditorTab getTab();

    void save();

  }

  // interface IDocumentSaver

  protected class LocalDocumentSaver extends AbstractDocumentSaver {

    /**
     * Taken from the "doc" parameter, so it is null when the caller passed none.
     */
    private Document doc;

    public LocalDocumentSaver(EditorTab tab, Document doc) {
      super(tab);
      this.doc = doc;
    }

    public TabSavedListener createPostSaveHandler() {
      return new PostSaveLocalHandler(tab);
    }

    /**
     * Asks for content with the FILTER_SERVICE_ATTRS_WITHOUT_TAG_PERMISSIONS_MODE filter instead
     * of the default tab content.
     */
    public String getContent() throws ServerSideException {
      return tab.getContent(IPDocument.FILTER_SERVICE_ATTRS_WITHOUT_TAG_PERMISSIONS_MODE);
    }

    public TagNode getRootToSave() {
      return tab.getIpDocument().getRootNode();
    }

    public Document getServerDocument() {
      return this.doc;
    }

    /**
     * Tag locks are released and the tab is detached from its server binding before the save
     * thread starts.
     */
    public void save() {
      TagLocker.getInstance().unregisterTree(tab);
      tab.unbindDocumentFromServer();
      SaveToServerPerformer.this.save(this);
    }

  }

  // After the base handling, replaces the tab's presentation with one built from the event's
  // document even when the save failed; the document is added to the recent list only on success.
  protected class PostSaveDocHandler extends PostSaveHandler {

    private EditorTab tab;

    public PostSaveDocHandler(EditorTab tab) {
      this.tab = tab;
    }

    public void documentSaved(TabSavedEvent e) {
      super.documentSaved(e);
      Document doc = e.getDocument();
      tab.setFilePresentation(FilePresentationFactory.getPresentation(doc));
      if (e.isSuccess()) {
        addToRecent(doc);
      }
    }

  }

  // Removes itself on its first event, so each instance handles exactly one save. It clears the
  // changed flag only on success, but always queues the return to EDITING.
  protected class PostSaveHandler implements TabSavedListener {

    public void documentSaved(TabSavedEvent e) {
      SaveToServerPerformer.this.removeListener(this);
      final EditorTab editor = (EditorTab) e.getTab();
      if (e.isSuccess()) {
        editor.setContentChanged(false);
      }
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          editor.setState(TransientEditorState.EDITING);
        }
      });
    }

    public void startSaving(TabSavedEvent e) {
    }

  }

  protected class PostSaveLocalHandler extends PostSaveHandler {

    /**
     * Only read below; when true, opened documents are rescanned against the saved one.
     */
    private boolean needRewrite;
    private EditorTab tab;

    public PostSaveLocalHandler(EditorTab tab) {
      this.tab = tab;
    }

    /**
     * When the event carries a document, success binds the tab to it and records it as recent,
     * while failure reloads the tab through PersistentUtils.refreshTab.
     */
    public void documentSaved(TabSavedEvent e) {
      super.documentSaved(e);
      Document doc = e.getDocument();
      if (doc != null) {
        if (needRewrite) {
          PersistentUtils.scanOpenedDocuments(doc, false);
        }
        if (e.isSuccess()) {
          tab.setFilePresentation(FilePresentationFactory.getPresentation(doc));
          addToRecent(doc);
        }
        else {
          PersistentUtils.refreshTab(tab);
        }
      }
    }

  }

  // Root and server document are null because save() bypasses the shared routine and hands each
  // edited node to FragmentSavedHandler.
  private class SearchResultSaver extends AbstractDocumentSaver {

    public SearchResultSaver(EditorTab tab) {
      super(tab);
    }

    public TagNode getRootToSave() {
      return null;
    }

    public Document getServerDocument() {
      return null;
    }

    public void save() {
      new FragmentSavedHandler(tab).save();
    }

    protected TabSavedListener createPostSaveHandler() {
      return new PostSaveHandler();
    }

  }

  // For tabs showing one server element: the whole tab content is spliced back into the single
  // editing fragment.
  private class ServerDocumentPartSaver extends AbstractDocumentSaver {

    public ServerDocumentPartSaver(EditorTab tab) {
      super(tab);
    }

    public String getContent() throws ServerSideException {
      ServerDocumentFragment[] fragments = tab.getEditingFragments();
      String result = "";
      try {
        // With no fragments or more than one fragment, the content sent is an empty string.
        if (fragments != null && fragments.length == 1) {
          result = fragments[0].rebuildWithNewContent(tab.getContent());
        }
        return result;
      }
      catch (Exception ex) {
        LogUtils.log(ex);
        throw ServerSideException.create("error.saveDocument", new String[] {tab.getTitle()});
      }
    }

    public TagNode getRootToSave() {
      return tab.getIpDocument().getRootNode();
    }

    /**
     * Only the id is set, looked up from the document owning the presentation's source element; if
     * the lookup fails, the error is logged and a Document without an id is returned.
     */
    public Document getServerDocument() {
      Document doc = new Document();
      TagPresentation tp = (TagPresentation) tab.getFilePresentation();
      Element element = (Element) tp.getSourceFile();
      try {
        doc.setId(DocumentService.getDocumentOfElement(Utilities.getElementId(element)).getId());
      }
      catch (Exception ex) {
        LogUtils.log(ex);
      }
      return doc;
    }

    public void save() {
      SaveToServerPerformer.this.save(this);
    }

    protected TabSavedListener createPostSaveHandler() {
      return new PostSaveHandler();
    }

  }// class ServerDocumentPartSaver

  // When no document is passed, it is taken from the tab's DocumentPresentation; getDocumentSaver
  // picks this class only for that presentation type, so the cast holds there.
  private class ServerDocumentSaver extends AbstractDocumentSaver {

    private Document doc;

    /**
     * ************************* конструктор
     * 
     */
    public ServerDocumentSaver(EditorTab tab, Document doc) {
      super(tab);
      if (doc == null) {
        this.doc = ((DocumentPresentation) tab.getFilePresentation()).getDocument();
      }
      else {
        this.doc = doc;
      }
    }

    protected TabSavedListener createPostSaveHandler() {
      return new PostSaveDocHandler(tab);
    }

    public TagNode getRootToSave() {
      return tab.getIpDocument().getRootNode();
    }

    public Document getServerDocument() {
      return doc;
    }

    public void save() {
      SaveToServerPerformer.this.save(this);
    }

  }// ServerDocumentSaver

  // When false, saveResources drops resources that ConfidenceUtils reports as needing no save;
  // every getInstance call rewrites this value.
  private boolean saveConfidenceFiles = false;

  /**
   * *************************** скрытый конструктор
   * 
   */
  private SaveToServerPerformer() {
    // Deny
  }

  // Stores the document in the recent list together with its path from FileService; server errors
  // are logged and the list is left unchanged.
  private void addToRecent(Document doc) {
    try {
       Object[] path = FileService.getEntityPath(Document.class, doc.getId());
      RecentList.getInstance().addAndStore(RecentListItem.createDocumentItem(doc, Utilities.generatePath(path)));
    }
    catch (ServerSideException ex) {
      LogUtils.log(ex);
    }
  }

  // A null list means nothing to attach. Each attachment is linked separately, so one failure is
  // logged and the rest still proceed.
  final void attach(List attachmentList, Document savedDocument) {
    if (attachmentList == null) {
      return;
    }
    for (int i = 0; i < attachmentList.size(); i++) {
      try {
        Attachment attachment = (Attachment) attachmentList.get(i);
        AttachmentService.attach(savedDocument.getId(), attachment.getId());
      }
      catch (ServerSideException e) {
        LogUtils.getLogger().error("can't save attachment", e);
      }
    }
  }

  // The presence of the "rewrite" key, whatever its value, wins over the presentation type. For
  // example, a TagPresentation tab saved with "rewrite" gets a LocalDocumentSaver, and any
  // unrecognised presentation falls back to LocalDocumentSaver as well.
  private IDocumentSaver getDocumentSaver(EditorTab tab, Map parameters) {
    Document doc = (Document) parameters.get("doc");
    if (parameters.containsKey("rewrite")) {
       return new LocalDocumentSaver(tab, doc);
    }
    IFilePresentation fp = tab.getFilePresentation();
    if (fp instanceof DocumentPresentation) {
      return new ServerDocumentSaver(tab, doc);
    }
    else if (fp instanceof TagPresentation) {
       return new ServerDocumentPartSaver(tab);
    }
    else if (fp instanceof SearchPresentation) {
       return new SearchResultSaver(tab);
    }
    else {
      return new LocalDocumentSaver(tab, doc);
    }
  }

  // Recursively clears the client-modified markers and fills server data into children by
  // position. The arrays come from savedInfo keyed by the parent id and must be at least as long
  // as the children. For example, children with ids [0, 44] and childrenIds [51, 44] give the
  // first child id 51.
  final void processPostSaveNode(TagNode node, SavedDocumentInfo savedInfo) {
    node.getAttributeList().removeAttribute("client_modified_attr");
    node.getAttributeList().removeAttribute("client_modified_text");
    TagNode[] children = PersistentUtils.getBranchSemanticChildren(node);
    Long id = new Long(node.getId());
    Long[] childrenIds = savedInfo.getElementChildrenIds(id);
    Date[] modificationDates = savedInfo.getElementChildrenModificationDates(id);
    int k = children.length;

    for (int i = 0; i < k; i++) {
      if (children[i].getId() == 0L) {
        children[i].setId(childrenIds[i]);
      }
      if (children[i].getModificationDate() == null) {
        children[i].setModificationDate(modificationDates[i]);
        try {
          User user = LoginService.whoAmI();
          // A null current user leaves an empty login name; whoAmI is asked once for each child
          // that lacks a date.
          children[i].setModificationUser(user != null ? user.getLogin() : "");
        }
        catch (ServerSideException e) {
          LogUtils.log(e);
        }
      }

      processPostSaveNode(children[i], savedInfo);

    }// for i
  }

  // Synchronized only while registering and starting the thread; resource upload and content
  // saving run after this returns.
  private synchronized void save(final IDocumentSaver saver) {
    addListener(saver.getPostSaveHandler());
    // Clears the document's "imageCache" property before resources are collected.
    saver.getTab().getIpDocument().putProperty("imageCache", null);
    Thread thread = new Thread() {
      public void run() {
        List attachmentList = saveResources(saver);
        saveContent(saver, attachmentList);
      }
    };
    thread.start();
  }// save

  public synchronized void save(TabComponent tab, Map parameters) {
    if (!(tab instanceof EditorTab)) {
      return;
    }
    EditorTab editor = (EditorTab) tab;
    try {
      // A login is attempted only if the user cache is empty, and the save stops if it is still
      // empty after that attempt.
      if (!ServerUserCache.isInitialized()) {
        LoginPerformer.getInstance().login(SwingUtilities.getWindowAncestor(tab.getComponent()), true);
      }
      if (!ServerUserCache.isInitialized()) {
        return;
      }

      boolean isLocalFile = editor.getFilePresentation() instanceof LocalFilePresentation;

      boolean isUserOwner;

      // Permission is checked only for server-bound tabs with edited nodes, using the document of
      // the first edited node; otherwise the user counts as the owner.
      if (editor.getEditedNodes().length > 0 && !isLocalFile) {
        Document doc = DocumentService.getDocumentOfElement(new Long(editor.getEditedNodes()[0].getId()));

        isUserOwner = PermissionService.getPermitted(new IOwnedEntity[] { doc }, ServerUserCache.getInstance()
              .getUser(), WriteEntityPermission.class)[0];
      }
      else {
        isUserOwner = true;
      }

      // Without write permission, the user is asked to log in again; on yes, the session is
      // dropped and the login name is prefilled with the owner of the first edited element.
      if (ServerUserCache.isInitialized() && !isUserOwner) {
        int result = JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(tab.getComponent()), Inter
              .get("dialog.relogin.label"), Inter.get("dialog.title.confirm"), JOptionPane.YES_NO_OPTION);
        if (result != JOptionPane.YES_OPTION) {
          return;
        }
        User login = (User)ServerUserCache.getInstance().getUserById(DocumentService.getElementOwner(new Long(editor.getEditedNodes()[0]
             .getId())));

        LoginPerformer.getInstance().logout();
        LoginInfo.reset();
        LoginPerformer.getInstance().setLastLogin(login.getLogin());

        if (!LoginPerformer.getInstance().login(SwingUtilities.getWindowAncestor(tab.getComponent()), false)) {
          return;
        }
      }
      if (!LoginPerformer.getInstance().login(SwingUtilities.getWindowAncestor(tab.getComponent()))) {
        return;
      }

    }
    catch (ServerSideException e) {
      LogUtils.log(e);
    }

    // The save itself runs on another thread, so this flag is cleared once saving has started, not
    // when it finishes.
    editor.setLayoutUpdating(true);
    getDocumentSaver(editor, parameters).save();
    editor.setLayoutUpdating(false);

  }// save

  // Runs on the background thread. The state change and the content read are queued on the event
  // thread, and a failure to get content still calls notifySaved(false) so the post-save handlers
  // run and reset the tab.
  final synchronized void saveContent(final IDocumentSaver saver, final List attachmentList) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        saver.getTab().setState(TransientEditorState.SAVING);
      }
    });
    notifyStartSaving(saver.getTab());
    final Window owner = SwingUtilities.getWindowAncestor(saver.getTab());
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        String content;
        try {
          content = saver.getContent();
        }
        catch (Exception ex) {
          GuiUtils.showErrorMessage(owner, ex);
          notifySaved(saver.getTab(), false);
          return;
        }
        // run() is called directly, so the save happens synchronously inside this event-thread
        // task and not on a new thread.
        new SaveDocumentThread(SaveToServerPerformer.this, saver, content, attachmentList, owner).run();
      }

    });
  }// saveContent

  // Builds two resource lists with different selector arguments: the first holds upload candidates
  // and collects missing links, while the second is only shown as a warning that those files
  // cannot be attached. Returns the upload result, or null when nothing is uploaded or the upload
  // fails.
  public List saveResources(IDocumentSaver saver) {
    URL baseUrl = saver.getTab().getIpDocument().getBase();
    List notFoundLinks = new ArrayList();
    List resourceToSaveList = AttachmentUtils.getResourceList( saver.getRootToSave(),
          25, baseUrl, notFoundLinks);
    List resourceSharedFiles = AttachmentUtils.getResourceList( saver.getRootToSave(),
          32, baseUrl, new ArrayList());

    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < resourceSharedFiles.size(); i++) {
      if (i > 0)
        buf.append("<br>");
      // Strips "file:/" from each URL so the warning shows plain paths.
      buf.append( ( (LocalResource) resourceSharedFiles.get(i)).
            getResourceUrl().replaceAll("file:/", ""));
    }
    if (resourceSharedFiles.size() > 0) {
      GuiUtils.showWarning(saver.getTab(), "dialog.cannotsaveattach.msg",
            new String[] {buf.toString()});
    }

    if (notFoundLinks.size() > 0) {
      StringBuffer buffer = new StringBuffer();
      for (int i = 0; i < notFoundLinks.size(); i++) {
        buffer.append(notFoundLinks.get(i));
        buffer.append(",");
      }
      // Drops the trailing comma, so links a and b are shown as "a,b".
      buffer.delete(buffer.length() - 1, buffer.length());
      GuiUtils.showWarningInCurrentProcess(saver.getTab(), "msg.fileNotFound",
            new String[] {buffer.toString()});
    }

    if (!saveConfidenceFiles) {
      List tempList = new ArrayList();
      tempList.addAll(resourceToSaveList);

      for (int i = 0; i < resourceToSaveList.size(); i++) {
        LocalResource res = (LocalResource) resourceToSaveList.get(i);
        if (!ConfidenceUtils.getInstance().isSaveNecessary(res)) {
          tempList.remove(res);
        }
      }
      resourceToSaveList = tempList;
    }

    // Confidence marks are removed from every resource still in the list, before the user chooses
    // in the dialog.
    for (int i = 0; i < resourceToSaveList.size(); i++) {
      LocalResource res = (LocalResource) resourceToSaveList.get(i);
      ConfidenceUtils.getInstance().removeConfidency(res);
    }

    // The dialog appears only when an ActionDataProvider is found; without one, all candidates are
    // uploaded. Cancelling empties the list, and the method then returns null.
    if (resourceToSaveList != null && resourceToSaveList.size() > 0) {
      ActionDataProvider info = GuiUtils.findActionDataProvider(saver.getTab());
      if (info != null) {
        SaveAttachmentsDialog dialog = new SaveAttachmentsDialog(info.getFrame(),
              resourceToSaveList, baseUrl);
        dialog.show();
        if (dialog.getModalResult() == SaveAttachmentsDialog.MODAL_RESULT_OK) {
          resourceToSaveList = dialog.getSelectedResources();
          List unselectedResources = dialog.getUnselectedResources();
          if (unselectedResources != null && unselectedResources.size() > 0) {
            // Resources the user left unselected are recorded through ConfidenceUtils.
            saveConfidenceResourcesInfo(unselectedResources);
          }
        }
        else {
          resourceToSaveList = new ArrayList();
        }
      }

    }
    if (resourceToSaveList == null || resourceToSaveList.size() == 0) {
      return null;
    }
    try {
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            saver.getTab().setState(TransientEditorState.ATTACHMENT_SAVING);
          }
        });
        List result = AttachmentSaver.saveAttachments(resourceToSaveList, baseUrl);

      // Every node linking an uploaded resource is marked modified. A non-tag node is replaced by
      // its parent, and a non-semantic tag is replaced by its first semantic parent.
      for (int i = 0; i < resourceToSaveList.size(); i++) {
        LocalResource res = (LocalResource) resourceToSaveList.get(i);
        int _k = res.getLinkNumber();
        for (int j = 0; j < _k; j++) {
          NodeLinkToResource nodeLink = res.getNodeLink(j);
          Node node = nodeLink.getNode();
          TagNode tagNode;
          if (! (node instanceof TagNode)) {
            tagNode = node.getParent();
          }
          else {
            tagNode = (TagNode) node;
          }
          if (!tagNode.isSemantic()) {
            tagNode = tagNode.getFirstSemanticParent();
          }
          EditorUtils.setNodeModified(saver.getTab().getIpDocument(), tagNode, true, true);
        }
      }

      return result;
    }
    catch (Exception e) {
      LogUtils.getLogger().error("Can't save attachment", e);
    }
    return null;
  }

  private void saveConfidenceResourcesInfo(List resources) {
    for (int i = 0; i < resources.size(); i++) {
      ConfidenceUtils.getInstance().addFileToConfidenceList((LocalResource)resources.get(i));
    }
  }

  // Also resets saveConfidenceFiles to false on the shared instance.
  public static SaveToServerPerformer getInstance() {
    return getInstance(false);
  }

  // Creates the instance lazily without synchronization, and sets the flag on every call, so the
  // last caller's value applies to all later saves.
  public static SaveToServerPerformer getInstance(boolean saveConfidenceFiles) {
    if (Instance == null) {
      Instance = new SaveToServerPerformer();
    }
    Instance.saveConfidenceFiles = saveConfidenceFiles;
    return Instance;
  }

  private static SaveToServerPerformer Instance;

}
