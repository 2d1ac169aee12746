/*
 * Registers every main-window action under a fixed string key, handing each one the owner frame
 * and, where it works on documents, the tabbed container. The keys are the contract with the rest
 * of the client: DefaultTabController fetches entries by these exact strings to enable or disable
 * them, so renaming a key here without changing it there leaves a null lookup. Login and logout
 * actions come from the LogonActionManager singleton instead of being created here, so the same
 * instances are shared with whatever else uses it.
 */
package com.landarel.client;

import com.landarel.client.actions.ActionConstants;
import com.landarel.client.actions.ChangePasswordAction;
import com.landarel.client.actions.ElementLockManagerAction;
import com.landarel.client.actions.ExitAction;
import com.landarel.client.actions.ExportDocumentAction;
import com.landarel.client.actions.HelpTopicAction;
import com.landarel.client.actions.LogonActionManager;
import com.landarel.client.actions.ManageFavoriteQueriesAction;
import com.landarel.client.actions.ManageServerFilesAction;
import com.landarel.client.actions.NewDocumentAction;
import com.landarel.client.actions.OpenDocumentAction;
import com.landarel.client.actions.OpenDocumentPropertiesAction;
import com.landarel.client.actions.OpenIPadForumAction;
import com.landarel.client.actions.OpenPortalAction;
import com.landarel.client.actions.OptionsAction;
import com.landarel.client.actions.PreviewAction;
import com.landarel.client.actions.PrintAction;
import com.landarel.client.actions.RefreshFromServerAction;
import com.landarel.client.actions.SaveConfidenceFilesAction;
import com.landarel.client.actions.SaveDocumentAction;
import com.landarel.client.actions.SaveDocumentAsAction;
import com.landarel.client.actions.SchemaManagerAction;
import com.landarel.client.actions.SearchOnServerAction;
import com.landarel.client.actions.ShowAboutAction;
import com.landarel.client.actions.TabActions;
import com.landarel.client.actions.TransformDocumentAction;
import com.landarel.client.actions.TransformationManagerAction;
import com.landarel.client.actions.UserManagerAction;
import com.landarel.client.actions.VisibleUserManagerAction;
import com.landarel.client.editor.actions.AddToFavoritesAction;

import javax.swing.JFrame;

public class DefaultActionManager extends ActionManager implements ActionConstants {

    public DefaultActionManager(ActionDataProvider info) {
        super(info);
    }
    
    protected void registerActions() {
        // Each action captures these values at construction, so the provider must already return
        // its frame and tabbed container when this manager is built.
        JFrame owner = info.getFrame();
        TabbedContainer tc = info.getTabbedContainer();
        
        // put replaces any earlier entry with the same key, so every key here must stay unique or
        // the earlier action is lost.
        put("newAction", new NewDocumentAction(owner,tc));
        put("openAction", new OpenDocumentAction(owner,tc));
        put("saveAction", new SaveDocumentAction(owner,tc));
        put("saveAsAction", new SaveDocumentAsAction(owner,tc));
        put("exportAction", new ExportDocumentAction(owner,tc));
        put("printAction", new PrintAction(owner,tc));
        put("previewAction", new PreviewAction(owner,tc));
        // The key is spelled "tarnsformAction", and DefaultTabController looks it up with the same
        // spelling; both must change together.
        put("tarnsformAction", new TransformDocumentAction(owner, tc));
        // Tab navigation and closing actions need only the container, not the frame.
        put("closeTabAction", new TabActions.CloseCurrentTabAction(tc));
        put("closeAllAction", new TabActions.CloseAllTabsAction(tc));
        put("closeAllExceptCurrent", new TabActions.CloseAllTabsExceptCurrentAction(tc));
        put("selectNextTabAction", new TabActions.SelectNextTabAction(tc));
        put("selectPrevTabAction", new TabActions.SelectPreviousTabAction(tc));
        put("searchOnServerAction", new SearchOnServerAction(owner, tc));
        // Shared instances from the singleton, so enabling or disabling them here affects every
        // other place that holds them.
        put("loginAction", LogonActionManager.getInstance().getLoginAction());
        put("logoutAction", LogonActionManager.getInstance().getLogoutAction());
        put("refreshFromServer", new RefreshFromServerAction(owner,tc));
        put("optionsAction", new OptionsAction(owner));
        put("schemaManagerAction", new SchemaManagerAction(owner));        
        put("userManagerAction", new UserManagerAction(owner));
        put("elementLockManagerAction", new ElementLockManagerAction(owner));
        put("visibleUserManagerAction", new VisibleUserManagerAction(owner));
        put("transformationManagerAction", new TransformationManagerAction(owner));
        put("changePasswordAction" , new ChangePasswordAction(owner));
        put("openPortal", new OpenPortalAction(owner));
        put("addToFavorites", new AddToFavoritesAction(owner, tc));
        put("manageFavoritesAction", new ManageFavoriteQueriesAction(owner));
        put("manageServerFiles", new ManageServerFilesAction(owner));

		// "helpTopics" is the topic the help action opens; the third argument is passed as null.
		HelpTopicAction helpAction = new HelpTopicAction( owner, "helpTopics", null );
        put("helpAction", helpAction);
        put("iPadForumAction", new OpenIPadForumAction( owner ));
        put("aboutAction", new ShowAboutAction(owner));
        put("saveConfidenceFile", new SaveConfidenceFilesAction(tc));
        put("share", new OpenDocumentPropertiesAction(owner, tc));
        // ExitAction is built without the frame or the container.
        put("exitAction", new ExitAction());
        
    }
    
}
