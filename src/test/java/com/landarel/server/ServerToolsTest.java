/*
 * Runs the server's maintenance tools, either directly or as separate Java processes, and checks
 * what they leave behind. The backup test calls DumperService.backup and checks the dated dump,
 * the index zip and the pruning of old dumps, then checks the run dates that DailyIterator
 * produces. Other tests remove an unreferenced attachment and rebuild a deleted full-text index.
 * Two more fill a second database with the permission and schema creators or run the measuring
 * tools on it; that database is created at the start of each of those tests and dropped in its
 * finally block.
 */
package com.landarel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landarel.entity.Attachment;
import com.landarel.entity.Document;
import com.landarel.entity.User;
import com.landarel.server.db.Sessions;
import com.landarel.server.util.AttachmentZombiKiller;
import com.landarel.server.util.Config;
import com.landarel.server.util.DumperService;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.MUID;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.junit.Test;

/** The server's tools: backup, removal of unused attachments, index rebuild, schema and permission import, measuring tools. */
public class ServerToolsTest {

	@Test
	public void backupDumpsTheDatabaseAndZipsTheIndexOnItsDailySchedule() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		User me = server.whoAmI(admin);
		server.saveXMLDocument(new Document(me.getId(), me.getHomeDirId(), "Backed up"), ServerFilesTest.NOTES, admin);

		// The directory comes from the test configuration and is created if it is missing.
		File dir = new File(Config.getProperty("backup.directory"));
		dir.mkdirs();
		long day = 24L * 60 * 60 * 1000;
		// Two empty dumps, aged one day and fifteen days: the backup keeps the first and deletes
		// the second.
		File yesterdays = new File(dir, "backup_yesterday.dump");
		File old = new File(dir, "backup_old.dump");
		yesterdays.createNewFile();
		old.createNewFile();
		yesterdays.setLastModified(System.currentTimeMillis() - day);
		old.setLastModified(System.currentTimeMillis() - 15 * day);

		// what DumperService's task runs, with the connection that Sessions read, on a server that
		// has never stored an attachment
		DumperService.backup(dir.getPath(), Sessions.getDBName(), Sessions.getUserName(), Sessions.getUserPass(),
				"target/server-test/no-attachments", Config.getProperty("index.dir"));
		Date today = new Date();
		// Date.getDate is the day of the month and getMonth is zero-based, so the fifth of April
		// gives "5_3_" followed by the year; the names read below must match this suffix.
		String suffix = today.getDate() + "_" + today.getMonth() + "_" + Calendar.getInstance().get(Calendar.YEAR);
		String dump = new String(Files.readAllBytes(new File(dir, "backup" + suffix + ".dump").toPath()), StandardCharsets.UTF_8);
		// Both a table definition and the saved document's title must appear, showing that the
		// dump holds the schema and the data.
		assertTrue(dump.contains("CREATE TABLE `iElement`"));
		assertTrue(dump.contains("Backed up"));
		assertTrue(yesterdays.exists());
		assertFalse(old.exists());
		assertFalse(new File(dir, "backup_attachments" + suffix + ".zip").exists());
		try (ZipFile z = new ZipFile(new File(dir, "backup_textindex" + suffix + ".zip"))) {
			assertTrue(z.size() > 0);
		}

		// the run dates: at backup.time, backup.period days apart, the first one still to come
		DumperService.DailyIterator dates = new DumperService.DailyIterator(null, 3, 0, 0, 2);
		Date first = (Date) dates.next();
		Date second = (Date) dates.next();
		assertTrue(first.after(new Date()));
		Calendar c = Calendar.getInstance();
		c.setTime(first);
		assertEquals(3, c.get(Calendar.HOUR_OF_DAY));
		// Adding two days to the first run must give the second exactly, so the period counts
		// whole days.
		c.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(c.getTime(), second);
	}

	@Test
	public void unusedAttachmentsAreRemoved() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		ServerUsersTest.newUser(server, admin, "z_lee", false);
		MUID ses = ServerFixture.login("z_lee", "z_lee");
		User lee = server.whoAmI(ses);
		Attachment used = new Attachment();
		used.setName("used.png");
		// createFile returns the stored attachment; the local reference is replaced so that getId
		// has a value.
		used = (Attachment) server.createFile(used, ses);
		Attachment unused = new Attachment();
		unused.setName("unused.png");
		unused = (Attachment) server.createFile(unused, ses);
		// Each attachment gets one byte of content, which creates a file under attachments.dir
		// named by the attachment id.
		server.writeAttachmentContentBlock(used.getId(), new byte[] {1}, true, ses);
		server.writeAttachmentContentBlock(unused.getId(), new byte[] {2}, true, ses);
		File unusedFile = new File(Config.getProperty("attachments.dir"), unused.getId().toString());
		assertTrue(unusedFile.exists());
		// The document refers only to the used attachment, through an img src made of REF_PREFIX
		// and its id; nothing refers to the unused one.
		server.saveXMLDocument(new Document(lee.getId(), lee.getHomeDirId(), "Picture"),
				"<rn:researchNotes xmlns:rn=\"http://www.institute.example/ResearchNotes\"><rn:note><rn:title>Gel</rn:title>"
						+ "<rn:text>see <format:img xmlns:format=\"http://www.vendor.example/lab/format\" src=\""
						+ AttachmentZombiKiller.REF_PREFIX + used.getId() + "\"/></rn:text></rn:note></rn:researchNotes>", ses);

		// what AttachmentZombiKillerService's task runs
		AttachmentZombiKiller.killAllZombi();
		// The removal covers both the database entry, so the lookup returns null, and the file on
		// disk.
		assertNull(server.getFileById(Attachment.class, unused.getId(), ses));
		assertFalse(unusedFile.exists());
		assertNotNull(server.getFileById(Attachment.class, used.getId(), ses));
	}

	@Test
	public void fullTextIndexBuilderRebuildsTheIndex() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		ServerUsersTest.newUser(server, admin, "x_max", false);
		MUID ses = ServerFixture.login("x_max", "x_max");
		User max = server.whoAmI(ses);
		server.saveXMLDocument(new Document(max.getId(), max.getHomeDirId(), "Words"),
				ServerSearchTest.notes("idea", "zymurgy yeast"), ses);
		File index = new File(Config.getProperty("index.dir"));
		// The index files and directory are deleted, so any later hit can only come from the
		// rebuild. This needs the directory to exist, because listFiles gives null otherwise and
		// the loop throws.
		for (File f : index.listFiles()) {
			f.delete();
		}
		index.delete();

		// runJava starts the builder as a separate process in the project folder; 0 is expected as
		// its result.
		assertEquals(0, ServerFixture.runJava(new File("").getAbsoluteFile(), "fulltextindexbuilder",
				"com.landarel.server.services.fulltext.tools.FullTextIndexBuilder"));
		assertEquals(1, ServerSearchTest.hits(server.getXMLSearchResult(
				ServerSearchTest.request("text", null, null, "zymurgy"), ses)));
	}

	@Test
	public void schemasAndPermissionsCreatorsFillAnEmptyDatabase() throws Exception {
		// The creators run on a separate, empty database, and the finally block drops it even when
		// an assertion fails.
		String url = createToolsDatabase();
		try {
			// Passed to the child process as a system property, so it connects to the tools
			// database instead of the tests' own.
			String db = "-Dhibernate.connection.url=" + url;
			assertEquals(0, ServerFixture.runJava(new File("").getAbsoluteFile(), "permissionscreator", db,
					"com.landarel.server.util.PermissionsCreator"));
			// SchemasCreator reads schemas/<subDir>/<subDir>.xsd and .xml in its working folder
			assertEquals(0, ServerFixture.runJava(ServerFixture.resourceFile("/config"), "schemascreator", db,
					"com.landarel.server.util.SchemasCreator", "ProjectManagement",
					"http://www.institute.example/ProjectManagement", "projectmanagement", "Project notes"));
			try (Connection c = ServerFixture.connect(url); Statement st = c.createStatement()) {
				// Eight permissions, as on the main server; the four elements and the three
				// priority values come from the ProjectManagement schema files.
				assertEquals(8, count(st, "select count(*) from iPermission"));
				assertEquals(1, count(st, "select count(*) from iSchema where uri = 'http://www.institute.example/ProjectManagement'"));
				assertEquals(4, count(st, "select count(*) from iSchemaElement"));
				assertEquals(3, count(st, "select count(*) from iPossibleAttributeValue v, iSchemaAttribute a"
						+ " where v.attributeId = a.id and a.codeName = 'priority'"));
			}
		} finally {
			dropToolsDatabase(url);
		}
	}

	@Test
	public void measuringToolsRunToTheirEndOnADatabaseThatInitDbFilled() throws Exception {
		String url = createToolsDatabase();
		try {
			String db = "-Dhibernate.connection.url=" + url;
			// InitDb fills the tools database first, because the measuring tools run on what it
			// creates.
			ServerFixture.runInitDb(db);
			// they look up the running server; SearchMeasuringWorker's text index goes in its working folder
			String host = "-Dipad.server.host=localhost:" + ServerFixture.port();
			String docs = "-Dcom.landarel.dbxml.dir=" + ServerFixture.resourceFile("/dbxml").getPath();
			File work = new File("target/server-test/measure").getAbsoluteFile();
			ServerFixture.deleteTree(work);
			work.mkdirs();
			assertEquals(0, ServerFixture.runJava(work, "measuringworker", db, host, docs,
					"com.landarel.server.measure.MeasuringWorker"));
			assertEquals(0, ServerFixture.runJava(work, "searchmeasuringworker", db, host, docs,
					"com.landarel.server.measure.SearchMeasuringWorker"));
			// each of its 8 searches, 5 times, finds the note of search1.xml (an empty result has 63 characters)
			Matcher m = Pattern.compile("search result length: (\\d+)").matcher(new String(Files.readAllBytes(
					new File("target/server-test/searchmeasuringworker.log").toPath()), StandardCharsets.UTF_8));
			int found = 0;
			while (m.find()) {
				// Each logged length above 63 counts as one search that found something; 8
				// searches run 5 times each gives 40.
				found += Integer.parseInt(m.group(1)) > 63 ? 1 : 0;
			}
			assertEquals(40, found);
		} finally {
			dropToolsDatabase(url);
		}
	}

	/** An empty database of the tools' own beside the tests' one; returns its URL. */
	private static String createToolsDatabase() throws Exception {
		// The URL is derived by replacing the database name, so the fixture URL must contain
		// "/ipadtest_server?"; otherwise replace changes nothing and createDatabase gets the
		// tests' own URL.
		String url = ServerFixture.databaseUrl().replace("/ipadtest_server?", "/ipadtest_server_tools?");
		ServerFixture.createDatabase(url);
		return url;
	}

	private static void dropToolsDatabase(String url) throws Exception {
		// The URL is cut after its last slash, dropping the database name and its parameters, so
		// the connection goes to the server itself; the DROP then names the database directly and
		// must match the name used in createToolsDatabase.
		try (Connection c = ServerFixture.connect(url.substring(0, url.lastIndexOf('/') + 1));
				Statement st = c.createStatement()) {
			st.executeUpdate("DROP DATABASE ipadtest_server_tools");
		}
	}

	/**
	 * Reads the first column of the first row, which suits single-value count queries; a query
	 * with no rows would make getInt fail.
	 */
	private static int count(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
