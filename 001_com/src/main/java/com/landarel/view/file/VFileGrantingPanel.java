/*
 * Shows one entity's users in a radio-button table and edits each user's explicit permission of a
 * single permission class. `update` loads the visible users and the entity's exact permissions,
 * turns them into a checking map with `getChecking` and fills the table. `apply` reads the table
 * back with `getSelectionMap`, compares each row with the loaded permissions and sends the changed
 * rows to `PermissionService` in one call, restoring its local state if the server call fails.
 * `users`, `permissions` and `isPermitted` are shared by these methods, and `users` and
 * `isPermitted` are indexed like the table rows, so `update` must run before `apply`.
 */
package com.landarel.view.file;

import com.landarel.client.components.VRadioButtonUserTable;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.PermissionService;
import com.landarel.client.serverside.services.UserService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.view.edit.IEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class VFileGrantingPanel extends JPanel implements IEditor {
	VRadioButtonUserTable table;
	IUser[] users;
	/**
	 * One flag per row, in the same order as `users`; it is handed to the table and refreshed
	 * after loading and applying.
	 */
	boolean[] isPermitted;
	UserPermission[] permissions;
	IOwnedEntity entity;
	Class permissionClass;
	
	private static final Dimension SIZE = new Dimension(300, 200);
	

	public VFileGrantingPanel() {
		prepare();
		prepareListeners();
	}

	/**
	 * Fields are set before `prepare` because `prepare` passes `isPermitted` to the table; the
	 * runtime type of `users` must be `IUser[]` or the cast fails.
	 */
	public VFileGrantingPanel(IOwnedEntity entity, Object[] users, boolean[][] values, boolean[] isPermitted) {
		this.users = (IUser[]) users;
				this.entity=entity;
		this.isPermitted= isPermitted;
		prepare();
		prepareListeners();
		table.setItems(users, values);
	}
	/**
	 * The table stays empty until `update` or `initialize` is called.
	 */
	public VFileGrantingPanel(IOwnedEntity entity, Class permissionClass) {
		this.permissionClass = permissionClass;
		this.entity=entity;
		prepare();
		prepareListeners();
	}
	protected void prepareListeners() {
	}
	protected void prepare() {
		setLayout(new BorderLayout(5, 5));
		// The colors and tooltips are given in column order: accept, default, restrict.
		table = new VRadioButtonUserTable(new Color[] { Color.GREEN, Color.YELLOW, Color.RED }, new String[] {
				Inter.get("panel.permission.toolTip.accept"), Inter.get("panel.permission.toolTip.default"),
				Inter.get("panel.permission.toolTip.restrict") }, isPermitted);
		long begin = new Date().getTime();

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(table.getBackground());

		add(scrollPane, BorderLayout.CENTER);
		
		this.setPreferredSize(SIZE);
		this.setMinimumSize(SIZE);
	}

	/**
	 * Column 0 holds the user, so cell (i, j+1) goes to result[i][j]; with 4 table columns each
	 * row yields 3 booleans, and every cell must hold a Boolean for the cast.
	 */
	public boolean[][] getSelectionMap() {
		int rowCount = table.getRowCount();
		boolean result[][] = new boolean[rowCount][table.getColumnCount() - 1];
		for (int i = 0; i < rowCount; i++)
			for (int j = 0; j < table.getColumnCount() - 1; j++)
				result[i][j] = ((Boolean) table.getValueAt(i, j + 1)).booleanValue();
		return result;
	}

	public VRadioButtonUserTable getTable()
	{
		return table;
	}

	public void setIsPermitted(boolean[] isPermitted) {
		this.isPermitted=isPermitted;
		table.setIsPermitted(isPermitted);
		}

	/**
	 * Linear search by target user id that returns the first match or null; `permissions` must
	 * already be loaded by `update`.
	 */
	private UserPermission findPermission(IUser u) {
		for (int i = 0; i < permissions.length; i++)
			if (permissions[i].getTargetUserId().equals(u.getId()))
				return permissions[i];
		return null;
	}

	/**
	 * Row layout: [0] explicit accept (value 1), [1] no explicit permission (default), [2]
	 * explicit restrict (value 0), [3] effective permission from the server. A stored value other
	 * than 0 or 1 leaves columns 0 to 2 all false.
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
			boolean[] isPermitted = new boolean[1];		
			try
			{
				isPermitted = PermissionService.getPermitted(new IOwnedEntity[] {entity}, us[i], permissionClass);
				result[i][3] = isPermitted[0];
				// Writes into the panel's own array, so `isPermitted` must already have us.length
				// entries, as `update` arranges; if the server call fails, column 3 and this flag
				// stay false.
				this.isPermitted[i] = isPermitted[0];
			}catch(ServerSideException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Copies the permission array and each stored value first so a failed save can undo the local
	 * edits made in the loop.
	 */
	public boolean apply() throws Exception {
		boolean result = false;
		boolean map[][] = getSelectionMap();
		ArrayList <UserPermission> editedPermissions = new ArrayList <UserPermission> ();
		UserPermission[] savedPermissions = permissions;
		Byte[] savedValues = new Byte[permissions.length];
		for (int k = 0; k < permissions.length; k++)
			savedValues[k] = permissions[k].getValue();
		boolean[] savedPermitted = isPermitted.clone();
		for (int i = 0; i < map.length; i++) {
			UserPermission p = findPermission(users[i]);
			Byte val;
			// Accept becomes 1, default becomes null (no explicit permission), and anything else
			// becomes 0 (restrict).
			if (map[i][0])
				val = new Byte((byte) 1);
			else if (map[i][1])
				val = null;
			else
				val = new Byte((byte) 0);
			// A row counts as changed when a permission appears, disappears or gets a new value;
			// the third test only runs when both p and val are non-null, because a null val
			// already matched the second test.
			if (p == null && val != null || p != null && val == null || p != null &&  !val.equals(p.getValue())) {
				// Groups and resets to default are sent to the server but not mirrored locally;
				// they set the return value to true so the caller reloads the panel.
				if (users[i].isGroup() || val == null) {
					result = true;
				}
				else {
					if(findPermission(users[i])==null)
					{
						// Grows the local array by one so later lookups in this loop find the new
						// entry.
						UserPermission[] tempPermission = new UserPermission[permissions.length+1];
						System.arraycopy(permissions, 0, tempPermission, 0, permissions.length);
						tempPermission [tempPermission.length-1] = createPermission(users[i], entity.getClass(), val);
						permissions = new UserPermission[tempPermission.length];
						System.arraycopy(tempPermission, 0, permissions, 0, permissions.length);	

					}else findPermission(users[i]).setValue(val);
					// Only an explicit accept marks the row as permitted; restrict clears it.
					this.isPermitted[i] = val.equals(new Byte((byte) 1));  
				}
				editedPermissions.add(createPermission(users[i], entity.getClass(), val));
			}
		}
		
	try 
	{
		UserPermission [] permissions = editedPermissions.toArray (new UserPermission[editedPermissions.size()]);
		// All edited rows go in a single call.
		PermissionService.setUserPermissions (permissions, 3);
	}
	catch (ServerSideException ex) {
		// Rollback: restores the old array reference and puts back each entry's saved value,
		// including entries edited in place.
		permissions = savedPermissions;
		for (int k = 0; k < permissions.length; k++)
			permissions[k].setValue(savedValues[k]);
		isPermitted = savedPermitted;
		GuiUtils.showErrorMessage (this, ex);
	}
		// Runs on success and on failure, so the table always shows the final flags.
		setIsPermitted(isPermitted);
		return result;
	}

	private UserPermission createPermission(IUser targetUser, Class entityClass, Byte value) {
		UserPermission p = new UserPermission();
		p.setEntityId(entity.getId());
		// The permission is looked up from this panel's `permissionClass` and the concrete entity
		// class.
		p.setPermission(PermissionRegistry.getPermission(permissionClass, entityClass));
		p.setTargetUserId(targetUser.getId());
		p.setValue(value);
		return p;
	}

	// impl IEditor
	public Component getEditorComponent() {
		return this;
	}

	public void initialize(Object entity) {
		update();
	}

	/**
	 * Loaded means edited here; `VPermissionTabbedPane` sets `users` to null to force a reload
	 * when the tab is next selected.
	 */
	public boolean isEdited() {
		if(users!=null)
			return true;
		else 
			return false;
	}

	public void setChangeListener(PropertyChangeListener changeListener) {
		;
	}

	public void setDescriptionKey(String key) {
		;
	}

	public void update() {
		try {
			users = UserService.getVisibleUsersWithoutAdminsAndFileOwner(entity);
			isPermitted = new boolean[users.length];
			
			permissions = PermissionService.getExactlyEntityPermittes( entity, permissionClass);
			getTable().setItems(users, getChecking(users, permissions));
			setIsPermitted(isPermitted);
		}
		catch (ServerSideException ex) {
			LogUtils.log(ex);
			users = new User[0];
			permissions = new UserPermission[0];
		}
	}

}
