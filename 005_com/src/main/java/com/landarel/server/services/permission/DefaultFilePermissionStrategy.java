/*
 * Checks a permission on a file through a fixed cascade of stored rules and stops at the first
 * decided answer. The order is ownership, then an unregistered permission, then this user's row on
 * the file, then rows on the file and on the owner's home directory, then any parent user passing
 * the whole cascade again, and finally the user's row for all entities. Anything still undecided
 * is denied.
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
 * Стратегия разрешений для файла.
 */
public class DefaultFilePermissionStrategy extends PermissionStrategy {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.landarel.server.services.permission.PermissionStrategy#isPermitted(net.sf.hibernate.Session,
	 *      com.landarel.entity.IUser, com.landarel.entity.IOwnedEntity, java.lang.Class)
	 */
	public boolean isPermitted(Session ses, IUser user, IOwnedEntity entity, Class permissionClass) throws HibernateException {
		if (user.getId().equals(entity.getUserId())) {
			return true;
		}
		Permission permission = PermissionRegistry.getPermission(permissionClass, entity.getClass());
		if (permission == null) {
			// Если такого разрешения не заведено - разрешаем!
			return true;
		}

		// 1. Явно разрешено?
		Boolean isPermitted = this.getExactlyPermission(ses, user, entity, permission);
		if (isPermitted != null) {
			return isPermitted.booleanValue();
		}

		// 2. Разрешено для всех?
		isPermitted = this.getCommonPermission(ses, user, entity, permission);
		if (isPermitted != null) {
			return isPermitted.booleanValue();
		}

		// 3. Явно запрещено?
		Boolean isNotPermitted = this.getExactlyNotPermitted(ses, user, entity, permission);
		if (isNotPermitted != null) {
			return isNotPermitted.booleanValue();
		}

		// 4. Владелец разрешил всем?
		User owner = this.getOwner(ses, entity);
		isPermitted = this.getCommonPermissionRecursivelly(ses, user, owner, permission);
		if (isPermitted != null) {
			return isPermitted.booleanValue();
		}

		// 5. Разрешено родителям пользователя?
		User userEntity = null;
		userEntity = (User) ses.load(User.class, user.getId());
		Set parents = userEntity.getParents();
		boolean isParentPermitted = false;
		if (parents != null) {
			Iterator it = parents.iterator();
			while (it.hasNext()) {
				UserRelation relation = (UserRelation) it.next();
				// Each parent runs the full cascade, including its own ownership check. Only a
				// grant returns; a parent's denial lets the loop go on.
				isParentPermitted = this.isPermitted(ses, relation.getParent(), entity, permissionClass);
				if (isParentPermitted) {
					return true;
				}
			}
		}
		// 6. Разрешено ли?
		isPermitted = this.getTotalPermission(ses, userEntity, permission);
		if (isPermitted != null) {
			return isPermitted.booleanValue();
		}
		return false;
	}

}
