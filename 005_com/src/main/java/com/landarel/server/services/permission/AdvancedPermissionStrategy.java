/*
 * Decides a permission on file-like entities by chaining tri-state checks, where each returns
 * TRUE, FALSE or null for undecided. The user's direct answer on the entity is tried first, then
 * the chain of parent directories loaded through DirectoryService, and then the user's parent
 * users, each checked with the same full sequence. Owning the entity, or an unregistered
 * permission, counts as granted. An answer that is still undecided at the end becomes false.
 */
package com.landarel.server.services.permission;

import com.landarel.entity.AbstractFileEntity;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Permission;
import com.landarel.entity.User;
import com.landarel.entity.UserRelation;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.exception.ServerException;
import com.landarel.server.services.DirectoryService;

import java.util.Iterator;
import java.util.Set;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class AdvancedPermissionStrategy extends PermissionStrategy {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.landarel.server.services.permission.PermissionStrategy#isPermitted(net.sf.hibernate.Session,
	 *      com.landarel.entity.IUser, com.landarel.entity.IOwnedEntity, java.lang.Class)
	 */
	public boolean isPermitted(Session ses, IUser user, IOwnedEntity entity, Class permissionClass) throws HibernateException {
		// The entity must be non-null and, for the directory walk, an AbstractFileEntity.
		Permission permission = PermissionRegistry.getPermission(permissionClass, entity.getClass());
		// Если такой разрешение не определено, то
		// считаем, что все разрешается
		Boolean isUserPermitted = isPermittedExactly(ses, user, entity, permission);
		// A null result means none of the three sources decided, and that is mapped to a deny.
		if (isUserPermitted != null) {
			return isUserPermitted.booleanValue();
		} else {
			// Не разрешено!
			return false;
		}
	}

	/**
	 * Returns the first non-null answer in order, so a direct answer on the entity shadows any
	 * answer from directories or parent users.
	 */
	private Boolean isPermittedExactly(Session ses, IUser user, IOwnedEntity entity, Permission permission) throws HibernateException {
		Boolean isPermit = isUserPermitted(ses, user, entity, permission);
		if (isPermit != null) {
			return isPermit;
		}
		isPermit = isPermittedRecursivellyUpByEntity(ses, user, entity, permission);
		if (isPermit != null) {
			return isPermit;
		}
		isPermit = isPermittedRecursivellyByUser(ses, user, entity, permission);
		if (isPermit != null) {
			return isPermit;
		}
		return null;
	}

	/**
	 * A parent's TRUE returns at once, while a FALSE is only remembered, so one granting parent
	 * outweighs any denying ones. For example, parents giving FALSE then TRUE yield TRUE, and
	 * FALSE then null yield FALSE.
	 */
	private Boolean isPermittedRecursivellyByUser(Session ses, IUser user, IOwnedEntity entity, Permission permission) throws HibernateException {
		Set parents = ((User) user).getParents();
		Iterator iter = parents.iterator();
		Boolean result = null;
		while (iter.hasNext()) {
			UserRelation userRelation = (UserRelation) iter.next();
			User parent = userRelation.getParent();
			Boolean isPermit = this.isPermittedExactly(ses, parent, entity, permission);
			if (isPermit == null) {
				isPermit = isPermittedRecursivellyByUser(ses, parent, entity, permission);
			}
			if (isPermit != null) {
				if (isPermit.booleanValue()) {
					return isPermit;
				}
				result = isPermit;
			}
		}
		return result;
	}

	/**
	 * Climbs from the entity to its parent directory and asks only the direct per-user answer at
	 * each level, so the nearest decided directory wins. A ServerException from the lookup counts
	 * as a deny, and an entity with no parent directory id gives null.
	 */
	private Boolean isPermittedRecursivellyUpByEntity(Session ses, IUser user, IOwnedEntity entity, Permission permission) throws HibernateException {
		AbstractFileEntity file = null;
		try {
			if ((((AbstractFileEntity) entity).getParentDirId() != null)) {
				file = DirectoryService.getDirectoryById(ses, ((AbstractFileEntity) entity).getParentDirId());
			}
		} catch (ServerException e1) {
			return new Boolean(false);
		}
		if (file == null) {
			return null;
		} else {
			/**
			 * 1. Проверяем что задано разрешение для текущего элемента. Если есть, то возвращаем.
			 * 2. Если не задано, то проверяем текущим правилом для каждого родителя.
			 */
			Boolean isPermitted = this.isUserPermitted(ses, user, file, permission);
			if (isPermitted == null) {
				return isPermittedRecursivellyUpByEntity(ses, user, file, permission);
			} else {
				return isPermitted;
			}
		}
	}
	
	/**
	 * Ownership is checked before the permission, so an owner is granted even for registered
	 * permissions. Otherwise the permission is resolved again with the current entity's class,
	 * which matters when this is called for a parent directory.
	 */
	private Boolean isUserPermitted(Session ses, IUser user, IOwnedEntity entity, Permission permission) throws HibernateException {
		if (user.getId().equals(entity.getUserId())) {
			return new Boolean(true);
		}
		
		if (permission == null) {
			return new Boolean(true);
		}
		Permission tempPermission = PermissionRegistry.getPermission(permission.getClass(), entity.getClass());
		return isEnabled(ses, user, entity, tempPermission);
	}

}
