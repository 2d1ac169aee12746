/*
 * Edits, for the current user, which other users they may see, using a check table with one row
 * per other user. initializeImpl fills the table from the user cache, leaving out the current
 * user, then loads the permitted flags. Those flags go into both the table and the usersVisibility
 * baseline, an array parallel to users and the table rows. apply sends a permission only for rows
 * whose check differs from the baseline, then reloads. isEdited compares the rows with the same
 * baseline.
 */
package com.landarel.view.permission.edit;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.VUsersCheckTable;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.PermissionService;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.permission.PermissionRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class VisibleUsersPermissionEditor extends AbstractPermissionEditor {
	private JPanel editorComponent = new JPanel(new BorderLayout(0, 5));
	private JLabel label = new JLabel();
	private JScrollPane scrollPane;
	private IOwnedEntity[] users;
	private VUsersCheckTable usersTable = new VUsersCheckTable(6);
	/**
	 * Baseline per row as last loaded from the server, indexed like users and the table.
	 */
	private boolean[] usersVisibility;

	public VisibleUsersPermissionEditor() {
		// Table edits raise this editor's update event.
		usersTable.addPropertyChangeListener("update", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				fireUpdated();
			}
		});
		scrollPane = new JScrollPane(usersTable);
		editorComponent.add(label, BorderLayout.NORTH);
		editorComponent.add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	public boolean apply() throws Exception {
		final List permissionsToApplyList = new ArrayList();
		for (int i = 0; i < users.length; i++) {
			final boolean isUserVisible = usersTable.isSelected(i);
			// Only rows changed since the last load become permissions.
			if (usersVisibility[i] != isUserVisible) {
				final UserPermission p = new UserPermission();
				// The edited user is the target, and the row's user is the entity the permission
				// is about.
				p.setTargetUserId(currentUser.getId());
				p.setEntityId(users[i].getId());
				final int value = isUserVisible ? 1 : 0;
				p.setValue(new Byte((byte) value));
				p.setPermission(PermissionRegistry.getPermission(permissionClass));
				permissionsToApplyList.add(p);
			}
		}
		final UserPermission[] permissionsToApply = (UserPermission[]) permissionsToApplyList
				.toArray(new UserPermission[permissionsToApplyList.size()]);
		try {
			// Called even when no row changed, with an empty array.
			PermissionService.setUserPermissions(permissionsToApply, 1);
		}
		catch (final ServerSideException ex) {
			GuiUtils.showErrorMessage(usersTable, ex);
			// Returns before the reload, so the baseline keeps its old values and the changes stay
			// pending.
			return false;
		}
		setTableRowsSelected();
		return true;
	}

	@Override
	public Component getEditorComponent() {
		return editorComponent;
	}

	protected IOwnedEntity[] getUsers() {
		return users;
	}

	@Override
	protected void initializeImpl() {
		try {
			// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before
			// remove can work.
			final List userList = new ArrayList(Arrays.asList(ServerUserCache.getInstance()
					.getAllUsers()));
			// Removal depends on the cached users' equals matching currentUser.
			userList.remove(currentUser);
			usersTable.setItems(userList.toArray());
		}
		catch (final ServerSideException ex) {
			// If the cache fails, the table keeps its earlier items, and the arrays below are
			// sized to whatever rows it still holds.
			LogUtils.log(ex);
		}
		final int count = usersTable.getRowCount();
		users = new IOwnedEntity[count];
		usersVisibility = new boolean[count];
		for (int i = 0; i < users.length; i++)
			users[i] = (User) usersTable.getItemAt(i);
		setTableRowsSelected();
	}

	@Override
	public boolean isEdited() {
		// Before the first setCurrentUser, users is still null and there is nothing to compare.
		if (currentUser == null) return false;
		for (int i = 0; i < users.length; i++)
			if (usersVisibility[i] != usersTable.isSelected(i))
				return true;
		return false;
	}

	@Override
	public void setDescriptionKey(final String descriptionKey) {
		editorComponent.setBorder(ComponentFactory.createTitledBorder(descriptionKey));
	}

	private void setTableRowsSelected() {
		boolean[] initValue;
		try {
			// The returned array is read by row index, so it must be at least as long as users.
			initValue = PermissionService.getPermitted(users, currentUser, permissionClass);
			for (int i = 0; i < users.length; i++) {
				usersTable.setSelected(i, initValue[i]);
				usersVisibility[i] = initValue[i];
			}
		}
		catch (final ServerSideException ex) {
			// On failure the checks and baseline keep their earlier values, which are all false
			// right after initializeImpl creates the arrays.
			LogUtils.log(ex);
		}
	}
}
