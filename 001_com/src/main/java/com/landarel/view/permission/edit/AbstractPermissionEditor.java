/*
 * Keeps the permission class and the user being edited. Call initialize with the class first,
 * because setCurrentUser reloads the subclass's state at once through initializeImpl.
 */
package com.landarel.view.permission.edit;

import com.landarel.entity.IUser;
import com.landarel.view.edit.AbstractEditor;

public abstract class AbstractPermissionEditor extends AbstractEditor {
	protected IUser currentUser;
	protected Class permissionClass;

	@Override
	public void initialize(final Object entity) {
		// The entity must be a Class, or the cast throws ClassCastException.
		this.permissionClass = (Class) entity;
	}

	protected abstract void initializeImpl();

	public void setCurrentUser(final IUser user) {
		this.currentUser = user;
		initializeImpl();
	}
}
