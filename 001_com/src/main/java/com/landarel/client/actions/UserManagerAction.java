/*
 * Opens the modal user management dialog, but only when LoginPerformer.login returns true for the
 * owner frame.
 */
package com.landarel.client.actions;

import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.tools.usermanager.VUserManagementDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class UserManagerAction extends AbstractAction {
	private JFrame owner;

	public UserManagerAction(JFrame owner) {
		ActionUtils.configureAction(this, "userManager");
		this.owner = owner;
		// Sets the "online" property to true, a value this class never reads itself.
		putValue("online", true);
	}

	public void actionPerformed(ActionEvent e) {
		if (LoginPerformer.getInstance().login(owner)) {
			// The title is a literal string, and true makes the dialog modal, so show blocks until
			// the dialog closes.
			JDialog dialog = new VUserManagementDialog(owner,
					"User Management", true);
			dialog.pack();
			dialog.setLocationRelativeTo(owner);
			dialog.show();
		}
	}
}
