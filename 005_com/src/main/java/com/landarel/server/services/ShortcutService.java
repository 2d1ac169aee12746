/*
 * Provides static operations to fetch, create, move, rename and delete shortcuts, each in its own
 * Hibernate session. Except for saveShortcut, every method reloads the shortcut by id through
 * loadShortcut so it works on a persistent instance, and a missing row becomes an
 * EntityNotFoundException. Each method ends by calling rollback with its transaction, which is
 * still null where none was begun, and then closing the session.
 */
package com.landarel.server.services;

import com.landarel.entity.Dir;
import com.landarel.entity.IUser;
import com.landarel.entity.Shortcut;
import com.landarel.entity.User;
import com.landarel.exception.EntityNotFoundException;
import com.landarel.exception.ServerException;
import com.landarel.server.db.Sessions;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.ObjectNotFoundException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

/**
 * Server side service for working with shortcuts.
 */
public class ShortcutService extends AbstractEntityService
{
    /**
     * Private, so the class is used only through its static methods.
     */
    private ShortcutService()
    {
        super();
    }

    public static void deleteShortcut(Shortcut shortcut, User loggedUser)
            throws ServerException, HibernateException
    {
        Session ses = null;
        Transaction tx = null;
        try
        {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();
            shortcut = loadShortcut(ses, shortcut.getId()); // to get persistent instance of shortcut
            ses.delete(shortcut);
            ses.flush();
            tx.commit();
        }
        finally
        {
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }

    public static Shortcut getShortcutById(Long shortcutId, User loggedUser) throws ServerException, HibernateException
    {
        Session ses = null;
        Transaction tx = null;
        try
        {
            ses = Sessions.openSession();
            Shortcut sh = loadShortcut(ses, shortcutId); // to get persistent instance of shortcut
            return sh;
        }
        finally
        {
            // No transaction is begun here, so rollback receives null.
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }

    /**
     * Converts an ObjectNotFoundException from the session load into
     * EntityNotFoundException.createShortcutNotFound for the same id.
     */
    private static Shortcut loadShortcut(Session ses, Long dirId) throws ServerException, HibernateException
    {
        try
        {
            Shortcut dir = (Shortcut) ses.load(Shortcut.class, dirId);
            return dir;
        }
        catch (ObjectNotFoundException e)
        {
            throw EntityNotFoundException.createShortcutNotFound(dirId);
        }
    }

    public static void moveShortcut(Shortcut shortcut, Dir parent, User loggedUser)
            throws ServerException, HibernateException
    {
        Session ses = null;
        Transaction tx = null;
        try
        {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();
            // Only the id of the argument is used; its other fields are replaced by the stored
            // state before the parent id is changed.
            shortcut = loadShortcut(ses, shortcut.getId());     
            shortcut.setParentDirId(parent.getId());
            ses.update(shortcut);
            ses.flush();
            tx.commit();
        }
        finally
        {
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }

    public static Shortcut renameShortcut(Shortcut shortcut, String newName, IUser loggedUser)
            throws ServerException, HibernateException
    {
        Session ses = null;
        Transaction tx = null;
        try
        {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();
            Shortcut shortcutToRename = loadShortcut(ses, shortcut.getId());
            // Detaching the loaded instance means the new name reaches the database only through
            // the explicit update that follows; the returned object is that detached copy.
            ses.evict(shortcutToRename);
            shortcutToRename.setName(newName);
            ses.update(shortcutToRename);
            ses.flush();
            tx.commit();
            return shortcutToRename;
        }
        finally
        {
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }

    public static Shortcut saveShortcut(Shortcut shortcut, IUser loggedUser) throws HibernateException
    {
        Session ses = null;
        Transaction tx = null;
        try
        {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();
            ses.save(shortcut);
            // Rereads the just-saved row into the same instance, so the returned object carries
            // the state as stored.
            ses.refresh(shortcut);
            ses.flush();
            tx.commit();
            return shortcut;
        }
        finally
        {
            rollback(tx);
            Sessions.closeSession(ses);
        }
    }
}
