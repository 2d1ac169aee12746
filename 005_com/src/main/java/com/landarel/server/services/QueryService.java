/*
 * Stores, moves, lists and deletes saved queries and the transformations they can reference. Each
 * public operation opens its own Hibernate session and closes it in a finally block. Writes follow
 * one order: load the stored entity, check permissions and name rules, then change it inside a
 * transaction committed on success. The finally block calls rollback and writes an audit log entry
 * whether or not the operation succeeded. Queries are guarded by per-entity write permission from
 * the base class, while transformations need one global management permission, and a
 * transformation cannot be deleted while any query refers to its id.
 */
package com.landarel.server.services;

import com.landarel.entity.Dir;
import com.landarel.entity.IUser;
import com.landarel.entity.Query;
import com.landarel.entity.QueryTransformation;
import com.landarel.entity.User;
import com.landarel.entity.permission.QueryTransformationManagementPermission;
import com.landarel.exception.EntityNotFoundException;
import com.landarel.exception.ServerException;
import com.landarel.exception.ServerSecurityException;
import com.landarel.server.db.Sessions;
import com.landarel.server.util.LoggerIpad;
import com.landarel.util.CommonUtilities;

import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.ObjectNotFoundException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.type.Type;

public class QueryService extends AbstractEntityService {
    private static LoggerIpad logger = new LoggerIpad(QueryService.class.getName());

    public QueryService() {
    }

    /**
     * The transformation only feeds the error message; the decision depends on the user alone, so
     * a stub holding just an id is enough.
     */
    private void checkCanModifyTransformation(User user, QueryTransformation transformation)
			throws ServerSecurityException, HibernateException 
	{
		if (!PermissionService.isPermitted(user,
				QueryTransformationManagementPermission.class)) {
			throw ServerSecurityException.createNotPermitted(user,
					transformation,
					QueryTransformationManagementPermission.class);
		}
	}

    private void checkName(String name) throws ServerException {
        CommonUtilities.checkName(name);
    }

    /**
     * Any query in the directory with that title counts, including the query being saved or moved
     * itself.
     */
    private void checkNameOriginality(Session ses, Long dirId, String queryName)
            throws HibernateException, ServerException {
        List list = ses.find("from Query where dirId = ? and queryTitle = ?", 
    		new Object[] {dirId, queryName}, 
    		new Type[] {Hibernate.LONG, Hibernate.STRING});
        if (list.size() > 0) {
            throw ServerException.createQueryAlreadyExists(queryName);
        }
    }

    /**
     * Permission is checked before the transaction begins. If loading fails, query stays null and
     * the audit entry records null.
     */
    public void deleteQuery(Long id, IUser user) throws ServerException, HibernateException {
        Session ses = null;
        Transaction tx = null;
        Query query = null;

        try {
            ses = Sessions.openSession();
            query = loadQuery(ses, id);
            checkWritePermission(ses, query, (User) user);
            tx = ses.beginTransaction();
            ses.delete(query);
            tx.commit();
        } finally {
            rollback(tx);
            logger.info((User) user, "Delete Query", query);
            Sessions.closeSession(ses);
        }
    }

    /**
     * The permission check runs before any session is opened, on a stub carrying only the id; if
     * the later load fails, that stub is what gets logged.
     */
    public void deleteTransformation(Long id, User user) throws HibernateException, ServerException 
    {
		QueryTransformation transformation = new QueryTransformation();
		transformation.setId(id);
		checkCanModifyTransformation(user, transformation);

		Session ses = null;
		Transaction tx = null;
		try {
			ses = Sessions.openSession();
			List queryList = ses.find("from Query as query"
					+ " where query.transformId = ?", id, Hibernate.LONG);
			// Deletion is refused while even one query still references this transformation id.
			if (queryList.size() > 0) {
				throw ServerException.createTransformationIsUsed();
			}
			transformation = loadTransformation(ses, id);
			tx = ses.beginTransaction();
			ses.delete(transformation);
			tx.commit();
		} finally {
			rollback(tx);
			logger.info(user, "Delete Transformation", transformation);
			Sessions.closeSession(ses);
		}
	}

    /**
     * Loads by id with no permission check and raises the not-found error when the row is absent.
     */
    public static Query getQueryById(Long queryId, User user) throws Exception {
        Session ses = null;
        try {
            ses = Sessions.openSession();
            Query query = loadQuery(ses, queryId);
            return query;
        } finally {
            Sessions.closeSession(ses);
        }
    }
    
    /**
     * Filters by owner id only, so an unknown id gives an empty array.
     */
    public Query[] getQueryList(Long userId) throws HibernateException {
        Session ses = null;
        try {
            ses = Sessions.openSession();
            List list = ses.find("from Query as query where query.userId = ?", 
            		userId, Hibernate.LONG);
            return (Query[]) list.toArray(new Query[list.size()]);
        } finally {
            Sessions.closeSession(ses);
        }
    }

    public QueryTransformation getTransformationById(Long id) 
    throws ServerException, HibernateException {
        Session ses = null;
        try {
            ses = Sessions.openSession();
            return loadTransformation(ses, id);
        } finally {
            Sessions.closeSession(ses);
        }
    }

    public QueryTransformation[] getTransformationHeaders(IUser user) throws HibernateException 
    {
		Session ses = null;
		try {
			ses = Sessions.openSession();
			List list = ses.find("from QueryTransformation");
			QueryTransformation[] result = (QueryTransformation[]) list
					.toArray(new QueryTransformation[list.size()]);
			for (int i = 0; i < result.length; i++) {
				// headers only, without the transformation text
				result[i].setText("");
			}
			return result;
		} finally {
			Sessions.closeSession(ses);
		}
	}
    
    /**
     * Hibernate's load reports a missing row as ObjectNotFoundException, which is translated into
     * the application's not-found error carrying the id.
     */
    private static Query loadQuery(Session ses, Long id) 
	throws ServerException, HibernateException 
	{
		try {
			return (Query) ses.load(Query.class, id);
		} catch (ObjectNotFoundException e) {
			throw EntityNotFoundException.createQueryNotFound(id);
		}
    }
    
    private QueryTransformation loadTransformation(Session ses, Long id)
            throws ServerException, HibernateException {
        try {
            return (QueryTransformation) ses.load(QueryTransformation.class, id);
        } catch (ObjectNotFoundException e) {
            throw EntityNotFoundException.createTransformationNotFound(id);
        }
    }

    /**
     * Write access is required on both the stored query and the target directory. The log entry
     * uses the caller's query object, not the reloaded one.
     */
    public void moveQuery(Query query, Dir parent, IUser user)
            throws ServerException, HibernateException {
        Session ses = null;
        Transaction tx = null;
        try {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();
            Query sameQuery = loadQuery(ses, query.getId());
            checkWritePermission(ses, sameQuery, (User) user);
            checkWritePermission(ses, DirectoryService.getDirectoryById(ses, parent.getId()), (User) user);
            // The name is checked against the target directory. For example, moving a query into a
            // directory that already holds a query of the same title fails, and so does moving it
            // into its current directory.
            checkNameOriginality(ses, parent.getId(), sameQuery.getName());
            sameQuery.setParentDirId(parent.getId());
            // Ownership passes to the user performing the move.
            sameQuery.setUserId(user.getId());
            ses.update(sameQuery);
            ses.flush();
            tx.commit();
        } finally {
            rollback(tx);
            logger.info((User) user, "Move Query", query, parent);
            Sessions.closeSession(ses);
        }
    }

	/**
	 * Runs in the caller's session, which the caller closes. All checks come before the
	 * transaction, so a rejected save leaves tx null. The returned id is the one assigned by save.
	 */
	private Long saveNewQuery(Session ses, Query query, IUser user)
			throws HibernateException, ServerException {
		Transaction tx = null;
		try {
			checkWritePermission(ses, query, (User) user);
			checkName(query.getName());
			checkNameOriginality(ses, query.getParentDirId(), query.getName());
			// The saving user becomes the owner, whatever userId the incoming query carried.
			query.setUserId(user.getId());
			tx = ses.beginTransaction();
			ses.save(query);
			tx.commit();
			return query.getId();
		} finally {
			rollback(tx);
			logger.info((User) user, "Save New Query", query);
		}
	}

    public Long saveQuery(Query query, IUser user) 
    throws ServerException, HibernateException {
        Session ses = null;
        try {
            ses = Sessions.openSession();
            // A null id means insert. Any other id is treated as an update of an existing row and
            // raises the not-found error if there is none.
            return query.getId() == null ? 
            		saveNewQuery(ses, query, user) : 
            		updateQuery(ses, query, user);
        } finally {
            Sessions.closeSession(ses);
        }
    }
    
    /**
     * Unlike queries, transformations get no name or originality check. A new one is saved as
     * given, while for an existing one only the name and text are copied.
     */
    public Long saveTransformation(QueryTransformation transformation, User user) 
    throws ServerException, HibernateException 
    {
		Session ses = null;
		Transaction tx = null;
		try {
			checkCanModifyTransformation(user, transformation);
			ses = Sessions.openSession();
			tx = ses.beginTransaction();
			if (transformation.getId() == null) {
				ses.save(transformation);
			} else {
				updateTransformation(ses, transformation);
			}
			tx.commit();
			return transformation.getId();
		} finally {
			rollback(tx);
			logger.info(user, "Save Transformation", transformation);
			Sessions.closeSession(ses);
		}
	}

	/* Loads the stored query and copies the editable fields onto it.
	 */
    private Long updateQuery(Session ses, Query query, IUser user) 
    throws ServerException, HibernateException 
    {
        Transaction tx = null;
        try {
            Query sameQuery = loadQuery(ses, query.getId());
            checkWritePermission(ses, sameQuery, (User) user);
            checkName(query.getName());
            // Originality is checked only when the name changes, because the stored query would
            // otherwise match itself. The check uses the incoming parent directory id.
            if (!sameQuery.getName().equals(query.getName())) {
                checkNameOriginality(ses, query.getParentDirId(), query.getName());
            }
            tx = ses.beginTransaction();
            // Only these five fields are copied, so owner and directory stay as stored.
            sameQuery.setDescription(query.getDescription());
            sameQuery.setQuery(query.getQuery());
            sameQuery.setName(query.getName());
            sameQuery.setTransformId(query.getTransformId());
            sameQuery.setResultType(query.getResultType());
            ses.update(sameQuery);
            tx.commit();
            return sameQuery.getId();
        } finally {
            rollback(tx);
            logger.info((User) user, "Update Query", query);
        }
    }

    /**
     * Loading the stored row first means a missing id raises the not-found error instead of
     * inserting. Fields other than name and text on the incoming object are ignored.
     */
    private Long updateTransformation(Session ses, QueryTransformation transformation)
			throws ServerException, HibernateException 
	{
		Transaction tx = null;
		try {
			QueryTransformation sameTransformation = loadTransformation(ses,
					transformation.getId());
			tx = ses.beginTransaction();
			sameTransformation.setName(transformation.getName());
			sameTransformation.setText(transformation.getText());
			ses.update(sameTransformation);
			tx.commit();
			return sameTransformation.getId();
		} finally {
			rollback(tx);
		}
	}
}
