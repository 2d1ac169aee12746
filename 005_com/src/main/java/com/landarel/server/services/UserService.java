/*
 * Manages user accounts and the parent–child links between users, which are stored as UserRelation
 * rows joining a parent user id to a child user id; a group is simply a user that acts as a
 * parent. Each public method opens its own session from Sessions and, when it writes, runs one
 * transaction. In finally it calls rollback and then closes the session. Private helpers take the
 * caller's open session, so their reads and writes join that caller's transaction. Users handed
 * back by the read methods and by createUser have their password set to an empty string.
 */
package com.landarel.server.services;

import com.landarel.entity.Dir;
import com.landarel.entity.IUser;
import com.landarel.entity.User;
import com.landarel.entity.UserRelation;
import com.landarel.entity.permission.UserManagementPermission;
import com.landarel.entity.permission.WatchUserPermission;
import com.landarel.exception.EntityNotFoundException;
import com.landarel.exception.ServerException;
import com.landarel.exception.ServerSecurityException;
import com.landarel.server.db.Sessions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UserService {

    private static Logger logger = Logger.getLogger(UserService.class.getName());

    /**
     * Makes the user a child of each group named by login. An unknown login makes loadUser throw
     * EntityNotFoundException, so the caller's whole transaction is rolled back. A null array
     * throws NullPointerException, and an empty one adds no links. The flush after each save sends
     * that relation's insert to the database at once.
     */
    private void addToGroups(Session ses, Transaction tx, User user,
            String[] groups) throws HibernateException, ServerException {
        for (int i = 0; i < groups.length; i++) {
            User p = loadUser(ses, groups[i]);
            UserRelation h = new UserRelation();
            h.setParent(p);
            h.setChild(user);
            ses.save(h);
            ses.flush();
        }
    }

    /**
     * Password reset that needs no old password. If the logged user is not the target, as judged
     * by equals, they must hold UserManagementPermission; otherwise ServerSecurityException is
     * thrown before any transaction begins. The new value is stored exactly as given, so callers
     * pass a digest that is already computed.
     */
    public void changePassword(IUser user, User loggedUser,
            String newPasswordDigest) throws ServerException, HibernateException {
        Session ses = null;
        Transaction tx = null;
        try {
            ses = Sessions.openSession();
            if (!loggedUser.equals(user)) {
                if (!PermissionService.isPermitted(loggedUser,
                        UserManagementPermission.class))
                    throw new ServerSecurityException();
            }
            tx = ses.beginTransaction();
            User updatingUser = (User) ses.load(User.class, user.getId());
            // Re-reads the row so the change is applied to current database state rather than to a
            // cached copy.
            ses.refresh(updatingUser);
            updatingUser.setPassword(newPasswordDigest);
            tx.commit();
        } finally {
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }

    /**
     * Self-service change: the stored digest must equal oldPasswordDigest exactly, or the
     * invalid-password exception leaves finally to roll back and nothing is written.
     */
    public void changePassword(String oldPasswordDigest,
            String newPasswordDigest, IUser user) throws ServerException,
            HibernateException {
        Session ses = null;
        Transaction tx = null;
        try {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();
            User updatingUser = (User) ses.load(User.class, user.getId());
            if (!updatingUser.getPassword().equals(oldPasswordDigest))
                throw ServerSecurityException.createInvalidPassword();

            ses.refresh(updatingUser);
            updatingUser.setPassword(newPasswordDigest);

            tx.commit();
        } finally {
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }

    /**
     * Throws if any existing User row has the same login, so a second account with one login is
     * refused before anything is saved.
     */
    private void checkAlreadyExisits(Session ses, User user)
            throws HibernateException, ServerException {
        List list = ses.find("from User as user where user.login = ?", user
                .getLogin(), Hibernate.STRING);
        if (list.size() > 0)
            throw ServerException
                    .createUserAlreadyExists(user.getLogin());
    }

    /**
     * Blanks the passwords in place on the given objects, so the returned arrays carry no digests.
     */
    private void clearPasswords(User[] users) {
        for (int i = 0; i < users.length; i++) {
            users[i].setPassword("");
        }
    }
    
    /**
     * The directory takes the login as its name and is saved first, so it already exists when the
     * user is made to reference it.
     */
    private Dir createHomeDirectory(Session ses, User user) throws HibernateException {
        Dir homeDir = new Dir();
        homeDir.setName(user.getLogin());
        ses.save(homeDir);
        return homeDir;
    }

    /**
     * Login and password must be non-empty before a session is opened. Inside one transaction it
     * checks that the login is unused, creates the home directory, and saves the user as enabled.
     * It then builds a favorites directory under home, with toolbar and dashboard directories
     * beneath favorites, and finally links the user to its parent groups. Any failure rolls back
     * all of it.
     */
    public User createUser(User user, String[] parents) throws HibernateException,
            ServerException {
        if (StringUtils.isEmpty(user.getLogin()))
            throw new IllegalArgumentException("User login cannot be empty");
        if (StringUtils.isEmpty(user.getPassword()))
            throw new IllegalArgumentException("User password cannot be empty");

        Session ses = null;
        Transaction tx = null;
        try {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();

            checkAlreadyExisits(ses, user);
            Dir homeDir = createHomeDirectory(ses, user);
            user.setHomeDir(homeDir);
            user.setEnabled(Boolean.TRUE);
            ses.save(user);
            // The user's id exists only after ses.save(user), so the directory is given its owner
            // here and saved again.
            homeDir.setUserId(user.getId());
            ses.save(homeDir);

            Dir favoritesDir = DirectoryService.createDirectory(ses, "__SYSTEM_FAVORITES", homeDir);
            DirectoryService.createDirectory(ses, "__SYSTEM_TOOLBAR", favoritesDir);
            DirectoryService.createDirectory(ses, "__SYSTEM_DASHBOARD", favoritesDir);
            
            ses.flush();

            addToGroups(ses, tx, user, parents);

            tx.commit();
            // The blanking happens after commit, so it affects only the returned object and not
            // the stored digest.
            user.setPassword("");
            return user;
        } finally {
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }

    /**
     * Merges existing relations with requested ids by matching each relation's parent id.
     * idsToInsert must be sorted ascending for binarySearch. Example: existing parents 3 and 5,
     * requested [1, 3]. 3 is found and removed, leaving [1]. 5 is not found, so its relation is
     * deleted. The caller then inserts only 1.
     */
    private void deleteOldValuesAndIgnoreIntersection(Session ses,
            List existingIdsList, List idsToInsert) throws HibernateException {
        for (int i = 0; i < existingIdsList.size(); i++) {
            UserRelation relation = (UserRelation) existingIdsList.get(i);
            int index = Collections.binarySearch(idsToInsert, relation
                    .getParentId());
            if (index >= 0) {
                idsToInsert.remove(index);
            } else {
                ses.delete(relation);
            }
        }
    }

    private void deleteOldChildValuesAndIgnoreIntersection(Session ses,
            List existingIdsList, List idsToInsert) throws HibernateException {
        for (int i = 0; i < existingIdsList.size(); i++) {
            UserRelation relation = (UserRelation) existingIdsList.get(i);
            int index = Collections.binarySearch(idsToInsert, relation
                    .getChildId());
            if (index >= 0) {
                idsToInsert.remove(index);
            } else {
                ses.delete(relation);
            }
        }
    }

    /**
     * Deletes the user found by login together with the user's folders, but refuses first if any
     * Document or Query row has this user id, or if the user is a parent in any relation. A refusal
     * leaves finally to roll back, so a user who still owns data or has children stays in place.
     */
    public void deleteUser(User user) throws HibernateException,
            ServerException {
        Session ses = null;
        Transaction tx = null;
        try {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();

            User exisitingUser = loadUser(ses, user.getLogin());
            
            Dir homeDir = new Dir();
            homeDir.setId(exisitingUser.getHomeDirId());
            List list = ses.find("from Document where userId = ?", exisitingUser.getId(), Hibernate.LONG);
            if (list.size() != 0) {
                throw ServerException.createDirectoryIsNotEmpty(user
                        .getLogin());
            }
            list = ses.find("from Query where userId = ?", exisitingUser.getId(), Hibernate.LONG);
            if (list.size() != 0) {
                throw ServerException.createDirectoryIsNotEmpty(user
                        .getLogin());
            }
            list = ses.find("from UserRelation where userParentId = ?", exisitingUser
                    .getId(), Hibernate.LONG);
            if (list.size() > 0) {
                throw ServerException.createUserHasChildren(user.getLogin());
            }
            // the user's folders go with the user (home, favorites, toolbar, dashboard)
            ses.delete("from Dir where userId = ?", exisitingUser.getId(), Hibernate.LONG);
            // and its links to groups and the grants given to it
            ses.delete("from UserRelation where userChildId = ?", exisitingUser.getId(), Hibernate.LONG);
            ses.delete("from UserPermission where targetUserId = ?", exisitingUser.getId(), Hibernate.LONG);
            ses.delete(exisitingUser);
            ses.flush();
            tx.commit();
        } finally {
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }

    /**
     * Returns the ids of the users linked under this user, in query order; the array is empty when
     * there are none.
     */
    public Long[] getChildIds(IUser user) throws HibernateException {
        Session ses = null;
        try {
            ses = Sessions.openSession();
            List list = ses.find(
                    "from UserRelation where userParentId = ?", user.getId(),
                    Hibernate.LONG);
            Long[] result = new Long[list.size()];
            for (int i = 0; i < result.length; i++) {
                UserRelation parentship = (UserRelation) list.get(i);
                result[i] = parentship.getChildId();
            }
            return result;
        } finally {
            Sessions.closeSession(ses);
        }
    }

    /**
     * Mirror of getChildIds: it returns the ids of the groups this user is a direct child of.
     */
    public Long[] getParentIds(IUser user) throws HibernateException {
        Session ses = null;
        try {
            ses = Sessions.openSession();
            List list = ses.find(
                    "from UserRelation where userChildId = ?", user.getId(),
                    Hibernate.LONG);
            Long[] result = new Long[list.size()];
            for (int i = 0; i < result.length; i++) {
                UserRelation parentship = (UserRelation) list.get(i);
                result[i] = parentship.getParentId();
            }
            return result;
        } finally {
            Sessions.closeSession(ses);
        }
    }

    /**
     * Returns all users sorted by login, without the one found by the check-user query. The user
     * is removed from the list through equals. If that lookup fails for any reason, including no
     * matching row, which makes get(0) throw, the error is logged and the full list is returned.
     */
    public User[] getUsers() throws HibernateException {
        Session ses = null;
        try {
            ses = Sessions.openSession();
            List list = ses.find("from User as user order by user.login");
            try {
                List checkUser = ses.find("from User as user where userLogin='__CHECK_USER'");
                User checker = (User) checkUser.get(0);
                list.remove(checker);
            } catch (Exception e) {
                logger.error("Check User doesn't exist. Please add __USER_CKECK");
            }
            User[] users = (User[]) list.toArray(new User[list.size()]);
            clearPasswords(users);
            return users;
        } finally {
            Sessions.closeSession(ses);
        }
    }

    public User[] getVisibleUsers(User loggedUser) throws HibernateException {
        Session ses = null;
        try {
            ses = Sessions.openSession();
            List list = ses.find("from User as user order by user.login");
            // The list is handed to PermissionService with WatchUserPermission before it is used.
            // The loop below then drops the logged user itself, stopping at the first match.
            PermissionService.filterEntities(ses, loggedUser, list,
                    WatchUserPermission.class);
            for (Iterator it = list.iterator(); it.hasNext();) {
                User user = (User) it.next();
                if (user.equals(loggedUser)) {
                    it.remove();
                    break;
                }
            }
            User[] users = (User[]) list.toArray(new User[list
                    .size()]);
            clearPasswords(users);
            return users;
        } finally {
            Sessions.closeSession(ses);
        }
    }

    /**
     * Returns the first user with this login. If no user matches, it throws the user-not-found
     * exception instead of returning null.
     */
    private User loadUser(Session ses, String login) throws HibernateException, ServerException {
        List list = ses.find("from User as user where user.login = ?", login,
                Hibernate.STRING);
        if (list.size() == 0)
            throw EntityNotFoundException
                    .createUserNotFound(login);

        return (User) list.get(0);
    }

    /**
     * Accepts null, so finally blocks still work when openSession or beginTransaction failed
     * before tx was set. Rollback errors are logged and not thrown, so they never hide the
     * exception already in flight.
     */
    private void rollback(Transaction t) {
        if (t != null) {
            try {
                t.rollback();
            } catch (HibernateException e) {
                logger.error("rollback error", e);
            }
        }
    }

    /**
     * Replaces the set of links where this user is the parent. It loads the current relations,
     * copies and sorts the requested ids, and lets the helper delete or keep existing rows.
     * Whatever ids remain are then inserted. childIds must not be null.
     */
    public void setChildIds(IUser user, Long[] childIds)
            throws HibernateException {
        Session ses = null;
        Transaction tx = null;
        try {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();
            List childrenList = ses
                    .find("from UserRelation where userParentId = ?", user
                            .getId(), Hibernate.LONG);
            // Copied into an ArrayList because Arrays.asList is fixed-size, and the helper removes
            // the ids it matches.
            List idsToInsert = new ArrayList(Arrays.asList(childIds));
            Collections.sort(idsToInsert);
            deleteOldChildValuesAndIgnoreIntersection(ses, childrenList,
                    idsToInsert);
            // save new collection
            for (int i = 0; i < idsToInsert.size(); i++) {
                UserRelation relation = new UserRelation(user
                        .getId(), (Long) idsToInsert.get(i));
                ses.save(relation);
            }
            tx.commit();
        } finally {
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }

    /**
     * Replaces the set of links where this user is the child, following the same steps as
     * setChildIds. Ids already linked are kept, links not requested are deleted, and new ones are
     * inserted.
     */
    public void setParentIds(IUser user, Long[] parentIds)
            throws HibernateException {
        Session ses = null;
        Transaction tx = null;
        try {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();
            List parentsList = ses
                    .find("from UserRelation where userChildId = ?", user
                            .getId(), Hibernate.LONG);
            List idsToInsert = new ArrayList(Arrays.asList(parentIds));
            Collections.sort(idsToInsert);
            deleteOldValuesAndIgnoreIntersection(ses, parentsList,
                    idsToInsert);
            // save new collection
            for (int i = 0; i < idsToInsert.size(); i++) {
                UserRelation relation = new UserRelation((Long) idsToInsert.get(i),
                        user.getId());
                ses.save(relation);
            }
            tx.commit();
        } finally {
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }

    /**
     * Finds the stored user by login. Only description and enabled are copied across, and only
     * when they are non-null, so null means leave unchanged. Other fields of modifiedUser are
     * ignored.
     */
    public User updateUser(User modifiedUser) throws HibernateException, ServerException {
        Session ses = null;
        Transaction tx = null;
        try {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();
            
            User user = loadUser(ses, modifiedUser.getLogin());

            ses.refresh(user);
            //                update user data
            if (modifiedUser.getDescription() != null)
                user.setDescription(modifiedUser.getDescription());
            if (modifiedUser.getEnabled() != null)
                user.setEnabled(modifiedUser.getEnabled());
            tx.commit();
            return user;
        } finally {
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }

    /**
     * True when the login is exactly "admin", or when any direct parent has that login. Only one
     * level of parents is checked. Parent ids are turned into logins by a linear search over
     * getUsers(), and getUsers and getParentIds each open their own session.
     */
    public boolean isAdmin(IUser user) throws HibernateException {
        User[] users = getUsers();

        Long[] parents = getParentIds(user);
        if (user.getLogin().equals("admin"))
            return true;
        for (int i = 0; i < parents.length; i++) {
            int index = -1;
            for (int j = 0; j < users.length; j++) {
                if (users[j].getId().equals(parents[i])) {
                    index = j;
                    break;
                }
            }

            User parent = users[index];
            if ("admin".equals(parent.getLogin()))
                return true;

        }
        return false;
    }
}
