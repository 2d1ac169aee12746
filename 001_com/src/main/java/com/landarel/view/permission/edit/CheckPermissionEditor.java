/*
 * Edits a single on/off permission of the current user with one check box. initializeImpl asks the
 * permission service for the present value and keeps it as the baseline. apply sends one user
 * permission with value 1 or 0 only when the box differs from that baseline, then moves the
 * baseline. isEdited compares the box with the same baseline.
 */
package com.landarel.view.permission.edit;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.PermissionService;
import com.landarel.client.util.Inter;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.permission.PermissionRegistry;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class CheckPermissionEditor extends AbstractPermissionEditor {
	private JCheckBox checkBox;
	private boolean initValue;
	private boolean isInitialized = false;

	public CheckPermissionEditor() {
		checkBox = new JCheckBox();
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Clicks are forwarded only after initializeImpl has finished loading the
				// baseline.
				if (isInitialized)
					fireUpdated();
			}
		});
	}

	@Override
	public boolean apply() throws Exception {
		// If the box is unchanged, nothing is sent and the method still reports success.
		if (initValue != checkBox.isSelected()) {
			final UserPermission permission = new UserPermission();
			permission.setTargetUser((User) currentUser);
			final int selected = checkBox.isSelected() ? 1 : 0;
			permission.setValue(new Byte((byte) selected));
			permission.setPermission(PermissionRegistry
					.getPermission(permissionClass));
			PermissionService.setUserPermissions(new UserPermission[] { permission },
					1);
			// Reached only if the service call did not throw, so after a failure the edit stays
			// pending.
			initValue = checkBox.isSelected();
		}
		return true;
	}

	@Override
	public Component getEditorComponent() {
		return checkBox;
	}

	@Override
	protected void initializeImpl() {
		isInitialized = false;
		boolean value = false;
		boolean loaded = false;
		try {
			value = PermissionService.isPermitted(permissionClass, currentUser);
			loaded = true;
		}
		catch (final ServerSideException e) {
			e.printStackTrace();
		}
		checkBox.setSelected(value);
		// If loading fails, the box shows false and is disabled, so it cannot be changed.
		checkBox.setEnabled(loaded);
		initValue = value;
		isInitialized = true;
	}

	@Override
	public boolean isEdited() {
		// != binds tighter than ^, so this is initValue XOR selected. For example, a baseline of
		// true with the box cleared gives true ^ false, which is true.
		return initValue != false ^ checkBox.isSelected();
	}
	@Override
	public void setDescriptionKey(final String descriptionKey) {
		checkBox.setText(Inter.get(descriptionKey));
	}
}
