/*
 * Client-side wrappers that forward permission queries and updates to the remote server object
 * from ServerKeeper, each passing the current session UID from Session. Every method follows the
 * same pattern: read the UID, make one remote call, and turn failures into a ServerSideException
 * with a message key. An UnmarshalException caused by a socket timeout also shows the
 * server.timeout error dialog before the exception is thrown, so callers should not report that
 * timeout a second time. The only state is the lazily loaded permission class used by
 * setDefaultUserPermissions.
 */
package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Permission;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.exception.ServerException;

import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

import org.apache.commons.lang.ArrayUtils;

/**
 * Common service class for managing access permissions for the data objects in the system.
 */
public class PermissionService
{

    /**
     * Retrieve an array of permissions set on the given entity
     * @param owner the entity whose permissions are retrieved.
     * @return an array of UserPermission records.
     * @throws ServerSideException in case of error
     */
    public static UserPermission[] getEntityPermissions(IOwnedEntity owner) throws ServerSideException
    {
        // Read before the remote call and sent along with the request as the caller's identity.
        int userUid = Session.getUID();
        UserPermission[] permissions = null;
        try {
            permissions = ServerKeeper.getServerSide().getEntityPermissions(owner, userUid);
        } catch (UnmarshalException ue) {
            // UnmarshalException extends RemoteException, so it must be caught before the generic
            // RemoteException clause. A timeout is shown to the user here, while any other
            // unmarshalling failure is reported only through the thrown exception.
            if (ue.getCause() instanceof SocketTimeoutException)
                GuiUtils.showErrorMessage(null, "server.timeout");
            // Every UnmarshalException branch in this class uses the error.cannotGetUsers key and
            // keeps the cause, while each RemoteException branch passes only a key.
            throw ServerSideException.create("error.cannotGetUsers", ue);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotGetPermissions", ex);
        } catch (RemoteException ex) {
            throw ServerSideException.create("error.cannotGetPermissions");
        }
        return permissions;
    }

    /**
     * Same call and error pattern as getEntityPermissions, but the server is asked through
     * getExactlyEntityPermitted with a permission class as an extra argument.
     */
    public static UserPermission[] getExactlyEntityPermittes(IOwnedEntity entity, Class permission) throws ServerSideException
    {
        final int userUid = Session.getUID();
        UserPermission[] permissions = null;
        try {
            //noinspection unchecked
            permissions = ServerKeeper.getServerSide().getExactlyEntityPermitted(entity, permission, userUid);
        } catch (UnmarshalException ue) {
            if (ue.getCause() instanceof SocketTimeoutException)
                GuiUtils.showErrorMessage(null, "server.timeout");
            throw ServerSideException.create("error.cannotGetUsers", ue);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotGetPermissions", ex);
        } catch (RemoteException ex) {
            throw ServerSideException.create("error.cannotGetPermissions");
        }
        return permissions;
    }

    /**
     * Check if the given user has the given permission for every given target.
     */
    @SuppressWarnings({"unchecked"})
    public static boolean[] getPermitted(IOwnedEntity[] targets, IUser user, Class privilege) throws ServerSideException {
        boolean[] permitted;
        final int userUid = Session.getUID();
        try {
            // An empty target array returns the shared empty array without contacting the server.
            // A null array throws NullPointerException, which none of the catch clauses handle.
            if (targets.length == 0)
                return ArrayUtils.EMPTY_BOOLEAN_ARRAY;
            permitted = ServerKeeper.getServerSide().getPermitted(targets, user, privilege, userUid);
        } catch (UnmarshalException ue) {
            if (ue.getCause() instanceof SocketTimeoutException)
                GuiUtils.showErrorMessage(null, "server.timeout");
            throw ServerSideException.create("error.cannotGetUsers", ue);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotGetPermissions", ex);
        } catch (RemoteException ex) {
            throw ServerSideException.create("error.cannotGetPermissions");
        }
        return permitted;
    }

    /**
     * Retrieve the persisted permission descriptors.
     * @throws ServerSideException in case of error
     */
    public static Permission[] getRegisteredPemissions() throws ServerSideException
    {
        Permission [] permisions;
        final int userUid = Session.getUID();
        try {
            // The only argument sent is the session UID. Failures use the
            // error.cannotGetPermissionDescriptions key rather than the permission keys used
            // elsewhere.
            permisions = ServerKeeper.getServerSide().getRegisteredPermissions(userUid);
        } catch (UnmarshalException ue) {
            if (ue.getCause() instanceof SocketTimeoutException)
                GuiUtils.showErrorMessage(null, "server.timeout");
            throw ServerSideException.create("error.cannotGetUsers", ue);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotGetPermissionDescriptions", ex);
        } catch (RemoteException ex) {
            throw ServerSideException.create("error.cannotGetPermissionDescriptions");
        }
        return permisions;
    }

    /**
     * Check if the user has the given permission in the default container.
     * @param privilege A permission to check
     * @param user An user for whom the permission will be examined.
     * @return true if the permission is present, otherwise - false.
     * @throws ServerSideException in case of error
     */
    public static boolean isPermitted(final Class privilege, IUser user) throws ServerSideException
    {
        // Uses the server's getPermitted overload that takes a permission class and a user, with
        // no target entity.
        boolean result;
        final int userUid = Session.getUID();
        try {
            //noinspection unchecked
            result = ServerKeeper.getServerSide().getPermitted(privilege, user, userUid);
        } catch (UnmarshalException ue) {
            if (ue.getCause() instanceof SocketTimeoutException)
                GuiUtils.showErrorMessage(null, "server.timeout");
            throw ServerSideException.create("error.cannotGetUsers", ue);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotCheckPermission", ex);
        } catch (RemoteException ex) {
            throw ServerSideException.create("error.cannotCheckPermission");
        }
        return result;
    }

    /**
     * Store given permissions.
     * @param permissions list of permission to store
     * @throws ServerSideException in case of error
     */
    public static void setUserPermissions(UserPermission[] permissions, final int userOp) throws ServerSideException
    {
        // userOp is passed to the server unchanged together with the whole array.
        final int userUid = Session.getUID();
        try {
            ServerKeeper.getServerSide().setUserPermissions(permissions, userOp, userUid);
        } catch (UnmarshalException ue) {
            if (ue.getCause() instanceof SocketTimeoutException)
                GuiUtils.showErrorMessage(null, "server.timeout");
            throw ServerSideException.create("error.cannotGetUsers", ue);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotSetPermissions", ex);
        } catch (RemoteException ex) {
            throw ServerSideException.create("error.cannotSetPermissions");
        }
    }

    public static void setDefaultUserPermissions(User user) throws ServerSideException
    {
        // Builds a single user management permission record: the given user is the target, the
        // value is byte 1, and the Permission comes from PermissionRegistry.
        final UserPermission permission = new UserPermission();
        permission.setTargetUser(user);
        permission.setValue(new Byte((byte) 1));
        // The permission class is looked up by name only while the cached field is still null. A
        // missing class becomes a NoClassDefFoundError rather than a checked exception.
        if (userManagementPermissionClass == null)
            try
            {
                userManagementPermissionClass = Class.forName("com.landarel.entity.permission.UserManagementPermission");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        final Permission managementPermission = PermissionRegistry.getPermission(userManagementPermissionClass);
        permission.setPermission(managementPermission);
        // Stored through setUserPermissions with userOp 1, so errors come with that method's
        // message keys and timeout handling.
        PermissionService.setUserPermissions(new UserPermission[]{permission}, 1);
    }

    /**
     * Toggle the common permission in the default container. If this permission is present, then revoke
     * it for the target user; otherwise, grant it.
     * @param clazz the class of permission;
     * @param issuer the user that issues the new permission;
     * @param target the user that will receive the common permission; can be an user or a group.
     * @throws ServerSideException in case of error
     */
    public static void toggleCommonPermission(Class clazz, IUser issuer, IUser target) throws ServerSideException {
        // The server call decides whether to grant or revoke. The client sends only the permission
        // class, both users and the session UID.
        final int userUid = Session.getUID();
        try {
            ServerKeeper.getServerSide().toggleCommonPermission(clazz, issuer, target, userUid);
        } catch (UnmarshalException ue) {
            if (ue.getCause() instanceof SocketTimeoutException)
                GuiUtils.showErrorMessage(null, "server.timeout");
            throw ServerSideException.create("error.cannotGetUsers", ue);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotSetPermissions", ex);
        } catch (RemoteException ex) {
            throw ServerSideException.create("error.cannotSetPermissions");
        }
    }

    /**
     * Holds the user management permission class once setDefaultUserPermissions has first run, and
     * is null until then.
     */
    static Class userManagementPermissionClass;
}
