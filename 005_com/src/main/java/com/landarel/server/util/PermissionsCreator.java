/*
 * Seeds the permission table: it opens one Hibernate session and transaction, saves a Permission
 * row for each of seven permission and entity pairs, and registers each saved object with
 * PermissionRegistry before committing. The permission and entity classes are loaded by name on
 * first use and cached in static fields, so later calls reuse them, and a missing class surfaces
 * as NoClassDefFoundError. Read and write permissions are made for both Dir and Document and list
 * permission for Dir only. The watch-user, user-management and query-transformation-management
 * permissions carry no entity class.
 */
package com.landarel.server.util;

import com.landarel.entity.Permission;
import com.landarel.entity.permission.PermissionRegistry;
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
	 * Class objects cached across calls: each stays null until its first lookup in
	 * createPermissions succeeds, and is then shared by every later call in the JVM.
	 */
	static Class readEntityPermissionClass;
	static Class dirClass;
	static Class documentClass;
	static Class watchUserPermissionClass;
	static Class userManagementPermissionClass;
	static Class queryTransformationManagementPermissionClass;
	static Class writeEntityPermissionClass;
	static Class listDirPermissionClass;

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

			// Lazy lookup: the checked ClassNotFoundException is rethrown as the unchecked
			// NoClassDefFoundError, and the finally block still closes the session.
			if(readEntityPermissionClass==null)
			{
				try
				{
					readEntityPermissionClass = Class.forName("com.landarel.entity.permission.ReadEntityPermission");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			if(dirClass==null)
			{
				try
				{
					dirClass = Class.forName("com.landarel.entity.Dir");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			// Registration happens right after the save and before the commit, so the registry
			// already holds this object if a later step throws.
			PermissionRegistry.registerPermission(createPermission(ses, readEntityPermissionClass, dirClass));

			// Once a field was filled by an earlier block, these repeated null checks do nothing;
			// they only matter if the blocks are reordered.
			if(readEntityPermissionClass==null)
			{
				try
				{
					readEntityPermissionClass = Class.forName("com.landarel.entity.permission.ReadEntityPermission");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			if(documentClass==null)
			{
				try
				{
					documentClass = Class.forName("com.landarel.entity.Document");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			PermissionRegistry.registerPermission(createPermission(ses, readEntityPermissionClass, documentClass));

			if(watchUserPermissionClass==null)
			{
				try
				{
					watchUserPermissionClass = Class.forName("com.landarel.entity.permission.WatchUserPermission");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			// A null entity class makes this a permission that is not tied to any entity type.
			PermissionRegistry.registerPermission(createPermission(ses, watchUserPermissionClass, null));

			if(userManagementPermissionClass==null)
			{
				try
				{
					userManagementPermissionClass = Class.forName("com.landarel.entity.permission.UserManagementPermission");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			PermissionRegistry.registerPermission(createPermission(ses, userManagementPermissionClass, null));

			if(queryTransformationManagementPermissionClass==null)
			{
				try
				{
					queryTransformationManagementPermissionClass = Class.forName("com.landarel.entity.permission.QueryTransformationManagementPermission");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			PermissionRegistry.registerPermission(createPermission(ses, queryTransformationManagementPermissionClass, null));

			if(writeEntityPermissionClass==null)
			{
				try
				{
					writeEntityPermissionClass = Class.forName("com.landarel.entity.permission.WriteEntityPermission");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			if(dirClass==null)
			{
				try
				{
					dirClass = Class.forName("com.landarel.entity.Dir");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			PermissionRegistry.registerPermission(createPermission(ses, writeEntityPermissionClass, dirClass));

			if(writeEntityPermissionClass==null)
			{
				try
				{
					writeEntityPermissionClass = Class.forName("com.landarel.entity.permission.WriteEntityPermission");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			if(documentClass==null)
			{
				try
				{
					documentClass = Class.forName("com.landarel.entity.Document");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			PermissionRegistry.registerPermission(createPermission(ses, writeEntityPermissionClass, documentClass));

			if(listDirPermissionClass==null)
			{
				try
				{
					listDirPermissionClass = Class.forName("com.landarel.entity.permission.ListDirPermission");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			if(dirClass==null)
			{
				try
				{
					dirClass = Class.forName("com.landarel.entity.Dir");
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			PermissionRegistry.registerPermission(createPermission(ses, listDirPermissionClass, dirClass));

			// The commit comes only after all seven saves and registrations, so an exception above
			// means this transaction is never committed.
			tx.commit();
		} finally
		{
			if(tx!=null)
			{
				tx.rollback();
			}
			// The session is closed in every case, including when a class lookup or a save throws.
			Sessions.closeSession(ses);
		}
	}

	public static void main(String[] args) throws Exception
	{
		createPermissions();
	}

}
