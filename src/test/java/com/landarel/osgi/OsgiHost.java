package com.landarel.osgi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Assembles the project's OSGi bundles from the one module's compiled classes and the manifests,
 * plugin.xml files and config.ini files kept beside each bundle's code, and launches Equinox with
 * them in a child JVM.
 *
 * <p>Inputs (system properties, defaults for a Maven build run from the project folder):
 * osgi.classes (target/classes), osgi.testClasses (target/test-classes), osgi.platform
 * (target/equinox/plugins: org.eclipse.osgi and the Eclipse runtime bundles), osgi.lib
 * (target/equinox/lib: the project's runtime libraries, embedded in the two library bundles).
 *
 * <p>{@code main(outDir)} writes a runnable install: outDir/plugins (all bundles, named
 * bsn_version.jar), outDir/configuration (the client: core application + client plug-in) and
 * outDir/server/configuration with outDir/server/server.policy (the server bundle).
 */
public class OsgiHost {

	public static final File CLASSES = new File(System.getProperty("osgi.classes", "target/classes"));
	public static final File TEST_CLASSES = new File(System.getProperty("osgi.testClasses", "target/test-classes"));
	public static final File PLATFORM = new File(System.getProperty("osgi.platform", "target/equinox/plugins"));
	public static final File LIB = new File(System.getProperty("osgi.lib", "target/equinox/lib"));

	/** Class folders that are bundles of their own and so stay out of the two library bundles. */
	public static final String CORE_CLASSES = "org/welnoren/";
	public static final String APP_CLASSES = "com/cyroto/ipad/client/app/";
	public static final String SERVER_CLASSES = "com/cyroto/ipad/server/";

	public static void main(String[] args) throws Exception {
		File out = new File(args.length > 0 ? args[0] : "target/osgi");
		File plugins = new File(out, "plugins");
		assemble(plugins, new HashMap<String, Map<String, File>>());
		copy(new File("002_app/configuration/config.ini"), new File(out, "configuration/config.ini"));
		copy(new File("005_com/osgi/configuration/config.ini"), new File(out, "server/configuration/config.ini"));
		copy(new File("005_com/src/main/resources/server.policy"), new File(out, "server/server.policy"));
		String osgi = "plugins/" + osgiJar(plugins).getName();
		System.out.println("Eclipse/OSGi install in " + out + "; from there start the client with\n  java -jar " + osgi
				+ " -configuration configuration\nand the server with\n  java --add-opens java.base/java.lang=ALL-UNNAMED"
				+ " -Djava.security.manager=allow -Djava.security.policy=server/server.policy -jar " + osgi + " -configuration server/configuration");
	}

	/**
	 * Writes the Equinox bundles and the project's bundles into plugins. overrides maps a bundle's
	 * symbolic name to entries (path in the jar to file) that replace or add to its content.
	 */
	public static void assemble(File plugins, Map<String, Map<String, File>> overrides) throws IOException {
		platform(plugins);
		core(plugins, overrides);
		app(plugins, overrides);
		client(plugins, overrides);
		server(plugins, overrides);
	}

	/** org.welnoren.core: the core plug-in and its application. */
	public static void core(File plugins, Map<String, Map<String, File>> overrides) throws IOException {
		bundle(plugins, new File("009_core"), CLASSES, new String[] {CORE_CLASSES}, null, new ArrayList<File>(),
				overrides);
	}

	/** com.cyroto.ipad.client.app: the client plug-in with the client's doc and config folders. */
	public static void app(File plugins, Map<String, Map<String, File>> overrides) throws IOException {
		bundle(plugins, new File("002_app"), CLASSES, new String[] {APP_CLASSES, "config/", "doc/"}, null,
				new ArrayList<File>(), overrides);
	}

	/** com.cyroto.ipad.client: the project's classes, resources and libraries. */
	public static void client(File plugins, Map<String, Map<String, File>> overrides) throws IOException {
		bundle(plugins, new File("001_com/osgi"), CLASSES, null,
				new String[] {CORE_CLASSES, APP_CLASSES, SERVER_CLASSES}, libs(), overrides);
	}

	/** com.cyroto.ipad.server: the server's Activator with the project's classes, resources and libraries. */
	public static void server(File plugins, Map<String, Map<String, File>> overrides) throws IOException {
		bundle(plugins, new File("005_com/osgi"), CLASSES, null, new String[] {CORE_CLASSES, APP_CLASSES}, libs(),
				overrides);
	}

	static List<File> libs() {
		List<File> libs = new ArrayList<File>();
		File[] files = LIB.listFiles();
		if (files != null) {
			libs.addAll(Arrays.asList(files));
		}
		return libs;
	}

	/** Deletes a folder tree (the tests' install folders). */
	public static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		f.delete();
	}

	/** Copies the Equinox bundles into plugins under their bsn_version.jar names. */
	public static void platform(File plugins) throws IOException {
		plugins.mkdirs();
		File[] platform = PLATFORM.listFiles();
		if (platform == null) {
			throw new IOException(PLATFORM + " holds no Equinox bundles");
		}
		for (File jar : platform) {
			try (JarFile j = new JarFile(jar)) {
				Attributes a = j.getManifest().getMainAttributes();
				copy(jar, new File(plugins, bundleFileName(a)));
			}
		}
	}

	/**
	 * Writes one bundle: dir/META-INF/MANIFEST.MF, dir/plugin.xml when present, the entries of the
	 * class folder under includes (all when null) and not under excludes, and libs under lib/ on its
	 * Bundle-ClassPath.
	 */
	public static void bundle(File plugins, File dir, File classes, String[] includes, String[] excludes, List<File> libs,
			Map<String, Map<String, File>> overrides) throws IOException {
		Manifest manifest;
		try (InputStream in = new FileInputStream(new File(dir, "META-INF/MANIFEST.MF"))) {
			manifest = new Manifest(in);
		}
		Attributes main = manifest.getMainAttributes();
		if (!libs.isEmpty()) {
			StringBuilder cp = new StringBuilder(".");
			for (File lib : libs) {
				cp.append(",lib/").append(lib.getName());
			}
			main.putValue("Bundle-ClassPath", cp.toString());
		}
		String bsn = main.getValue("Bundle-SymbolicName").split(";")[0].trim();
		Map<String, File> entries = new java.util.TreeMap<String, File>();
		collect(classes, "", includes, excludes, entries);
		for (File lib : libs) {
			entries.put("lib/" + lib.getName(), lib);
		}
		File pluginXml = new File(dir, "plugin.xml");
		if (pluginXml.exists()) {
			entries.put("plugin.xml", pluginXml);
		}
		if (overrides.containsKey(bsn)) {
			entries.putAll(overrides.get(bsn));
		}
		File jar = new File(plugins, bundleFileName(main));
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			out.setLevel(1);
			for (Map.Entry<String, File> e : entries.entrySet()) {
				out.putNextEntry(new JarEntry(e.getKey()));
				Files.copy(e.getValue().toPath(), out);
				out.closeEntry();
			}
		}
	}

	static void collect(File dir, String path, String[] includes, String[] excludes, Map<String, File> entries) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = path + f.getName() + (f.isDirectory() ? "/" : "");
			if (matches(name, excludes) || (includes != null && !matches(name, includes) && !isParent(name, includes))) {
				continue;
			}
			if (name.startsWith("META-INF/")) {
				continue;
			}
			if (f.isDirectory()) {
				collect(f, name, includes, excludes, entries);
			} else {
				entries.put(name, f);
			}
		}
	}

	static boolean matches(String name, String[] prefixes) {
		if (prefixes != null) {
			for (String p : prefixes) {
				if (name.startsWith(p)) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean isParent(String name, String[] prefixes) {
		for (String p : prefixes) {
			if (p.startsWith(name)) {
				return true;
			}
		}
		return false;
	}

	static String bundleFileName(Attributes a) {
		return a.getValue("Bundle-SymbolicName").split(";")[0].trim() + "_" + a.getValue("Bundle-Version").trim()
				+ ".jar";
	}

	static File osgiJar(File plugins) {
		for (File f : plugins.listFiles()) {
			if (f.getName().startsWith("org.eclipse.osgi_")) {
				return f;
			}
		}
		throw new IllegalStateException("no org.eclipse.osgi in " + plugins);
	}

	static void copy(File from, File to) throws IOException {
		to.getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** Writes config.ini: the lines of template (a file, may be null) with the given keys replaced or added. */
	public static void writeConfig(File configuration, File template, Map<String, String> properties)
			throws IOException {
		configuration.mkdirs();
		List<String> lines = new ArrayList<String>();
		if (template != null) {
			for (String line : Files.readAllLines(template.toPath())) {
				int eq = line.indexOf('=');
				if (line.startsWith("#") || eq < 0 || !properties.containsKey(line.substring(0, eq).trim())) {
					lines.add(line);
				}
			}
		}
		for (Map.Entry<String, String> e : properties.entrySet()) {
			lines.add(e.getKey() + "=" + e.getValue());
		}
		Files.write(new File(configuration, "config.ini").toPath(), lines);
	}

	/** Equinox running in a child JVM (main class EquinoxChild), with its output lines queued. */
	public static class Child {
		final Process process;
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		final PrintWriter commands;
		final StringBuffer log = new StringBuffer();

		/** Starts Equinox from plugins with the configuration folder and extra JVM options. */
		public Child(File plugins, File configuration, File workDir, String... jvmOptions) throws IOException {
			List<String> cmd = new ArrayList<String>();
			cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
			cmd.addAll(Arrays.asList(jvmOptions));
			cmd.add("-cp");
			cmd.add(osgiJar(plugins).getAbsolutePath() + File.pathSeparator + TEST_CLASSES.getAbsolutePath());
			cmd.add(EquinoxChild.class.getName());
			cmd.add("-configuration");
			cmd.add(configuration.getAbsolutePath());
			cmd.add("-consoleLog");
			process = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).start();
			commands = new PrintWriter(process.getOutputStream(), true);
			final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Thread reader = new Thread("child output") {
				public void run() {
					try {
						for (String line; (line = in.readLine()) != null;) {
							log.append(line).append('\n');
							lines.add(line);
						}
					} catch (IOException e) {
						// the child has gone
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
		}

		public void send(String command) {
			commands.println(command);
		}

		/** Waits for an output line starting with prefix and returns it, or null after timeoutMs. */
		public String await(String prefix, long timeoutMs) throws InterruptedException {
			long end = System.currentTimeMillis() + timeoutMs;
			for (long left; (left = end - System.currentTimeMillis()) > 0;) {
				String line = lines.poll(left, TimeUnit.MILLISECONDS);
				if (line != null && line.startsWith(prefix)) {
					return line;
				}
			}
			return null;
		}

		/** Asks for a bundle's state once it is not starting or stopping and returns it (ACTIVE, RESOLVED, ...). */
		public String state(String bsn) throws InterruptedException {
			for (int i = 0; i < 300; i++) {
				send("state " + bsn);
				String line = await("state " + bsn + " ", 30000);
				String state = line == null ? null : line.substring(line.lastIndexOf(' ') + 1);
				if (!"STARTING".equals(state) && !"STOPPING".equals(state)) {
					return state;
				}
				Thread.sleep(100);
			}
			return "STARTING or STOPPING";
		}

		public boolean waitFor(long timeoutMs) throws InterruptedException {
			return process.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
		}

		public String log() {
			return log.toString();
		}

		public void destroy() {
			process.destroyForcibly();
		}
	}

}
