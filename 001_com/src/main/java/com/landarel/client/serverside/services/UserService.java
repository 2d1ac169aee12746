/*
 * Client-side wrapper for user administration calls to the remote server object obtained from
 * ServerKeeper. Each static method forwards its arguments, plus the current session id from
 * Session.getUID(), to the matching remote method and returns the remote result. Failures come
 * back as ServerSideException carrying a message key. When an UnmarshalException is caused by a
 * socket timeout, a server.timeout error dialog is shown before the exception is rethrown. Create,
 * update and delete also notify listeners through the single UserService instance by calling
 * fireEntityModified, after the remote call has returned.
 */
package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IPersistentEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.User;

import java.net.SocketTimeoutException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;

/**
 * The class holds only the lazily created shared instance used for fireEntityModified
 * notifications; every operation is a static method.
 */
public class UserService extends AbstractEntityService {

    /**
     * Sets a new password hash for the user; unlike the overload below, no old hash is sent.
     */
    public static void changePassword(IUser user, String newPasswordHash) throws ServerSideException {
        try {

            ServerKeeper.getServerSide().changePassword(user, newPasswordHash, Session.getUID());

        } catch (UnmarshalException e) {
            // A socket timeout surfaces as the cause of an UnmarshalException. The dialog has no
            // parent component, and the exception is still thrown afterwards so the caller also
            // sees the failure.
            if (e.getCause() instanceof SocketTimeoutException) {
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotChangePassword", ex);
        }
    }

    /**
     * Sends the old hash along with the new one; its error handling matches the two-argument
     * variant.
     */
    public static void changePassword(IUser user, String oldPasswordHash, String newPasswordHash) throws
            ServerSideException {
        try {

            ServerKeeper.getServerSide().changePassword(user, oldPasswordHash, newPasswordHash, Session.getUID());

        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException) {
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotChangePassword", ex);
        }
    }

    public static User createUser(User user) throws ServerSideException {
        try {
            // The server's returned User, not the argument, is both returned and broadcast, so
            // listeners receive the object exactly as the server sent it back.
            User result = ServerKeeper.getServerSide().createUser(user, Session.getUID());
            // Notification happens only after the remote call succeeded; code 0 is passed here, 1
            // after update and 2 after delete.
            getInstance().fireEntityModified(result, 0);
            return result;
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException) {
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotCreateUser", ex);
        }
    }

    public static void deleteUser(User user) throws ServerSideException {
        try {
            ServerKeeper.getServerSide().deleteUser(user, Session.getUID());
            // Listeners get the argument itself with code 2, and only if the remote delete did not
            // throw.
            getInstance().fireEntityModified(user, 2);
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException) {
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotDeleteUser", ex);
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static UserService getInstance() {
        if (Instance == null) {
            Instance = new UserService();
        }
        return Instance;
    }

    /**
     * Returns the identifier array from the server unchanged. On failures other than
     * unmarshalling, the user's login is passed as a message argument to
     * error.cannotRetreiveUserData.
     */
    public static Long[] getUserChildIdentifiers(IUser user) throws ServerSideException {
        Long[] result;
        try {
            result = ServerKeeper.getServerSide().getUserChildIdentifiers(user, Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException) {
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotRetreiveUserData", new String[]{user.getLogin()}, ex);
        }
        return result;
    }

    /**
     * Parent-side counterpart of getUserChildIdentifiers, with identical error handling.
     */
    public static Long[] getUserParentIdentifiers(IUser user) throws ServerSideException {
        Long[] result;
        try {
            result = ServerKeeper.getServerSide().getUserParentIdentifiers(user, Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException) {
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotRetreiveUserData", new String[]{user.getLogin()}, ex);
        }
        return result;
    }

    /**
     * Returns every user the server reports for this session; both failure paths use the same
     * message key.
     */
    public static IUser[] getUsers() throws ServerSideException {
        try {
            return ServerKeeper.getServerSide().getUsers(Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException) {
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotGetUsers", ex);
        }
    }


    /**
     * Unlike getUsers, asks the server only for the users visible to the current session.
     */
    public static IUser[] getVisibleUsers() throws ServerSideException {
        try {
            return ServerKeeper.getServerSide().getVisibleUsers(Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException) {
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotGetUsers", ex);
        }
    }

    /**
     * Filters getVisibleUsers through ServerUserCache.isAdmin and keeps the server's order: for
     * [u1, u2, u3] with u1 an admin, the result is [u2, u3]. A ServerSideException from
     * getVisibleUsers is caught by the generic handler and wrapped again.
     */
    public static IUser[] getVisibleUsersWithoutAdmins() throws ServerSideException {
        ArrayList result = new ArrayList();
        try {
            IUser[] users = getVisibleUsers();
            for (int i = 0; i < users.length; i++) {
                if (!ServerUserCache.getInstance().isAdmin(users[i])) {
                    result.add(users[i]);
                }
            }
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotGetUsers", ex);
        }
        // If every user is filtered out, the result is an empty array, never null.
        return (IUser[]) result.toArray(new IUser[result.size()]);
    }

    /**
     * Works from ServerUserCache.getVisibleUsers(false) rather than a server call. It drops users
     * for which isUserAdmin is true, and also the user whose id equals the entity's owner id.
     */
    public static IUser[] getVisibleUsersWithoutAdminsAndFileOwner(IOwnedEntity entity) throws ServerSideException {
        ArrayList result = new ArrayList();
        try {
            IUser[] users = ServerUserCache.getInstance().getVisibleUsers(false);
            for (int i = 0; i < users.length; i++) {
                // The owner id is compared with equals, so a null entity or owner id raises
                // NullPointerException, which the catch below wraps. Example: users with ids 3, 5
                // and 7, owner 5 and no admins gives the users with ids 3 and 7.
                if (!ServerUserCache.getInstance().isUserAdmin(users[i]) && !entity.getUserId().equals(users[i].getId())) {
                    result.add(users[i]);
                }
            }
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotGetUsers", ex);
        }
        return (IUser[]) result.toArray(new IUser[result.size()]);
    }

    /**
     * Sends the complete identifier array for the user's children; other failures use the update
     * message key.
     */
    public static void setUserChildIdentifiers(IUser user, Long[] identifiers) throws ServerSideException {
        try {
            ServerKeeper.getServerSide().setUserChildIdentifiers(user, identifiers, Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException) {
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotUpdateUser", ex);
        }
    }

    /**
     * Parent-side counterpart of setUserChildIdentifiers.
     */
    public static void setUserParentIdentifiers(IUser user, Long[] identifiers) throws ServerSideException {
        try {
            ServerKeeper.getServerSide().setUserParentIdentifiers(user, identifiers, Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException) {
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotUpdateUser", ex);
        }
    }

    public static IUser updateUser(User user) throws ServerSideException {
        try {
            IUser result = ServerKeeper.getServerSide().updateUser(user, Session.getUID());
            // The result is cast to IPersistentEntity for the notification, so an IUser that does
            // not implement it causes a ClassCastException, which is wrapped as an update failure.
            getInstance().fireEntityModified((IPersistentEntity) result, 1);
            return result;
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException) {
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (Exception ex) {
            throw ServerSideException.create("error.cannotUpdateUser", ex);
        }
    }

    /**
     * Null until getInstance first runs.
     */
    private static UserService Instance = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private UserService() {
    }
}
