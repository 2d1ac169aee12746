/*
 * Shows a checkable table of users and groups with select-all and deselect-all buttons. setUsers
 * puts a "Current user" row first and checks the rows matching a given list. Ticking a group row
 * fires an "update" property change that checks the group's members. Unticking one clears its
 * members, then re-checks members of groups that are still ticked. Members come from
 * ServerUserCache and are matched to rows by equals. getSelectedUsers returns the column-0 objects
 * of the checked rows in row order.
 */
package com.landarel.client.components.search;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.components.VUsersCheckTable;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.entity.IUser;
import com.landarel.entity.User;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class VSelectUsersPanel
	extends JPanel
	implements LayoutConstants
{
	private JButton selectButton;
	private JButton deselectButton;
	private VUsersCheckTable usersTable;

	public VSelectUsersPanel()
	{
		super();
		prepare();
		// Listeners go on the table that prepare creates, so prepare must run first.
		prepareListeners();
	}

	/**
	 * Collects the checked rows that are groups; setUnSelectedUserChilren uses them to restore
	 * shared members.
	 */
	private List getSelectedUserGroup()
	{
		List result = new ArrayList();
		for( int i = 0; i < usersTable.getRowCount(); i++ )
		{
			if( usersTable.isSelected( i ) && ( ( User ) usersTable.getModel().getValueAt( i, 0 ) ).isGroup() )
			{
				result.add( usersTable.getValueAt( i, 0 ) );
			}
		}
		return result;
	}

	public List getSelectedUsers()
	{
		List result = new ArrayList();
		for( int i = 0; i < usersTable.getRowCount(); i++ )
		{
			if( usersTable.isSelected( i ) )
				result.add( usersTable.getValueAt( i, 0 ) );
		}
		return result;
	}

	/**
	 * Override this methos to prepare components of this panel.
	 */
	protected void prepare()
	{
		GridLayout layout = new GridLayout( 1, 2, 5, 5 );
		JPanel buttonPanel = new JPanel( layout );
		usersTable = new VUsersCheckTable();

		selectButton = ComponentFactory.createJButton( "dialog.users.button.selectAll" );
		deselectButton = ComponentFactory.createJButton( "dialog.users.button.deselectAll" );
		selectButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				usersTable.selectAll();
			}
		});

		deselectButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				usersTable.deselectAll();
			}
		});

		buttonPanel.add( selectButton );
		buttonPanel.add( deselectButton );

		setLayout( new BorderLayout( 5, 5 ) );
		add( buttonPanel, BorderLayout.NORTH );
		JScrollPane scrollPane = new JScrollPane( usersTable );
		add( scrollPane, BorderLayout.CENTER );
	}
	protected void prepareListeners()
	{
		// The new value of an "update" event is the changed row index. Column 1 holds that row's
		// check state and decides whether the group's members are checked or cleared.
		usersTable.addPropertyChangeListener( "update", new PropertyChangeListener()
		{
			public void propertyChange( PropertyChangeEvent evt )
			{
				if( evt.getNewValue() instanceof Integer )
				{
					int i = ( ( Integer ) evt.getNewValue() ).intValue();
					if( usersTable.getModel().getValueAt( i, 0 ) instanceof User )
					{
						User user = ( User ) usersTable.getModel().getValueAt( i, 0 );
						if( ( ( Boolean ) usersTable.getModel().getValueAt( i, 1 ) ).booleanValue() == true )
						{
							setSelectedUserChildren( user, true );
						}
						else
						{
							setUnSelectedUserChilren( user );
						}
					}
				}
			}
		});
	}

	/**
	 * Each child is compared against every row, so a child that appears in several rows is set in
	 * each. If the server lookup fails, the stack trace is printed and rows set before the failure
	 * keep their new state.
	 */
	protected void setSelectedUserChildren( User user, boolean sel )
	{
		try
		{
			IUser[] children = ServerUserCache.getInstance().getChildren( user );
			for( int i = 0; i < children.length; i++ )
			{
				User iUser = ( User ) children[ i ];
				for( int j = 0; j < usersTable.getModel().getRowCount(); j++ )
				{
					if( iUser.equals( ( User ) usersTable.getModel().getValueAt( j, 0 ) ) )
					{
						usersTable.setSelected( j, sel );
					}
				}
			}
		}
		catch( ServerSideException e )
		{
			e.printStackTrace();
		}
	}

	protected void setUnSelectedUserChilren( User user )
	{
		// Removing the unticked user keeps its own members from being re-checked in the loop
		// below.
		List selGroups = getSelectedUserGroup();
		selGroups.remove( user );

		setSelectedUserChildren( user, false );
		// Example: groups A and B both contain u; unticking A clears u, then the pass for B checks
		// u again.
		for( int i = 0; i < selGroups.size(); i++ )
		{
			setSelectedUserChildren( ( User ) selGroups.get( i ), true );
		}

	}

	public void setUsers( IUser[] users, final List selectedUsersList )
	{
		// Shifts the given users down one slot so the "Current user" entry can sit at index 0, and
		// table rows line up with this array.
		IUser[] newUsers = new IUser[ users.length + 1 ];
		System.arraycopy( users, 0, newUsers, 1, users.length );
		newUsers[ 0 ] = new User( "Current user", null, null, null, null, null );
		users = newUsers;

		usersTable.setItems( users );
		// Orders groups before plain users, then compares logins ignoring case. A result of 0
		// therefore means same kind and same login: a non-group with login "ADMIN" in the list
		// checks the non-group row "admin" but not a group "admin".
		final Comparator comparator = new Comparator()
		{
			public int compare( Object o1, Object o2 )
			{
				User user1 = ( User ) o1;
				User user2 = ( User ) o2;
				if( user1.isGroup() && ( !user2.isGroup() ) )
				{
					return -1;
				}
				if( ( !user1.isGroup() )
					&& user2.isGroup() )
				{
					return 1;
				}
				String title1 = user1.getLogin();
				String title2 = user2.getLogin();
				return title1.compareToIgnoreCase( title2 );
			}

		};
		// An empty list, or one whose first element is null, selects only the "Current user" row.
		if( selectedUsersList.size() == 0 ||
			selectedUsersList.get( 0 ) == null )
		{
			usersTable.setSelected( 0, true );
		}
		else
		{
			for( int i = 0; i < selectedUsersList.size(); i++ )
			{
				for( int j = 0; j < users.length; j++ )
				{
					if( comparator.compare( users[ j ], selectedUsersList.get( i ) ) == 0 )
						usersTable.setSelected( j, true );
				}
			}
		}

	}
}
