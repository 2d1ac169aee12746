/*
 * Seeds the permission table: it opens one Hibernate session and transaction, saves a Permission
 * row for each of seven permission and entity pairs, and registers each saved object with
 * PermissionRegistry before committing. Read and write permissions are made for both Dir and
 * Document and list permission for Dir only. The watch-user, user-management and
 * query-transformation-management permissions carry no entity class.
 */
package com.landarel.server.util;

import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.Permission;
import com.landarel.entity.permission.ListDirPermission;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.entity.permission.QueryTransformationManagementPermission;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.entity.permission.UserManagementPermission;
import com.landarel.entity.permission.WatchUserPermission;
import com.landarel.entity.permission.WriteEntityPermission;
import com.landarel.server.db.Sessions;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

/**
 * Create all necessary permissions
 *
 */
public class PermissionsCreator
{
	/**
	 * Builds and saves one Permission in the caller's session. The class name always comes from
	 * permissionClass, and the entity class name is set only when entityClass is non-null, so
	 * global permissions leave it unset. Nothing is committed here; the saved instance is returned
	 * so the caller can register it.
	 */
	private static Permission createPermission(Session ses, Class permissionClass, Class entityClass) throws HibernateException
	{
		Permission p = new Permission();
		p.setClassName(permissionClass.getName());
		if(entityClass!=null)
		{
			p.setEntityClassName(entityClass.getName());
		}
		ses.save(p);
		return p;
	}

	public static void createPermissions() throws Exception
	{
		Session ses = null;
		Transaction tx = null;
		try
		{
			// One session and one transaction cover all seven saves, so they are committed
			// together at the end.
			ses = Sessions.openSession();
			tx=ses.beginTransaction();

			// Registration happens right after the save and before the commit, so the registry
			// already holds this object if a later step throws.
			PermissionRegistry.registerPermission(createPermission(ses, ReadEntityPermission.class, Dir.class));

			PermissionRegistry.registerPermission(createPermission(ses, ReadEntityPermission.class, Document.class));

			// A null entity class makes this a permission that is not tied to any entity type.
			PermissionRegistry.registerPermission(createPermission(ses, WatchUserPermission.class, null));

			PermissionRegistry.registerPermission(createPermission(ses, UserManagementPermission.class, null));

			PermissionRegistry.registerPermission(createPermission(ses, QueryTransformationManagementPermission.class, null));

			PermissionRegistry.registerPermission(createPermission(ses, WriteEntityPermission.class, Dir.class));

			PermissionRegistry.registerPermission(createPermission(ses, WriteEntityPermission.class, Document.class));

			PermissionRegistry.registerPermission(createPermission(ses, ListDirPermission.class, Dir.class));

			// The commit comes only after all seven saves and registrations, so an exception above
			// means this transaction is never committed.
			tx.commit();
		} finally
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			// The session is closed in every case, including when a save throws.
			Sessions.closeSession(ses);
		}
	}

	public static void main(String[] args) throws Exception
	{
		createPermissions();
	}

}
