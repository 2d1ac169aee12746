package com.landarel.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landarel.client.Client;
import com.landarel.client.MainFrame;
import com.landarel.client.license.LicenseDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.junit.Test;

/**
 * The client started the Eclipse way (run with xvfb-run -a): the core application starts the client
 * plug-in, which fills the home folder from its bundle, registers the ipad and ipadlocal URL
 * handlers as OSGi services and starts the client; after the licence the main window shows, and
 * closing it ends the platform and the process.
 */
public class OsgiClientAppTest {

	@Test(timeout = 300000)
	public void clientPluginShowsMainWindowAndThePlatformEndsWithIt() throws Exception {
		// a new version for the licence check
		Preferences.systemNodeForPackage(Client.class).remove("version");
		File dir = Files.createTempDirectory("osgi-client").toFile();
		File plugins = new File(dir, "plugins");
		OsgiHost.assemble(plugins, new HashMap<String, Map<String, File>>());
		File configuration = new File(dir, "configuration");
		OsgiHost.writeConfig(configuration, new File("002_app/configuration/config.ini"),
				new HashMap<String, String>());

		OsgiHost.Child child = new OsgiHost.Child(plugins, configuration, dir);
		try {
			assertTrue(child.log(), awaitWindow(child, LicenseDialog.class));
			assertEquals("1.5.04", new String(Files.readAllBytes(new File(dir, "ipad/version.txt").toPath()), "UTF-8"));
			assertTrue(new File(dir, "ipad/config/schemas/Format/format.xsd").isFile());
			child.send("click Accept");
			assertTrue(child.log(), awaitWindow(child, MainFrame.class));

			child.send("services org.osgi.service.url.URLStreamHandlerService");
			List<String> services = new ArrayList<String>();
			for (String line; !"services end".equals(line = child.await("service", 30000));) {
				assertTrue(child.log(), line != null);
				services.add(line);
			}
			assertTrue(services.toString(), services.contains("service org.osgi.service.url.URLStreamHandlerService [ipad]"));
			assertTrue(services.toString(),
					services.contains("service org.osgi.service.url.URLStreamHandlerService [ipadlocal]"));

			child.send("close " + MainFrame.class.getName());
			assertTrue(child.log(), child.waitFor(60000));
		} finally {
			child.destroy();
			OsgiHost.deleteTree(dir);
		}
	}

	static boolean awaitWindow(OsgiHost.Child child, Class<?> type) throws Exception {
		for (int i = 0; i < 120; i++) {
			child.send("windows");
			boolean found = false;
			for (String line; !"windows end".equals(line = child.await("window", 30000));) {
				assertTrue(child.log(), line != null);
				found |= line.startsWith("window " + type.getName() + " ");
			}
			if (found) {
				return true;
			}
			Thread.sleep(1000);
		}
		return false;
	}
}
