/*
 * Lets the user keep what the current editor tab shows as a favorite. The tab's file presentation
 * decides the path. A search presentation hands its request to PersistentUtils to be saved. A
 * document or tag presentation opens the save-shortcut dialog, and if a server file is picked the
 * shortcut is created on the server. The new entity is then wrapped in an OpenFileAction node and
 * added to the shared menu tree, under the node of its parent directory.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.dialogs.VAbstractFileManagerDialog;
import com.landarel.client.dialogs.VSaveShortcutDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.menu.IPMenuProvider;
import com.landarel.client.menu.OpenFileAction;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.ISearchRequestContainer;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.Shortcut;
import com.landarel.search.SearchRequest;
import com.landarel.view.file.DocumentPresentation;
import com.landarel.view.file.IFilePresentation;
import com.landarel.view.file.SearchPresentation;
import com.landarel.view.file.TagPresentation;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;

/**
 * Adds the file shown in the current tab to favorites.
 * 
 */
public class AddToFavoritesAction extends AbstractAction {
    /**
     * Parent window for the shortcut dialog, the overwrite confirmation and error messages, and
     * the owner that the search container reports.
     */
    private JFrame owner;
    private TabbedContainer tabContainer;

    public AddToFavoritesAction(JFrame owner, TabbedContainer tabContainer) {
        ActionUtils.configureAction(this, "addToFavorites");
        this.owner = owner;
        this.tabContainer = tabContainer;
    }

    /**
     * Does nothing unless the current tab is an EditorTab, and it ignores any presentation type
     * other than the three it checks for.
     */
    public void actionPerformed(ActionEvent e) {
        TabComponent tab = tabContainer.getCurrentTab();
        if (!(tab instanceof EditorTab)) {
            return;
        }
        
        EditorTab editor = ((EditorTab) tab);
        IFilePresentation fp = editor.getFilePresentation();
        if (fp instanceof SearchPresentation) {
            addSearchPresentation((SearchPresentation) fp);
        }
        else if (fp instanceof DocumentPresentation) {
            addDocumentPresentation((DocumentPresentation) fp);
        }
        else if (fp instanceof TagPresentation) {
            addTagPresentation((TagPresentation) fp);
        }
    }

    private void addDocumentPresentation(DocumentPresentation dp) {
        // The dialog is modal, so its result is read only after show returns; only a picked server
        // file leads on to createShortcut, and any other result drops the request.
        VSaveShortcutDialog dialog = VAbstractFileManagerDialog.getSaveShortcutDialog(owner);
        dialog.setShortcut((Document) dp.getSourceFile());
        dialog.show();
        if (dialog.getModalResult() == VAbstractFileManagerDialog.MODAL_RESULT_SERVER_FILE_SELECTED) {
        	createShortcut(dialog.getSelectedShortcut());
        }
    }
    
    private void addSearchPresentation(SearchPresentation sp) {
    	final SearchRequest request = (SearchRequest) sp.getSourceFile();
        if (request == null) {
            return;
        }

    	// Minimal adapter that PersistentUtils needs: it exposes the request and the owner,
    	// reports no container and ignores any container set on it.
    	ISearchRequestContainer searchContainer = new ISearchRequestContainer() {
			public Object getSearchRequestContainer() {
				return null;
			}
			public SearchRequest getSearchRequest() {
                // Replaces a null user list with an empty one on the presentation's own request
                // before handing it out, so the request returned is never missing its list.
                if (request.getUserList() == null) {
                    request.setUserList(new ArrayList<>());
                }
				return request;
			}
			public Window getOwner() {
				return owner;
			}
			public void setSearchRequestContainer(Object container) {}
		};
    	
		PersistentUtils.saveSearchRequestAs(searchContainer, true);
    }

    private void addTagPresentation(TagPresentation tp) {
        VSaveShortcutDialog dialog = VAbstractFileManagerDialog.getSaveShortcutDialog(owner);
        dialog.setShortcut((Element) tp.getSourceFile());
        dialog.show();
        if (dialog.getModalResult() == VAbstractFileManagerDialog.MODAL_RESULT_SERVER_FILE_SELECTED) {
        	createShortcut(dialog.getSelectedShortcut());
        }
    }

	/*
	 * Creates/overwrites the given shortcut and adds it to the menu under its
	 * parent directory, or at the menu root if that directory is not found.
	 */
    private void createShortcut(Shortcut shortcut) {
		// A non-null id means the chosen shortcut already exists on the server: the user must
		// confirm, then the old one is deleted before a new one is created; declining or a failed
		// delete stops here.
		if (shortcut.getId() != null) {
			if (!GuiUtils.confirmOverwrite(owner, shortcut.getName())) {
				return;
			}
			try {
				FileService.delete(shortcut);
			}
			catch (ServerSideException ex) {
				GuiUtils.showErrorMessage(owner, "error.cannotDeleteFile", new String[] { shortcut.getName() }, ex);
				return;
			}
		}
		
		try {
			// Uses the entity returned by the server, not the dialog's shortcut, because its
			// parent directory id decides where the menu node goes.
			IFileEntity entity = FileService.create(shortcut);
			DefaultMutableTreeNode menuModel = IPMenuProvider.getInstance().getMenuModel();
			Long parentDirId = entity.getParentDirId();
			DefaultMutableTreeNode parentNode = getNode(menuModel, parentDirId);
			if (parentNode == null) {
				parentNode = menuModel;
			}
			OpenFileAction action = new OpenFileAction(entity);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(action);
			parentNode.add(node);
			// Sets the same root back on the provider so that the menu is given the tree with the
			// added node.
			IPMenuProvider.getInstance().setModel(menuModel);
		}
		catch (ServerSideException ex) {
			GuiUtils.showErrorMessage(owner, ex.getMessage());
		}
    }
    
    /**
     * Searches for the target node within the subtree with the given root.
     * Returns null if node is not found.
     */
    private DefaultMutableTreeNode getNode(DefaultMutableTreeNode root, Long entityId) {
    	// The root's user object may be null, and then only its children are searched.
    	OpenFileAction action = (OpenFileAction) root.getUserObject();
    	if (action != null) {
			IFileEntity userObj = action.getFile();
			// A match compares the node's file id with equals, so the file id must be non-null for
			// any node the search reaches.
			if (userObj != null && userObj.getId().equals(entityId)) {
				return root;
			}
    	}
    	
    	DefaultMutableTreeNode findingNode = null;
    	for (int i = 0; i < root.getChildCount(); ++i) {
    		DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
        	action = (OpenFileAction) node.getUserObject();
        	IFileEntity entity = action.getFile();
    		// Only directory nodes are descended into, and the first match found depth-first ends
    		// the loop; e.g. root → Dir 5 → Dir 7, searching 7: root and Dir 5 do not match,
    		// recursion into Dir 7 matches, and the result bubbles back up.
    		if (entity instanceof Dir) {
    			findingNode = getNode(node, entityId);
    		}
    		if (findingNode != null) {
    			break;
    		}
    	}
    	
    	return findingNode;
    }

}
