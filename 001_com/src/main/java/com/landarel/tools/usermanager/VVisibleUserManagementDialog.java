/*
 * Opens an OK/Cancel dialog whose main panel is a VisibleUsersPermissionEditor for
 * WatchUserPermission, set up for the current user from ServerUserCache. prepare builds the editor
 * after the base class has prepared. OK closes the dialog only when the editor's apply returns
 * true. Any exception from apply is shown in an error dialog, and the dialog stays open.
 */
package com.landarel.tools.usermanager;

import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.permission.WatchUserPermission;
import com.landarel.view.permission.edit.VisibleUsersPermissionEditor;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JComponent;

public class VVisibleUserManagementDialog extends OKCancelDialog
{
	VisibleUsersPermissionEditor ve;

	public VVisibleUserManagementDialog(Dialog owner, String title, boolean modal)
	{
		super(owner,title,modal);
		// Positions the dialog relative to its owner.
		setLocationRelativeTo(owner);
	}

	public VVisibleUserManagementDialog(Frame owner, String title, boolean modal)
	{
		super(owner,title,modal);
		setLocationRelativeTo(owner);
	}

	protected void prepare()
	{
		super.prepare();
		ve=new VisibleUsersPermissionEditor();
		ve.initialize(WatchUserPermission.class);
        ve.setCurrentUser(ServerUserCache.getUser());
        ve.setDescriptionKey("tools.visibleusermanagement.title");
		setMainPanel((JComponent)ve.getEditorComponent());
	}

	protected void okPressed()
	{
		try {
			// When apply returns false, super is skipped and the dialog stays open.
			if (ve.apply())
				super.okPressed();
		} catch (Exception e) {
			GuiUtils.showErrorMessage(this, e);
		}
	}
}
