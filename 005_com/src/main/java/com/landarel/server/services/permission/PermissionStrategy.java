/*
 * Base for the permission strategies, which implement isPermitted from these helpers querying
 * UserPermission rows through the Hibernate session. Most helpers return a tri-state Boolean: TRUE
 * for a stored grant, FALSE for a stored zero, and null when no row exists or its value is null,
 * so a caller can fall through to its next rule. Rows are keyed by target user id, permission id
 * and entity id, with entity id 0 used for a user's answer on all entities.
 */
package com.landarel.server.services.permission;

import com.landarel.entity.AbstractOwnedEntity;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Permission;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.UserRelation;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

/**
 * Определяет, может ли пользователь выполнить заданную операцию для сущестующей или
 * создаваемой сущности.
 */
public abstract class PermissionStrategy {

	/**
	 * All queries except the one in isEnabled are this prefix followed by an HQL where clause with
	 * positional parameters.
	 */
	protected static final String SELECT = "from UserPermission where ";

	/**
	 * Matches only value-2 rows, which getResult reads as TRUE, so the result is TRUE or null.
	 */
	protected Boolean getCommonPermission(Session ses, IUser user, IOwnedEntity entity, Permission permission) throws HibernateException {
		Byte permissionValue = new Byte((byte) 2);
		List pList = ses
				.find(SELECT
						+ "targetUserId = ? and permissionId = ? and entityId = ? and permissionValue = ?",
						new Object[]{user.getId(), permission.getId(), entity.getId(), permissionValue},
						new Type[]{Hibernate.LONG, Hibernate.LONG, Hibernate.LONG, Hibernate.BYTE});
		return getResult(pList);
	}

	/**
	 * Looks only at the source user's home directory, and a null source user gives null.
	 */
	protected Boolean getCommonPermissionRecursivelly(Session ses, IUser client, User sourceUser, Permission permission) throws HibernateException {
		Boolean result = null;
		if (sourceUser == null) {
			return null;
		}
		result = this.getCommonPermission(ses, client, sourceUser.getHomeDir(), permission);
		if (result != null) {
			return result;
		}
		return result;
	}

	/**
	 * Searches for a value-0 row on the home directory of the entity's owner, not on the entity
	 * itself, and returns FALSE or null, never TRUE.
	 */
	protected Boolean getExactlyNotPermitted(Session ses, IUser user, IOwnedEntity entity, Permission permission) throws HibernateException {
		List pList = ses
				.find(SELECT
						+ "targetUserId = ? and permissionId = ? and entityId = ? and permissionValue = ?",
						new Object[]{user.getId(), permission.getId(), this.getOwner(ses, entity).getHomeDir().getId(), new Byte((byte) 0)},
						new Type[]{Hibernate.LONG, Hibernate.LONG, Hibernate.LONG, Hibernate.BYTE});
		if (pList.size() > 0) {
			return Boolean.FALSE;
		} else {
			return null;
		}
	}

	public Boolean getExactlyPermission(Session ses, IUser user, IOwnedEntity entity, Permission permission) throws HibernateException {
		List pList = ses
				.find(SELECT + "targetUserId = ? and permissionId = ? and entityId = ?",
						new Object[]{user.getId(), permission.getId(), entity.getId()},
						new Type[]{Hibernate.LONG, Hibernate.LONG, Hibernate.LONG});
		return getResult(pList);
	}

	/**
	 * The owner id is read from an AbstractOwnedEntity or a User. Any other type, or a null id,
	 * raises IllegalArgumentException.
	 */
	protected User getOwner(Session ses, IOwnedEntity entity) throws HibernateException {
		Long userId = null;
		if (entity instanceof AbstractOwnedEntity) {
			userId = ((AbstractOwnedEntity) entity).getUserId();
		}
		if (entity instanceof User) {
			userId = ((User) entity).getUserId();
		}
		if (userId == null) {
			throw new IllegalArgumentException("Cannot retreive user for: " + entity);
		}
		return (User) ses.load(User.class, userId);
	}

	/**
	 * Only the first row counts. A value of 0 gives FALSE, any other value gives TRUE, and a null
	 * value or an empty list gives null.
	 */
	private Boolean getResult(List pList) {
		if (pList.size() > 0) {
			UserPermission p = (UserPermission) pList.get(0);
			if (p.getValue() == null) {
				return null;
			} else {
				if (p.getValue().byteValue() == 0) {
					return Boolean.FALSE;
				} else {
					return Boolean.TRUE;
				}
			}
		} else {
			return null;
		}
	}

	protected Boolean getTotalPermission(Session ses, User user, Permission permission) throws HibernateException {
		List pList = ses.find(SELECT + "entityId = ? and targetUserId = ? and permissionId = ?",
				new Object[]{new Long(0L), user.getId(), permission.getId()},
				new Type[]{Hibernate.LONG, Hibernate.LONG, Hibernate.LONG});
		return getResult(pList);
	}

	/**
	 * Casts user to User and asks each parent through the subclass's own isPermitted, so the
	 * recursion follows that strategy's rules. Returns TRUE at the first granting parent and FALSE
	 * otherwise, never null.
	 */
	protected Boolean isPermittedRecursivellyUpByUser(Session ses, IUser user, IOwnedEntity entity, Class permissionClass) throws HibernateException {
		Set parents = ((User) user).getParents();
		Iterator iter = parents.iterator();
		while (iter.hasNext()) {
			UserRelation userRelation = (UserRelation) iter.next();
			User parent = userRelation.getParent();
			boolean isPermitted = this.isPermitted(ses, parent, entity, permissionClass);
			if (isPermitted) {
				return new Boolean(isPermitted);
			}
		}
		return new Boolean(false);
	}

	/**
	 * Same lookup and mapping as getExactlyPermission, with the query text written out in full.
	 */
	protected Boolean isEnabled(Session ses, IUser user, IOwnedEntity entity, Permission permission) throws HibernateException {
		List pList = ses
				.find("from UserPermission where targetUserId = ? and permissionId = ? and entityId = ?",
						new Object[]{user.getId(), permission.getId(), entity.getId()},
						new Type[]{Hibernate.LONG, Hibernate.LONG, Hibernate.LONG});
		if (pList.size() > 0) {
			UserPermission p = (UserPermission) pList.get(0);
			if (p.getValue() == null) {
				return null;
			} else {
				if (p.getValue().byteValue() == 0) {
					return Boolean.FALSE;
				} else {
					return Boolean.TRUE;
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * Определяет, может ли пользователь выполнить заданную операцию для сущестующей
	 * или создаваемой сущности.
	 * 
	 * @param ses сессия в БД
	 * @param user проверяемый пользователь
	 * @param entity сущность
	 * @param permissionClass Класс операции
	 * @return true - с заданным пользователем действие разрешается
	 * @throws HibernateException при ошибке в БД
	 */
	public abstract boolean isPermitted(Session ses, IUser user, IOwnedEntity entity, Class permissionClass) throws HibernateException;
}
