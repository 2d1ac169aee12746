/*
 * Grants a permission unless an explicit deny is stored. The permission is resolved from
 * permission class and entity class, and only a stored value of zero for this user and entity
 * gives false.
 */
package com.landarel.server.services.permission;

import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Permission;
import com.landarel.entity.permission.PermissionRegistry;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * Стратегия по умолчанию - true. Если задано правло явного запрета, возвращает
 * false.
 */
public class AcceptByDefaultStrategy extends PermissionStrategy {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.landarel.server.services.permission.PermissionStrategy#isPermitted(net.sf.hibernate.Session,
	 *      com.landarel.entity.IUser, com.landarel.entity.IOwnedEntity, java.lang.Class)
	 */
	public boolean isPermitted(Session ses, IUser user, IOwnedEntity entity, Class permissionClass) throws HibernateException {
		// A null entity is accepted, and it is passed to the registry lookup as a null entity
		// class.
		Class entityClass = entity != null ? entity.getClass() : null;
		Permission permission = PermissionRegistry.getPermission(permissionClass, entityClass);
		// An unregistered permission, a missing row and a row with a null value all give true.
		if (permission != null && Boolean.FALSE.equals(this.getExactlyPermission(ses, user, entity, permission))) {
			return false;
		} else {
			return true;
		}
	}

}
