/*
 * Opens the modal transformation management dialog after LoginPerformer reports a successful login
 * for the owner frame. Otherwise nothing happens.
 */
package com.landarel.client.actions;

import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.tools.transformmanager.VTransformDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class TransformationManagerAction extends AbstractAction {
	private JFrame owner;

	public TransformationManagerAction(JFrame owner) {
		ActionUtils.configureAction(this, "transformationManager");
		this.owner = owner;
		// Marks the action with an "online" property set to true. This class never reads it, so it
		// exists for code that inspects the action's values.
		putValue("online", true);
	}

	public void actionPerformed(ActionEvent e) {
		if (LoginPerformer.getInstance().login(owner)) {
			JDialog dialog = new VTransformDialog(owner,
					"Transformation Management", true);
			dialog.pack();
			dialog.setLocationRelativeTo(owner);
			dialog.show();
		}
	}
}
