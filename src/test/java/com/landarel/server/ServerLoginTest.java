/*
 * Exercises login through the remote interface against the shared fixture. A fresh user logs in
 * writable. The first test then checks that a second writable login is refused, that a read-only
 * session may not create files, and that a forcing login ends the older writable session. The
 * second test checks that a wrong password and an unknown login both raise a LoginException
 * carrying an error code, and that a session id the server never issued is rejected.
 */
package com.landarel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.landarel.entity.Dir;
import com.landarel.exception.DuplicateLoginException;
import com.landarel.exception.LoginException;
import com.landarel.exception.NotLoggedUserException;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.HashUtil;
import com.landarel.util.MUID;

import org.junit.Test;

/** Log in (modes 0, 1, 2), who-am-I, echo, log out, and the login errors. */
public class ServerLoginTest {

	@Test
	public void loginModesWhoAmIEchoAndLogout() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		// The user is created with an admin session; the digest below is of the login itself, and
		// the successful login that follows shows it matches the stored password.
		ServerUsersTest.newUser(server, ServerFixture.login("admin", "admin"), "l_lucy", false);
		String digest = HashUtil.digest("l_lucy");

		// The third argument is the login mode: 1 asks for a writable session, which the duplicate
		// check below depends on.
		MUID writable = server.login("l_lucy", digest, 1);
		assertEquals("l_lucy", server.whoAmI(writable).getLogin());
		assertEquals(writable, server.echo("hello", writable));

		// a second writable login of the same user is refused, a read-only one is not
		try {
			server.login("l_lucy", digest, 1);
			fail("duplicate login accepted");
		} catch (DuplicateLoginException expected) {
		}
		MUID readOnly = server.login("l_lucy", digest, 0);
		assertTrue(server.isLogged(readOnly));
		try {
			// The read-only session is refused with NotLoggedUserException, the same error as no
			// session at all, even though isLogged reports it as logged.
			server.createFile(new Dir(server.whoAmI(readOnly).getHomeDirId(), "x", null), readOnly);
			fail("a read-only session wrote");
		} catch (NotLoggedUserException expected) {
		}

		// mode 2 takes over: the older writable session is logged out
		MUID forced = server.login("l_lucy", digest, 2);
		// The forced login ends the earlier writable session, while the new one is live.
		assertFalse(server.isLogged(writable));
		assertTrue(server.isLogged(forced));

		server.logout(forced);
		server.logout(readOnly);
		assertFalse(server.isLogged(forced));
	}

	@Test
	public void wrongPasswordUnknownUserAndNoSession() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		try {
			server.login("guest", HashUtil.digest("wrong"), 1);
			fail();
		} catch (LoginException e) {
			// Checked so that a bad password is not reported as a duplicate login.
			assertFalse(e instanceof DuplicateLoginException);
			assertNotNull(e.getErrorCode());
		}
		try {
			server.login("nobody-here", HashUtil.digest("x"), 1);
			fail();
		} catch (LoginException e) {
			assertNotNull(e.getErrorCode());
		}
		try {
			// A freshly constructed MUID belongs to no session, so any call that needs a login
			// fails.
			server.getUsers(new MUID());
			fail();
		} catch (NotLoggedUserException expected) {
		}
	}
}
