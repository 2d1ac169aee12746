/*
 * Caches permission results: global ones for the logged user keyed by permission class, and
 * per-user read and write flags for individual entities, fetching missing entries from
 * PermissionService on demand. initialize must run before getInstance, and lookups depend on
 * ServerUserCache being initialized for the logged user. Entity permissions live in nested maps
 * (user, then entity), so both IUser and entity equality decide cache hits.
 */
package com.landarel.client.serverside.cache;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.PermissionService;
import com.landarel.client.util.LogUtils;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.entity.permission.WriteEntityPermission;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * While registering permissions is used entity identification
 */
public class ServerUserPermissionCache {
    private static ServerUserPermissionCache Instance;

    public static ServerUserPermissionCache getInstance() {
        if (!isInitialized()) {
            throw new IllegalStateException("Not initialized");
        }
        return Instance;
    }

    public static void initialize() {
        Instance = new ServerUserPermissionCache();
    }

    public static boolean isInitialized() {
        if (Instance != null) {
            return true;
        }
        return false;
    }

    public static void unitinialize() {
        Instance = null;
    }

    private Map permissionMap;
    /**
     * Each value maps an IOwnedEntity to its EntityPermissions.
     */
    private Map userOnEntitiesMap; // IUser => Map

    private ServerUserPermissionCache() {
        permissionMap = new HashMap();
        userOnEntitiesMap = new HashMap();
    }

    /**
     * Answers for the logged user; a server error is stored as false and not retried until the
     * cache is reinitialized.
     */
    public boolean isPermitted(Class permissionClass) {
        if (!permissionMap.containsKey(permissionClass)) {
            try {
                permissionMap.put(permissionClass,
                        new Boolean(PermissionService.isPermitted(permissionClass, ServerUserCache.getUser())));
            } catch (ServerSideException e) {
                permissionMap.put(permissionClass, new Boolean(false));
            }
        }
        return ((Boolean) permissionMap.get(permissionClass)).booleanValue();
    }

    /**
     * On a miss the entity is registered and the lookup repeats; after a successful registration
     * the entry exists, so the recursion stops. Only the read and write permission classes are
     * recognized; any other class yields false.
     */
    public boolean isPermitted(IOwnedEntity entity, IUser user, Class permissionClass) {
        Map entityMap = (Map) userOnEntitiesMap.get(user);
        if (entityMap == null) {
            if (registerPermissionsFor(new IOwnedEntity[]{entity}, user)) {
                return isPermitted(entity, user, permissionClass);
            }
            return false;
        }
        EntityPermissions p = (EntityPermissions) entityMap.get(entity);
        if (p == null) {
            if (registerPermissionsFor(new IOwnedEntity[]{entity}, user)) {
                return isPermitted(entity, user, permissionClass);
            } else {
                return false;
            }
        }
        Class writeClass = WriteEntityPermission.class;
        if (permissionClass == writeClass) {
            return p.canWrite;
        }
        Class readClass = ReadEntityPermission.class;
        if (permissionClass == readClass) {
            return p.canRead;
        }
        return false;
    }
    
    private static class EntityPermissions {
        boolean canRead;
        boolean canWrite;
    }

    /**
     * Re-fetches permissions for every entity already cached for this user, overwriting the old
     * flags.
     */
    public void refreshUser(IUser user) {
        Map entityOnPermissionMap = (Map) userOnEntitiesMap.get(user);
        if (entityOnPermissionMap != null) {
            IOwnedEntity[] entities = (IOwnedEntity[]) entityOnPermissionMap.keySet().toArray(
                    new IOwnedEntity[entityOnPermissionMap.size()]);
            registerPermissionsFor(entities, user);
        }
    }

    /**
     * Register permissions of given user for specified entity
     *
     * @param entities entities
     * @param readPermissions read permissions
     * @param writePermissions write permissions
     * @param map map
     */
    private void register(IOwnedEntity[] entities, boolean[] readPermissions, boolean[] writePermissions, Map map) {
        for (int i = 0; i < entities.length; i++) {
            EntityPermissions p = new EntityPermissions();
            p.canRead = readPermissions[i];
            p.canWrite = writePermissions[i];
            map.put(entities[i], p);
        }
    }

    /**
     * The file's owner, found through ServerUserCache by the file's user id, is given read and
     * write without asking the server.
     */
    public void registerEntity(IFileEntity file) {
        IUser user = ServerUserCache.getInstance().getUserById(file.getUserId());
        Map entityOnPermissionMap = (Map) userOnEntitiesMap.get(user);
        if (entityOnPermissionMap == null) entityOnPermissionMap = new HashMap();
        register(new IFileEntity[]{file}, new boolean[]{true}, new boolean[]{true}, entityOnPermissionMap);
        userOnEntitiesMap.put(user, entityOnPermissionMap);
    }

    public boolean registerPermissionsFor(IOwnedEntity[] entities, IUser user) {
        try {
            Map entityOnPermissionMap = (Map) userOnEntitiesMap.get(user);
            if (entityOnPermissionMap == null) entityOnPermissionMap = new HashMap();
            boolean[] readPermissions;
            boolean[] writePermissions;
            // For the logged user read is assumed true for every entity; write is always fetched.
            // Both arrays must match entities by position, as register indexes them together.
            if (user.equals(ServerUserCache.getUser())) {
                readPermissions = new boolean[entities.length];
                writePermissions = new boolean[entities.length];
                Arrays.fill(readPermissions, true);
            } else {
                Class readClass = ReadEntityPermission.class;
                readPermissions = PermissionService.getPermitted(entities, user, readClass);
            }
            Class writeClass = WriteEntityPermission.class;
            writePermissions = PermissionService.getPermitted(entities, user, writeClass);
            register(entities, readPermissions, writePermissions, entityOnPermissionMap);
            // Stores the map for the user, creating the entry when none existed.
            userOnEntitiesMap.put(user, entityOnPermissionMap);
            return true;
        } catch (ServerSideException ex) {
            LogUtils.log(ex);
            return false;
        }
    }

    /**
     * Drops the cached entity permissions of the specified user
     * @param user - user to unreference
     */
    public void unregister(IUser user) {
        // The next isPermitted call for this user fetches its permissions again.
        userOnEntitiesMap.remove(user);
    }
}
