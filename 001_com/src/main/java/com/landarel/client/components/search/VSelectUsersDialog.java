/*
 * A dialog built on OKCancelDialog that lets the user tick users in a VSelectUsersPanel. The
 * constructor passes the given users and the already selected ones to the panel, then sizes the
 * dialog and centres it on its owner. getSelectedUsers reads the checked rows back from the panel.
 */
package com.landarel.client.components.search;

import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.util.Inter;
import com.landarel.entity.IUser;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;

public class VSelectUsersDialog
	extends OKCancelDialog
{
	private final static String TITLE =
		Inter.get( "dialog.title.users" );



	public VSelectUsersDialog( JDialog owner, IUser[] users, final List selectedUsersList )
	{
		// setUsers relies on the main panel already existing here, so it must come after the
		// superclass constructor.
		super( owner, TITLE, true );
		setUsers( users, selectedUsersList );
		pack();
		setLocationRelativeTo( owner );
	}

	/**
	 * Realisation of this class must create main dialog panel
	 * and return it.
	 */
	protected JComponent createMainPanel()
	{
		JComponent panel = new VSelectUsersPanel();
		panel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0 ) );
		return panel;
	}

	public List getSelectedUsers()
	{
		return getUsersPanel().getSelectedUsers();
	}

	/**
	 * The cast succeeds only while mainPanel holds the VSelectUsersPanel that createMainPanel
	 * returned.
	 */
	private VSelectUsersPanel getUsersPanel()
	{
		return ( VSelectUsersPanel ) mainPanel;
	}
	private void setUsers( IUser[] users, final List selectedUsersList )
	{
		getUsersPanel().setUsers( users, selectedUsersList );
	}
}
