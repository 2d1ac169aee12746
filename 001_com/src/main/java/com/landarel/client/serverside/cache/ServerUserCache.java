/*
 * Holds per-session user data for the logged user: every user keyed by id and by home directory
 * id, lazily fetched parent and child id lists, favorites trees, user homes and visible users.
 * initialize must run before getInstance or getUser, which otherwise throw IllegalStateException;
 * construction loads the user maps and then registers with FileService and UserService, and
 * uninitialize removes both listeners. File events drop the logged user's cached favorites tree
 * and user events reload the maps, after which the event is refired to this service's own
 * listeners. Create, update, delete and hierarchy changes go to UserService first and then patch
 * or clear the local caches.
 */
package com.landarel.client.serverside.cache;

import com.landarel.client.components.chooser.IServerFileFilter;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.event.IServerEntityListener;
import com.landarel.client.serverside.event.ServerEntityModifiedEvent;
import com.landarel.client.serverside.services.AbstractEntityService;
import com.landarel.client.serverside.services.DirectoryService;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.serverside.services.PermissionService;
import com.landarel.client.serverside.services.UserService;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.serverside.ServerSideUtils;
import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IPersistentEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.User;
import com.landarel.services.IServerSideConstants;
import com.landarel.util.CommonUtilities;
import com.landarel.util.FileEntityComparator.IUserProvider;
import com.landarel.util.UserComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.ArrayUtils;

/**
 * Stores information about users in context of logged session
 */
public class ServerUserCache extends AbstractEntityService implements IUserProvider,
        IServerEntityListener, IServerSideConstants {
    /**
     * Null until initialize succeeds and again after uninitialize or clearCache.
     */
    private static ServerUserCache Instance;

    /**
     * Supplies the favorites tree root (the user's favorites directory) and excludes directories
     * named "__SYSTEM_DASHBOARD" from it.
     */
    private static class FavoritesMenuFilter implements IServerFileFilter {
        private Dir rootDir;

        public FavoritesMenuFilter(IUser user) {
            try {
                rootDir = ServerUserCache.getInstance().getFavoritesDirectory(user);
            } catch (ServerSideException ex) {
                // If the favorites lookup fails, the root falls back to a Dir carrying only the
                // user's home directory id, so the tree is built from the home directory instead.
                LogUtils.log(ex);
                rootDir = new Dir();
                rootDir.setId(user.getHomeDirId());
            }
        }

        public boolean accept(IFileEntity file) {
            // Only directories are rejected by this name; a non-directory file with the same name
            // still passes.
            if (file instanceof Dir && file.getName().equals("__SYSTEM_DASHBOARD")) return false;
            return true;
        }

        public Dir getDirectory() {
            return rootDir;
        }
    }

    private static UserComparator userComparator = new UserComparator();
    /**
     * Sorted with userComparator after each load; deleteUser and updateUser patch it in place.
     */
    private IUser[] allUsers;

    private Map homeIdToUserMap;
    private IUser user;
    /**
     * Top-level directory content cached by getUserHomes; createUser and deleteUser set it back to
     * null to force a refetch.
     */
    private Object[] userHomes = null;

    private Map userIdToFavoritesDirMap;
    /**
     * User id to favorites tree root; file events remove only the logged user's entry.
     */
    private Map userIdToUserFavoritesMap;
    private Map userIdToUserMap;


    public static void clearCache() {
        uninitialize();
    }

    public static ServerUserCache getInstance() {
        if (Instance == null) {
            throw new IllegalStateException("Not initialized");
        }
        return Instance;
    }

    public static IUser getUser() {
        if (Instance == null) {
            throw new IllegalStateException("Not initialized");
        }
        return Instance.user;
    }

    public static Comparator getUserComparator() {
        return userComparator;
    }

    /**
     * The digest is stored on the user before construction; if the constructor throws, the
     * assignment never happens and Instance keeps its previous value.
     */
    public static void initialize(User user, String passwordDigest) throws ServerSideException {
        user.setPassword(passwordDigest);
        Instance = new ServerUserCache(user);
    }

    public static boolean isInitialized() {
        if (Instance != null) return true;
        return false;
    }

    public static void uninitialize() {
        // Listeners are removed while Instance still refers to the cache they were registered
        // with.
        FileService.getInstance().removeEntityModifiedListener(Instance);
        UserService.getInstance().removeEntityModifiedListener(Instance);
        Instance = null;
    }

    /**
     * Keyed by IUser, so lookups depend on IUser equality; values are mutable lists of Long ids
     * that deleteUser edits in place.
     */
    private Map userToChilrenMap = new HashMap();
    private Map userToParentsMap = new HashMap();
    private IUser[] visibleUsers;


    private ServerUserCache(IUser user) throws ServerSideException {
        this.user = user;
        initializeUserMaps();
        // initializeUserMaps logs and swallows the load error, leaving this map null, so the check
        // turns a failed load into a constructor failure before any listener is registered.
        if (userIdToUserMap == null) {
            throw ServerSideException.create("error.cannotGetUsers");
        }
        FileService.getInstance().addEntityModifiedListener(this);
        UserService.getInstance().addEntityModifiedListener(this);
    }

    /**
     * Attaches every directory whose parent id equals this node's Dir id, then recurses into it;
     * e.g. [A, B(parent A), C(parent B)] under root A gives A→B→C. The scan starts at index 1, so
     * the first array element is never attached as a child.
     */
    private void buildTree(DefaultMutableTreeNode root, Dir[] directories) {
        Long parentId = ((Dir) root.getUserObject()).getId();
        for (int i = 1; i < directories.length; i++) {
            if (parentId.equals(directories[i].getParentDirId())) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(directories[i]);
                root.add(node);
                buildTree(node, directories);
            }
        }
    }

    private DefaultMutableTreeNode buildUserDirectoriesModel(Dir rootDir) throws ServerSideException {
        Dir[] directories = DirectoryService.getInstance().getUserDirectories((User) user);
        // rootDir must appear among the logged user's directories (matched by equals), otherwise
        // IllegalArgumentException.
        int index = ArrayUtils.indexOf(directories, rootDir);
        if (index < 0) throw new IllegalArgumentException("Does not belong to logged user: " + rootDir);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootDir);
        buildTree(root, directories);
        return root;
    }

    public void changePassword(IUser user, String newPasswordDigest) throws ServerSideException {
        UserService.changePassword(user, newPasswordDigest);
    }

    public void changePassword(IUser user, String oldPasswordDigest, String newPasswordDigest) throws ServerSideException {
        UserService.changePassword(user, oldPasswordDigest, newPasswordDigest);
    }

    /**
     * Depth-first walk: for parents P1 (whose parent is G) and P2 the list becomes [P1, G, P2]; a
     * repeated parent is not added twice but is still descended into.
     */
    private void collectParents(IUser user, List parentList) throws ServerSideException {
        IUser[] immediateParents = getParents(user);
        for (int i = 0; i < immediateParents.length; i++) {
            if (!parentList.contains(immediateParents[i])) parentList.add(immediateParents[i]);
            collectParents(immediateParents[i], parentList);
        }
    }

    public User createUser(User user) throws ServerSideException {
        User createdUser = UserService.createUser(user);
        // Default permissions are set after the server creates the user, then the user is added to
        // the id map and, if present, the home map.
        PermissionService.setDefaultUserPermissions(createdUser);
        userIdToUserMap.put(createdUser.getId(), createdUser);
        if (homeIdToUserMap != null) {
            homeIdToUserMap.put(createdUser.getHomeDirId(), createdUser);
        }
        userHomes = null;
        return createdUser;
    }

    public void deleteUser(User user) throws ServerSideException {
        UserService.deleteUser(user);
        if (allUsers != null) {
            // Removal keeps order: for length 4 and index 1, element 0 is copied, then elements
            // 2–3 move into slots 1–2.
            int index = ArrayUtils.indexOf(allUsers, user);
            if (index >= 0) {
                IUser[] newUsers = new IUser[allUsers.length - 1];
                System.arraycopy(allUsers, 0, newUsers, 0, index);
                System.arraycopy(allUsers, index + 1, newUsers, index, allUsers.length - index - 1);
                allUsers = newUsers;
            }
        }
        // Strips the deleted id from every cached parent and child list so getParents and
        // getChildren stop returning it.
        Iterator it = userToParentsMap.keySet().iterator();
        while (it.hasNext()) {
            List parentIdList = (List) userToParentsMap.get(it.next());
            parentIdList.remove(user.getId());
        }
        Iterator it1 = userToChilrenMap.keySet().iterator();
        while (it1.hasNext()) {
            List childrenIdList = (List) userToChilrenMap.get(it1.next());
            childrenIdList.remove(user.getId());
        }
        userHomes = null;
    }

    public void entityModified(ServerEntityModifiedEvent event) {
        IPersistentEntity entity = event.getEntity();
        // Any file change drops the favorites tree of the logged user only, whatever file was
        // affected.
        if (entity instanceof IFileEntity) {
            if (userIdToUserFavoritesMap != null) {
                userIdToUserFavoritesMap.remove(user.getId());
            }
        } else if (entity instanceof User) {
            initializeUserMaps();
        }
        // The event is refired with its original action after the local caches are updated.
        fireEntityModified(entity, event.getAction());
    }


    public IUser[] getAllUsers() throws ServerSideException {
        return allUsers;
    }

    public IUser[] getChildren(IUser user) throws ServerSideException {
        List childrenIdList;
        // Ids are fetched once per user and cached; each id is resolved through userIdToUserMap,
        // so an id missing there yields a null array element.
        if (!userToChilrenMap.containsKey(user)) {
            Long[] childrenIds =
                    UserService.getUserChildIdentifiers(user);
            childrenIdList = new ArrayList();
            childrenIdList.addAll(Arrays.asList(childrenIds));
            userToChilrenMap.put(user, childrenIdList);
        } else {
            childrenIdList = (List) userToChilrenMap.get(user);
        }
        IUser[] result = new IUser[childrenIdList.size()];
        for (int i = 0; i < childrenIdList.size(); i++) {
            result[i] = getUserById((Long) childrenIdList.get(i));
        }
        return result;
    }

    public Dir getFavoritesDirectory(IUser user) throws ServerSideException {
        Dir parentDir = new Dir();
        parentDir.setId(user.getHomeDirId());
        // Looks up the directory named "__SYSTEM_FAVORITES" directly under the user's home
        // directory; returns null when none exists.
        return getSystemDirectory(userIdToFavoritesDirMap, user, parentDir, "__SYSTEM_FAVORITES");
    }

    public DefaultMutableTreeNode getFavoritesTree(IUser user) throws ServerSideException {
        if (userIdToUserFavoritesMap == null) userIdToUserFavoritesMap = new HashMap();
        if (!userIdToUserFavoritesMap.containsKey(user.getId())) {
            IServerFileFilter filter = new FavoritesMenuFilter(user);
            // Null root means no favorites directory was found, so no tree is built or cached.
            if (filter.getDirectory() == null) return null;
            DefaultMutableTreeNode root = ServerSideUtils.getFileSubTree(filter);
            Dir rootDir = (Dir) root.getUserObject();
            // Returning here skips caching, so the next call tries again; otherwise the root is
            // renamed to the user's title before being stored.
            if (root.getUserObject() == null) return null;
            rootDir.setName(CommonUtilities.getUserTitle(user));
            userIdToUserFavoritesMap.put(user.getId(), root);
        }
        return (DefaultMutableTreeNode) userIdToUserFavoritesMap.get(user.getId());
    }

    public IUser[] getParents(IUser user) throws ServerSideException {
        List parentIdList;
        if (!userToParentsMap.containsKey(user)) {
            Long[] parentIds = UserService.getUserParentIdentifiers(user);
            parentIdList = new ArrayList();
            parentIdList.addAll(Arrays.asList(parentIds));
            userToParentsMap.put(user, parentIdList);
        } else {
            parentIdList = (List) userToParentsMap.get(user);
        }
        IUser[] result = new IUser[parentIdList.size()];
        for (int i = 0; i < parentIdList.size(); i++) {
            result[i] = getUserById((Long) parentIdList.get(i));
        }
        return result;
    }

    /**
     * Returns all ancestors in depth-first order with no duplicates, built by collectParents.
     */
    public IUser[] getParentsRecursivelly(IUser user) throws ServerSideException {
        List result = new ArrayList();
        collectParents(user, result);
        return (IUser[]) result.toArray(new IUser[result.size()]);
    }

    /**
     * Retrieves system directory related to the user
     *
     * @param map map for caching
     * @param user IUser
     * @param parentDir Directory
     * @param name directory name
     * @return Directory
     * @throws ServerSideException 
     */
    private Dir getSystemDirectory(Map map, IUser user, Dir parentDir, String name) throws ServerSideException {
        // With a null map a fresh map is used for this call alone, so the lookup is repeated on
        // the next call.
        if (map == null) map = new HashMap();
        if (!map.containsKey(user.getId())) {
            // Every entry of the parent's content is cast to Dir; the first whose name matches is
            // stored, and if none matches the method returns null.
            Object[] topDirs = DirectoryService.getInstance().getContent(parentDir,
                    IServerSideConstants.FILTER_NONE);
            for (int i = 0; i < topDirs.length; i++) {
                Dir dir = (Dir) topDirs[i];
                if (name.equals(dir.getName())) {
                    map.put(user.getId(), dir);
                    break;
                }
            }
        }
        return (Dir) map.get(user.getId());
    }

    public IUser getUserByHomeId(Long homeId) {
        // Returns null for an unknown home directory id.
        return (IUser) homeIdToUserMap.get(homeId);
    }

    public IUser getUserById(Long userId) {
        return (IUser) userIdToUserMap.get(userId);
    }

    public DefaultMutableTreeNode getUserDirectories(Dir rootDir) throws ServerSideException {
        return buildUserDirectoriesModel(rootDir);
    }

    public Object[] getUserHomes() throws ServerSideException {
        if (userHomes == null) {
            // A null parent asks for top-level content; the result is kept until createUser or
            // deleteUser clears it.
            userHomes = DirectoryService.getInstance().getContent(null,
                    IServerSideConstants.FILTER_NONE);
        }
        return userHomes;
    }

    public IUser[] getVisibleUsers(boolean includeLoggedUser) throws ServerSideException {
        // Visible users are fetched once per session and not refreshed by user events.
        if (visibleUsers == null) {
            visibleUsers = UserService.getVisibleUsers();
        }
        // Without the logged user the cached array itself is sorted and returned; with it, a new
        // array one longer gets the logged user appended, e.g. 2 visible users give 3 sorted
        // entries.
        IUser[] result = visibleUsers;
        if (includeLoggedUser) {
            result = new IUser[visibleUsers.length + 1];
            System.arraycopy(visibleUsers, 0, result, 0, visibleUsers.length);
            result[result.length - 1] = getUser();
        }
        Arrays.sort(result, userComparator);
        return result;
    }

    /**
     * Builds fresh maps keyed by user id and by home directory id; sorting afterwards only
     * reorders allUsers. If getUsers throws, the fields keep their previous values.
     */
    private void initializeUserMaps() {
        try {
            allUsers = UserService.getUsers();
            userIdToUserMap = new HashMap();
            homeIdToUserMap = new HashMap();
            for (int i = 0; i < allUsers.length; i++) {
                userIdToUserMap.put(allUsers[i].getId(), allUsers[i]);
                homeIdToUserMap.put(allUsers[i].getHomeDirId(), allUsers[i]);
            }
            Arrays.sort(allUsers, userComparator);
        } catch (ServerSideException ex) {
            LogUtils.log(ex);
        }
    }

    /**
     * Return true if the logged user or one of its parents has the login "admin"
     * @return boolean
     */
    public boolean isAdmin() {
        IUser user_;
        IUser[] us_;

        // Only direct parents are checked, not ancestors; because they are fetched before the
        // user's own login is tested, a fetch failure returns false even for a user whose login is
        // "admin".
        try {
            us_ = getParents(user);
            if (user.getLogin().equals("admin")) {
                return true;
            }
            for (int i = 0; i < us_.length; i++) {
                user_ = us_[i];
                if (user_.getLogin().equals("admin")) {
                    return true;
                }
            }
        } catch (ServerSideException ex) {
            return false;
        }
        return false;

    }

    /**
     * Returns if the specified user is a admin
     * @param user - the specified user
     * @return true if the specified user is a admin
     */
    public boolean isAdmin(IUser user) {
        IUser user_;
        IUser[] us_;

        try {
            // Same rule as isAdmin() but for the given user; a failure fetching its parents yields
            // false.
            us_ = getParents(user);
            if (user.getLogin().equals("admin")) {
                return true;
            }
            for (int i = 0; i < us_.length; i++) {
                user_ = us_[i];
                if (user_.getLogin().equals("admin")) {
                    return true;
                }
            }
        } catch (ServerSideException ex) {
            return false;
        }
        return false;
    }

    /**
     * Check if specified user is Admin
     *
     * @return boolean
     */
    public boolean isUserAdmin(IUser user) {
        // Here admin means write permission on a Dir with id 0, answered by the permission cache,
        // which fetches and stores the result on first request.
        Dir dir = new Dir();
        dir.setId(new Long(0));
        return ServerUserPermissionCache.getInstance().
                isPermitted(dir, user, com.landarel.entity.permission.WriteEntityPermission.class);
    }

    /**
     * Stores the child identifiers of the user and clears the cached hierarchy
     *
     * @param user IUser
     * @param identifiers Long[]
     * @throws ServerSideException 
     */
    public void setChildrenIdentifiers(IUser user, Long[] identifiers) throws ServerSideException {
        UserService.setUserChildIdentifiers(user, identifiers);
        // Both hierarchy maps are cleared because changing one user's children also changes other
        // users' parent lists.
        userToParentsMap.clear();
        userToChilrenMap.clear();
    }

    public void setParentIdentifiers(IUser user, Long[] identifiers) throws ServerSideException {
        // Clears both maps for the same reason as setChildrenIdentifiers.
        UserService.setUserParentIdentifiers(user, identifiers);
        userToParentsMap.clear();
        userToChilrenMap.clear();
    }

    public void updateUser(User user) throws ServerSideException {
        IUser updatedUser = UserService.updateUser(user);
        if (allUsers != null) {
            // The array slot is matched by equals against the returned user; the maps are keyed by
            // the passed user's id and home directory id.
            int index = ArrayUtils.indexOf(allUsers, updatedUser);
            if (index >= 0) allUsers[index] = updatedUser;
        }
        userIdToUserMap.put(user.getId(), updatedUser);
        if (homeIdToUserMap != null) {
            homeIdToUserMap.put(user.getHomeDirId(), updatedUser);
        }
    }
}
