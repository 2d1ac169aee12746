/*
 * Extends the file properties panel with a `VPermissionTabbedPane` placed in the filling layout
 * row. `apply` runs the base `apply` and then the tabbed pane's `apply`, reloading the pane when
 * it reports true, and always returns true. The private helpers repeat `VFileGrantingPanel`'s
 * lookup and checking logic, but are fixed to read permission on `file`.
 */
package com.landarel.view.file;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.PermissionService;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.UserPermission;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.entity.permission.ReadEntityPermission;

public class VPermissionedFilePropertiesPanel extends VFilePropertiesPanel {
	/**
	 * Assigned by `prepare` during the superclass constructor; giving this field an initializer
	 * would reset it to that value after `prepare` ran.
	 */
	private VPermissionTabbedPane permissionPanel;
	private UserPermission[] permissions;
	private boolean[] isPermitted;
	private IUser[] users;

	public VPermissionedFilePropertiesPanel(IFileEntity file) {
		super(file);
	}

	public boolean apply() {
		super.apply();
		if(permissionPanel.apply()) // is updated
			{
			permissionPanel.update();
			}
		return true;
	}
	
	private UserPermission createPermission(IUser targetUser, Class entityClass, Byte value) {
		UserPermission p = new UserPermission();
		p.setEntityId(file.getId());
		// Always uses read permission, whatever permission the tabbed pane is editing.
		p.setPermission(PermissionRegistry.getPermission(ReadEntityPermission.class, entityClass));
		p.setTargetUserId(targetUser.getId());
		p.setValue(value);
		return p;
	}

	protected VPermissionTabbedPane createPermissionPanel() {
		return new VPermissionTabbedPane(file);
	}
	
	
	private UserPermission findPermission(IUser u) {
		for (int i = 0; i < permissions.length; i++)
			if (permissions[i].getTargetUserId().equals(u.getId()))
				return permissions[i];
		return null;
	}

	/**
	 * Same row layout as in `VFileGrantingPanel`: accept, default, restrict, then the effective
	 * read permission from the server.
	 */
	private boolean[][] getChecking(IUser[] us, UserPermission[] permissions) {
		boolean[][] result = new boolean[us.length][4];
		for (int i = 0; i < us.length; i++) {
			UserPermission p = findPermission(us[i]);
			if (p == null)
				result[i][1] = true;
			else		
			if (p.getValue().byteValue() == 0)
				result[i][2] = true;
			else if (p.getValue().byteValue() == 1)
				result[i][0] = true;	
			try
			{
				boolean[] isPermitted = PermissionService.getPermitted(new IOwnedEntity[] {file}, us[i], ReadEntityPermission.class);
				result[i][3] = isPermitted[0];
				this.isPermitted[i] = isPermitted[0];
			}catch(ServerSideException e)
			{
				e.printStackTrace();
			}
			}
		return result;
	}

	/**
	 * Called from the superclass constructor, so the permission pane is built before this class's
	 * constructor body runs; a subclass whose `createPermissionPanel` returns null gets no
	 * permission area.
	 */
	protected void prepare() {
		super.prepare();
		permissionPanel = createPermissionPanel();
		prepareListeners();
		if (permissionPanel != null) {
			add(permissionPanel, "0,4,F,F");
		}
	}

	protected void prepareListeners() {
		;
	}

	protected void update() {
	}
	
}
