/*
 * Exercises logging in and out through the client's File menu against the test server. The tests
 * run in name order and share one client and its session state. test1 leaves the client offline,
 * and test2 logs in, which stores the remembered login. test3 depends on that remembered login.
 * test4 replaces the server stub with one that fails every call and checks that the client goes
 * offline.
 */
package com.landarel.clientserver;

import static com.landarel.client.SwingTestHelper.clickLater;
import static com.landarel.client.SwingTestHelper.onEdt;
import static com.landarel.client.SwingTestHelper.waitForWindow;
import static com.landarel.client.SwingTestHelper.waitUntil;
import static com.landarel.clientserver.ClientServerFixture.clickLater;
import static com.landarel.clientserver.ClientServerFixture.fill;
import static com.landarel.clientserver.ClientServerFixture.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landarel.client.MainFrame;
import com.landarel.client.dialogs.LoginDialog;
import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.Session;
import com.landarel.client.util.Inter;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.serverside.LoginInfo;
import com.landarel.server.ServerFixture;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.CommonUtilities;
import com.landarel.util.HashUtil;
import com.landarel.util.MUID;

import java.awt.Container;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.ConnectException;
import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 1: File > Login / Logout against the test server, keep-alive, remembered login, server loss. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientServerLoginTest {

	@Test
	public void test1WrongPasswordShowsItsError() throws Exception {
		ClientServerFixture.client();
		clickLater(menuItem("File", "Log in..."));
		final LoginDialog dialog = (LoginDialog) waitForWindow(LoginDialog.class);
		fill(dialog, "admin", "wrong");
		clickLater((Container) dialog, "Log in");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polled until the dialog's error text equals the localized cannot-login message.
				return Inter.get("dialog.login.error.cannotLogin").equals(dialog.getErrorMessage());
			}
		});
		// A rejected password must leave the client offline.
		assertFalse(OnlineStatusManager.getInstance().isOnline());
		clickLater((Container) dialog, "Cancel");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
	}

	@Test
	public void test2LoginTakesOverOlderSessionShowsUserAndKeepsAlive() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		// A session opened directly on the server for the same user. The GUI login below must end
		// it, which the next assertion checks.
		MUID older = ServerFixture.login("admin", "admin");
		final MainFrame frame = ClientServerFixture.client();

		ClientServerFixture.login("admin", "admin");
		assertFalse(server.isLogged(older));
		MUID session = Session.getUID();
		assertTrue(server.isLogged(session));
		// The expected title is built from the server's own view of the user, then polled because
		// the frame title is compared, not set, here.
		final String title = "iPad : " + CommonUtilities.getUserTitle(server.whoAmI(session));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return title.equals(frame.getTitle());
			}
		});
		// "Remember password" (checked by default) stored the login and the digest
		LoginInfo info = LoginInfo.load();
		assertEquals("admin", info.getLogin());
		// Only the digest of the password is compared, as HashUtil.digest gives it for "admin".
		assertEquals(HashUtil.digest("admin"), info.getPasswordHash());

		// a ping later the client is still online with the same session
		Thread.sleep(6000);
		assertTrue(OnlineStatusManager.getInstance().isOnline());
		assertEquals(session, Session.getUID());
	}

	@Test
	public void test3LogoutThenRememberedLoginLogsInAgain() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		// Logs in only if the previous test left the client offline; otherwise it returns at once.
		ClientServerFixture.login("admin", "admin");
		MUID session = Session.getUID();
		clickLater(menuItem("File", "Log out"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !OnlineStatusManager.getInstance().isOnline();
			}
		});
		// Logging out ends the session on the server as well.
		assertFalse(server.isLogged(session));

		// the dialog comes with the remembered login and a masked password
		clickLater(menuItem("File", "Log in..."));
		final LoginDialog dialog = (LoginDialog) waitForWindow(LoginDialog.class);
		assertEquals("admin", dialog.getLogin());
		// No password is typed: Log in is pressed with the masked, remembered password, and the
		// login must still succeed.
		assertTrue(dialog.isFakePassword());
		clickLater((Container) dialog, "Log in");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return OnlineStatusManager.getInstance().isOnline() && !dialog.isShowing();
			}
		});
		assertTrue(server.isLogged(Session.getUID()));
	}

	@Test
	public void test4ServerGoingAwaySwitchesOffline() throws Exception {
		ClientServerFixture.login("admin", "admin");
		// Every method of this proxy throws ConnectException, so the client's next server call
		// fails the way a lost connection does.
		ServerKeeper.setServerSide((IServerSideRemote) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IServerSideRemote.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						throw new ConnectException("server gone");
					}
				}));
		try {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return !OnlineStatusManager.getInstance().isOnline();
				}
			});
			// Once offline, the frame title drops the user and is read on the event thread.
			assertEquals("iPad", onEdt(new Callable<String>() {
				public String call() throws Exception {
					return ClientServerFixture.client().getTitle();
				}
			}));
		}
		finally {
			// Cleared whatever the outcome, so the failing proxy is not left in place for later
			// tests.
			ServerKeeper.setServerSide(null);
		}
	}
}
