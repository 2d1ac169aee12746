/*
 * Opens the modal schema manager dialog, but only after LoginPerformer reports a successful login
 * for the owner frame. A failed login ends the action with nothing shown.
 */
package com.landarel.client.actions;

import com.landarel.client.util.Inter;
import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.tools.schemamanager.SchemaManagerDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class SchemaManagerAction extends AbstractAction {
	private JFrame owner;

	public SchemaManagerAction(JFrame owner) {
		// An empty name is set first, and configureAction then fills in the real properties.
		super("");
		ActionUtils.configureAction(this, "schemaManager");
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		if (!LoginPerformer.getInstance().login(owner))
			return;
		SchemaManagerDialog dialog = new SchemaManagerDialog(owner, Inter
				.get("tools.schemamanager.title"), true);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		// The dialog is modal, so show blocks until the user closes it, and dispose then frees its
		// native resources.
		dialog.show();
		dialog.dispose();
	}
}
