/*
 * Tests user and group administration and permission checks through IServerSideRemote, with
 * sessions from ServerFixture. newUser stores the digest of the login as password, so tests log in
 * passing the login itself. byLogin, homeOf, containsUser and findPermissionId scan server lists
 * one by one and return null or false when nothing matches. The tests cover unique logins, group
 * membership set from both sides, and password changes by the owner and by a manager. They also
 * cover deleting a group, explicit and shared read permissions (including through two groups), and
 * the refusals a user meets when granting himself rights.
 */
package com.landarel.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.landarel.entity.Dir;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.entity.permission.UserManagementPermission;
import com.landarel.entity.permission.WatchUserPermission;
import com.landarel.exception.ServerException;
import com.landarel.exception.ServerSecurityException;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.HashUtil;
import com.landarel.util.MUID;

import java.util.Arrays;

import org.junit.Test;

/** Users and groups, and the permissions set and read through the server. */
public class ServerUsersTest {

	/**
	 * Also used by the other server tests. The returned user comes from createUser, so it carries
	 * the id the server assigned, which later calls need.
	 */
	static User newUser(IServerSideRemote server, MUID admin, String login, boolean group) throws Exception {
		User u = new User();
		u.setLogin(login);
		u.setPassword(HashUtil.digest(login));
		u.setDescription(login + " account");
		u.setIsGroup(Boolean.valueOf(group));
		return server.createUser(u, admin);
	}

	/**
	 * The cast assumes the server hands back User instances; a null result lets tests assert that
	 * a user was deleted.
	 */
	static User byLogin(IServerSideRemote server, MUID ses, String login) throws Exception {
		for (IUser u : server.getUsers(ses)) {
			if (u.getLogin().equals(login)) {
				return (User) u;
			}
		}
		return null;
	}

	@Test
	public void createUpdateGroupPasswordAndDeleteUsers() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		User alice = newUser(server, admin, "u_alice", false);
		User team = newUser(server, admin, "u_team", true);
		try {
			// Repeats alice's login, so creation must fail, proving logins are unique.
			newUser(server, admin, "u_alice", false);
			fail("second user with one login");
		} catch (ServerException expected) {
		}

		alice.setDescription("Alice");
		server.updateUser(alice, admin);
		// Reads the description back through byLogin rather than the local object, so the change
		// must have reached the server.
		assertEquals("Alice", byLogin(server, admin, "u_alice").getDescription());

		// Membership is set once from each side, parents of alice and children of team; each
		// getter must return exactly the one id that was set.
		server.setUserParentIdentifiers(alice, new Long[] {team.getId()}, admin);
		assertArrayEquals(new Long[] {team.getId()}, server.getUserParentIdentifiers(alice, admin));
		server.setUserChildIdentifiers(team, new Long[] {alice.getId()}, admin);
		assertArrayEquals(new Long[] {alice.getId()}, server.getUserChildIdentifiers(team, admin));

		// the own password with the old one; a wrong old one is refused
		MUID ses = ServerFixture.login("u_alice", "u_alice");
		// Reloads alice through her own session so changePassword works on the server's current
		// record.
		alice = server.whoAmI(ses);
		try {
			// The four-argument form checks the old digest; the digest of "wrong" is not that of
			// "u_alice", so a ServerSecurityException is expected.
			server.changePassword(alice, HashUtil.digest("wrong"), HashUtil.digest("secret"), ses);
			fail();
		} catch (ServerSecurityException expected) {
		}
		server.changePassword(alice, HashUtil.digest("u_alice"), HashUtil.digest("secret"), ses);
		// Logging in with the new plain password proves the stored digest changed.
		assertTrue(server.isLogged(ServerFixture.login("u_alice", "secret")));
		// another user's password only with UserManagementPermission
		MUID guest = ServerFixture.login("guest", "guest");
		try {
			// The three-argument form takes no old password: from guest it must fail, while from
			// admin on the line below it succeeds.
			server.changePassword(alice, HashUtil.digest("x"), guest);
			fail();
		} catch (ServerException expected) {
		}
		server.changePassword(alice, HashUtil.digest("again"), admin);
		assertTrue(server.isLogged(ServerFixture.login("u_alice", "again")));

		// a group with members can't be deleted
		try {
			// team still has alice as its child, so this delete is refused; clearing the children
			// with an empty array first lets it through.
			server.deleteUser(team, admin);
			fail();
		} catch (ServerException expected) {
		}
		server.setUserChildIdentifiers(team, new Long[0], admin);
		server.deleteUser(team, admin);
		server.deleteUser(alice, admin);
		// byLogin returning null confirms that both accounts are gone.
		assertEquals(null, byLogin(server, admin, "u_team"));
		assertEquals(null, byLogin(server, admin, "u_alice"));
	}

	@Test
	public void setReadCheckAndToggleCommonPermissions() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		User bob = newUser(server, admin, "p_bob", false);
		User carol = newUser(server, admin, "p_carol", false);

		// admin holds UserManagementPermission, while the freshly created bob does not.
		assertTrue(server.getPermitted(UserManagementPermission.class, server.whoAmI(admin), admin));
		assertFalse(server.getPermitted(UserManagementPermission.class, bob, admin));
		// Built from the permission's registered id with bob as user and no target; after it is
		// saved, bob holds the permission, which the next check proves.
		UserPermission grant = new UserPermission(findPermissionId(server, admin, UserManagementPermission.class),
				bob.getId(), null, new Byte((byte) 1));
		server.setUserPermissions(new UserPermission[] {grant}, 0, admin);
		assertTrue(server.getPermitted(UserManagementPermission.class, bob, admin));

		// carol's home folder: bob can't read it until carol shares her files with him
		MUID carolSes = ServerFixture.login("p_carol", "p_carol");
		Dir home = homeOf(server, carolSes);
		IOwnedEntity[] entities = new IOwnedEntity[] {home};
		// getPermitted over an entity array returns one answer per entity; index 0 is carol's
		// home.
		assertFalse(server.getPermitted(entities, bob, ReadEntityPermission.class, admin)[0]);
		// Runs in carol's own session, since sharing her files is the owner's act; afterwards bob
		// may read her home.
		server.toggleCommonPermission(ReadEntityPermission.class, carol, bob, carolSes);
		assertTrue(server.getPermitted(entities, bob, ReadEntityPermission.class, admin)[0]);
		UserPermission[] readers = server.getEntityPermissions(home, carolSes);
		// containsUser matches target user ids, so bob must appear as a target among the
		// permissions on carol's home.
		assertTrue(Arrays.toString(readers), containsUser(readers, bob.getId()));
		// the explicit grant shows for each user the asking user may see
		assertTrue(byLogin(server, admin, "p_bob") != null && Arrays.asList(server.getVisibleUsers(admin)).contains(bob));
		// The exact permissions for reading the home folder must also name bob as a target.
		UserPermission[] exact = server.getExactlyEntityPermitted(home, ReadEntityPermission.class, admin);
		assertTrue(Arrays.toString(exact), containsUser(exact, bob.getId()));

		// a member of two groups reads the files shared with either group
		User labA = newUser(server, admin, "p_labA", true);
		User labB = newUser(server, admin, "p_labB", true);
		User dan = newUser(server, admin, "p_dan", false);
		// dan joins two groups in one call; carol then shares with labA and erin with labB, each
		// in her own session.
		server.setUserParentIdentifiers(dan, new Long[] {labA.getId(), labB.getId()}, admin);
		User erin = newUser(server, admin, "p_erin", false);
		MUID erinSes = ServerFixture.login("p_erin", "p_erin");
		server.toggleCommonPermission(ReadEntityPermission.class, carol, labA, carolSes);
		server.toggleCommonPermission(ReadEntityPermission.class, erin, labB, erinSes);
		// Reloaded after the membership change, so the check below uses dan's current record.
		dan = byLogin(server, admin, "p_dan");
		for (IOwnedEntity shared : new IOwnedEntity[] {home, homeOf(server, erinSes)}) {
			// The message is the owner's id, so a failure names which shared home dan could not
			// read.
			assertTrue(String.valueOf(shared.getUserId()), server.getPermitted(new IOwnedEntity[] {shared}, dan, ReadEntityPermission.class, admin)[0]);
		}
	}

	@Test
	public void permissionsAreChangedOnlyByAManagerOrTheOwnerOfTheFiles() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		User mallory = newUser(server, admin, "p_mallory", false);
		User olga = newUser(server, admin, "p_olga", false);
		MUID ses = ServerFixture.login("p_mallory", "p_mallory");
		MUID olgaSes = ServerFixture.login("p_olga", "p_olga");
		UserPermission manage = new UserPermission(findPermissionId(server, admin, UserManagementPermission.class),
				mallory.getId(), null, new Byte((byte) 1));
		try {
			// mallory has no management right, so granting it to himself is refused, and
			// afterwards he still lacks it.
			server.setUserPermissions(new UserPermission[] {manage}, 0, ses);
			fail("granted himself user management");
		} catch (ServerException expected) {
		}
		assertFalse(server.getPermitted(UserManagementPermission.class, mallory, admin));

		// olga's home is shared by olga alone; each user chooses whom he watches
		Dir home = homeOf(server, olgaSes);
		Long readDir = null;
		// Keeps the read permission registered for Dir among all the ReadEntityPermission entries;
		// if several match, the last one wins, and it stays null if none does.
		for (com.landarel.entity.Permission p : server.getRegisteredPermissions(admin)) {
			if (p instanceof ReadEntityPermission && p.getEntityClass() == Dir.class) {
				readDir = p.getId();
			}
		}
		// The same grant is refused from mallory's session and accepted from olga's session
		// further down.
		UserPermission read = new UserPermission(readDir, mallory.getId(), home.getId(), new Byte((byte) 1));
		try {
			server.setUserPermissions(new UserPermission[] {read}, 3, ses);
			fail("granted himself another user's folder");
		} catch (ServerException expected) {
		}
		try {
			// Names olga as the owner but runs in mallory's session, so sharing her files is
			// refused.
			server.toggleCommonPermission(ReadEntityPermission.class, olga, mallory, ses);
			fail("shared another user's files");
		} catch (ServerException expected) {
		}
		IOwnedEntity[] entities = new IOwnedEntity[] {home};
		assertFalse(server.getPermitted(entities, mallory, ReadEntityPermission.class, admin)[0]);
		// Each user chooses whom he watches, so mallory may save this for himself; once olga saves
		// the read grant in her own session, mallory can read her home.
		server.setUserPermissions(new UserPermission[] {new UserPermission(findPermissionId(server, admin,
				WatchUserPermission.class), mallory.getId(), olga.getId(), new Byte((byte) 1))}, 1, ses);
		server.setUserPermissions(new UserPermission[] {read}, 3, olgaSes);
		assertTrue(server.getPermitted(entities, mallory, ReadEntityPermission.class, admin)[0]);
	}

	/**
	 * Finds the session user's home among the directories listed for him by comparing ids; returns
	 * null if it is not listed.
	 */
	private static Dir homeOf(IServerSideRemote server, MUID ses) throws Exception {
		User user = server.whoAmI(ses);
		for (Dir d : server.getUserDirectories(user, ses)) {
			if (d.getId().equals(user.getHomeDirId())) {
				return d;
			}
		}
		return null;
	}

	/**
	 * True as soon as any permission targets the given user; false for an empty array.
	 */
	private static boolean containsUser(UserPermission[] ps, Long userId) {
		for (UserPermission p : ps) {
			if (p.getTargetUserId().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares exact classes, so a subclass doesn't match; returns the first registered permission
	 * of that class, or null.
	 */
	static Long findPermissionId(IServerSideRemote server, MUID ses, Class cl) throws Exception {
		for (com.landarel.entity.Permission p : server.getRegisteredPermissions(ses)) {
			if (p.getClass() == cl) {
				return p.getId();
			}
		}
		return null;
	}
}
