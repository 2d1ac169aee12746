/*
 * Decides a permission only from users' answers for all entities. The user's own row stored under
 * entity id 0 wins if present. Otherwise the parents are checked recursively with this same
 * method, and any granting parent grants. Without any stored answer the result is false.
 */
package com.landarel.server.services.permission;

import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Permission;
import com.landarel.entity.User;
import com.landarel.entity.UserRelation;
import com.landarel.entity.permission.PermissionRegistry;

import java.util.Iterator;
import java.util.Set;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * Базовая стратегия разрешений. Проверяет разрешения на самом пользователе.<br>
 * 1) Разрешено если тестируемый пользователь имеет разрешение. <br>
 * 2) Разрешено если имеет одном из родителей (рекурсивно).<br>
 */
public class SimplePermissionStrategy extends PermissionStrategy {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.landarel.server.services.permission.PermissionStrategy#isPermitted(net.sf.hibernate.Session,
	 *      com.landarel.entity.IUser, com.landarel.entity.IOwnedEntity, java.lang.Class)
	 */
	public boolean isPermitted(Session ses, IUser user, IOwnedEntity entity, Class permissionClass) throws HibernateException {
		User userEntity = null;
		userEntity = (User) ses.load(User.class, user.getId());
		// A null entity is accepted and resolved with a null entity class, and the entity itself
		// is never queried.
		Permission permission = PermissionRegistry.getPermission(permissionClass, entity != null ? entity.getClass() : null);
		Boolean totalPermission = this.getTotalPermission(ses, userEntity, permission);
		if (totalPermission != null) {
			return totalPermission.booleanValue();
		}
		Set parents = userEntity.getParents();
		if (parents != null) {
			boolean result;
			for (Iterator it = parents.iterator(); it.hasNext(); ) {
				UserRelation relation = (UserRelation) it.next();
				// A parent's false does not stop the loop, but a stored deny on the user returns
				// before any parent is asked.
				result = this.isPermitted(ses, relation.getParent(), entity, permissionClass);
				if (result) {
					return true;
				}
			}
		}
		return false;
	}
}
