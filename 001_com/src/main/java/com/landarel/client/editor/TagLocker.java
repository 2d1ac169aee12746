/*
 * Keeps the tag trees of open editor tabs in a read-only or read-write state and holds server
 * locks on the elements being edited. The singleton subscribes to save, refresh and open
 * notifications, and each editor tab gets it as a property listener and, once its page is set, as
 * a document change listener. registerTree walks a document's semantic tags and sets each tag's
 * permission from ownership, write permission, server lock and the shared
 * editingTagIdToDocumentMap, then locks one element on the server. unregisterTree releases those
 * locks and the document's editing records. Edits in one document add tag ids to the map, and
 * lockEditingTag makes those tags read-only in every other open non-local editor in every frame.
 */
package com.landarel.client.editor;

import com.landarel.client.FrameManager;
import com.landarel.client.MainFrame;
import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.event.TabOpenedEvent;
import com.landarel.client.event.TabOpenedListener;
import com.landarel.client.event.TabRefreshedEvent;
import com.landarel.client.event.TabRefreshedListener;
import com.landarel.client.event.TabSavedEvent;
import com.landarel.client.event.TabSavedListener;
import com.landarel.client.event.TabbedContainerEvent;
import com.landarel.client.event.TabbedContainerListener;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.serverside.services.ElementLockService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.persist.SaveToServerPerformer;
import com.landarel.client.util.serverside.ServerSideUtils;
import com.landarel.editor.event.IPAttributeChangedEvent;
import com.landarel.editor.event.IPDocumentChangeListener;
import com.landarel.editor.event.IPTagNodeEvent;
import com.landarel.editor.model.DocumentUtils;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;
import com.landarel.entity.Document;
import com.landarel.entity.ElementLock;
import com.landarel.entity.IUser;
import com.landarel.util.CommonUtilities;
import com.landarel.view.file.DocumentPresentation;
import com.landarel.view.file.LocalFilePresentation;
import com.landarel.view.file.TagPresentation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Tracks the tags being edited in the open editor tabs and sets the read-only/read-write
 * permissions and server locks on their tag trees.
 */
public class TagLocker implements TabbedContainerListener, TabSavedListener, PropertyChangeListener, IPDocumentChangeListener, TabRefreshedListener, TabOpenedListener{
	private static TagLocker Instance;
	
	/**
	 * Lazily creates the single instance on the first call; the constructor is what subscribes it
	 * to save, refresh and open notifications.
	 */
	public static TagLocker getInstance(){
		if(Instance == null){
			Instance = new TagLocker();
		}
		return Instance;
	}
	
	/**
	 * Follows the chain of children at index 1 from node, marking each tag read-only with the
	 * hierarchy description, and stops at the tag whose id equals editTagId, which is left
	 * untouched. The walk also stops when the child at index 1 is not a TagNode. Example:
	 * ancestors 5 -> 8 -> 12 with editTagId 12 makes 5 and 8 read-only and stops at 12.
	 * registerTag later leaves tags with this description unchanged.
	 */
	public static void postOpenFragmentProcess(TagNode node,Long editTagId){
        if (node.getId()!=editTagId.longValue()){
        		node.setPermission("read-only",Inter.get("tagReadOnly.description.hierarchy"));
            Node child=node.getChild(1);
            if (child instanceof TagNode){
                postOpenFragmentProcess((TagNode)child,editTagId);
            }
        }
    }
	
	/**
	 * Maps a tag id (Long) to the IPDocument in which that tag is being edited. markTagEdited
	 * fills it and unregisterDocument empties it per document. registerTag makes a tag read-only
	 * when its id is present here and locking is true.
	 */
	protected Map editingTagIdToDocumentMap =  new HashMap();
	/**
	 * While false, registerTag ignores editingTagIdToDocumentMap; documentSaved clears it only
	 * around its own registerTree call.
	 */
	private boolean locking=true;
	/**
	 * When true, the next refresh event is consumed without re-registering the tree, and the flag
	 * is reset.
	 */
	public boolean skip=false;
	
	private TagLocker() {
		/* Listen to save events*/
		SaveToServerPerformer.getInstance().addListener(this);
		PersistentUtils.addRefreshListener(this);
		PersistentUtils.addOpenListener(this);
	}  
	
	@Override
	public void documentRefreshed(TabOpenedEvent e) {
		EditorTab tab = (EditorTab)e.getTab();
		registerTree(tab);
	}
	
	@Override
	public synchronized void  documentRefreshed(TabRefreshedEvent e) {
		if (!skip) {
			EditorTab tab = (EditorTab)e.getTab();
			registerTree(tab);
		} else {
			skip=false;
		}
	}
	
	/**
	 * The steps run in order. unregisterTree first releases the server locks and this document's
	 * editing records, which also unlocks those tags in other editors. Fragment ancestors are then
	 * marked read-only again, and registerTree recomputes permissions and re-locks. The editor was
	 * hidden by startSaving and is shown again here.
	 */
	public synchronized void documentSaved(TabSavedEvent e) {
		final TabComponent tab=e.getTab();
		if (tab instanceof EditorTab) {
			EditorTab editor = (EditorTab)tab;
			editor.setVisible(true);
			
			//The tags are saved at this point: release locks and editing records
			unregisterTree(editor);
			
			//local files are not registered again
			if (!(editor.getFilePresentation() instanceof LocalFilePresentation)) {
				// For a fragment tab, the edited element is found and its ancestors are re-marked
				// read-only with events blocked, so these permission changes are not reported as
				// edits.
				if (editor.getFilePresentation() instanceof TagPresentation) {
	                TagNode node=NodeUtils.findNode(((TagPresentation)editor.getFilePresentation()).getElementId(),editor.getIpDocument().getRootNode());
	                editor.getIpDocument().setBlockEvents(true);
	                postOpenFragmentProcess(editor.getIpDocument().getRootNode(),new Long(node.getId()));
	                editor.getIpDocument().setBlockEvents(false);
	            }
				locking=false;
				registerTree(editor);
				locking=true;
			} 
		}
		
		/* Refresh the caret and the bracket of the selected node after saving. */
		SwingUtilities.invokeLater(new Runnable() {
			final EditorTab etab=(EditorTab)tab;
			public void run() {
				int dot = etab.getCaretPosition();
				etab.setCaretPosition(dot);
				etab.updateBracket(etab.getSelectedNode());
			}
		});
	}			

	/**
	 * Adds each id with its document when lock is true, or removes it when false. The permission
	 * change is then applied to the tab container of every frame. containerDocument itself is left
	 * alone, since its tags are the ones being edited.
	 */
	private void lockEditingTag(Set tagIds,IPDocument containerDocument,boolean lock) {
		for (Iterator it=tagIds.iterator();it.hasNext();) {
			Long id = (Long)it.next();
			if (lock) {
				editingTagIdToDocumentMap.put(id,containerDocument);
			} else {
				editingTagIdToDocumentMap.remove(id);
			}
		}
		MainFrame[] frames = FrameManager.getInstance().getFrames();
		for (int i=0;i<frames.length;i++) {
			TabbedContainer tabContainer= frames[i].getTabbedContainer();
			lockTags(tabContainer,tagIds,containerDocument,lock );
		}
	}
	
	/**
	 * Skips the editing document and local-file editors. Events are blocked during the walk, so
	 * the permission changes do not reach document listeners such as this one.
	 */
	private void lockTags(TabbedContainer tabContainer,Set tagIds, IPDocument containerDocument,boolean lock) {
		for (int i=0;i<tabContainer.getTabCount();i++) {
			if (tabContainer.getTab(i) instanceof EditorTab) {
				EditorTab editor = (EditorTab)tabContainer.getTab(i);
				if (editor.getIpDocument()!=containerDocument && !(editor.getFilePresentation() instanceof LocalFilePresentation)) {
					editor.getIpDocument().setBlockEvents(true);
					lockTags(editor.getIpDocument().getRootNode(),tagIds,lock);
					editor.getIpDocument().setBlockEvents(false);
				}
			}
		}
	}
	
	/**
	 * Recursively visits the semantic branch children. A matching tag becomes read-only with the
	 * duplicate description when lock is true, and read-write when it is false.
	 */
	private void lockTags(TagNode tag,Set tagIds,boolean lock) {
		if (tagIds.contains(new Long(tag.getId()))) {
			if (lock) {
				tag.setPermission("read-only",Inter.get("tagReadOnly.description.duplicate"));
			} else {
				tag.setPermission("read-write");
			}
		} 
		TagNode[] children = DocumentUtils.getBranchSemanticChildren(tag);
		for (int i=0;i<children.length;i++) {
			lockTags(children[i],tagIds,lock);
		}
	}
	
	/**
	 * Records one tag as edited in doc and makes it read-only in every other open editor.
	 */
	private void markTagEdited(TagNode tag, IPDocument doc) {
		Set set = new HashSet();
		Long id = new Long(tag.getId());
		set.add(id);
		editingTagIdToDocumentMap.put(id,doc);
		/* Also lock the tag in the other open documents. */
		lockEditingTag(set,doc,true);
	}

	
	@Override
	public void nodeAdded(IPTagNodeEvent e) {
		// the new added tags will be processed when the document is saved
	}

	/**
	 * Removing a semantic tag with a non-zero server id counts as an edit of that tag, so the tag
	 * gets locked in other editors. Tags with id 0 are ignored.
	 */
	public void nodeRemoved(IPTagNodeEvent e) {
		IPDocument doc = (IPDocument)e.getSource();
		Node[] nodes=e.getChildren();
		for (int i=0;i<nodes.length;i++) {
			if (nodes[i] instanceof TagNode) {
				TagNode tag = (TagNode)nodes[i];
				if (tag.isSemantic() && tag.getId()!=0) {
					markTagEdited (tag,doc);
				}
			}
		}
	}
	
	/**
	 * For a text node its parent tag is used. The nearest semantic tag from getFirstSemanticParent
	 * is then marked edited, but only if it exists and has a non-zero id.
	 */
	private void processTagModified(IPDocument document,Node node) {
		TagNode tag;
		//Check if element is a text node
		if (node instanceof TagNode) {
			tag=(TagNode)node;
		} else {
			tag = node.getParent();
		}
		/* Lock the first semantic parent of the edited node. */
		tag=tag.getFirstSemanticParent();
		if (tag!=null && tag.getId() != 0)
			markTagEdited(tag,document);
	}	
	
	/**
	 * Reacts to three editor properties. "page" subscribes this object to document changes. "type"
	 * unregisters the tree when the tab switches to a local file, and registers it when it becomes
	 * a DocumentPresentation from another type. "edit" marks the edited node's tag.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		EditorTab editor = (EditorTab)e.getSource();
		IPDocument doc = editor.getIpDocument();
		String prop=e.getPropertyName();
		if (prop.equals("page")){
			//register listener for local presentation is allowed now
			if (!(editor.getFilePresentation() instanceof LocalFilePresentation)) {
				boolean fromDocument = e.getOldValue() instanceof DocumentPresentation;
			}
			editor.getIpDocument().addIPDocumentChangeListener(this);
		} else if (prop.equals("type")) {
            if (e.getNewValue() instanceof LocalFilePresentation){
            	//tab type changed to local file: release its locks and editing records
                unregisterTree(editor);
            } else if(!(e.getOldValue() instanceof DocumentPresentation ) && e.getNewValue() instanceof DocumentPresentation) {
                registerTree(editor);
			}
		} else if (prop.equals("edit")) {
			//mark tags as being edited
			processTagModified(doc,(Node)e.getNewValue());
		}
	}

	/**
	 * The first matching case wins. No ownership and no write permission gives noPermission. An id
	 * present in the map while locking is true gives duplicate. An owner with an existing server
	 * lock gives locked.ownTags with the locking user and the lock time. A non-owner with write
	 * permission gives locked.otherTags. Any other case is read-write. Tags with id 0, and tags
	 * already carrying the hierarchy description, keep their state.
	 */
	protected void registerTag(TagNode tag){
        Long id=new Long(tag.getId());
        if (tag.getId()!=0) {
        	if (tag.getPermissionDescription()!=null && tag.getPermissionDescription().equals(Inter.get("tagReadOnly.description.hierarchy"))){
        		//do nothing to keep current state
        	} else {
        		TagNode parent = tag.getParent();
        		Long parentId = parent!=null?new Long(parent.getId()):null;
        		//whether current user is the author of {@code tag} and its parent
        		boolean isOwner = ServerSideUtils.checkElementOwnership(id, parentId);
        		boolean hasWritePermission = false;
        		
        		ElementLock lock = ElementLockService.getInstance().getElementLocking(new Long(tag.getId()));
        		boolean isLocking = (lock!=null );
        		if (isOwner) {
        			hasWritePermission = true; 
        		} else {
	        		// If the document lookup or the permission check throws, hasWritePermission
	        		// stays false, so a non-owner falls into the noPermission case.
	        		try {
						Document documentOfElement = DocumentService.getDocumentOfElement(id);
						hasWritePermission = ServerSideUtils.checkWritePermission(documentOfElement,ServerUserCache.getInstance().getUser());
					} catch (ServerSideException e) {
						e.printStackTrace();
					}
        		}
        		
        		String description="";
        		if (!isOwner && !hasWritePermission) {
        			description = Inter.get("tagReadOnly.description.noPermission");
        			tag.setPermission("read-only",description);
        		} else if (editingTagIdToDocumentMap.containsKey(id) && locking) {
        			description = Inter.get("tagReadOnly.description.duplicate");
        			tag.setPermission("read-only",description);
        		} else if (isOwner && isLocking){
        			IUser user = ServerUserCache.getInstance().getUserById(lock.getUserId());
        			description = MessageFormat.format(Inter.get("tagReadOnly.description.locked.ownTags"),
        					new String[]{CommonUtilities.getUserTitle(user),lock.getTimeLocked().toString()});
        			tag.setPermission("read-only",description);
        		} else if (!isOwner && hasWritePermission) {
        			description = Inter.get("tagReadOnly.description.locked.otherTags");
        			tag.setPermission("read-only",description);        			
        		} else {
        			tag.setPermission("read-write");
        		}
                 
        	}
        }
	}
	
	/**
	 * Events stay blocked for the whole walk. After permissions are set, one server lock is taken.
	 * For a TagPresentation it goes on the fragment's element. Otherwise it goes on the root, if
	 * the root is a semantic tag with a non-zero id. Either way the lock is taken only when that
	 * tag ended up read-write, and a lock failure is printed without undoing the permissions.
	 */
	public synchronized void registerTree(EditorTab tab) {
		IPDocument doc = tab.getIpDocument();
		doc.setBlockEvents(true);
		TagNode rootNode = doc.getRootNode();
		registerTree(rootNode);
		if (tab.getFilePresentation() instanceof TagPresentation) {
            TagNode node=NodeUtils.findNode(((TagPresentation)tab.getFilePresentation()).getElementId(),doc.getRootNode());
            if (node!=null && node.getPermission()!=null && node.getPermission().equals("read-write")) {
                try {
                    ElementLockService.getInstance().lockElement(new Long(node.getId()));
                } catch (ServerSideException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
        	//lock the root only when it is a semantic tag
        	if (rootNode!=null && rootNode.getPermission()!=null && rootNode.getPermission().equals("read-write") && rootNode.getId()!=0){
            try {
            	ElementLockService.getInstance().lockElement(new Long(rootNode.getId()));
            } catch (ServerSideException ex) {
            	ex.printStackTrace();
            } 
        	}
        }
		doc.setBlockEvents(false);
	}

	/**
	 * Pre-order walk: each tag is registered before its semantic branch children.
	 */
	private void registerTree(TagNode rootNode) {
		registerTag(rootNode);
		TagNode[] children = DocumentUtils.getBranchSemanticChildren(rootNode);
		for (int i=0,k=children.length;i<k;i++) {
			registerTree(children[i]);
		}
	}
	
	public void setSkip(boolean skip){
		this.skip=skip;
	}

	/**
	 * Only editor tabs get the property listener; the document listener is added later, when the
	 * "page" property arrives.
	 */
	public void tabAdded(TabbedContainerEvent e) {
		TabComponent tab = e.getChild();
		if (tab instanceof EditorTab) {
			EditorTab editor = (EditorTab)tab;
			editor.addPropertyChangeListener(this);
		}
	}

	/**
	 * Detaches both listeners, then releases the tab's locks and editing records.
	 */
	public void tabRemoved(TabbedContainerEvent e) {
		TabComponent tab = e.getChild();
		if (tab instanceof EditorTab) {
			EditorTab editor = (EditorTab)tab;
			editor.removePropertyChangeListener(this);
			editor.getIpDocument().removeIPDocumentChangeListener(this);
			
			unregisterTree(editor);
		}
	}

	public void tagNodeAttributeChanged(IPAttributeChangedEvent e) {
	}

	/**
	 * A read-write tag is unlocked on the server and its subtree is not visited. Any other tag is
	 * skipped, and the search continues into its semantic TagNode children. The result is that the
	 * topmost read-write tags on each path get unlocked.
	 */
	private void unlockTree(TagNode rootNode) {
		if (!rootNode.getPermission().equals("read-write")) {
			List children = rootNode.getChildren();
            for (int i=0;i<children.size();i++) {
                if (children.get(i) instanceof TagNode && ((TagNode)children.get(i)).isSemantic())
                	unlockTree((TagNode)children.get(i));
			}
			return;
		}
		
		try {
			ElementLockService.getInstance().unlockElement(new Long(rootNode.getId()));
		} catch (ServerSideException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Compares documents by identity and removes entries through the iterator, so the map can
	 * change during the loop. Returns the removed ids.
	 */
	private Set unregisterDocument(IPDocument doc) {
		HashSet unregisteredTags = new HashSet();
		
		for (Iterator it= editingTagIdToDocumentMap.entrySet().iterator();it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			if (entry.getValue() == doc) {
				unregisteredTags.add(entry.getKey());
				it.remove();
			}
		}
		return unregisteredTags;
	}
	
	/**
	 * Local-file editors hold no server locks, so for them only the map entries are dropped. The
	 * released ids are then made read-write in the other editors.
	 */
	public synchronized void unregisterTree(EditorTab tab) {
		if (!(tab.getFilePresentation() instanceof LocalFilePresentation)) {
			unlockTree(tab.getIpDocument().getRootNode());
		}
		
		IPDocument doc = tab.getIpDocument();
		Set unregisteredTags = unregisterDocument(doc);
		if (unregisteredTags.size()>0) {
			lockEditingTag(unregisteredTags,doc,false);
		}
	}

	/**
	 * documentSaved makes the editor visible again.
	 */
	public void startSaving(TabSavedEvent e) {
		// hide the editor while saving
		((EditorTab)e.getTab()).setVisible(false);
	}
	
	/**
	 * Marks the tag and all its semantic descendants read-only.
	 */
	private void lockAllDocument(TagNode tag) {
		tag.setPermission("read-only","tagReadOnly.description.duplicate");
		TagNode[] children = DocumentUtils.getBranchSemanticChildren(tag);
		for (int i=0;i<children.length;i++) {
			lockAllDocument(children[i]);
		}
	}
}
