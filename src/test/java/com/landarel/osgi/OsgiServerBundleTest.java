/*
 * Runs the server bundle in a separate OSGi framework process and checks its life cycle from
 * outside over RMI. The test copies the shipped config.properties with its own ports and hands it,
 * with the test hibernate.properties, to OsgiHost as per-bundle file overrides. OsgiHost then lays
 * out the plugins and configuration folders, and the child JVM is started. The test drives the
 * child with console commands and reads bundle states back, checking that each start binds
 * serverside and each stop removes it. The child process and the temp folder are released in
 * finally, whatever the outcome.
 */
package com.landarel.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.landarel.server.ServerFixture;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.HashUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The server bundle com.cyroto.ipad.server in Equinox: its start brings up the RMI server on the
 * rmi.port of the bundle's config.properties, which answers a login; its stop takes it down, so that
 * it can start again, and stopping the framework ends the process. Uses
 * the tests' database that ServerFixture fills (MariaDB on 127.0.0.1:3307) and its own ports.
 */
public class OsgiServerBundleTest {

	/**
	 * Can be overridden with -Dosgi.test.rmi.port; the ancillary port is PORT + 1, so with the
	 * default the child needs 2471 and 2472 free.
	 */
	static final int PORT = Integer.getInteger("osgi.test.rmi.port", 2471);

	@Test(timeout = 300000)
	public void bundleStartServesLoginStopUnbindsTheServerAndStartServesAgain() throws Exception {
		// Called first so the tests' database is created and filled before the child's server
		// connects to it.
		ServerFixture.server();
		File dir = Files.createTempDirectory("osgi-server").toFile();
		File plugins = new File(dir, "plugins");
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(resource("/config.properties"))) {
			config.load(in);
		}
		// Both RMI ports are replaced so the child's registry stays apart from the one
		// ServerFixture runs inside this JVM.
		config.setProperty("rmi.port", String.valueOf(PORT));
		config.setProperty("rmi.port.ancillary", String.valueOf(PORT + 1));
		File configFile = new File(dir, "config.properties");
		try (OutputStream out = new FileOutputStream(configFile)) {
			config.store(out, null);
		}
		Map<String, File> entries = new HashMap<String, File>();
		entries.put("config.properties", configFile);
		entries.put("hibernate.properties", resource("/hibernate.properties"));
		Map<String, Map<String, File>> overrides = new HashMap<String, Map<String, File>>();
		overrides.put("com.cyroto.ipad.server", entries);
		OsgiHost.platform(plugins);
		OsgiHost.server(plugins, overrides);
		File configuration = new File(dir, "configuration");
		OsgiHost.writeConfig(configuration, new File("005_com/osgi/configuration/config.ini"),
				new HashMap<String, String>());

		OsgiHost.Child child = new OsgiHost.Child(plugins, configuration, dir, "--add-opens",
				"java.base/java.lang=ALL-UNNAMED", "-Djava.security.manager=allow",
				"-Djava.security.policy=" + resource("/server.policy").getAbsolutePath());
		String url = "rmi://localhost:" + PORT + "/serverside";
		try {
			// The child's log is the message of every assertion, so a failure shows what the
			// framework printed.
			String state = child.state("com.cyroto.ipad.server");
			assertEquals(child.log(), "ACTIVE", state);
			IServerSideRemote server = (IServerSideRemote) Naming.lookup(url);
			assertNotNull(server.login("admin", HashUtil.digest("admin"), 2));

			child.send("stop com.cyroto.ipad.server");
			// A stopped bundle goes back to RESOLVED; the child is given up to 60 s to report it.
			assertNotNull(child.log(), child.await("state com.cyroto.ipad.server RESOLVED", 60000));
			try {
				// Only RemoteException is caught: if the registry had stayed up with just the name
				// removed, NotBoundException would propagate and fail the test.
				Naming.lookup(url);
				fail("serverside is still bound after the bundle stopped");
			} catch (RemoteException expected) {
				// the registry is gone with the server
			}
			child.send("start com.cyroto.ipad.server");
			assertEquals(child.log(), "ACTIVE", child.state("com.cyroto.ipad.server"));
			server = (IServerSideRemote) Naming.lookup(url);
			assertNotNull(server.login("admin", HashUtil.digest("admin"), 2));

			// stopping the framework ends the process
			child.send("stop org.eclipse.osgi");
			assertTrue(child.log(), child.waitFor(60000));
		} finally {
			// Runs even after a failed assertion, so no leftover JVM keeps the ports busy.
			child.destroy();
			OsgiHost.deleteTree(dir);
		}
	}

	/**
	 * Needs the resource as a plain file on disk; an unknown name makes getResource return null,
	 * and toURI then throws a NullPointerException.
	 */
	static File resource(String name) throws Exception {
		return new File(OsgiServerBundleTest.class.getResource(name).toURI());
	}
}
