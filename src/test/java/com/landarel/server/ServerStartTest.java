/*
 * Checks the server that the fixture started. The first test checks that the RMI registry binds
 * both remote names and that the manager reports itself up. The second checks that the initial
 * database holds the expected schemas, users, permissions, query transformations and favourite
 * queries. findQuery looks in a user's named directory for a query and serves the toolbar and
 * dashboard checks.
 */
package com.landarel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Permission;
import com.landarel.entity.Query;
import com.landarel.entity.QueryTransformation;
import com.landarel.entity.Schema;
import com.landarel.entity.User;
import com.landarel.server.servermanager.IServerManager;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.MUID;

import java.rmi.Naming;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Standalone start on the database that InitDb filled (through ServerFixture). */
public class ServerStartTest {

	@Test
	public void startBindsServersideAndServermanager() throws Exception {
		int port = ServerFixture.port();
		Set<String> names = new HashSet<String>();
		// Naming.list returns full rmi URLs; only the part after the last slash is kept, so it can
		// be compared with the bare names.
		for (String name : Naming.list("rmi://localhost:" + port + "/")) {
			names.add(name.substring(name.lastIndexOf('/') + 1));
		}
		// containsAll is used so that other bindings in the registry do not fail the test.
		assertTrue(names.toString(), names.containsAll(Arrays.asList("serverside", "servermanager")));
		IServerManager manager = (IServerManager) Naming.lookup("rmi://localhost:" + port + "/servermanager");
		assertEquals("is up.", manager.status());
	}

	@Test
	public void initDbFilledSchemasUsersPermissionsTransformationsAndFavourites() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");

		Set<String> uris = new HashSet<String>();
		for (Schema s : server.getSchemas(admin)) {
			uris.add(s.getUri());
		}
		assertEquals(new HashSet<String>(Arrays.asList("http://www.vendor.example/lab/format",
				"http://www.institute.example/GenericDocument", "http://www.institute.example/ResearchNotes",
				"http://www.institute.example/ProjectManagement")), uris);

		Set<String> logins = new HashSet<String>();
		for (IUser u : server.getUsers(admin)) {
			logins.add(u.getLogin());
		}
		assertTrue(logins.toString(), logins.containsAll(Arrays.asList("admin", "guest", "researchers")));
		assertFalse("the check user is hidden", logins.contains("__CHECK_USER"));
		// Collected into a HashSet of Permission, so entries that are equal under Permission's
		// equals count once; eight distinct permissions are expected.
		assertEquals(8, new HashSet<Permission>(Arrays.asList(server.getRegisteredPermissions(admin))).size());

		QueryTransformation news = null;
		for (QueryTransformation t : server.getQueryTransformationHeaders(admin)) {
			if (t.getName().equals("news_rn")) {
				news = t;
			}
		}
		assertNotNull(news);

		// admin's toolbar holds "Recently updated"; the researchers' dashboard "Latest news" with news_rn
		assertNotNull(findQuery(server, admin, server.whoAmI(admin), "__SYSTEM_TOOLBAR", "Recently updated"));
		MUID researchers = ServerFixture.login("researchers", "researchers");
		// The researchers account logs in like any user; its dashboard query must point at the
		// news_rn transformation by id.
		Query latest = findQuery(server, researchers, server.whoAmI(researchers), "__SYSTEM_DASHBOARD", "Latest news");
		assertEquals(news.getId(), latest.getTransformId());
		// the guest is a member of the researchers group
		Long researchersId = server.whoAmI(researchers).getId();
		User guest = null;
		for (IUser u : server.getUsers(admin)) {
			if (u.getLogin().equals("guest")) {
				// The cast relies on getUsers returning User instances, because
				// getUserParentIdentifiers takes a User.
				guest = (User) u;
			}
		}
		assertTrue(Arrays.asList(server.getUserParentIdentifiers(guest, admin)).contains(researchersId));
	}

	/**
	 * Searches every directory of the user with the given name and returns the first Query with
	 * the given name found in one, or null if there is none.
	 */
	static Query findQuery(IServerSideRemote server, MUID ses, User user, String dirName, String queryName) throws Exception {
		for (Dir dir : server.getUserDirectories(user, ses)) {
			if (dir.getName().equals(dirName)) {
				for (IFileEntity f : server.getDirectoryContent(dir, (short) 2, ses)) {
					if (f instanceof Query && f.getName().equals(queryName)) {
						return (Query) f;
					}
				}
			}
		}
		return null;
	}
}
