/*
 * Opens the modal visible-user management dialog, titled through Inter, after a successful login
 * via LoginPerformer. The owner is typed as a plain AWT Frame, so any frame, not only a JFrame,
 * can serve as parent for the login and the dialog.
 */
package com.landarel.client.actions;

import com.landarel.client.util.Inter;
import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.tools.usermanager.VVisibleUserManagementDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

public class VisibleUserManagerAction extends AbstractAction {
	private Frame owner;

	public VisibleUserManagerAction(Frame owner) {
		ActionUtils.configureAction(this, "visibleUsersManager");
		this.owner = owner;
		// Sets the "online" property to true, which this class never reads itself.
		putValue("online", true);
	}

	public void actionPerformed(ActionEvent e) {
		if (LoginPerformer.getInstance().login(owner)) {
			JDialog dialog = new VVisibleUserManagementDialog(owner, Inter
					.get("tools.visibleusermanagement.title"), true);
			dialog.pack();
			dialog.setLocationRelativeTo(owner);
			dialog.show();
		}
	}
}
