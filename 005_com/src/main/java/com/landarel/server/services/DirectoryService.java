package com.landarel.server.services;

import com.landarel.entity.Attribute;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.Element;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.Query;
import com.landarel.entity.User;
import com.landarel.entity.permission.ListDirPermission;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.exception.EntityNotFoundException;
import com.landarel.exception.ServerException;
import com.landarel.server.db.Sessions;
import com.landarel.util.CommonUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.ObjectNotFoundException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.type.Type;

/**
 * Service that deals with directories.
 * 
 */
public class DirectoryService extends AbstractEntityService {

  private static void checkName(String name) throws ServerException {
    CommonUtilities.checkName(name);
  }

  /**
   * Checks orginality, i.e. if in the given directory a sibling exist with the same name
   * 
   * @param ses
   * @param dirId location
   * @param dirName Name we need to check originality of
   * @throws HibernateException
   * @throws ServerException 
   */
  private static void checkNameOriginality(Session ses, Long dirId, String dirName)
      throws HibernateException, ServerException {
    List list;
    list = ses.find("from Dir where dirParentId = ? and dirName = ?", new Object[] { dirId, dirName }, new Type[] {
        Hibernate.LONG, Hibernate.STRING });

    if (list.size() > 0) {
      throw ServerException.createDirectoryAlreadyExists(dirName);
    }
  }

  /**
   * Creates new directory
   * 
   * @param name name for the new directory
   * @param parentDirectory parent directory
   * @return the newly created directory
   * @throws ServerException when same name dir already exist or parent is not found
   * @throws HibernateException
   */
  public static Dir createDirectory(Session ses, String name, Dir parentDirectory) throws ServerException,
      HibernateException {
    Dir result;

    checkName(name);
    checkNameOriginality(ses, parentDirectory.getId(), name);
    parentDirectory = loadDir(ses, parentDirectory.getId());

    result = new Dir(parentDirectory.getId(), name, parentDirectory.getUserId());
    ses.save(result);
    ses.refresh(result);
    ses.flush();

    return result;
  }

  public static Dir createDirectory(String name, Dir parentDirectory) throws ServerException, HibernateException {
    Session ses = null;
    Transaction tx = null;
    try {
      ses = Sessions.openSession();
      tx = ses.beginTransaction();

      Dir result = createDirectory(ses, name, parentDirectory);

      tx.commit();
      return result;
    } finally {
      rollback(tx);
      Sessions.closeSession(ses);
    }
  }

  /**
   * Deletes a directory. Only an empty directory can be deleted.
   * 
   * @param dir Directory that needs to be deleted
   * @param user who wants to delete the Directory
   * @throws ServerException when the directory is not found, not empty or the user has no write
   *         permission
   */
  public static void deleteDirectory(Dir dir, User user) throws ServerException, HibernateException {
    Session ses = null;
    Transaction tx = null;
    try {
      ses = Sessions.openSession();
      tx = ses.beginTransaction();

      dir = loadDir(ses, dir.getId());
      checkWritePermission(dir, user);
      if (!isEmpty(ses, dir))
        throw ServerException.createDirectoryIsNotEmpty(dir.getName());
      ses.delete(dir);

      ses.flush();
      tx.commit();
    } finally {
      rollback(tx);
      Sessions.closeSession(ses);
    }
  }

  /**
   * Returns directory content for the given directory. Subdirectories are always listed; bit 1 of
   * the filter adds documents, bit 2 queries and bit 4 shortcuts. For a null directory the user
   * homes are returned.
   * 
   * @param directory the parent directory, from which we want to retrieve list of files.
   * @param filter which entity types to return
   * @param loggedInUser user that wants to see to the result
   * @return directory content
   * @throws HibernateException
   * @throws ServerException
   */
  public static IFileEntity[] getDirectoryContent(Dir directory, short filter, User loggedInUser) throws HibernateException,
      ServerException {
    Session ses = null;
    List result = new ArrayList();
    try {
      ses = Sessions.openSession();
      if (directory == null) {
        result.addAll(getUserHomes(ses, loggedInUser));
      } else {
        directory = loadDir(ses, directory.getId());
        result.addAll(getDirectories(ses, directory, loggedInUser));
        if ((filter & 1) != 0) {
          result.addAll(getDocuments(ses, directory, loggedInUser));
        }
        if ((filter & 2) != 0) {
          result.addAll(getQueries(ses, directory, loggedInUser));
        }
        if ((filter & 4) != 0) {
          result.addAll(getShortcuts(ses, directory, loggedInUser));
        }
      }
    } finally {
      Sessions.closeSession(ses);
    }

    return (IFileEntity[]) result.toArray(new IFileEntity[result.size()]);
  }

  private static List getDirectories(Session ses, Dir parent, User client) throws HibernateException {
    List result = ses.find("from Dir as dir where dir.parentDirId = ?", parent.getId(), Hibernate.LONG);
    PermissionService.filterEntities(ses, client, result, ListDirPermission.class);
    return result;
  }

  private static List getDocuments(Session ses, Dir parent, User client) throws HibernateException {
    List result = ses.find("from Document as document where document.parentDirId = ?", parent.getId(), Hibernate.LONG);
    PermissionService.filterEntities(ses, client, result, ReadEntityPermission.class);
    for (int i = 0; i < result.size(); i++) {
      DocumentService.wrapDocumentType(ses, ((Document) result.get(i)));
    }
    return result;
  }

  public static Object[] getEntityPath(Class cl, Long id, User user) throws HibernateException, ServerException {
    Session ses = null;
    Dir dir = null;
    List pathList = new ArrayList();
    try {
      ses = Sessions.openSession();
      if (cl == Element.class) {
        Element element = (Element) ses.load(Element.class, id);
        for (Element e = element; e != null; e = e.getParent()) {
          Boolean isRoot = e.getIsRoot();
          if ((e == element || (isRoot == null || !isRoot)) == false) {
            break;
          }
          e.setText("");
          org.jdom.Element ne = new org.jdom.Element(e.getSchemaElement().getCodeName(), e.getSchemaElement().getSchema()
              .getUri());
          ne.setAttribute("ipad_id", e.getId().toString());
          for (Iterator it = e.getAttributesValues().iterator(); it.hasNext();) {
            Attribute value = (Attribute) it.next();
            ne.setAttribute(value.getAttribute().getCodeName(), value.getFreeText());
          }
          pathList.add(ne);
        }
        pathList.add(element.getDocument());
        dir = element.getDocument().getParentDir();
      } else {
        if (cl == Document.class) {
          Document doc = (Document) ses.load(Document.class, id);

          PermissionService.checkPermitted(ses, user, doc, ReadEntityPermission.class);
          pathList.add(doc);
          dir = doc.getParentDir();
        } else {
          if (cl == Query.class) {
            Query query = (Query) ses.load(Query.class, id);
            pathList.add(query);
            dir = query.getParentDir();
          } else {
            if (cl == Dir.class) {
              dir = (Dir) ses.load(Dir.class, id);
              PermissionService.checkPermitted(ses, user, dir, ListDirPermission.class);
            }
          }
        }
      }

      for (Dir d = dir; d != null; d = d.getParentDir()) {
        PermissionService.checkPermitted(ses, user, d, ListDirPermission.class);

        pathList.add(d);
      }

      Collections.reverse(pathList);
      return pathList.toArray();
    } catch (ObjectNotFoundException ex) {
      throw EntityNotFoundException.createFileEntityNotFound(ex.getPersistentClass(), (Long) ex.getIdentifier());
    } finally {
      Sessions.closeSession(ses);
    }
  }

  public static Object[] getEntityPaths(Class cl, Long[] ids, User user) throws HibernateException, ServerException {
    Object[] result = new Object[ids.length];
    for (int i = 0; i < ids.length; i++) {
      result[i] = getEntityPath(cl, ids[i], user);
    }
    return result;
  }

  private static List getQueries(Session ses, Dir parent, User client) throws HibernateException {
    List result = ses.find("from Query as query where query.parentDirId = ?", parent.getId(), Hibernate.LONG);
    return result;
  }

  private static List getShortcuts(Session ses, Dir parent, User client) throws HibernateException {
    List result = ses.find("from Shortcut as shortcut where shortcut.parentDirId = ?", parent.getId(), Hibernate.LONG);
    return result;
  }

  public static Dir[] getUserDirectories(User user, User client) throws ServerException, HibernateException {
    Session ses = null;
    try {
      ses = Sessions.openSession();
      List dirs = ses.find("from Dir where userId = ?", user.getId(), Hibernate.LONG);
      if (dirs.size() == 0)
        throw EntityNotFoundException.createUserNotFound(user.getLogin());
      PermissionService.filterEntities(ses, client, dirs, ListDirPermission.class);
      return (Dir[]) dirs.toArray(new Dir[dirs.size()]);
    } finally {
      Sessions.closeSession(ses);
    }
  }

  private static List getUserHomes(Session ses, User client) throws HibernateException {
    List result = ses.find("from Dir as dir where dir.parentDirId is Null");
    PermissionService.filterEntities(ses, client, result, ListDirPermission.class);
    return result;
  }

  /**
   * Helper method. returns true if does not have Children directories, queries, shortcuts and
   * documents
   * 
   * @param ses
   * @param directory Directory we need to check is empty
   * @return true if does not have Children directories, queries, shortcuts and documents
   * @throws HibernateException
   * @throws ServerException
   */
  private static boolean isEmpty(Session ses, Dir directory) throws ServerException, HibernateException {
    List list;
    list = ses.find("from Dir as dir where dir.parentDirId = ?", directory.getId(), Hibernate.LONG);
    if (list.size() > 0) {
      return false;
    }

    list = ses.find("from Document as document where document.parentDirId = ?", directory.getId(), Hibernate.LONG);
    if (list.size() > 0) {
      return false;
    }

    list = ses.find("from Query as query where query.parentDirId = ?", directory.getId(), Hibernate.LONG);
    if (list.size() > 0) {
      return false;
    }

    list = ses.find("from Shortcut as shortcut where shortcut.parentDirId = ?", directory.getId(), Hibernate.LONG);
    if (list.size() > 0) {
      return false;
    }

    return true;
  }
  
  /**
   * Helper method, just a shorthand.
   * 
   * @param ses
   * @param dirId ID of the directory we want to load
   * @return Directory object representing the directory with the given Id
   * @throws ServerException when dir not found
   * @throws HibernateException
   */
  private static Dir loadDir(Session ses, Long dirId) throws ServerException, HibernateException {
    try {
      return (Dir) ses.load(Dir.class, dirId);
    } catch (ObjectNotFoundException e) {
      throw EntityNotFoundException.createDirectoryNotFound(dirId);
    }
  }

  /**
   * This method moves the given directory into another directory and makes the user its owner.
   * When the directory belongs to another user, the user permissions of the directory and its
   * content are removed and the content is handed over to the user as well.
   * 
   * @param dir Directory to move
   * @param parent Directory where we want to move the first directory
   * @param user who wants to move the directory.
   * @throws Exception
   * @throws ServerException if permission problem occurs.
   * @throws HibernateException
   */
  public static void moveDirectory(Dir dir, Dir parent, User user) throws Exception {
    Session ses = null;
    Transaction tx = null;
    try {
      ses = Sessions.openSession();
      tx = ses.beginTransaction();

      dir = loadDir(ses, dir.getId());
      checkWritePermission(ses, dir, user);
      Dir targetDir = loadDir(ses, parent.getId());
      checkWritePermission(ses, targetDir, user);
      for (Dir d = targetDir; d != null; d = d.getParentDir()) {
        if (d.getId().equals(dir.getId()))
          throw new IllegalArgumentException("Cannot move a directory into itself or one of its subdirectories");
      }
      checkNameOriginality(ses, parent.getId(), dir.getName());

      if (!dir.getUserId().equals(user.getUserId())) {
        canMove(ses, dir, user);
        updateChildren(ses, dir, user);
        ses.delete("from UserPermission as userPermission where userPermission.entityId = ?", dir.getId(), Hibernate.LONG);
      }
      dir.setParentDirId(parent.getId());
      dir.setUserId(user.getId());

      ses.flush();
      tx.commit();
    } finally {
      rollback(tx);
      Sessions.closeSession(ses);
    }
  }

  /**
   * Checks recursively that the user has write permission on every subdirectory, document and
   * query of the directory.
   * 
   * @param dir Directory we want to move
   * @param user who want to move the directory
   * @throws HibernateException
   * @throws ServerException if the user lacks write permission on some child
   */
  public static void canMove(Session ses, Dir dir, User user) throws HibernateException, ServerException {
    Set children = new HashSet();
    children.addAll(dir.getChildren());
    children.addAll(dir.getDocuments());
    children.addAll(dir.getQueries());

    for (Iterator iter = children.iterator(); iter.hasNext();) {
      IFileEntity child = (IFileEntity) iter.next();
      checkWritePermission(ses, child, user);
      if (child instanceof Dir) {
        canMove(ses, (Dir) child, user);
      }
    }
  }

  private static void updateChildren(Session ses, Dir dir, User user) throws HibernateException, ServerException {
    Set children = new HashSet();
    children.addAll(dir.getChildren());
    children.addAll(dir.getDocuments());
    children.addAll(dir.getQueries());

    for (Iterator iter = children.iterator(); iter.hasNext();) {
      IFileEntity child = (IFileEntity) iter.next();
      ses.delete("from UserPermission as userPermission where userPermission.entityId = ?", child.getId(), Hibernate.LONG);
      if (child instanceof Dir) {
        Dir directory = (Dir) child;
        updateChildren(ses, directory, user);
        directory.setUserId(user.getId());
        ses.update(directory);
      } else if (child instanceof Query) {
        ((Query) child).setUserId(user.getId());
        ses.update((Query) child);
      }

      if(child instanceof Document) {
        ((Document) child).setUserId(user.getId());
        ses.update((Document) child);
      }
    }
  }

  /**
   * Renames the directory. If no problem occurs and new title is ok for the directory rename it to
   * the new name.
   * 
   * @param dir Directory to rename
   * @param newName New name for the directory
   * @return Renamed directory
   * @throws HibernateException
   * @throws ServerException when the directory was not found, the name is invalid or a duplicate of
   *         a subdirectory of the parent directory, or user has no rights to rename the directory.
   */
  public static Dir renameDirectory(Dir dir, String newName, User user) throws ServerException, HibernateException {
    Session ses = null;
    Transaction tx = null;
    try {
      ses = Sessions.openSession();
      tx = ses.beginTransaction();

      Dir dirToRename = loadDir(ses, dir.getId());
      ses.evict(dirToRename);

      checkWritePermission(dirToRename, user);
      checkName(newName);
      checkNameOriginality(ses, dirToRename.getParentDirId(), newName);
      dirToRename.setName(newName);
      ses.update(dirToRename);

      ses.flush();
      tx.commit();

      return dirToRename;
    } finally {
      rollback(tx);
      Sessions.closeSession(ses);
    }
  }

  public static Dir getDirectoryById(Session ses, Long dirId) throws HibernateException, ServerException {
    return loadDir(ses, dirId);
  }
}
