/*
 * Decides directory listing. The owner passes, an unregistered permission is denied, and anyone
 * allowed to read the entity may list it. Otherwise a stored row for the listing permission
 * decides, and with none the user's parents are tried recursively through this same strategy.
 */
package com.landarel.server.services.permission;

import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Permission;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.server.services.PermissionService;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class ListDirPermissionStrategy extends PermissionStrategy {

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
			return false;
		}

		// Read access implies listing, and the strategy used for the read check comes from
		// PermissionService. A stored listing deny is consulted only after read has been refused.
		PermissionStrategy permissionStrategy = PermissionService.getPermissionStrategy(ReadEntityPermission.class);
		if (permissionStrategy.isPermitted(ses, user, entity, ReadEntityPermission.class)) {
			return true;
		}

		Boolean isPermitted = this.isEnabled(ses, user, entity, permission);
		if (isPermitted != null) {
			if (isPermitted.booleanValue()) {
				return true;
			} else {
				return false;
			}
		} else {
			// The parent walk never returns null, and it yields true as soon as one parent passes.
			isPermitted = isPermittedRecursivellyUpByUser(ses, user, entity, permissionClass);
			if (isPermitted != null && isPermitted.booleanValue()) {
				return true;
			}
		}
		return false;
	}

}
