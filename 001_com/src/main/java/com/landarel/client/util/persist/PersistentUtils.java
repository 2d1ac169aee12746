/*
 * Opens, refreshes, saves and exports the editor tabs of the client, moving documents between
 * local files, the server database and search results. The opening paths each build an EditorTab,
 * give it a file presentation, add it to a TabbedContainer and, for slow loads, put it in a
 * transient state bound to a worker thread that is started last. Saving picks an AbstractTabSaver
 * by the tab's presentation kind and fills a params map ("fileName", or "doc" and "rewrite") that
 * the saver reads in save. Opened items are recorded in the RecentList. Two static listener lists
 * are shared across all frames and fired by the package-level notify methods.
 */
package com.landarel.client.util.persist;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.DocumentTreePanel;
import com.landarel.client.FrameManager;
import com.landarel.client.MainFrame;
import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.dialogs.VAbstractFileManagerDialog;
import com.landarel.client.dialogs.VSaveFileDialog;
import com.landarel.client.dialogs.VSaveQueryDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.NodeUtils;
import com.landarel.client.editor.util.ExportUtils;
import com.landarel.client.editor.util.ViewModeUtils;
import com.landarel.client.event.TabRefreshedEvent;
import com.landarel.client.event.TabRefreshedListener;
import com.landarel.client.options.SearchResultViewModeOption;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.serverside.services.SearchService;
import com.landarel.client.util.BackupSaver;
import com.landarel.client.util.ExtFileFilter;
import com.landarel.client.util.ExternalApplicationService;
import com.landarel.client.util.ISearchRequestContainer;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.PreferenceConstants;
import com.landarel.client.util.RecentList;
import com.landarel.client.util.RecentListItem;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.ServerDocumentFragment;
import com.landarel.editor.model.DocumentUtils;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.InternalLinkTextEntity;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.NodeFactory;
import com.landarel.editor.model.OpenableTextEntity;
import com.landarel.editor.model.ServerLinkTextEntity;
import com.landarel.editor.model.TagNode;
import com.landarel.editor.templates.ClientTemplateTransformer;
import com.landarel.entity.Document;
import com.landarel.entity.Query;
import com.landarel.entity.Shortcut;
import com.landarel.search.SearchRequest;
import com.landarel.search.SearchRequestSerializer;
import com.landarel.services.IServerSideConstants;
import com.landarel.util.Constants;
import com.landarel.view.file.DocumentPresentation;
import com.landarel.view.file.FilePresentationFactory;
import com.landarel.view.file.FilePresentationUtils;
import com.landarel.view.file.IFilePresentation;
import com.landarel.view.file.LocalFilePresentation;
import com.landarel.view.file.SearchPresentation;
import com.landarel.view.file.TagPresentation;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;

public class PersistentUtils implements PreferenceConstants {

	/**
	 * Preferences key, stored in the node for the JFileChooser package, that holds the last
	 * directory used for export.
	 */
	private static final String EXPORT_DIR_KEY = "dir_export";
	/**
	 * Listeners told when a tab finishes opening; static, so one list serves every frame and tab,
	 * and there is no remove method for it.
	 */
	private static EventListenerList openListeners = new EventListenerList();
	/**
	 * Listeners told when a tab finishes refreshing; removeRefreshListener removes from this list.
	 */
	private static EventListenerList refreshListeners = new EventListenerList();

	/**
	 * Strips from title all characters that are not allowed in file name.
	 */
	private static String adaptTabTitleToFileName(String s) {
		// Double quotes are deleted and colons become hyphens, e.g. the title `Report: "Q1"`
		// becomes `Report- Q1`; no other characters are changed.
		s = StringUtils.replaceChars(s, "\"", "");
		s = StringUtils.replace(s, ":", "-");
		return s;
	}

	public static void addOpenListener(TabRefreshedListener l) {
		openListeners.add(TabRefreshedListener.class, l);
	}

	public static void addRefreshListener(TabRefreshedListener l) {
		refreshListeners.add(TabRefreshedListener.class, l);
	}

	/**
	 * Rebinds the editor tabs that show the given server document to a new
	 * file presentation.
	 * 
	 * @param doc
	 *            - document from Database
	 * @param tc
	 *            - list of tabs
	 */
	private static void becomeOpenedDocumentsLocal(
			final Document doc, TabbedContainer tc, boolean renamedOrDeleted) {
		// Walks every tab of this container; a document may be open in more than one tab, and each
		// matching tab is rebound.
		for (int i = 0; i < tc.getTabCount(); i++) {
			final TabComponent tab = tc.getTab(i);
			if (tab instanceof EditorTab) {
				EditorTab editor = (EditorTab) tab;
				IFilePresentation fp = editor.getFilePresentation();
				if (fp instanceof DocumentPresentation) {
					Document editorDoc = ((DocumentPresentation) fp).getDocument();
					// Tabs are matched by Document.equals, not by identity, so a fresh copy of the
					// entity still finds the tabs it belongs to.
					if (doc.equals(editorDoc)) {
						if (renamedOrDeleted) {
							// A renamed or deleted document gets a presentation rebuilt from the
							// updated entity.
							editor.setFilePresentation(FilePresentationFactory.getPresentation(doc));
						} else {
							// Otherwise the tab is turned into a local file presentation named
							// after the document, keeping its type URI.
							File file = new File(doc.getName());
							editor.setFilePresentation(FilePresentationFactory.getPresentation(file, doc.getTypeUri(), true));
						}
					}
				}
			}
		}
	}

	/**
	 * Collects the topmost semantic tags under parent in document order: a semantic tag is added
	 * and not descended into, while any other tag is searched recursively; non-tag children are
	 * skipped.
	 */
	private static void buildSemanticChildrenList(TagNode parent, List childrenList) {
		List children = parent.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Node child = (Node) children.get(i);
			if (child instanceof TagNode) {
				if (((TagNode) child).getNodeSchema().getTagType() == Constants.SEMANTIC_TAG) {
					childrenList.add(child);
				} else {
					buildSemanticChildrenList((TagNode) child, childrenList);
				}
			}
		}
	}

	/**
	 * Asks the user where to save a tab that has no place yet and returns the saver to use, or
	 * null when the dialog is cancelled, an overwrite is refused or a server delete fails. A
	 * backup of the tab is written before the dialog opens.
	 */
	public static AbstractTabSaver chooseTabSaver(JFrame owner, EditorTab tab, Map params) {
		BackupSaver.getInstance().saveTab(tab);
		VSaveFileDialog dialog = VAbstractFileManagerDialog.getSaveDialog(owner);
		String fileName = adaptTabTitleToFileName(tab.getTitle());
		dialog.setDocumentName(fileName);
		// Search result tabs may only be saved to a local file.
		dialog.setServerSideEnabled(!(tab.getFilePresentation() instanceof SearchPresentation));
		dialog.show();
		switch (dialog.getModalResult()) {
			case VAbstractFileManagerDialog.MODAL_RESULT_LOCAL_FILE_SELECTED:
				// The full name is the selected path and the file name joined by plain string
				// concatenation.
				fileName = dialog.getSelectedPath() + ((File) dialog.getSelectedFile()).getName();
				if (new File(fileName).exists() && !GuiUtils.confirmOverwrite(owner, fileName)) {
					return null;
				}
				params.put("fileName", fileName);
				return LocalSavePerformer.getInstance();
			case VAbstractFileManagerDialog.MODAL_RESULT_SERVER_FILE_SELECTED:
				Document selectedDoc = dialog.getSelectedDocument();
				// Only a tab that is not server-backed and whose document is not completed
				// triggers the "save anyway" question.
				if (!isServer(tab) && !DocumentUtils.isCompleted(tab.getIpDocument()) && !confirmSaveNotCompletedDocument(owner)) { return null; }
				// A non-null id means the chosen document already exists on the server: after the
				// user confirms, it is deleted and its id cleared, so the saver writes it as a new
				// record.
				if(selectedDoc.getId() != null) {
					if (!GuiUtils.confirmOverwrite(owner, selectedDoc.getName())) {
						return null;
					}
				
					try {
						FileService.delete(selectedDoc);
						selectedDoc.setId(null);
					} catch (ServerSideException ex) {
						GuiUtils.showErrorMessage(owner,"error.cannotDeleteFile", new String[] { selectedDoc.getName() }, ex);
						return null;
					}
				}
				// SaveToServerPerformer reads the target document and the rewrite flag from
				// params.
				params.put("doc", selectedDoc);
				params.put("rewrite", Boolean.TRUE);
				return SaveToServerPerformer.getInstance();
		}
		return null;
	}

	private static boolean confirmSaveNotCompletedDocument(JFrame owner) {
		String okButtonText = Inter.get("button.saveAnyway");
		String cancelButtonText = Inter.get("button.cancel");
		// showOptionDialog returns the index of the chosen button; "save anyway" is index 0, which
		// equals YES_OPTION, so only that button returns true and closing the dialog returns
		// false.
		if (JOptionPane.showOptionDialog(owner, Inter.get("confirm.saveNotFilled"), Inter.get("dialog.title.warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[] { okButtonText, cancelButtonText }, cancelButtonText) == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

	private static EditorTab createEditorTab(String fileName) {
		final EditorTab tab = new EditorTab();
		tab.setFilePresentation(FilePresentationFactory.getPresentation(new File(fileName)));
		// One-shot listener: it unregisters itself on the first "page" change.
		tab.addPropertyChangeListener("page", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				tab.removePropertyChangeListener("page", this);
			}
		});
		return tab;
	}

	/**
	 * Builds a tab for a brand-new document of the given schema.
	 */
	private static EditorTab createEmptyEditorTab(String schemaURI) {
		final EditorTab tab = new EditorTab();
		// The listener is registered before the presentation is set, so the first "page" change
		// clears the document base and fills default attribute values once, then unregisters
		// itself.
		tab.addPropertyChangeListener("page", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				tab.removePropertyChangeListener("page", this);
				tab.getIpDocument().setBase(null);
				tab.applyDefaultAttributeValues();
			}
		});
		tab.setFilePresentation(FilePresentationFactory.createNewFilePresentation(schemaURI));
		return tab;
	}

	/**
	 * Runs a search in a new tab; nothing happens for an invalid request or a failed login.
	 */
	public static void doSearch(TabbedContainer tabContainer, SearchRequest searchRequest) {
		if(!searchRequest.isValid()) {
			return;
		}
		final Window owner = SwingUtilities.getWindowAncestor(tabContainer.getTabbedPane());
		if (!LoginPerformer.getInstance().login(owner)) {
			return;
		}
		final EditorTab tab = new EditorTab();

		final Thread searchThread = new ServerSearchThread(searchRequest, tab, owner, tabContainer);
		tab.setFilePresentation(FilePresentationFactory.getPresentation(searchRequest));
		tabContainer.addTab(tab);
		// The tab is added and put in LOADING state with its thread attached before the thread is
		// started.
		tab.setState(TransientEditorState.LOADING, searchThread);
		searchThread.start();
	}

	public static void export(JFrame owner, EditorTab tab) {
		// The start directory comes from preferences, falling back to DEFAULT_DIRECTORY from
		// PreferenceConstants.
		Preferences prefs = Preferences.userNodeForPackage(JFileChooser.class);
		String dir = prefs.get(EXPORT_DIR_KEY, DEFAULT_DIRECTORY);
		JFileChooser fc = new JFileChooser(dir);
		fc.setDialogTitle(Inter.get("dialog.title.export"));
		FileFilter[] filters = ExtFileFilter.getFiltersForExport();
		// Only the export filters can be chosen, so the chosen filter decides the output format.
		fc.setAcceptAllFileFilterUsed(false);
		for (int i = 0; i < filters.length; i++) {
			fc.addChoosableFileFilter(filters[i]);
		}
		if (fc.showSaveDialog(owner) == JFileChooser.APPROVE_OPTION) {
			// The file name gets the extension of the selected filter where it lacks one.
			String fileName = FilePresentationUtils.getFileNameWithCorrectExtension(fc);
			if (!new File(fileName).exists() || GuiUtils.confirmOverwrite(owner, fileName)) {
				export(owner, tab, fileName, fc.getFileFilter());
			}
			// The current directory is stored even when an overwrite was declined.
			prefs.put(EXPORT_DIR_KEY, fc.getCurrentDirectory().getAbsolutePath());
		}
	}

	private static void export(JFrame owner, EditorTab tab, String fileName, FileFilter filter) {
		try {
			// Filters are compared by identity with the shared filter instances; any other filter
			// writes nothing.
			if (filter == ExtFileFilter.getHtmlFileFilter()) {
				ExportUtils.saveAsHtml(fileName, tab);
			} else if (filter == ExtFileFilter.getPdfFileFilter()) {
				ExportUtils.saveAsPdf(fileName, tab);
			}
		} catch (Exception ex) {
			GuiUtils.showErrorMessage(owner, "error.saveFile", new String[] { fileName }, ex);
		}
	}

	/**
	 * Returns the topmost semantic tags under node as an array; it is empty when the branch has
	 * none.
	 */
	public static TagNode[] getBranchSemanticChildren(TagNode node) {
		ArrayList list = new ArrayList();
		buildSemanticChildrenList(node, list);
		return (TagNode[]) list.toArray(new TagNode[list.size()]);
	}

	private static String getEmptyResultRepresentation(SearchRequest request) {
		try {
			// The localized "NothingFound" template is preferred; if it cannot be read, the error
			// is logged and a minimal search-result XML carrying the localized message is built
			// instead.
			return Inter.getInstance().getTemplateText("NothingFound");
		} catch (IOException ex) {
			LogUtils.log(ex);
		}
		return "<?xml version=\"1.0\" encoding=\"UTF8\"?>\r\n<ipad_search_result>"
				+ Inter.get("msg.nothingFoundInDb")
				+ "</" + "ipad_search_result"
				+ ">";
	}

	/**
	 * Sends a normalised copy of the request to the server and returns the raw XML result.
	 */
	public static String getSearchResult(SearchRequest searchRequest)
			throws ServerSideException {
		final SearchRequest serverRequest = prepareServerRequest(searchRequest);
		return SearchService.getXMLSearchResult(serverRequest);
	}

	static String getSearchResultRepresentation(String result,
			SearchRequest request) {
		final String EMPTY_RESULT = "<?xml version=\"1.0\" encoding=\"UTF8\"?>\r\n<ipad_search_result />";
		// The server's empty answer is recognised by exact comparison of the trimmed text with
		// this XML string.
		if (EMPTY_RESULT.equals(result.trim())) {
			return getEmptyResultRepresentation(request);
		}
		if (isLinksMode(request)) {
			// In links mode the result XML is turned into hyperlinks.
			return Utilities.convertToHyperlinks(result);
		}
		return result;
	}

	/**
	 * Picks the saver for a tab without asking when its place is known: an existing local file is
	 * saved to its path, and a server-backed tab is backed up and saved to the server. A new local
	 * file falls through to the save dialog. Non-editor tabs yield null.
	 */
	public static AbstractTabSaver getTabSaver(JFrame owner, TabComponent tab, Map params) {
		if (!(tab instanceof EditorTab)) {
			return null;
		}
		EditorTab editor = (EditorTab) tab;
		if (isLocal(editor)) {
			File file = (File) editor.getFilePresentation().getSourceFile();
			params.put("fileName", file.getPath());
			return LocalSavePerformer.getInstance();
		} else if (isServer(editor)) {
			BackupSaver.getInstance().saveTab(editor);
			return SaveToServerPerformer.getInstance();
		}
		return chooseTabSaver(owner, editor, params);
	}
	
	/**
	 * Variant that passes cleanConfidenceFiles on to the server saver.
	 */
	public static AbstractTabSaver getTabSaver(JFrame owner, TabComponent tab, Map params, boolean cleanConfidenceFiles) {
		if (!(tab instanceof EditorTab)) {
			return null;
		}
		EditorTab editor = (EditorTab) tab;
		if (isLocal(editor)) {
			File file = (File) editor.getFilePresentation().getSourceFile();
			params.put("fileName", file.getPath());
			return LocalSavePerformer.getInstance();
		} else if (isServer(editor)) {
			BackupSaver.getInstance().saveTab(editor);
			return SaveToServerPerformer.getInstance(cleanConfidenceFiles);
		}
		return chooseTabSaver(owner, editor, params);
	}

	/**
	 * Links mode is on only when the effective result type is SEARCH_RESULTS_TAG; a DEFAULT type
	 * is first replaced by the server value of the search result view mode option.
	 */
	private static boolean isLinksMode(SearchRequest request) {
		int type = request.getResultType() == IServerSideConstants.SEARCH_RESULTS_DEFAULT ? SearchResultViewModeOption
				.getInstance().getServerValue()
				: request.getResultType();
		if (type == IServerSideConstants.SEARCH_RESULTS_TAG) {
			return true;
		}
		return false;
	}

	/**
	 * True only for a local file that already exists on disk, not a new unsaved one.
	 */
	private static boolean isLocal(EditorTab tab) {
		if (tab.getFilePresentation() instanceof LocalFilePresentation
				&& !((LocalFilePresentation) tab.getFilePresentation()).isNew()) {
			return true;
		}
		return false;
	}

	/**
	 * Any presentation other than a local file counts as server-backed, including search and tag
	 * presentations.
	 */
	private static boolean isServer(EditorTab tab) {
		return !(tab.getFilePresentation() instanceof LocalFilePresentation);
	}

	public static void newDocument(final String schemaURI, TabbedContainer tabContainer) {
		Component parentComponent = tabContainer.getTabbedPane();
		// A null location means the schema is unknown; an error is shown and no tab is created.
		final String fileName = NodeFactory.getNewDocumentLocation(schemaURI);
		if (fileName == null) {
			GuiUtils.showErrorMessage(parentComponent,
					"error.cannotCreateDocumentWithUnknownSchema");
			return;
		}
		final EditorTab tab = createEmptyEditorTab(schemaURI);
		tabContainer.addTab(tab);
		// The document is loaded on a separate thread after the tab is already visible.
		new NewDocumentThread(tab, fileName, parentComponent).start();
	}

	/**
	 * Each listener gets its own event whose source and tab are both the given tab.
	 */
	static void notifyOpen(TabComponent tab, boolean succes) {
		// getListeners returns an array snapshot, so listeners added or removed during dispatch do
		// not affect this loop.
		Object[] listeners = openListeners.getListeners(TabRefreshedListener.class);
		for (int i = 0; i < listeners.length; i++) {
			TabRefreshedEvent e = new TabRefreshedEvent(tab, tab, succes);
			((TabRefreshedListener) listeners[i]).documentRefreshed(e);
		}
	}

	static void notifyRefresh(TabComponent tab, boolean succes) {
		Object[] listeners = refreshListeners.getListeners(TabRefreshedListener.class);
		for (int i = 0; i < listeners.length; i++) {
			TabRefreshedEvent e = new TabRefreshedEvent(tab, tab, succes);
			((TabRefreshedListener) listeners[i]).documentRefreshed(e);
		}
	}

	/**
	 * Opens a server document and records it with its path in the recent list.
	 */
	private static void open(final Document document, final String path, final TabbedContainer tabContainer) {
		openDocumentFromDB(document, tabContainer);
		RecentList.getInstance().addAndStore(RecentListItem.createDocumentItem(document, path));
	}

	private static void open(final Element element, final String path, final TabbedContainer tabContainer) {
		// The element id is read from the JDOM element and the fragment is opened by id.
		Long id = Utilities.getElementId(element);
		openDocumentFragment(id, tabContainer);
		RecentList.getInstance().addAndStore(RecentListItem.createElementItem(id, path));
	}

	private static void open(final Query query, final String path, final TabbedContainer tabContainer) {
		openQuery(query, tabContainer);
		RecentList.getInstance().addAndStore(RecentListItem.createQueryItem(query, path));
	}

	/**
	 * Resolves a shortcut to the entity it points at; entity classes other than Document and
	 * Element are ignored.
	 */
	private static void open(final Shortcut shortcut, final String path, final TabbedContainer tabContainer) {
		try {
			Class fileClass = shortcut.getEntityClass();
			if (fileClass == Document.class) {
				Document doc = (Document) FileService.getFileById(fileClass, shortcut.getEntityId());
				open(doc, path, tabContainer);
			} else if (fileClass == com.landarel.entity.Element.class) {
				// getEntityPath returns the chain of entities leading to the element; its last
				// entry is the element itself.
				Object[] elementPath = FileService.getEntityPath(com.landarel.entity.Element.class, shortcut.getEntityId());
				open((Element) elementPath[elementPath.length - 1], path, tabContainer);
			}
		} catch (ServerSideException ex) {
			LogUtils.log(ex);
			GuiUtils.showErrorMessage(tabContainer.getTabbedPane(), "error.cannotOpenLink", ex);
		}
	}

	static void openContent(final EditorTab tab, String content, Runnable postHandler) {
		openContent(tab, content, postHandler, true);
	}

	/**
	 * The OPENING state is set later on the Swing event thread, while the document is parsed on
	 * the calling thread, which is usually a worker thread.
	 */
	private static void openContent(final EditorTab tab, String content, Runnable postHandler, boolean canEdit) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tab.setState(TransientEditorState.OPENING);
			}
		});
		try {
			tab.openDocument(content, postHandler, canEdit);
		} catch (Exception ex) {
			// Open failures are shown to the user, not rethrown.
			GuiUtils.showErrorMessage(tab, "error.openFile", ex);
		}
	}

	/**
	 * Opens a local document file in a new tab and loads it on its own thread.
	 */
	private static void openDocument(String fileName, TabbedContainer tabContainer) {
		final String fName = fileName;
		final EditorTab tab = createEditorTab(fName);
		tabContainer.addTab(tab);
		new OpenLocalDocumentThread(tab, fName, tabContainer).start();
	}

	public static void openDocumentFragment(final Long nodeId, TabbedContainer tabContainer) {
		final EditorTab tab = new EditorTab();
		final ServerDocumentFragment docProvider = new ServerDocumentFragment(nodeId);
		final Thread thread = new OpenFragmentThread(nodeId, tab, docProvider, tabContainer);
		// A placeholder JDOM element carrying the node id serves as the tab's source until the
		// fragment has loaded.
		Element sourceElement = new Element("Opening");
		sourceElement.setAttribute("ipad_id", nodeId.toString());
		tab.setFilePresentation(FilePresentationFactory.getPresentation(sourceElement));
		tabContainer.addTab(tab);
		// The tab is put in OPENING state with the thread attached before the thread starts.
		tab.setState(TransientEditorState.OPENING, thread);
		thread.start();
	}

	/**
	 * Opens a database document in a new tab, loading it on a worker thread while the tab shows
	 * LOADING.
	 */
	public static void openDocumentFromDB(final Document document, final TabbedContainer tabContainer) {
		final Component parentComponent = tabContainer.getTabbedPane();
		final EditorTab tab = new EditorTab();
		final Thread openThread = new OpenServerDocumentThread(document, parentComponent, tab, tabContainer);
		tab.setFilePresentation(FilePresentationFactory
				.getPresentation(document));
		tabContainer.addTab(tab);
		tab.setState(TransientEditorState.LOADING, openThread);
		openThread.start();
	}

	/**
	 * Dispatches on the runtime type of file; objects of any other type are ignored.
	 */
	public static void openFile(Object file, String path,
			TabbedContainer tabContainer) {
		if (file instanceof Document) {
			open((Document) file, path, tabContainer);
		} else if (file instanceof Element) {
			open((Element) file, path, tabContainer);
		} else if (file instanceof Query) {
			open((Query) file, path, tabContainer);
		} else if (file instanceof Shortcut) {
			open((Shortcut) file, path, tabContainer);
		}
	}

	public static void openInPortal(Component owner, Object entity) {
		// A null link means the entity has no web link, and nothing happens.
		String link = Utilities.getWebLink(entity, true);
		if (link == null) {
			return;
		}
		try {
			// MalformedURLException is an IOException, so a malformed link is also reported
			// through the catch below.
			ExternalApplicationService.getInstance().openUrlDefault(owner,
					new URL(link).getProtocol(), link);
		} catch (IOException ex) {
			GuiUtils.showErrorMessage(owner, "error.cannotOpenLink",
					new String[] { link }, ex);
		}
	}

	/**
	 * Server links are opened by type and id; internal links are resolved to a stored tag in the
	 * same document; any other openable entity is handled on a separate thread.
	 */
	public static void openLink(Component comp, OpenableTextEntity entity) {
		if (entity instanceof ServerLinkTextEntity) {
			ServerLinkTextEntity se = (ServerLinkTextEntity) entity;
			TabbedContainer tc = GuiUtils.getActionDataProvider(comp)
					.getTabbedContainer();
			openLink(tc, se.getType(), se.getId());
			RecentList.getInstance().addAndStore(
					new RecentListItem(se.getType(), se.getDescription(), se
							.getId()));
		} else if (entity instanceof InternalLinkTextEntity) {
			InternalLinkTextEntity ie = (InternalLinkTextEntity) entity;
			TabbedContainer tc = GuiUtils.getActionDataProvider(comp)
					.getTabbedContainer();
			TagNode node = ie.getIPadDocument().findTagWithInternalId(ie.getId());
			// An id of 0 is treated as not found, and only a warning is shown.
			if (node != null && node.getId() != 0) {
				openLink(tc, "tag", new Long(node.getId()));
				final String uri = node.getNamespaceUri();
				ClientTemplateTransformer templateTransformer = ViewModeUtils.getTreeTemplateTransformer(uri);
				// The recent list entry is named by rendering the tag through the tree template of
				// its namespace.
				String name = templateTransformer.transform(node, 2); 
				final RecentListItem recentItem = new RecentListItem("tag", name,
						new Long(node.getId()));
				RecentList.getInstance().addAndStore(recentItem);
			} else {
				GuiUtils.showWarning(comp, "msg.elementNotFoundInDocument");
			}
		} else {
			new OpenLinkThread(entity, comp).start();
		}
	}

	/**
	 * Opens a server entity by its type string: "doc" and "query" are fetched first, while "tag"
	 * is opened as a fragment by id. Unknown types open nothing.
	 */
	public static void openLink(TabbedContainer tc, String type, Long id) {
		if (!LoginPerformer.getInstance().login(
				GuiUtils.getWindowForComponent(tc.getTabbedPane()))) {
			return;
		}

		final RecentListItem recentItem = RecentList.getInstance()
				.getItemById(type, id);
		// The recent list entry is removed before opening and stored again only if no server error
		// occurs, so a failed open leaves it out of the list.
		RecentList.getInstance().removeAndStore(recentItem);

		try {
			if ("doc".equals(type)) {
				Document doc = (Document) FileService.getFileById(Document.class, id);
				openDocumentFromDB(doc, tc);
			} else if ("query".equals(type)) {
				Query query = (Query) FileService.getFileById(Query.class, id);
				openQuery(query, tc);
			} else if ("tag".equals(type)) {
				openDocumentFragment(id, tc);
			}
			RecentList.getInstance().addAndStore(recentItem);
		} catch (ServerSideException ex) {
			GuiUtils.showErrorMessage(tc.getTabbedPane(), "error.cannotOpenLink", ex);
		}
	}

	/**
	 * The file kind is chosen by its extension; the file is recorded in the recent list whatever
	 * the extension is.
	 */
	public static void openLocalFile(final String fileName, TabbedContainer tabContainer) {
		if (fileName.endsWith(ExtFileFilter.getIpadFileFilter().getPrimaryExtension())) {
			openDocument(fileName, tabContainer);
		} else if (fileName.endsWith(ExtFileFilter.getIpadQueryFileFilter().getPrimaryExtension())) {
			openLocalQuery(fileName, tabContainer);
		}
		RecentList.getInstance().addAndStore(RecentListItem.createFileItem(fileName));
	}

	private static void openLocalQuery(String fileName, TabbedContainer tabContainer) {
		try {
			// The reader is closed in finally, so it is released even when parsing fails.
			FileReader reader = new FileReader(fileName);
			SearchRequest r;
			try {
				r = SearchRequestSerializer.read(reader, null);
			} finally {
				reader.close();
			}
			// The request is named by the full file path, which is also the key used to find its
			// recent list entry.
			r.setName(fileName);
			doSearch(tabContainer, r);
			RecentListItem rec = RecentList.getInstance().getItemByName(fileName);
			// The existing recent list entry is removed and stored again after the search starts.
			RecentList.getInstance().removeAndStore(rec);
			RecentList.getInstance().addAndStore(rec);
		} catch (Exception ex) {
			// On any failure the file's entry is dropped from the recent list and the error is
			// logged and shown.
			RecentListItem rec = RecentList.getInstance().getItemByName(fileName);
			RecentList.getInstance().removeAndStore(rec);
			LogUtils.log(ex);
			GuiUtils.showErrorMessage(tabContainer.getTabbedPane(), "error.openFile", ex);
		}
	}

	public static void openQuery(Query query, TabbedContainer tabContainer) {
		try {
			// The stored query is converted with the full user list from the cache.
			SearchRequest r = SearchRequestSerializer.convert(query, ServerUserCache.getInstance().getAllUsers());
			r.setName(query.getName());
			PersistentUtils.doSearch(tabContainer, r);
		} catch (Exception ex) {
			GuiUtils.showErrorMessage(tabContainer.getTabbedPane(), ex);
		}
	}

	/**
	 * Shows search result XML in a tab. The post handler runs after loading: it makes links mode
	 * read-only, marks the root read-only with a description chosen by mode, and clears the
	 * document base.
	 */
	public static void openSearchResults(final String text, final EditorTab tab, final SearchRequest request) {
		final Runnable postHandler = new Runnable() {
			public void run() {
				boolean isLinksMode = isLinksMode(request);
				tab.setEditable(!isLinksMode);
				String description = "tagReadOnly.description.";
				// The description key ends in "tags" in links mode and "hierarchy" otherwise.
				description += isLinksMode ? "tags" : "hierarchy";
				description = Inter.get(description);
				setRootReadOnly(tab.getIpDocument(), description);
				tab.getIpDocument().setBase(null);
			}
		};
		boolean canEdit = true;
		final String EMPTY_RESULT = "<?xml version=\"1.0\" encoding=\"UTF8\"?>\r\n<ipad_search_result />";
		String res = text;
		// An empty result or a links-mode result is opened with canEdit false; only a normal
		// hierarchy result stays editable.
		if (EMPTY_RESULT.equals(res.trim())) {
			res = getEmptyResultRepresentation(request);
			canEdit = false;
		} else if (isLinksMode(request)) {
			res = Utilities.convertToHyperlinks(text);
			canEdit = false;
		}
		openContent(tab, res, postHandler, canEdit);
	}

	/**
	 * Opens raw text in a new tab with an unnamed presentation; its document base is cleared once
	 * loading ends.
	 */
	public static void openText(final String text, TabbedContainer tabContainer) {
		final EditorTab tab = new EditorTab();
		final Runnable postHandler = new Runnable() {
			public void run() {
				tab.getIpDocument().setBase(null);
			}
		};
		tab.setFilePresentation(FilePresentationFactory.createNewFilePresentation(null));
		tabContainer.addTab(tab);
		openContent(tab, text, postHandler);
	}

	/**
	 * Marks read-only each node on the path from node down to the one whose id is editTagId,
	 * following the child at index 1 at each level. For example, with ids 10, 11 and 12 on that
	 * path and editTagId 12, nodes 10 and 11 become read-only and 12 stays editable. The walk
	 * stops early if that child is not a tag.
	 */
	static void postOpenFragmentProcess(final TagNode node, final Long editTagId) {
		if (node.getId() != editTagId.longValue()) {
			node.setPermission("read-only", Inter.get("tagReadOnly.description.hierarchy"));
			Node child = node.getChild(1);
			if (child instanceof TagNode) {
				postOpenFragmentProcess((TagNode) child, editTagId);
			}
		}
	}

	/**
	 * Builds a new request with only the user list, result type and operands of the source; the
	 * name is not copied. A DEFAULT result type is replaced by the option's server value, so the
	 * server always gets an explicit type.
	 */
	static SearchRequest prepareServerRequest(SearchRequest source) {
		SearchRequest result = new SearchRequest();
		result.setUserList(source.getUserList());
		if (source.getResultType() == IServerSideConstants.SEARCH_RESULTS_DEFAULT) {
			result.setResultType(SearchResultViewModeOption.getInstance().getServerValue());
		} else {
			result.setResultType(source.getResultType());
		}
		result.getOperandList().addAll(source.getOperandList());
		return result;
	}

	private static void refreshDocument(EditorTab tab) {
		// The refresh runs on a worker thread; the completion handler gets the same tab and action
		// data.
		final ActionDataProvider info = GuiUtils.getActionDataProvider(tab);
		final Runnable postHandler = new DocumentRefreshCompletionRunnable(tab, info);
		Thread thread = new DocumentRefreshThread(tab, info, postHandler);
		tab.setState(TransientEditorState.REFRESHING, thread);
		thread.start();
	}

	private static void refreshDocumentFragment(EditorTab tab) {
		// Only the first editing fragment of the tab is refreshed.
		final ServerDocumentFragment fragment = tab.getEditingFragments()[0];
		final DocumentTreePanel docPanel = GuiUtils.getActionDataProvider(tab).getDocumentTreePanel();
		final Long nodeId = fragment.getNodeId();
		final Runnable postHandler = new FragmentRefreshCompletionRunnable(tab, nodeId, docPanel);
		Thread thread = new FragmentRefreshThread(fragment, tab, docPanel, nodeId, postHandler);
		tab.setState(TransientEditorState.REFRESHING, thread);
		thread.start();
	}

	/**
	 * Reloads the first of the given fragments using the reload thread and its own completion
	 * handler.
	 */
	private static void refreshDocumentFragment(EditorTab tab,
			final ServerDocumentFragment[] fragments) {
		final ServerDocumentFragment fragment = fragments[0];
		final DocumentTreePanel docPanel = GuiUtils.getActionDataProvider(tab)
				.getDocumentTreePanel();
		final Long nodeId = fragment.getNodeId();
		final Runnable postHandler = new FragmentsReloadCompletionRunnable(tab, nodeId, docPanel);
		Thread thread = new FragmentsReloadThread(fragment, tab, docPanel, postHandler);
		tab.setState(TransientEditorState.REFRESHING, thread);
		thread.start();
	}

	/**
	 * Refreshes the current editor tab from the server after a login. If it has unsaved changes
	 * the user chooses first: cancel or close keeps the tab, yes saves and then refreshes, and no
	 * discards the changes and refreshes.
	 */
	public static void refreshFromServer(JFrame owner, TabbedContainer tabContainer) {
		TabComponent tab = tabContainer.getCurrentTab();
		if (!(tab instanceof EditorTab)) {
			return;
		}
		EditorTab editor = (EditorTab) tab;
		if (!LoginPerformer.getInstance().login(owner)) {
			return;
		}
		if (tab.isContentChanged()) {
			switch (saveRequest(editor)) {
				case JOptionPane.CLOSED_OPTION:
				case JOptionPane.CANCEL_OPTION:
					tab.activate();
					break;
				case JOptionPane.YES_OPTION:
					Map params = new HashMap();
					AbstractTabSaver saver = getTabSaver(owner, editor, params);
					// A null saver means the save dialog was cancelled, so nothing is refreshed.
					if (saver == null) {
						tab.activate();
						break;
					}
					saveAndRefresh(editor, saver, params);
					break;
				case JOptionPane.NO_OPTION:
					refreshTab(editor);
			}
		} else {
			refreshTab(editor);
		}
	}

	/**
	 * Reruns a search into the same tab; the tree panel is told the old document is closed before
	 * the new result replaces it.
	 */
	public static void refreshSearchResult(final EditorTab tab, final SearchRequest request) {
		final DocumentTreePanel docPanel = GuiUtils.getActionDataProvider(tab).getDocumentTreePanel();
		final boolean isTagsMode = isLinksMode(request);
		final Runnable postHandler = new SearchResultRefreshCompletionRunnable(tab, isTagsMode, request, docPanel);
		docPanel.documentClosed(tab.getIpDocument());
		Thread thread = new SearchResultRefreshThread(request, tab, postHandler);
		tab.setState(TransientEditorState.REFRESHING, thread);
		thread.start();
	}

	/**
	 * Chooses the refresh by presentation kind; any other kind, such as a local file, is only
	 * revalidated and repainted.
	 */
	public static void refreshTab(EditorTab tab) {
		IFilePresentation fp = tab.getFilePresentation();
		if (fp instanceof DocumentPresentation) {
			refreshDocument(tab);
		} else if (fp instanceof TagPresentation) {
			refreshDocumentFragment(tab);
		} else if (fp instanceof SearchPresentation) {
			SearchPresentation sp = (SearchPresentation) fp;
			refreshSearchResult(tab, (SearchRequest) sp.getSourceFile());
		}
		tab.revalidate();
		tab.repaint();
	}

	/**
	 * Refresh only one tag
	 */
	public static void refreshTag(EditorTab tab, TagNode node) {
		// A scratch tab loads the whole document from the server by its root id, the matching node
		// is found there by id, and it replaces the old node at the same index under the same
		// parent.
		EditorTab newTab = new EditorTab();
		try {
			newTab.setText(DocumentService.getXMLElement(new Long(tab.getIpDocument().getRootNode().getId())));
			TagNode newNode = NodeUtils.findNode(node.getId(), newTab.getIpDocument().getRootNode());
			TagNode parent = node.getParent();
			int index = parent.getChildIndex(node);
			parent.removeChild(index);
			parent.addChild(newNode, index);
			// Listeners are notified once, after the swap.
			tab.getIpDocument().fireUpdate();
		} catch (ServerSideException e) {
			GuiUtils.showErrorMessage(tab, e);
		}
	}

	public static void removeRefreshListener(TabRefreshedListener l) {
		refreshListeners.remove(TabRefreshedListener.class, l);
	}

	/**
	 * The listener is attached before saving so the refresh starts when the save completes.
	 */
	private static void saveAndRefresh(final EditorTab editor,
			AbstractTabSaver saver, Map params) {
		saver.addListener(new RefreshAfterSaveListener(saver, editor));
		saver.save(editor, params);
	}

	private static boolean saveLocalSearchRequest(
			ISearchRequestContainer requestPanel, File file) {
		try {
			// The request is named by the file's short name, without its directory.
			requestPanel.getSearchRequest().setName(file.getName());
			FileWriter writer = new FileWriter(file);
			SearchRequestSerializer.write(requestPanel.getSearchRequest(),
					writer);
			writer.close();
			// After a successful write the container points at the file, so a later
			// saveSearchRequest writes there without asking.
			requestPanel.setSearchRequestContainer(file);
			return true;
		} catch (Exception ex) {
			GuiUtils.showErrorMessage(requestPanel.getOwner(),
					"error.saveFile", new String[] { file.getName() }, ex);
			return false;
		}
	}

	/**
	 * Returns the JOptionPane code of the chosen yes, no or cancel answer; the message is the
	 * localized text with the tab title filled in.
	 */
	private static int saveRequest(EditorTab tab) {
		String msg = MessageFormat.format(Inter
				.get("confirm.documentWasEdited"),
				new String[] { tab.getTitle() });
		return JOptionPane.showConfirmDialog(GuiUtils
				.getWindowForComponent(tab), msg, Inter.get("dialog.title.confirm"),
				JOptionPane.YES_NO_CANCEL_OPTION);
	}

	/**
	 * Saves a request to wherever it came from: a server Query is updated and stored through
	 * FileService.create, a local File is rewritten, and a request with neither falls back to Save
	 * As.
	 */
	public static void saveSearchRequest(
			ISearchRequestContainer requestContainer) {
		Object container = requestContainer.getSearchRequestContainer();
		if (container instanceof Query) {
			try {
				Query query = (Query) container;
				query.setSearchRequest(requestContainer.getSearchRequest());
				FileService.create(query);
			} catch (Exception ex) {
				GuiUtils.showErrorMessage(requestContainer.getOwner(),
						"error.cannotSaveQuery", ex);
			}
		} else if (container instanceof File) {
			saveLocalSearchRequest(requestContainer, (File) container);
		} else {
			saveSearchRequestAs(requestContainer, false);
		}
	}

	public static void saveSearchRequestAs(
			ISearchRequestContainer requestContainer, boolean toFavorites) {
		Window owner = requestContainer.getOwner();
		VSaveQueryDialog dialog;
		if (toFavorites) {
			// The favorites dialog needs a Frame, so the owner window is cast to Frame here.
			dialog = VAbstractFileManagerDialog.getSaveQueryToFavoritesDialog((Frame) owner);
		} else {
			dialog = VAbstractFileManagerDialog.getSaveQueryDialog(owner);
		}
		dialog.getQueryPanel().clearDescriptionField();
		dialog.setRequestContainer(requestContainer);
		dialog.show();
		switch (dialog.getModalResult()) {
			// Only a local file choice is handled here; any other dialog result saves nothing.
			case VAbstractFileManagerDialog.MODAL_RESULT_LOCAL_FILE_SELECTED:
				File file = (File) dialog.getSelectedFile();
				if (!file.exists()
						|| GuiUtils.confirmOverwrite(owner, file
								.getAbsolutePath())) {
					saveLocalSearchRequest(requestContainer, file);
				}
				break;
		}
	}

	/**
	 * Saves a tab with a fresh params map that getTabSaver fills for the chosen saver; nothing is
	 * saved when no saver is returned.
	 */
	public static void saveTab(JFrame owner, TabComponent tab) {
		HashMap params = new HashMap();
		AbstractTabSaver saver = getTabSaver(owner, tab, params);
		if (saver != null) {
			saver.save(tab, params);
		}
	}

	/**
	 * Rebinds the tabs showing the given document in every open main frame.
	 */
	public static void scanOpenedDocuments(
			final Document doc, boolean renamedOrDeleted) {
		MainFrame[] frames = FrameManager.getInstance().getFrames();
		for (int i = 0; i < frames.length; i++) {
			becomeOpenedDocumentsLocal(doc, frames[i]
					.getTabbedContainer(), renamedOrDeleted);
		}
	}

	static void setRootReadOnly(IPDocument doc, String description) {
		// Events are blocked while the permission is set and unblocked afterwards.
		doc.setBlockEvents(true);
		doc.getRootNode().setPermission("read-only", description);
		doc.setBlockEvents(false);
	}

}
