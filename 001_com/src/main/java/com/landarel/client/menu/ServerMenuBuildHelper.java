/*
 * Keeps the favorites menu and toolbars in step with the server. A single instance is created by
 * initialize, which must run before getInstance returns anything. The instance listens for online
 * status and, once online, for entity changes reported by the user cache. Each such trigger starts
 * a background thread that gathers the favorites trees of the current user and their parent users,
 * replaces the menu model in IPMenuProvider and then swaps the favorites toolbars on the Swing
 * event thread. It also supplies the server-related menu actions allowed for the current user.
 */
package com.landarel.client.menu;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.TabTypeRegistry;
import com.landarel.client.actions.ActionConstants;
import com.landarel.client.components.VToolBarContainer;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.cache.ServerUserPermissionCache;
import com.landarel.client.serverside.event.IServerEntityListener;
import com.landarel.client.serverside.event.ServerEntityModifiedEvent;
import com.landarel.client.util.Config;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.net.OnlineStatusEvent;
import com.landarel.client.util.net.OnlineStatusListener;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.entity.IUser;
import com.landarel.entity.permission.QueryTransformationManagementPermission;
import com.landarel.entity.permission.UserManagementPermission;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Listens for server entity modifications and online status changes and
 * rebuilds the favorites menu tree in IPMenuProvider and the favorites
 * toolbars.
 */
public class ServerMenuBuildHelper implements OnlineStatusListener,
        ActionConstants, IServerEntityListener {

    /**
     * Background worker for one sync run; it reads helper.info on the Swing event thread to reach
     * the toolbar container.
     */
    static class FavoritesSyncThread extends Thread {

        public FavoritesSyncThread(ServerMenuBuildHelper helper) {
            this.helper = helper;
            // Priority 3 is below Thread.NORM_PRIORITY, which is 5, so the sync runs at reduced
            // priority.
            setPriority(3);
        }

        private void addUserFavorites(DefaultMutableTreeNode node,
                IUser user) throws ServerSideException {
            final DefaultMutableTreeNode userFavoritesTree = ServerUserCache
                    .getInstance().getFavoritesTree(user);
            // Users with no favorites, or with an empty tree, add no node to the root.
            if (userFavoritesTree != null && userFavoritesTree.getChildCount() > 0)
                node.add(userFavoritesTree);
        }

        public void run() {
            try {
                final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
                final IUser user = ServerUserCache.getUser();
                // Parents' trees are added first and the current user's last, so the user's own
                // favorites become the last top-level child.
                final IUser[] parents = ServerUserCache.getInstance()
                        .getParentsRecursivelly(user);
                for (int i = 0; i < parents.length; i++)
                    addUserFavorites(root, parents[i]);
                addUserFavorites(root, user);
                IPMenuProvider.getInstance().sync(root);
                updateToolBars();
            } catch (ServerSideException ex) {
                LogUtils.log(ex);
            }
        }

        private void updateToolBars() {
            // The toolbars are built on this worker thread; only the swap into the container is
            // queued on the event thread.
            final JToolBar[] favoriteToolBars = FavoritesToolBarBuilder
                    .getInstance().createFavoriteToolBars(
                            IPMenuProvider.getInstance().getMenuModel());
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    VToolBarContainer c = helper.info.getToolBarContainer();
                    // Finds the current favorites toolbars by the shared name prefix that
                    // FavoritesToolBarBuilder gives them.
                    final JToolBar[] oldFavoriteTolBars = c
                            .findToolBarGroup(FavoritesToolBarBuilder.FAVORITE_TOOLBAR_NAME_PREFIX);
                    c.updateToolBars(oldFavoriteTolBars, favoriteToolBars);
                }
            });
        }
        final ServerMenuBuildHelper helper;
    }
    private static ServerMenuBuildHelper Instance;

    public static ServerMenuBuildHelper getInstance() {
        return Instance;
    }

    public static void initialize(ActionDataProvider info) {
        Instance = new ServerMenuBuildHelper(info);
    }
    /**
     * Remembers the last status seen, so only a change from offline to online registers the
     * listener and starts a sync.
     */
    private boolean isOnline = false;

    ActionDataProvider info;

    private ServerMenuBuildHelper(ActionDataProvider info) {
        this.info = info;
        OnlineStatusManager.getInstance().addListener(this);
    }

    public void entityModified(ServerEntityModifiedEvent event) {
        syncFavoritesMenu();
    }

    public Action[] getServerMenuActions() {
        // Stays null when offline or when a server call fails, so callers must handle null; on
        // failure a partly filled list is discarded.
        Action[] result = null;
        if (OnlineStatusManager.getInstance().isOnline()) {
            final ActionMap actionMap = TabTypeRegistry.getInstance(info)
                    .getActionManager(null);
            try {
                final List actionList = new ArrayList();
                // These two actions are always offered while online; the rest depend on
                // permissions or on the user.
                actionList.add(actionMap.get("visibleUserManagerAction"));
                actionList.add(actionMap.get("elementLockManagerAction"));
                if (isPermitted(UserManagementPermission.class))
                    actionList.add(actionMap.get("userManagerAction"));
                final String login = ServerUserCache.getUser().getLogin();
                // Password change is offered only to non-admin users whose login is not in the
                // configured exclusion list.
                if (!ServerUserCache.getInstance().isAdmin()
                        && !Config.getDisableChangePasswordUsers().contains(
                                login)
                        ) {
                    actionList.add(actionMap.get("changePasswordAction"));
                }
                if (isPermitted(QueryTransformationManagementPermission.class))
                    actionList.add(actionMap.get("transformationManagerAction"));
                result = (Action[]) actionList.toArray(new Action[actionList
                        .size()]);
            } catch (ServerSideException ex) {
                LogUtils.log(ex);
            }
        }
        return result;
    }

    private boolean isPermitted(Class permissionClass)
            throws ServerSideException {
        return ServerUserPermissionCache.getInstance().isPermitted(
                permissionClass);
    }

    public void statusChanged(OnlineStatusEvent event) {
        // Reads the status from the manager rather than from the event.
        boolean online = OnlineStatusManager.getInstance().isOnline();
        if (online && !isOnline) {
            // the user cache passes file changes on once it has dropped its favourites trees
            // (once: going online again with the same cache must not register twice)
            ServerUserCache.getInstance().removeEntityModifiedListener(this);
            ServerUserCache.getInstance().addEntityModifiedListener(this);
            syncFavoritesMenu();
            isOnline = true;
        } else if (!online)
            isOnline = false;
    }

    public void syncFavoritesMenu() {
        new FavoritesSyncThread(this).start();
    }
}
