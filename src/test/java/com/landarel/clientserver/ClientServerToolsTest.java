/*
 * Drives the desktop client's Tools menu end to end against a live server fixture. Each test logs
 * in through the client fixture, opens dialogs by clicking menu items and buttons, fills Swing
 * fields inside onEdt callables, and then polls the server's remote interface with waitUntil until
 * the effect shows up. The NAME_ASCENDING method order makes the test1 to test5 prefixes fix the
 * run order. The private helper held locates the tag around the text "Held" in an editor tab and
 * moves the caret there. The helper user looks up a user by login and returns null when that login
 * is absent, so the same poll shape can wait for a user to be created or deleted.
 */
package com.landarel.clientserver;

import static com.landarel.client.SwingTestHelper.clickLater;
import static com.landarel.client.SwingTestHelper.findAll;
import static com.landarel.client.SwingTestHelper.onEdt;
import static com.landarel.client.SwingTestHelper.waitForWindow;
import static com.landarel.client.SwingTestHelper.waitUntil;
import static com.landarel.clientserver.ClientServerFixture.clickLater;
import static com.landarel.clientserver.ClientServerFixture.clickShowing;
import static com.landarel.clientserver.ClientServerFixture.menuItem;
import static com.landarel.clientserver.ClientServerFixture.selectTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.landarel.client.TabbedContainer;
import com.landarel.client.dialogs.VOpenFileDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.serverside.Session;
import com.landarel.client.util.Config;
import com.landarel.client.util.serverside.LoginInfo;
import com.landarel.util.WebUtils;
import com.landarel.client.dialogs.VChangePasswordDialog;
import com.landarel.entity.Document;
import com.landarel.entity.ElementLock;
import com.landarel.entity.IUser;
import com.landarel.entity.User;
import com.landarel.editor.model.TagNode;
import com.landarel.server.ServerFixture;
import com.landarel.services.IServerSideRemote;
import com.landarel.tools.elementlockmanager.VElementLockManagerDialog;
import com.landarel.tools.usermanager.VAddUserDialog;
import com.landarel.tools.usermanager.VAddRelativesDialog;
import com.landarel.tools.usermanager.VUserListPanel;
import com.landarel.tools.usermanager.VVisibleUserManagementDialog;
import com.landarel.client.components.VUsersCheckTable;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.permission.UserManagementPermission;
import com.landarel.entity.permission.WatchUserPermission;
import com.landarel.tools.usermanager.VUserManagementDialog;
import com.landarel.util.HashUtil;
import com.landarel.util.MUID;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 7, 8 and 12: Tools > User manager (add, set password, delete) and Change password; Tools > Element
 * locks (another user's lock in the editor, list, unlock, lock again); Tools > Open portal.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientServerToolsTest {

	@Test
	public void test1UserManagerAddsSetsPasswordAndDeletes() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		// A second admin session opened directly on the server acts as the reader for every
		// server-side check, separate from the client's own session returned by Session.getUID().
		final MUID reader = server.login("admin", HashUtil.digest("admin"), 0);

		clickLater(menuItem("Tools", "User manager..."));
		final VUserManagementDialog manager = (VUserManagementDialog) waitForWindow(VUserManagementDialog.class);
		clickLater(manager, "Add user...");
		final VAddUserDialog add = (VAddUserDialog) waitForWindow(VAddUserDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				// Plain text fields take t_carl, Carl and Tester in the order findAll returns
				// them, and every password field gets "first"; a fourth non-password field would
				// make texts[i++] throw ArrayIndexOutOfBoundsException. The description assertion
				// below shows the two name fields stored joined as "Carl|Tester".
				String[] texts = {"t_carl", "Carl", "Tester"};
				int i = 0;
				for (JTextField f : findAll(add, JTextField.class)) {
					f.setText(f instanceof JPasswordField ? "first" : texts[i++]);
				}
				return null;
			}
		});
		clickLater(add, "OK");
		// OK is clicked later on the event thread, so the new user appears on the server only
		// after an unknown delay; polling until user() stops returning null covers that gap.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return user(server, reader, "t_carl") != null;
			}
		});
		User carl = user(server, reader, "t_carl");
		assertEquals("Carl|Tester", carl.getDescription());
		// The server accepts the digest of "first", which shows the dialog stored the digest of
		// the typed password.
		assertNotNull(server.login("t_carl", HashUtil.digest("first"), 0));
		// put under the "researchers" group
		Long[] parents = server.getUserParentIdentifiers(carl, reader);
		assertEquals(1, parents.length);
		assertEquals(user(server, reader, "researchers").getId(), parents[0]);

		// the new user is selected: Change password... sets a new one
		clickLater(manager, "Change password...");
		// Change password works on the user still selected in the manager, which is the user just
		// added.
		final VChangePasswordDialog change = (VChangePasswordDialog) waitForWindow(VChangePasswordDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				for (JPasswordField f : findAll(change, JPasswordField.class)) {
					f.setText("second");
				}
				return null;
			}
		});
		clickLater(change, "OK");
		ClientServerFilesTest.confirm(); // "The password was changed."
		// The digest of "second" now logs in, so the dialog replaced the stored password rather
		// than adding a second one.
		assertNotNull(server.login("t_carl", HashUtil.digest("second"), 0));

		// Delete, confirmed
		clickLater(manager, "Delete");
		// Delete asks for confirmation first, and the user is removed only after that prompt is
		// answered.
		ClientServerFilesTest.confirm();
		// Deletion is confirmed by polling until no user with the login t_carl is left in the
		// server's list.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return user(server, reader, "t_carl") == null;
			}
		});
		clickLater(manager, "Close");
	}

	@Test
	public void test2ElementLockOfAnotherUserShownListedUnlockedAndTaken() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		// the server's first document, in admin's home: element 1 in folder 1
		final User admin = server.whoAmI(Session.getUID());
		// The document is saved straight through the server into admin's home folder under the
		// client session, so the File > Open dialog can find it by the name "Locked".
		Document doc = server.saveXMLDocument(new Document(admin.getId(), admin.getHomeDirId(), "Locked"),
				"<rn:researchNotes xmlns:rn=\"http://www.institute.example/ResearchNotes\"><rn:note><rn:title>T</rn:title>"
						+ "<rn:text>Held</rn:text></rn:note></rn:researchNotes>", Session.getUID()).getDocument();
		final Long rootId = doc.getRootElementId();
		assertEquals(Long.valueOf(1), rootId);
		// guest's client locks the root and its subtree (the call of its ElementLockService.lockElement)
		server.lockElement(rootId, server.login("guest", HashUtil.digest("guest"), 1));

		// admin opens it: the locked text is read-only and tells why; Ctrl+E there tells who holds the lock
		clickLater(menuItem("File", "Open..."));
		final VOpenFileDialog open = (VOpenFileDialog) waitForWindow(VOpenFileDialog.class);
		selectTab(open, "Server");
		ClientServerFilesTest.selectInList(open, "Locked");
		clickShowing(open, "Open");
		final TabbedContainer tc = ClientServerFixture.client().getTabbedContainer();
		// Opening a file loads asynchronously. held returns null until "Held" is in the text, and
		// the permission description fills in later, so the poll waits for the tab, the text and
		// the description together.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tc.getCurrentTab() instanceof EditorTab && held((EditorTab) tc.getCurrentTab()) != null
						&& held((EditorTab) tc.getCurrentTab()).getPermissionDescription() != null;
			}
		});
		final EditorTab tab = (EditorTab) tc.getCurrentTab();
		// The tag is read again on the event thread; held also leaves the caret on "Held", which
		// is where the lock action then applies.
		final TagNode tag = onEdt(new Callable<TagNode>() {
			public TagNode call() throws Exception {
				return held(tab);
			}
		});
		assertTrue(tag.getPermissionDescription().startsWith("The tag is locked by guest since"));
		// The same action runs twice. While guest holds the lock it only shows a message. After
		// the unlock it takes the lock for admin.
		final Runnable lockAction = new Runnable() {
			public void run() {
				tab.getActionMap().get("lockTagAction").actionPerformed(new ActionEvent(tab, 0, ""));
			}
		};
		// invokeLater keeps the test thread free to wait for the modal message dialog that the
		// action opens.
		SwingUtilities.invokeLater(lockAction);
		// The first JOptionPane found inside the new dialog carries the lock message checked next.
		JOptionPane message = findAll(waitForWindow(JDialog.class, ""), JOptionPane.class).get(0);
		assertTrue(message.getMessage().toString().contains("locked by guest since"));
		ClientServerFilesTest.confirm();

		// Tools > Element locks... lists guest's lock; Unlock frees the root and its subtree
		clickLater(menuItem("Tools", "Element locks..."));
		final VElementLockManagerDialog dialog = (VElementLockManagerDialog) waitForWindow(VElementLockManagerDialog.class);
		// Row 0 is the tree's root, so row 1 is the first lock entry under it. The cast fails with
		// ClassCastException if that node holds anything other than an ElementLock.
		Long listed = onEdt(new Callable<Long>() {
			public Long call() {
				JTree tree = findAll(dialog, JTree.class).get(0);
				tree.setSelectionRow(1);
				Object lock = ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
				return ((ElementLock) lock).getElementId();
			}
		});
		assertEquals(rootId, listed);
		clickLater(dialog, "Unlock");
		// Unlock clears the root's lock on the server, and the poll ends once getElementLocks
		// returns an empty array for the root.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server.getElementLocks(rootId).length == 0;
			}
		});
		// The dialog is disposed on the event thread so it cannot stay on top of the editor when
		// the action runs again.
		onEdt(new Callable<Object>() {
			public Object call() {
				dialog.dispose();
				return null;
			}
		});

		// now Ctrl+E locks the text for admin and makes it writable
		SwingUtilities.invokeLater(lockAction);
		// Success needs both sides: the server records admin as the lock owner of the tag's
		// element, and the client marks the node at the caret read-write.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ElementLock[] locks = server.getElementLocks(Long.valueOf(tag.getId()));
				return locks.length > 0 && admin.getId().equals(locks[0].getUserId())
						&& tab.getIpDocument().getSemanticNodeAtPosition(tab.getCaretPosition()).getPermission() == "read-write";
			}
		});
		// Closing every tab leaves the client without an open editor for the tests that follow.
		onEdt(new Callable<Object>() {
			public Object call() {
				tc.closeAllTabs();
				return null;
			}
		});
	}

	@Test
	public void test3ChangePasswordOfTheLoggedInUser() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		// The user is created directly on the server with a digested password and as a non-group,
		// so only the Change password dialog is under test.
		User u = new User();
		u.setLogin("t_erin");
		u.setPassword(HashUtil.digest("erin"));
		u.setIsGroup(Boolean.FALSE);
		server.createUser(u, Session.getUID());
		// Logging out and back in as t_erin makes the dialog act on the logged-in user instead of
		// a user chosen in the manager.
		ClientServerFixture.logout();
		ClientServerFixture.login("t_erin", "erin");

		clickLater(menuItem("Tools", "Change password..."));
		final VChangePasswordDialog change = (VChangePasswordDialog) waitForWindow(VChangePasswordDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				for (JPasswordField f : findAll(change, JPasswordField.class)) {
					f.setText("renewed");
				}
				return null;
			}
		});
		clickLater(change, "OK");
		ClientServerFilesTest.confirm(); // "The password was changed."
		// The new password logs in on the server, and the check below shows the stored login
		// details now carry the same digest.
		assertNotNull(server.login("t_erin", HashUtil.digest("renewed"), 0));
		// the remembered login follows the change
		assertEquals(HashUtil.digest("renewed"), LoginInfo.load().getPasswordHash());
		// Ends t_erin's session so a later login starts from a logged-out client.
		ClientServerFixture.logout();
	}

	@Test
	public void test4OpenPortalHandsTheLinkWithTheSessionToTheBrowser() throws Exception {
		ClientServerFixture.login("admin", "admin");
		// the browser command of the settings records the URL it is given
		final File home = ClientServerFixture.home();
		// opened.txt exists only after the script runs, and its length of 0 before then is what
		// the poll relies on.
		final File opened = new File(home, "opened.txt");
		File script = new File(home, "browser.sh");
		// "$1" is quoted so a URL holding ? and = reaches the file as one argument.
		Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened.getAbsolutePath() + "\n").getBytes("UTF-8"));
		// Without the execute bit the configured command could not run the script.
		script.setExecutable(true);
		// The default entry points at the script with {0} where the URL goes, so opening the
		// portal writes the URL it was given into opened.txt.
		Files.write(new File(home, "config/app-unix.properties").toPath(),
				("default=" + script.getAbsolutePath() + " {0}\n").getBytes("UTF-8"));

		clickLater(menuItem("Tools", "Open portal"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return opened.length() > 0;
			}
		});
		// trim drops the newline that echo appends.
		String url = new String(Files.readAllBytes(opened.toPath()), "UTF-8").trim();
		// The expected link joins the portal base URL, the entity path for null and the current
		// session id as the sesId parameter.
		assertEquals(Config.getWebPortalUrl() + WebUtils.getUrlForEntity(null) + "?sesId=" + Session.getUID(), url);
	}

	@Test
	public void test5UserManagerGroupChildrenPermissionsAndVisibleUsers() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		final MUID reader = server.login("admin", HashUtil.digest("admin"), 0);
		User u = new User();
		u.setLogin("t_fred");
		u.setPassword(HashUtil.digest("fred"));
		u.setIsGroup(Boolean.FALSE);
		// fred is created on the server first so that the relatives dialog can list him as a child
		// for the new group.
		final User fred = server.createUser(u, Session.getUID());

		// Add group..., then its children: Add..., fred; the user management box; Apply
		clickLater(menuItem("Tools", "User manager..."));
		final VUserManagementDialog manager = (VUserManagementDialog) waitForWindow(VUserManagementDialog.class);
		clickLater(manager, "Add group...");
		final VAddUserDialog add = (VAddUserDialog) waitForWindow(VAddUserDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				// The group takes login t_team, name Team and an empty third field, and its
				// password fields get "team".
				String[] texts = {"t_team", "Team", ""};
				int i = 0;
				for (JTextField f : findAll(add, JTextField.class)) {
					f.setText(f instanceof JPasswordField ? "team" : texts[i++]);
				}
				return null;
			}
		});
		clickLater(add, "OK");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return user(server, reader, "t_team") != null;
			}
		});
		final User team = user(server, reader, "t_team");
		assertTrue(team.isGroup());
		// The second user list panel in the manager is the one this test uses for the group's
		// members, and the wait below checks that its list holds exactly one entry.
		clickLater(findAll(manager, VUserListPanel.class).get(1).getAddButton());
		final VAddRelativesDialog relatives = (VAddRelativesDialog) waitForWindow(VAddRelativesDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				// fred is picked by login, so the order of the list does not matter.
				JList list = findAll(relatives, JList.class).get(0);
				for (int i = 0; i < list.getModel().getSize(); i++) {
					if ("t_fred".equals(((IUser) list.getModel().getElementAt(i)).getLogin())) {
						list.setSelectedIndex(i);
					}
				}
				return null;
			}
		});
		clickLater(relatives, "OK");
		// The member list updates after OK, and one entry means fred was added to the group in the
		// dialog.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return findAll(manager, VUserListPanel.class).get(1).getUsersList().getModel().getSize() == 1;
			}
		});
		onEdt(new Callable<Object>() {
			public Object call() {
				// Only the box labelled "May manage users" is toggled; a box with any other label
				// stays as it was.
				for (JCheckBox box : findAll(manager, JCheckBox.class)) {
					if ("May manage users".equals(box.getText())) {
						box.doClick();
					}
				}
				return null;
			}
		});
		clickLater(manager, "Apply");
		// Apply sends both changes, and the poll waits until the server shows fred as a child of
		// the group and the group holding the user management permission.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Arrays.asList(server.getUserChildIdentifiers(team, reader)).contains(fred.getId())
						&& server.getPermitted(UserManagementPermission.class, team, reader);
			}
		});
		// fred belongs to the group, and the group sees him
		assertTrue(Arrays.asList(server.getUserParentIdentifiers(fred, reader)).contains(team.getId()));
		// Membership alone already lets the group watch fred, with no separate visibility setting.
		assertTrue(server.getPermitted(new IOwnedEntity[] {fred}, team, WatchUserPermission.class, reader)[0]);
		clickLater(manager, "Close");

		// Tools > Visible users...: untick fred, OK: the admin no longer sees him
		final User admin = server.whoAmI(reader);
		// Admin sees fred before the change, so the final poll shows the dialog removed that
		// visibility.
		assertTrue(server.getPermitted(new IOwnedEntity[] {fred}, admin, WatchUserPermission.class, reader)[0]);
		clickLater(menuItem("Tools", "Visible users..."));
		final VVisibleUserManagementDialog visible = (VVisibleUserManagementDialog) waitForWindow(VVisibleUserManagementDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				// Column 1 holds the tick; setting it to FALSE on fred's row clears it the same
				// way a click would.
				VUsersCheckTable table = findAll(visible, VUsersCheckTable.class).get(0);
				for (int row = 0; row < table.getRowCount(); row++) {
					if ("t_fred".equals(((IUser) table.getItemAt(row)).getLogin())) {
						table.setValueAt(Boolean.FALSE, row, 1);
					}
				}
				return null;
			}
		});
		clickLater(visible, "OK");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !server.getPermitted(new IOwnedEntity[] {fred}, admin, WatchUserPermission.class, reader)[0];
			}
		});
	}

	/** Puts the caret into the text "Held" of the tab and returns the tag there; null while it is not loaded. */
	private static TagNode held(EditorTab tab) throws Exception {
		// Only the first "Held" in the full document text counts.
		int at = tab.getIpDocument().getText(0, tab.getIpDocument().getLength()).indexOf("Held");
		// indexOf gives -1 until the text is loaded, which becomes the null the polls wait on.
		if (at < 0) {
			return null;
		}
		// The caret moves as a side effect, and the lock action relies on that position.
		tab.setCaretPosition(at);
		return tab.getIpDocument().getSemanticNodeAtPosition(at);
	}

	/**
	 * Scans the server's full user list for an exact login match, returns the first match cast to
	 * User, and returns null when no login matches.
	 */
	private static User user(IServerSideRemote server, MUID session, String login) throws Exception {
		for (IUser u : server.getUsers(session)) {
			if (u.getLogin().equals(login)) {
				return (User) u;
			}
		}
		return null;
	}
}
