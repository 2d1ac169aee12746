/*
 * Authenticates users against stored User records and hands out new MUID session identifiers. The
 * identifiers are kept in two static maps shared by every instance, one for read-only sessions and
 * one for writable ones. A lookup checks the writable map first and falls back to the read-only
 * map unless only writable sessions are wanted. Password login reads the user in a Hibernate
 * session and checks the enabled flag and password digest. The mode then decides whether an
 * existing writable session for that user blocks the login, is replaced, or coexists with the new
 * one. Logout removes the identifier from whichever map holds it.
 */
package com.landarel.server.services;

import com.landarel.entity.User;
import com.landarel.exception.DuplicateLoginException;
import com.landarel.exception.LoginException;
import com.landarel.exception.NotLoggedUserException;
import com.landarel.server.db.Sessions;
import com.landarel.server.util.LoggerIpad;
import com.landarel.services.IServerSideConstants;
import com.landarel.util.MUID;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * Logs in users and keeps authenticated session identifiers
 */
public class LoginService extends AbstractEntityService {
    private static LoggerIpad logger = new LoggerIpad(LoginService.class.getName());

    /** This maps session identifier to Logged user
     * in case when login was successfull */
    private static Map readOnlyLoginMap = new Hashtable();

    /** This maps session identifier to Logged user
     * in case when login was successfull */
    private static Map writableLoginMap = new Hashtable();
    
    public LoginService() {
    }

    public User getLoggedUser(MUID sesId) {
        return getLoggedUser(sesId, false);
    }

    /**
     * A null id gives null. Otherwise the writable entry wins, and with onlyWritable true a
     * read-only session counts as not logged in.
     */
    public User getLoggedUser(MUID sesId, boolean onlyWritable) {
        if (sesId == null) {
            return null;
        }
        User result = (User) writableLoginMap.get(sesId);
        if (result == null && !onlyWritable) {
            result = (User) readOnlyLoginMap.get(sesId);
        }
        return result;
    }
    
    public boolean isLogged(MUID sesId) {
        if (getLoggedUser(sesId, false) != null) {
            return true;
        }
        return false;
    }

    /**
     * @param sesId session id
     * @return Is this user logged in and with ability to write
     */
    public boolean isLoggedInWriteMode(MUID sesId) {
        if (getLoggedUser(sesId, true) != null) {
            return true;
        }
        return false;
    }

    /**
     * Derives an extra read-only session from any existing session of the same user, read-only or
     * writable; the original identifier stays valid.
     */
    public synchronized MUID login(MUID uid) throws NotLoggedUserException {
        User user = getLoggedUser(uid, false);
        if (user == null) {
            throw new NotLoggedUserException();
        }
        MUID result = new MUID();
        readOnlyLoginMap.put(result, user);
        return result;
    }

    /**
     * A Hibernate failure returns null instead of throwing. LoginException reports an unknown
     * user, a disabled account or a wrong digest, and DuplicateLoginException a blocked second
     * writable login. passwordDigest must be non-null and already in the stored form, because it
     * is compared as-is.
     */
    public synchronized MUID login(String login, String passwordDigest, int mode) throws LoginException {
        MUID result = null;
        Session ses = null;
        try {
            ses = Sessions.openSession();
            List list = ses.find("from User as user where user.login = ?", 
            	login, Hibernate.STRING);
            // If several users share the login, only the first match is used.
            if (list.size() == 0) {
                throw LoginException.createUnknownUser(login);
            }
            User user = (User) list.get(0);
            if (!user.getEnabled()) {
                throw LoginException.createUserIsDisabled(login);
            }
            if (!passwordDigest.equals(user.getPassword())) {
                throw LoginException.createInvalidPassword(login);
            }

            // Only writable sessions conflict, matched through User.equals. Read-only sessions
            // never block or get evicted, and in any mode other than the two below both writable
            // sessions simply coexist.
            if (writableLoginMap.containsValue(user)) {
                if (mode == IServerSideConstants.VALUABLE_LOGIN_MODE) {
                    throw new DuplicateLoginException();
                } else if (mode == IServerSideConstants.FORCED_VALUABLE_LOGIN_MODE) {
                    // Forced mode evicts the first writable session found for this user, then
                    // continues. The break is needed because logout removes from the map being
                    // iterated, and advancing the iterator afterwards would fail.
                    for (Iterator it = writableLoginMap.keySet().iterator(); it.hasNext();) {
                        MUID ses2 = (MUID) it.next();
                        if (user.equals(writableLoginMap.get(ses2))) {
                            // logging out from already logged user
                            logout(ses2);
                            break;
                        }
                    }
                }
            }

            result = new MUID();

            // Any mode except READ_ONLY_LOGIN_MODE, including unrecognised values, produces a
            // writable session.
            if (mode == IServerSideConstants.READ_ONLY_LOGIN_MODE) {
                readOnlyLoginMap.put(result, user);
            } else {
                writableLoginMap.put(result, user);
            }
            if (!user.getLogin().equals("__CHECK_USER")) // do not log check user login
                logger.info(user, "Login", user);

        } catch (HibernateException e) {
            logger.error("Login error", e);
            return null;
        } finally {
            if (ses != null) {
                try {
                    ses.close();
                } catch (HibernateException e) {
                    logger.error("Close session error", e);
                }
                ses = null;
            }
        }
        return result;
    }

    /**
     * An unknown, null or already removed id is not an error. A null id returns silently, and an
     * unknown one is only logged as a failed logout.
     */
    public void logout(MUID sesId) {
        if (sesId == null)
            return;
        User user = null;

        if (writableLoginMap.containsKey(sesId)) {
            user = (User) writableLoginMap.remove(sesId);
        } else if (readOnlyLoginMap.containsKey(sesId)) {
            user = (User) readOnlyLoginMap.remove(sesId);
        }

        // The check user is exempt from logging only on a successful logout; a failed logout has
        // no user and is always logged.
        if (user == null || !user.getLogin().equals("__CHECK_USER")) // do not log check user login
            if (user != null) {
                logger.info(user, "Logout", user);
            } else {
                logger.info(user, "Logout failed", user);
            }
    }
}
