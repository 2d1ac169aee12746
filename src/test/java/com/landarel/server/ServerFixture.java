package com.landarel.server;

import com.landarel.server.util.Config;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.HashUtil;
import com.landarel.util.MUID;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * One RMI server per test JVM, shared by every server test (an RMI registry and the socket
 * factory can be set up only once per JVM). On first use it drops and creates the tests'
 * database named in the test hibernate.properties, loads the shipped server-tables.sql, runs
 * InitDb in its own process (working folder: the one holding InitData, schemas.dir: the shipped
 * schema files), and starts the server with Standalone.main("start", rmi.port) as its command
 * line does.
 */
public final class ServerFixture {

	private static IServerSideRemote server;
	private static int port;

	private ServerFixture() {
	}

	/** The running server's serverside binding; starts everything on the first call. */
	public static synchronized IServerSideRemote server() throws Exception {
		if (server == null) {
			createDatabase();
			runInitDb();
			for (String key : new String[] {"index.dir", "attachments.dir", "backup.directory"}) {
				deleteTree(new File(Config.getProperty(key)));
			}
			if (System.getProperty("java.security.policy") == null) {
				System.setProperty("java.security.policy", resourceFile("/server.policy").getPath());
			}
			port = Integer.parseInt(Config.getProperty("rmi.port"));
			Standalone.main(new String[] {"start", String.valueOf(port)});
			server = (IServerSideRemote) Naming.lookup("rmi://localhost:" + port + "/serverside");
		}
		return server;
	}

	public static int port() throws Exception {
		server();
		return port;
	}

	/** Logs in writable with mode 2, which takes over an older writable session of the same user. */
	public static MUID login(String login, String password) throws Exception {
		return server().login(login, HashUtil.digest(password), 2);
	}

	static File resourceFile(String name) throws Exception {
		URL url = ServerFixture.class.getResource(name);
		if (url == null) {
			throw new IllegalStateException(name + " is not on the classpath");
		}
		return new File(url.toURI());
	}

	private static Properties hibernateProperties() throws Exception {
		Properties p = new Properties();
		try (InputStream in = ServerFixture.class.getResourceAsStream("/hibernate.properties")) {
			p.load(in);
		}
		return p;
	}

	/** The connection URL of the test hibernate.properties. */
	static String databaseUrl() throws Exception {
		return hibernateProperties().getProperty("hibernate.connection.url");
	}

	/** Drops and creates the database of the test hibernate.properties and loads the tables. */
	private static void createDatabase() throws Exception {
		createDatabase(databaseUrl());
	}

	/** Drops and creates the database that a connection URL names and loads server-tables.sql into it. */
	static void createDatabase(String url) throws Exception {
		Properties p = hibernateProperties();
		String dbName = url.substring(url.lastIndexOf('/') + 1, url.indexOf('?'));
		String serverUrl = url.substring(0, url.lastIndexOf('/') + 1);
		Class.forName(p.getProperty("hibernate.connection.driver_class"));
		try (Connection c = connect(serverUrl); Statement st = c.createStatement()) {
			st.executeUpdate("DROP DATABASE IF EXISTS " + dbName);
			st.executeUpdate("CREATE DATABASE " + dbName + " CHARACTER SET utf8mb4");
			st.execute("USE " + dbName);
			String ddl;
			try (InputStream in = ServerFixture.class.getResourceAsStream("/server-tables.sql")) {
				ddl = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			StringBuilder sql = new StringBuilder();
			for (String line : ddl.split("\n")) {
				if (!line.startsWith("--")) {
					sql.append(line).append('\n');
				}
			}
			for (String statement : sql.toString().split(";")) {
				if (statement.trim().length() > 0) {
					st.execute(statement);
				}
			}
		}
	}

	/** A JDBC connection with the test user to a URL (a database server or a database). */
	static Connection connect(String url) throws Exception {
		Properties p = hibernateProperties();
		return DriverManager.getConnection(url, p.getProperty("hibernate.connection.username"),
				p.getProperty("hibernate.connection.password"));
	}

	/** Runs InitDb the way its command line does, in the folder that holds InitData; options go first. */
	static void runInitDb(String... options) throws Exception {
		File workDir = resourceFile("/InitData").getParentFile();
		File schemasDir = resourceFile("/config/schemas");
		List<String> cmd = new ArrayList<String>(Arrays.asList(options));
		cmd.add("-Dschemas.dir=" + schemasDir.getPath());
		cmd.add("com.landarel.server.util.InitDb");
		if (runJava(workDir, "initdb", cmd.toArray(new String[0])) != 0) {
			throw new IllegalStateException("InitDb failed, see target/server-test/initdb.log");
		}
	}

	/**
	 * Runs a main class in its own JVM with this JVM's class path, as its command line would, in a
	 * working folder; options go before the class name, arguments after it. The output goes to
	 * target/server-test/&lt;logName&gt;.log. Returns the exit code.
	 */
	static int runJava(File workDir, String logName, String... optionsClassAndArgs) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("--add-opens");
		cmd.add("java.base/java.lang=ALL-UNNAMED");
		cmd.add("-Dserver.test.dir=" + new File("").getAbsolutePath() + File.separator);
		cmd.add("-cp");
		cmd.add(absoluteClassPath());
		cmd.addAll(java.util.Arrays.asList(optionsClassAndArgs));
		File log = new File("target/server-test/" + logName + ".log");
		log.getParentFile().mkdirs();
		Process p = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).redirectOutput(log).start();
		return p.waitFor();
	}

	private static String absoluteClassPath() {
		StringBuilder cp = new StringBuilder();
		// under Maven Surefire java.class.path may hold only its booter jar
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		for (String entry : classPath.split(File.pathSeparator)) {
			if (cp.length() > 0) {
				cp.append(File.pathSeparator);
			}
			cp.append(new File(entry).getAbsolutePath());
		}
		return cp.toString();
	}

	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		f.delete();
	}
}
