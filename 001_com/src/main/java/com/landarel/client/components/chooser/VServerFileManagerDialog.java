/*
 * Shows a modal dialog in which the cached current user manages server files: a server file
 * manager in manage-files mode, filtered by a profile filter for that user, fills the center, and
 * a close button sits below it.
 */
package com.landarel.client.components.chooser;

import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.Inter;
import com.landarel.components.ClosableDialog;
import com.landarel.entity.IUser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class VServerFileManagerDialog extends ClosableDialog {

	private static final String TITLE = Inter.get("dialog.title.manageServerFiles");

	public VServerFileManagerDialog(Dialog owner) {
		super(owner, TITLE, true);
		pack();
		setLocationRelativeTo(getOwner());
	}

	public VServerFileManagerDialog(JFrame owner) {
		super(owner, TITLE, true);
		pack();
		setLocationRelativeTo(getOwner());
	}

	protected void prepare() {
		VServerFileManager manager = new VServerFileManager(VServerFileManager.MANAGE_FILES_MODE);
		IUser user = ServerUserCache.getUser();
		manager.initialize(user, new ServerFileFilters.ProfileFilter(user));
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton closeButton = new JButton();
		// The localized text is set after the action because assigning an action replaces the
		// button's text with the action's name.
		closeButton.setAction(getCloseDialogAction());
		closeButton.setText(Inter.get("button.close"));
		buttonsPanel.add(closeButton);

		getContentPane().add(manager, BorderLayout.CENTER);
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
	}
}
