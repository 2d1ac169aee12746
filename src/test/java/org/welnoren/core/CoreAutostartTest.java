/*
 * Builds a throwaway Equinox install in a temp directory with OsgiHost, adds three probe bundles,
 * and runs it as a child process whose output and bundle states the test reads. Probe a extends
 * the autostart point itself, b extends it by naming c, and c contributes nothing. All three are
 * listed in osgi.bundles without @start, so any activation comes from the core application. The
 * temp tree is removed in finally whatever the outcome.
 */
package org.welnoren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.landarel.osgi.OsgiHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The core application (org.welnoren.core.app, run by Equinox) starts the bundles that extend its
 * autostart point: the contributor itself, or the bundle an element names. When the core is
 * stopped the application stops them again, the first one included, and ends.
 */
public class CoreAutostartTest {

	/**
	 * Symbolic-name prefix shared by the probes; probe appends the name it is given.
	 */
	static final String PROBE = "org.welnoren.core.probe.";

	@Test(timeout = 180000)
	public void coreApplicationStartsAndStopsTheAutostartContributors() throws Exception {
		File dir = Files.createTempDirectory("osgi-core").toFile();
		File plugins = new File(dir, "plugins");
		Map<String, Map<String, File>> noOverrides = new HashMap<String, Map<String, File>>();
		OsgiHost.platform(plugins);
		OsgiHost.core(plugins, noOverrides);
		probe(plugins, dir, "a", "<extension point=\"org.welnoren.core.autostart\"/>");
		probe(plugins, dir, "b", "<extension point=\"org.welnoren.core.autostart\"><bundle name=\"" + PROBE
				+ "c\"/></extension>");
		probe(plugins, dir, "c", null);
		Map<String, String> config = new HashMap<String, String>();
		config.put("osgi.bundles", "org.eclipse.equinox.common@2:start,org.eclipse.core.jobs,"
				+ "org.eclipse.equinox.registry,org.eclipse.equinox.preferences,org.osgi.service.prefs,"
				+ "org.eclipse.core.contenttype,org.eclipse.equinox.app@start,org.eclipse.core.runtime@start,"
				+ "org.welnoren.core@start," + PROBE + "a," + PROBE + "b," + PROBE + "c");
		// osgi.noShutdown keeps the framework running after the application ends, so the states of
		// a and c can still be read afterwards.
		config.put("osgi.noShutdown", "true");
		File configuration = new File(dir, "configuration");
		OsgiHost.writeConfig(configuration, new File("002_app/configuration/config.ini"), config);

		OsgiHost.Child child = new OsgiHost.Child(plugins, configuration, dir);
		try {
			// Two start lines are awaited, one for each probe expected to start (a itself and c,
			// named by b); b only names c, so it stays RESOLVED.
			assertNotNull(child.log(), child.await("probe start", 90000));
			assertNotNull(child.log(), child.await("probe start", 30000));
			assertEquals("ACTIVE", child.state(PROBE + "a"));
			assertEquals("RESOLVED", child.state(PROBE + "b"));
			assertEquals("ACTIVE", child.state(PROBE + "c"));

			child.send("stop org.welnoren.core");
			assertNotNull(child.log(), child.await("application ended", 30000));
			assertEquals("RESOLVED", child.state(PROBE + "a"));
			assertEquals("RESOLVED", child.state(PROBE + "c"));
			// exit then ends the framework process that noShutdown kept alive.
			child.send("exit");
			child.waitFor(30000);
		} finally {
			child.destroy();
			OsgiHost.deleteTree(dir);
		}
	}

	/** A bundle whose activator tells when it starts and stops, with the given plugin.xml extension. */
	static void probe(File plugins, File dir, String name, String extension) throws Exception {
		File probe = new File(dir, "probe-" + name);
		new File(probe, "META-INF").mkdirs();
		Files.write(new File(probe, "META-INF/MANIFEST.MF").toPath(), ("Manifest-Version: 1.0\n"
				+ "Bundle-ManifestVersion: 2\nBundle-SymbolicName: " + PROBE + name + ";singleton:=true\n"
				+ "Bundle-Version: 1.0.0\nBundle-Activator: " + AutostartProbe.class.getName()
				+ "\nImport-Package: org.osgi.framework\n").getBytes("UTF-8"));
		// c gets no plugin.xml, so it extends nothing and starts only because b names it.
		if (extension != null) {
			Files.write(new File(probe, "plugin.xml").toPath(),
					("<?xml version=\"1.0\"?>\n<?eclipse version=\"3.2\"?>\n<plugin>" + extension + "</plugin>\n")
							.getBytes("UTF-8"));
		}
		// Packs the probe directory with AutostartProbe.class taken from OsgiHost.TEST_CLASSES,
		// the activator that its manifest names.
		OsgiHost.bundle(plugins, probe, OsgiHost.TEST_CLASSES,
				new String[] {"org/welnoren/core/AutostartProbe.class"}, null, new ArrayList<File>(),
				new HashMap<String, Map<String, File>>());
	}
}
