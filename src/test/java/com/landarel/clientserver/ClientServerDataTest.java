package com.landarel.clientserver;

import static com.landarel.clientserver.ClientServerFixture.clickLater;
import static com.landarel.clientserver.ClientServerFixture.findAll;
import static com.landarel.clientserver.ClientServerFixture.menuItem;
import static com.landarel.clientserver.ClientServerFixture.onEdt;
import static com.landarel.clientserver.ClientServerFixture.waitForWindow;
import static com.landarel.clientserver.ClientServerFixture.waitUntil;
import static org.junit.Assert.assertTrue;

import com.landarel.client.serverside.Session;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.QueryTransformation;
import com.landarel.entity.Schema;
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
	static final String RN = "http://www.institute.example/ResearchNotes";
	static final String PM = "http://www.institute.example/ProjectManagement";

	@Test
	public void test1ExportWritesDocumentsAndImportReadsAFolderBack() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		final User admin = server.whoAmI(Session.getUID());
		server.saveXMLDocument(new Document(admin.getId(), admin.getHomeDirId(), "Outgoing"), "<rn:researchNotes xmlns:rn=\""
				+ RN + "\"><rn:note><rn:title>Outbound</rn:title><rn:text>x</rn:text></rn:note></rn:researchNotes>",
				Session.getUID());

		final File export = new File(ClientServerFixture.home(), "export");
		onEdt(new Callable<Object>() {
			public Object call() {
				ExportImportUtil.getInstance().export(export);
				return null;
			}
		});
		final File written = new File(export, "Outgoing.xml");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return written.length() > 0 && new String(Files.readAllBytes(written.toPath()), "UTF-8").contains("Outbound");
			}
		});

		// a folder with a sub-folder holding the exported document comes back as a server folder
		final File importDir = new File(ClientServerFixture.home(), "import");
		new File(importDir, "Inbound").mkdirs();
		Files.copy(written.toPath(), new File(importDir, "Inbound/Arrived.xml").toPath());
		onEdt(new Callable<Object>() {
			public Object call() {
				ExportImportUtil.getInstance().importDB(importDir);
				return null;
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				IFileEntity dir = ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "Inbound");
				return dir instanceof Dir
						&& ClientServerFilesTest.find(server, Session.getUID(), dir.getId(), "Arrived") instanceof Document;
			}
		});
		Document arrived = (Document) ClientServerFilesTest.find(server, Session.getUID(),
				ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "Inbound").getId(), "Arrived");
		assertTrue(server.getXMLDocument(arrived, Session.getUID()).contains("Outbound"));
	}
	@Test
	public void test2SchemaManagerRefusesToRemoveAUsedSchemaAndRemovesAnUnusedOne() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		final User admin = server.whoAmI(Session.getUID());
		server.saveXMLDocument(new Document(admin.getId(), admin.getHomeDirId(), "UsesNotes"), "<rn:researchNotes xmlns:rn=\""
				+ RN + "\"><rn:note><rn:title>t</rn:title><rn:text>x</rn:text></rn:note></rn:researchNotes>", Session.getUID());
		assertTrue(onServer(server, PM));

		clickLater(menuItem("Tools", "Schema manager..."));
		final SchemaManagerDialog dialog = (SchemaManagerDialog) waitForWindow(SchemaManagerDialog.class);

		// Remove + Apply of a schema that documents use: the server refuses and lists them
		selectSchema(dialog, 1, RN);
		clickLater(dialog, "Remove");
		ClientServerFilesTest.confirm();
		clickLater(dialog, "Apply");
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
		assertTrue(onServer(server, RN));

		// an unused one goes
		selectSchema(dialog, 1, PM);
		clickLater(dialog, "Remove");
		ClientServerFilesTest.confirm();
		clickLater(dialog, "Apply");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !onServer(server, PM);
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
	public void test3TransformationManagerCreatesAndDeletes() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();

		clickLater(menuItem("Tools", "Transformation manager..."));
		final VTransformDialog dialog = (VTransformDialog) waitForWindow(VTransformDialog.class);
		clickAction(dialog, "New...");
		final VEditTransformDialog edit = (VEditTransformDialog) waitForWindow(VEditTransformDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				findAll(edit, JTextArea.class).get(0).setText("<xsl:stylesheet version=\"1.0\" "
						+ "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"/>");
				findAll(edit, JTextField.class).get(0).setText("t_plain");
				return null;
			}
		});
		clickLater(edit, "OK");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return transformation(server, "t_plain") != null;
			}
		});

		// select it in the list, Delete, confirmed
		onEdt(new Callable<Object>() {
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
		u.setLogin("t_ivan");
		u.setPassword(HashUtil.digest("ivan"));
		u.setIsGroup(Boolean.FALSE);
		server.createUser(u, Session.getUID());
		MUID ivan = server.login("t_ivan", HashUtil.digest("ivan"), 1);
		User ivanUser = server.whoAmI(ivan);
		server.saveXMLDocument(new Document(ivanUser.getId(), ivanUser.getHomeDirId(), "IvansNotes"), "<rn:researchNotes "
				+ "xmlns:rn=\"" + RN + "\"><rn:note><rn:title>Ivan</rn:title><rn:text>x</rn:text></rn:note></rn:researchNotes>", ivan);
		server.logout(ivan);

		File out = new File(ClientServerFixture.home(), "ivan-export");
		File written = new File(out, "IvansNotes.xml");
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("--add-opens");
		cmd.add("java.base/java.lang=ALL-UNNAMED");
		cmd.add("-Dipad.home=" + ClientServerFixture.home().getAbsolutePath());
		cmd.add("-Djava.security.policy=" + new File(ClientServerFixture.home(), "config/client.policy").getAbsolutePath());
		cmd.add("-cp");
		cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		cmd.add("com.landarel.tools.migration.ExportImportUtil");
		cmd.addAll(Arrays.asList("export", "t_ivan", "ivan", out.getAbsolutePath(),
				"-serverurl=rmi://127.0.0.1:" + ServerFixture.port() + "/serverside"));
		File log = new File(ClientServerFixture.home(), "export-command.log");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		try {
			long end = System.currentTimeMillis() + ClientServerFixture.TIMEOUT;
			while (!(written.length() > 0) && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8"), written.length() > 0);
			assertTrue(new String(Files.readAllBytes(written.toPath()), "UTF-8").contains("Ivan"));
		}
		finally {
			p.destroy(); // it waits a minute before closing its waiting dialog
		}
	}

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

	private static boolean lists(JTable table, String name) {
		for (int row = 0; row < table.getRowCount(); row++) {
			if (name.equals(table.getValueAt(row, 0))) {
				return true;
			}
		}
		return false;
	}

	private static String url(Object schemaViewInfo) {
		try {
			return (String) schemaViewInfo.getClass().getMethod("getURL").invoke(schemaViewInfo);
		}
		catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static boolean onServer(IServerSideRemote server, String uri) throws Exception {
		for (Schema schema : server.getSchemas(Session.getUID())) {
			if (uri.equals(schema.getUri())) {
				return true;
			}
		}
		return false;
	}
}
