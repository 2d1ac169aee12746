/*
 * Shows a modal dialog holding a server file manager opened in favorites mode for the cached
 * current user, with a single centered button that closes the dialog.
 */
package com.landarel.client.components.chooser;

import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.Inter;
import com.landarel.components.ClosableDialog;
import com.landarel.entity.IUser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The modal dialog to manage the server favorite queries
 *
 */
public class VManageFavoriteQueriesDialog extends ClosableDialog {

	private static final String TITLE = Inter.get("dialog.title.manageFavorites");

	public VManageFavoriteQueriesDialog(Dialog owner) {
		super(owner, TITLE, true);
		pack();
		setLocationRelativeTo(getOwner());
	}

	public VManageFavoriteQueriesDialog(Frame owner) {
		super(owner, TITLE, true);
		pack();
		setLocationRelativeTo(getOwner());
	}

	protected void prepare() {
		VServerFileManager manager = new VServerFileManager(VServerFileManager.OPEN_FAVORITES_MODE);
		IUser user = ServerUserCache.getUser();
		// The cached user is passed both to the manager and to the favorites filter constructed
		// for that user.
		manager.initialize(user, new ServerFileFilters.FavoritesFilter(user));
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton closeButton = new JButton();
		// The close action is assigned first and the localized text after it, because setting an
		// action also replaces the button text with the action's name.
		closeButton.setAction(getCloseDialogAction());
		closeButton.setText(Inter.get("button.close"));
		buttonsPanel.add(closeButton);

		getContentPane().add(manager, BorderLayout.CENTER);
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
	}
}
