/*
 * Decides whether a user may act on another user treated as a resource. The owner of the target
 * passes. Otherwise the checking user is loaded, the permission is resolved by class alone, and
 * isUserPermitted looks for a stored answer on the target, then the user's answer for all
 * entities, then, recursively, the answers of the user's parents. With no stored answer, two users
 * sharing a parent are allowed and all others are denied.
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
 * Стратегия разрешений для пользователя-ресурса.
 */
public class DefaultWatchUserPermissionStrategy extends PermissionStrategy {

	/**
	 * Проверяет, есть ли у двух пользователей общий родитель.
	 */
	private boolean belongToSameGroup(User u1, User u2) {
		Set p1 = u1.getParents();
		Set p2 = u2.getParents();
		// A user without a parent set is treated as sharing no group.
		if ((p1 == null) || (p2 == null)) {
			return false;
		}
		UserRelation r1, r2;
		for (Iterator it = p1.iterator(); it.hasNext(); ) {
			r1 = (UserRelation) it.next();
			for (Iterator it2 = p2.iterator(); it2.hasNext(); ) {
				r2 = (UserRelation) it2.next();
				// Every pair of relations is compared, and UserRelation.sameParent decides whether
				// two relations match.
				if (r2.sameParent(r1)) {
					return true;
				}
			}
		}
		return false;
	}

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
		// 1. Разрешено ли?
		User userEntity = null;
		userEntity = (User) ses.load(User.class, user.getId());
		// Unlike the file strategies, the registry is asked by permission class only, without an
		// entity class.
		Permission permission = PermissionRegistry.getPermission(permissionClass);

		if (permission == null) {
			System.out.println(permissionClass);
		}

		Boolean result = this.isUserPermitted(ses, userEntity, entity, permission);
		if (result != null) {
			return result.booleanValue();
		}

		// The group fallback applies only when the target entity is itself a User.
		if ((entity instanceof User) && (belongToSameGroup(userEntity, (User) entity))) {
			return true;
		}
		return false;
	}

	/**
	 * The user's own answer wins if present. Otherwise the parents are walked: a parent's TRUE
	 * ends the walk, a parent's FALSE is kept but can be replaced by a later parent's answer, and
	 * nulls are ignored. For example, FALSE then TRUE gives TRUE, and TRUE then FALSE gives TRUE
	 * because the loop has stopped.
	 */
	private Boolean isUserPermitted(Session ses, User user, IOwnedEntity entity, Permission permission) throws HibernateException {
		Boolean result = this.getExactlyPermission(ses, user, entity, permission);
		if (result != null) {
			return result;
		}
		// Разрешено ли для всех сущностей?
		result = this.getTotalPermission(ses, user, permission);
		if (result != null) {
			return result;
		}
		// Разрешено ли его родителям?
		Set parents = user.getParents();
		if (parents != null) {
			for (Iterator it = parents.iterator(); it.hasNext(); ) {
				UserRelation relation = (UserRelation) it.next();
				Boolean parentResult = this.isUserPermitted(ses, relation.getParent(), entity, permission);
				if (parentResult != null) {
					result = parentResult;
				}
				if ((result != null) && (result.booleanValue())) {
					break;
				}
			}
		}
		return result;
	}

}
