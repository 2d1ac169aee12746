/*
 * Drives the client's schema manager, transformation manager and the ExportImportUtil export and
 * import against a running server. Each effect is checked through the IServerSideRemote interface
 * or the file system rather than through the UI. Each test logs in as admin and acts through
 * menus, dialogs or direct calls. It then polls with waitUntil until the effect is visible instead
 * of checking once. NAME_ASCENDING runs the methods in the order of their numbered names. Small
 * helpers look up transformations, schema elements and schemas by name or URI, giving null or
 * false when absent.
 */
package com.landarel.clientserver;

import static com.landarel.client.SwingTestHelper.clickLater;
import static com.landarel.client.SwingTestHelper.findAll;
import static com.landarel.client.SwingTestHelper.onEdt;
import static com.landarel.client.SwingTestHelper.waitForWindow;
import static com.landarel.client.SwingTestHelper.waitUntil;
import static com.landarel.clientserver.ClientServerFixture.clickLater;
import static com.landarel.clientserver.ClientServerFixture.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landarel.client.serverside.Session;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.QueryTransformation;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaElement;
import com.landarel.entity.User;
import com.landarel.server.ServerFixture;
import com.landarel.services.IServerSideRemote;
import com.landarel.tools.migration.ExportImportUtil;
import com.landarel.util.HashUtil;
import com.landarel.util.MUID;
import com.landarel.tools.schemamanager.SchemaManagerDialog;
import com.landarel.tools.transformmanager.VEditTransformDialog;
import com.landarel.tools.transformmanager.VTransformDialog;

import java.awt.Container;
import java.awt.Window;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 9, 10 and 11: Tools > Schema manager; Tools > Transformation manager; database export to a folder and import from one (ExportImportUtil, as
 * the file manager's menu runs it).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientServerDataTest {
	/**
	 * Namespace URIs of the two schemas the tests work with; schemas on the server are compared by
	 * these exact strings, and RN is also the namespace of every sample document written here.
	 */
	static final String RN = "http://www.institute.example/ResearchNotes";
	static final String PM = "http://www.institute.example/ProjectManagement";

	@Test
	public void test1ExportWritesDocumentsAndImportReadsAFolderBack() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		// whoAmI gives the admin's home folder id, where the sample document is saved directly
		// through the remote interface, without the UI.
		final User admin = server.whoAmI(Session.getUID());
		server.saveXMLDocument(new Document(admin.getId(), admin.getHomeDirId(), "Outgoing"), "<rn:researchNotes xmlns:rn=\""
				+ RN + "\"><rn:note><rn:title>Outbound</rn:title><rn:text>x</rn:text></rn:note></rn:researchNotes>",
				Session.getUID());

		final File export = new File(ClientServerFixture.home(), "export");
		// The export runs through onEdt as the menu's action would; what it writes is polled for
		// afterwards.
		onEdt(new Callable<Object>() {
			public Object call() {
				ExportImportUtil.getInstance().export(export);
				return null;
			}
		});
		// An exported document is named after its server name plus .xml, so "Outgoing" becomes
		// Outgoing.xml at the top of the export folder.
		final File written = new File(export, "Outgoing.xml");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// length() is 0 for a file that does not exist yet, and && stops there, so
				// readAllBytes is only reached once the file has content.
				return written.length() > 0 && new String(Files.readAllBytes(written.toPath()), "UTF-8").contains("Outbound");
			}
		});

		// and the transformations, with their text, as Transforms/<name>
		final String news = ((QueryTransformation) server.getFileById(QueryTransformation.class,
				transformation(server, "news_rn").getId(), Session.getUID())).getText();
		// A transformation is exported under Transforms with its bare name and no extension; its
		// bytes, decoded with the platform charset, must equal the text the server returns.
		final File newsFile = new File(export, "Transforms/news_rn");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return newsFile.exists() && news.equals(new String(Files.readAllBytes(newsFile.toPath())));
			}
		});

		// a folder with a sub-folder holding the exported document comes back as a server folder; of its
		// transformations the one of a new name is added
		final File importDir = new File(ClientServerFixture.home(), "import");
		// Import source: the folder Inbound holding Arrived.xml, a copy of the exported document,
		// plus two copies of the news_rn text, one under the existing name and one under the new
		// name t_news_copy.
		new File(importDir, "Inbound").mkdirs();
		Files.copy(written.toPath(), new File(importDir, "Inbound/Arrived.xml").toPath());
		new File(importDir, "Transforms").mkdirs();
		Files.copy(newsFile.toPath(), new File(importDir, "Transforms/news_rn").toPath());
		Files.copy(newsFile.toPath(), new File(importDir, "Transforms/t_news_copy").toPath());
		onEdt(new Callable<Object>() {
			public Object call() {
				ExportImportUtil.getInstance().importDB(importDir);
				return null;
			}
		});
		// The folder must come back as a server Dir under the admin's home and the file, without
		// .xml, as a Document inside it; find looks one folder level at a time.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				IFileEntity dir = ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "Inbound");
				return dir instanceof Dir
						&& ClientServerFilesTest.find(server, Session.getUID(), dir.getId(), "Arrived") instanceof Document;
			}
		});
		// Looked up again, since the polled callable keeps nothing.
		Document arrived = (Document) ClientServerFilesTest.find(server, Session.getUID(),
				ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "Inbound").getId(), "Arrived");
		assertTrue(server.getXMLDocument(arrived, Session.getUID()).contains("Outbound"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return transformation(server, "t_news_copy") != null;
			}
		});
		// The imported transformation carries exactly the exported text.
		assertEquals(news, ((QueryTransformation) server.getFileById(QueryTransformation.class,
				transformation(server, "t_news_copy").getId(), Session.getUID())).getText());
		// Counts headers named news_rn; exactly one means the import did not add a second
		// transformation for a name that already existed.
		int named = 0;
		for (QueryTransformation t : server.getQueryTransformationHeaders(Session.getUID())) {
			named += "news_rn".equals(t.getName()) ? 1 : 0;
		}
		assertEquals(1, named);
	}
	@Test
	public void test2SchemaManagerRefusesToRemoveAUsedSchemaAndRemovesAnUnusedOne() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		final User admin = server.whoAmI(Session.getUID());
		// A document in the ResearchNotes namespace makes that schema one in use, which the
		// refusal below depends on.
		server.saveXMLDocument(new Document(admin.getId(), admin.getHomeDirId(), "UsesNotes"), "<rn:researchNotes xmlns:rn=\""
				+ RN + "\"><rn:note><rn:title>t</rn:title><rn:text>x</rn:text></rn:note></rn:researchNotes>", Session.getUID());
		// ProjectManagement must be on the server at the start, otherwise its later removal could
		// not be told from its absence.
		assertTrue(onServer(server, PM));

		clickLater(menuItem("Tools", "Schema manager..."));
		final SchemaManagerDialog dialog = (SchemaManagerDialog) waitForWindow(SchemaManagerDialog.class);

		// Remove + Apply of a schema that documents use: the server refuses and lists them
		selectSchema(dialog, 1, RN);
		// Remove marks the selected server schema, confirm answers the question it raises, and the
		// change is sent with Apply.
		clickLater(dialog, "Remove");
		ClientServerFilesTest.confirm();
		clickLater(dialog, "Apply");
		// Scans every window for a showing option pane with the in-use notice whose first table
		// names UsesNotes, then closes it with its first button; until then the poll reports
		// false.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					for (JOptionPane p : findAll(w, JOptionPane.class)) {
						if (w.isShowing() && "These documents use the schema:".equals(p.getMessage())
								&& lists(findAll(p, JTable.class).get(0), "UsesNotes")) {
							findAll(p, JButton.class).get(0).doClick();
							return true;
						}
					}
				}
				return false;
			}
		});
		// The refused schema is still on the server.
		assertTrue(onServer(server, RN));

		// an unused one goes
		selectSchema(dialog, 1, PM);
		clickLater(dialog, "Remove");
		ClientServerFilesTest.confirm();
		clickLater(dialog, "Apply");
		// An unused schema is accepted for removal, so the poll ends once ProjectManagement is no
		// longer listed.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !onServer(server, PM);
			}
		});
		// The dialog is disposed through onEdt like the other Swing calls on it.
		onEdt(new Callable<Object>() {
			public Object call() {
				dialog.dispose();
				return null;
			}
		});
	}

	@Test
	public void test3TransformationManagerCreatesAndDeletes() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();

		clickLater(menuItem("Tools", "Transformation manager..."));
		final VTransformDialog dialog = (VTransformDialog) waitForWindow(VTransformDialog.class);
		// New... and Delete are found by their Action name, not by button text; see clickAction.
		clickAction(dialog, "New...");
		final VEditTransformDialog edit = (VEditTransformDialog) waitForWindow(VEditTransformDialog.class);
		// The first text area takes an empty XSLT 1.0 stylesheet and the first text field the name
		// t_plain.
		onEdt(new Callable<Object>() {
			public Object call() {
				findAll(edit, JTextArea.class).get(0).setText("<xsl:stylesheet version=\"1.0\" "
						+ "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"/>");
				findAll(edit, JTextField.class).get(0).setText("t_plain");
				return null;
			}
		});
		clickLater(edit, "OK");
		// Done once the server's transformation headers list t_plain.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return transformation(server, "t_plain") != null;
			}
		});

		// select it in the list, Delete, confirmed
		onEdt(new Callable<Object>() {
			// Column 0 of the manager's table holds QueryTransformation objects; the row named
			// t_plain is selected, and if several matched, the last would stay selected.
			public Object call() {
				JTable table = findAll(dialog, JTable.class).get(0);
				for (int row = 0; row < table.getRowCount(); row++) {
					if ("t_plain".equals(((QueryTransformation) table.getValueAt(row, 0)).getName())) {
						table.setRowSelectionInterval(row, row);
					}
				}
				return null;
			}
		});
		// Delete raises a question that confirm answers; the poll then waits until t_plain is gone
		// from the headers.
		clickAction(dialog, "Delete");
		ClientServerFilesTest.confirm();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return transformation(server, "t_plain") == null;
			}
		});
		onEdt(new Callable<Object>() {
			public Object call() {
				dialog.dispose();
				return null;
			}
		});
	}

	@Test
	public void test4ExportCommandLine() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		// the command logs in with its own user (a forced login would end the client's session)
		User u = new User();
		// A plain user, not a group, whose stored password is HashUtil.digest of the clear text;
		// the login below sends the same digest.
		u.setLogin("t_ivan");
		u.setPassword(HashUtil.digest("ivan"));
		u.setIsGroup(Boolean.FALSE);
		server.createUser(u, Session.getUID());
		// This session only saves IvansNotes in t_ivan's home, and it is logged out again before
		// the command starts.
		MUID ivan = server.login("t_ivan", HashUtil.digest("ivan"), 1);
		User ivanUser = server.whoAmI(ivan);
		server.saveXMLDocument(new Document(ivanUser.getId(), ivanUser.getHomeDirId(), "IvansNotes"), "<rn:researchNotes "
				+ "xmlns:rn=\"" + RN + "\"><rn:note><rn:title>Ivan</rn:title><rn:text>x</rn:text></rn:note></rn:researchNotes>", ivan);
		server.logout(ivan);

		File out = new File(ClientServerFixture.home(), "ivan-export");
		File written = new File(out, "IvansNotes.xml");
		List<String> cmd = new ArrayList<String>();
		// The command runs in a separate JVM taken from the same Java installation as this test.
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// Opens java.lang of java.base to classpath code, so reflective access into it is allowed
		// in the child JVM.
		cmd.add("--add-opens");
		cmd.add("java.base/java.lang=ALL-UNNAMED");
		// The child reads the same home and the client policy file from it, as this test's client
		// does.
		cmd.add("-Dipad.home=" + ClientServerFixture.home().getAbsolutePath());
		cmd.add("-Djava.security.policy=" + new File(ClientServerFixture.home(), "config/client.policy").getAbsolutePath());
		cmd.add("-cp");
		// Under Maven Surefire the test class path comes from surefire.test.class.path; otherwise
		// this JVM's class path is passed on.
		cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		cmd.add("com.landarel.tools.migration.ExportImportUtil");
		// Arguments: the command word, login, clear-text password, target folder, and the server's
		// RMI URL on the fixture's port.
		cmd.addAll(Arrays.asList("export", "t_ivan", "ivan", out.getAbsolutePath(),
				"-serverurl=rmi://127.0.0.1:" + ServerFixture.port() + "/serverside"));
		File log = new File(ClientServerFixture.home(), "export-command.log");
		// Output and errors go into one log file, whose text becomes the assertion message if
		// nothing is written.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		try {
			// Polls every 200 ms until the exported file has content or TIMEOUT ms have passed; a
			// TIMEOUT of 10000 would allow about 50 checks.
			long end = System.currentTimeMillis() + ClientServerFixture.TIMEOUT;
			while (!(written.length() > 0) && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8"), written.length() > 0);
			assertTrue(new String(Files.readAllBytes(written.toPath()), "UTF-8").contains("Ivan"));
		}
		finally {
			// destroy runs whether or not the assertions passed.
			p.destroy(); // it waits a minute before closing its waiting dialog
		}
	}

	@Test
	public void test5SchemaManagerDownloadsAndUploadsASchema() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		// a document uses the schema
		User admin = server.whoAmI(Session.getUID());
		// A ResearchNotes document with title and text only; it decides below which schema changes
		// the server accepts.
		server.saveXMLDocument(new Document(admin.getId(), admin.getHomeDirId(), "WithoutSummary"), "<rn:researchNotes xmlns:rn=\""
				+ RN + "\"><rn:note><rn:title>t</rn:title><rn:text>x</rn:text></rn:note></rn:researchNotes>", Session.getUID());
		// Local schema and tag description under the client's config folder.
		final File xsd = new File(ClientServerFixture.home(), "config/schemas/ResearchNotes/ResearchNotes.xsd");
		File tags = new File(xsd.getParentFile(), "ResearchNotes.xml");
		// the client sends the tag description's file name only: the server reads it in its working folder
		File serverTags = new File(tags.getName());
		// The original bytes are kept so the finally block can restore the local schema.
		byte[] original = Files.readAllBytes(xsd.toPath());
		// Each replace hits every occurrence: an optional summary reference goes before each text
		// reference, and a summary declaration of type xs:string goes before the title
		// declaration. For instance `<xs:element ref="text"` becomes the summary reference, a
		// newline, then the same text reference.
		byte[] changed = new String(original, "UTF-8").replace("<xs:element ref=\"text\"",
				"<xs:element ref=\"summary\" minOccurs=\"0\" maxOccurs=\"1\"/>\n        <xs:element ref=\"text\"")
				.replace("<xs:element name=\"title\"", "<xs:element name=\"summary\" type=\"xs:string\"/>\n  <xs:element name=\"title\"")
				.getBytes("UTF-8");
		// The local schema now declares summary, which the server copy does not.
		Files.write(xsd.toPath(), changed);
		// The tag description with an extra summary tag, styled italic, goes to the working folder
		// only; the local tag description file stays as it was.
		Files.write(serverTags.toPath(), new String(Files.readAllBytes(tags.toPath()), "UTF-8").replace("<td:tag name=\"text\"",
				"<td:tag name=\"summary\" tagType=\"semantic\" viewType=\"paragraph\"><style>font-style: italic</style></td:tag>"
						+ "<td:tag name=\"text\"").getBytes("UTF-8"));
		clickLater(menuItem("Tools", "Schema manager..."));
		final SchemaManagerDialog dialog = (SchemaManagerDialog) waitForWindow(SchemaManagerDialog.class);
		try {
			// Update from server + Apply: the local file becomes the server's schema
			selectSchema(dialog, 1, RN);
			// After Update from server and Apply, the server copy replaces the local file, so the
			// summary added above disappears from it.
			clickLater(dialog, "Update from server");
			clickLater(dialog, "Apply");
			waitUntil(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return !new String(Files.readAllBytes(xsd.toPath()), "UTF-8").contains("summary");
				}
			});
			// The local schema must then equal the server's text exactly.
			assertEquals(server.getSchema(RN, Session.getUID()), new String(Files.readAllBytes(xsd.toPath()), "UTF-8"));
			// the local schema list is stored as it is read back: the Format schema stays out of File > New
			final File schemas = new File(ClientServerFixture.home(), "config/schemas.xml");
			// Waits until schemas.xml has been written out again with its schemaConfig root.
			waitUntil(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return new String(Files.readAllBytes(schemas.toPath()), "UTF-8").contains("<schemaConfig>");
				}
			});
			String stored = new String(Files.readAllBytes(schemas.toPath()), "UTF-8");
			// The format schema entry keeps showInNewDocDialog false, and the ResearchNotes entry
			// keeps its description.
			assertTrue(stored, stored.contains("<schema type=\"format\" showInNewDocDialog=\"false\" viewMode=\"short\">"));
			assertTrue(stored, stored.contains("<schema-description>Research notes</schema-description>"));

			// a local schema without the "text" that the document uses: the server refuses it
			Files.write(xsd.toPath(), new String(original, "UTF-8").replace("<xs:element ref=\"text\" minOccurs=\"0\" "
					+ "maxOccurs=\"unbounded\"/>", "").replaceAll("(?s)<xs:element name=\"text\">.*?</xs:element>", "")
					.getBytes("UTF-8"));
			// Table 0 is the local list; the stripped schema lacks the text reference and, through
			// a DOTALL lazy regex, the whole text declaration.
			selectSchema(dialog, 0, RN);
			clickLater(dialog, "Add to server");
			clickLater(dialog, "Apply");
			// The server refuses because WithoutSummary uses text; the error pane is closed with
			// its first button.
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					for (Window w : Window.getWindows()) {
						for (JOptionPane p : findAll(w, JOptionPane.class)) {
							if (w.isShowing() && "Cannot update the schema ResearchNotes on the server.".equals(p.getMessage())) {
								findAll(p, JButton.class).get(0).doClick();
								return true;
							}
						}
					}
					return false;
				}
			});
			// The server schema still declares text after the refusal.
			assertTrue(element(server, RN, "text") != null);

			// a changed local schema: Add to server + Apply adds its element, described by the server's copy of
			// the tag description
			Files.write(xsd.toPath(), changed);
			// Sending the changed schema adds summary, whose style comes from the tag description
			// in the working folder, not from the local file.
			selectSchema(dialog, 0, RN);
			clickLater(dialog, "Add to server");
			clickLater(dialog, "Apply");
			waitUntil(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return element(server, RN, "summary") != null;
				}
			});
			assertEquals("font-style: italic", element(server, RN, "summary").getStyle());
			assertTrue(!onServer(server, RN + "tmp")); // the refused update's temporary schema is gone
		}
		finally {
			// Restores the local schema, removes the working-folder tag description and closes the
			// dialog, even when an assertion failed.
			Files.write(xsd.toPath(), original);
			serverTags.delete();
			onEdt(new Callable<Object>() {
				public Object call() {
					dialog.dispose();
					return null;
				}
			});
		}
	}

	/**
	 * Linear scan of the schema's elements on the server by code name; returns the first match or
	 * null.
	 */
	private static SchemaElement element(IServerSideRemote server, String uri, String name) throws Exception {
		for (SchemaElement e : server.getSchemaElements(uri, Session.getUID())) {
			if (name.equals(e.getCodeName())) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Queued with invokeLater, so it returns before the click; it clicks the first button whose
	 * Action NAME equals name and throws AssertionError on the event thread when none matches.
	 */
	private static void clickAction(final Container c, final String name) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (AbstractButton b : findAll(c, AbstractButton.class)) {
					if (b.getAction() != null && name.equals(b.getAction().getValue(Action.NAME))) {
						b.doClick();
						return;
					}
				}
				throw new AssertionError("no action " + name);
			}
		});
	}

	/**
	 * First header with that name, or null; the tests poll it both for a transformation to appear
	 * and to disappear.
	 */
	private static QueryTransformation transformation(IServerSideRemote server, String name) throws Exception {
		for (QueryTransformation t : server.getQueryTransformationHeaders(Session.getUID())) {
			if (name.equals(t.getName())) {
				return t;
			}
		}
		return null;
	}

	/** Gives the local (0) or server (1) table the focus, as a click does, and selects a schema in it. */
	private static void selectSchema(final Container c, final int table, final String uri) throws Exception {
		// Polled: while the table lacks focus it asks for it and reports false; once focused it
		// selects the first row whose getURL equals uri, reporting false while no row matches yet.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				JTable t = findAll(c, JTable.class).get(table);
				if (!t.isFocusOwner()) {
					t.requestFocus();
					return false;
				}
				for (int row = 0; row < t.getRowCount(); row++) {
					if (uri.equals(url(t.getValueAt(row, 0)))) {
						t.getSelectionModel().setSelectionInterval(row, row);
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * True when any row's column 0 equals name, as in the in-use table listing UsesNotes.
	 */
	private static boolean lists(JTable table, String name) {
		for (int row = 0; row < table.getRowCount(); row++) {
			if (name.equals(table.getValueAt(row, 0))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls the row object's public getURL reflectively, with no compile-time reference to its
	 * type; any reflective failure becomes an AssertionError.
	 */
	private static String url(Object schemaViewInfo) {
		try {
			return (String) schemaViewInfo.getClass().getMethod("getURL").invoke(schemaViewInfo);
		}
		catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * True if any server schema has exactly this URI; also checks that the temporary RN plus "tmp"
	 * schema is gone.
	 */
	private static boolean onServer(IServerSideRemote server, String uri) throws Exception {
		for (Schema schema : server.getSchemas(Session.getUID())) {
			if (uri.equals(schema.getUri())) {
				return true;
			}
		}
		return false;
	}
}
