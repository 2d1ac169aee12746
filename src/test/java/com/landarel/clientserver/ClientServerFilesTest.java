/*
 * Drives the client's main frame against a running server. It covers saving to and opening from
 * the server, refresh and element locks, the server file manager, file properties and sharing,
 * attachments, and HTML export. UI steps go through menus and dialogs found by type. Each result
 * is then polled with waitUntil, mostly by asking the server directly through a second admin
 * session or the client's own session. NAME_ASCENDING fixes the order, and test2 starts from the
 * document FromClient that test1 saves. ClientServerDataTest reuses the confirm and find helpers.
 */
package com.landarel.clientserver;

import static com.landarel.client.SwingTestHelper.clickLater;
import static com.landarel.client.SwingTestHelper.findAll;
import static com.landarel.client.SwingTestHelper.onEdt;
import static com.landarel.client.SwingTestHelper.waitForWindow;
import static com.landarel.client.SwingTestHelper.waitUntil;
import static com.landarel.clientserver.ClientServerFixture.clickLater;
import static com.landarel.clientserver.ClientServerFixture.clickShowing;
import static com.landarel.clientserver.ClientServerFixture.menuItem;
import static com.landarel.clientserver.ClientServerFixture.saveOnServer;
import static com.landarel.clientserver.ClientServerFixture.selectTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landarel.client.MainFrame;
import com.landarel.client.TabbedContainer;
import com.landarel.client.components.chooser.VServerFileManager;
import com.landarel.client.components.chooser.VServerFileManagerDialog;
import com.landarel.client.dialogs.NameSettingDialog;
import com.landarel.client.dialogs.SaveAttachmentsDialog;
import com.landarel.client.util.AttachmentLoader;
import com.landarel.client.util.serverside.AttachmentURLConnection;
import com.landarel.entity.Attachment;
import com.landarel.client.dialogs.SelectDirectoryDialog;
import com.landarel.client.dialogs.VOpenFileDialog;
import com.landarel.client.dialogs.VSaveFileDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.event.TabRefreshedEvent;
import com.landarel.client.event.TabRefreshedListener;
import com.landarel.client.util.Inter;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.entity.permission.WriteEntityPermission;
import com.landarel.client.components.VRadioButtonUserTable;
import com.landarel.client.dialogs.FilePropertiesDialog;
import com.landarel.view.file.VFileGrantingPanel;
import com.landarel.server.ServerFixture;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.HashUtil;
import com.landarel.util.MUID;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 2, 3, 6 and (TagLocker) 8: Save As to / Open from / Refresh from the server, the opened document locked;
 * manage server files; file properties and sharing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientServerFilesTest {

	@Test
	public void test1SaveAsToServerOpenAndRefresh() throws Exception {
		// client() returns the main frame whose tabbed container the steps below observe.
		final MainFrame frame = ClientServerFixture.client();
		ClientServerFixture.login("admin", "admin");
		final TabbedContainer tc = frame.getTabbedContainer();
		// A local ResearchNotes file titled "Saved on the server" becomes the only open tab, so
		// Save as works on it.
		final File local = note("saved.xml", "Saved on the server");
		openAlone(tc, local);

		// File > Save as..., tab Server, name, Save
		clickLater(menuItem("File", "Save as..."));
		final VSaveFileDialog save = (VSaveFileDialog) waitForWindow(VSaveFileDialog.class);
		saveOnServer(save, "FromClient");
		final IServerSideRemote server = ServerFixture.server();
		// A second server session, opened with the digested password, lets the test read the
		// server independently of the client's session.
		final MUID reader = server.login("admin", HashUtil.digest("admin"), 0);
		final User admin = server.whoAmI(reader);
		// Polled because the save is queued through the dialog and reaches the server later.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return find(server, reader, admin.getHomeDirId(), "FromClient") != null;
			}
		});
		Document doc = (Document) find(server, reader, admin.getHomeDirId(), "FromClient");
		assertTrue(server.getXMLDocument(doc, reader).contains("Saved on the server"));

		// File > Open..., tab Server, the document, Open: a second tab holds the server document
		clickLater(menuItem("File", "Open..."));
		final VOpenFileDialog open = (VOpenFileDialog) waitForWindow(VOpenFileDialog.class);
		selectTab(open, "Server");
		selectInList(open, "FromClient");
		clickShowing(open, "Open");
		// Refresh is enabled once the document has been read in
		waitUntil(new Callable<Boolean>() {
			// Two tabs: the local file, and the server document, which is current and has finished
			// loading.
			public Boolean call() {
				return tc.getTabCount() == 2 && tc.getCurrentTab().getTitle().contains("FromClient")
						&& ((EditorTab) tc.getCurrentTab()).isStableState();
			}
		});

		// Refresh from server; it runs in its own thread, so the tabs are closed only after it is done
		final boolean[] refreshed = new boolean[1];
		// The listener sets the one-element array, which lets the anonymous class report back
		// through a final local; the poll below waits for it.
		PersistentUtils.addRefreshListener(new TabRefreshedListener() {
			public void documentRefreshed(TabRefreshedEvent e) {
				refreshed[0] = true;
			}
		});
		clickLater(menuItem("File", "Refresh from server"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return refreshed[0] && tc.getTabCount() == 2 && tc.getCurrentTab().getTitle().contains("FromClient");
			}
		});
		// the opened server document is locked for this client (TagLocker); closing the tabs unlocks it
		assertTrue(server.getVisibleElementLocks(admin).length > 0);
		// Tabs are closed through onEdt; the poll then requires both no tabs and no element locks
		// left for admin.
		onEdt(new Callable<Object>() {
			public Object call() {
				tc.closeAllTabs();
				return null;
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tc.getTabCount() == 0 && server.getVisibleElementLocks(admin).length == 0;
			}
		});
	}

	@Test
	public void test2ManageServerFiles() throws Exception {
		ClientServerFixture.client();
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		// The reader session gives the home folder id that every lookup below starts from.
		final MUID reader = server.login("admin", HashUtil.digest("admin"), 0);
		final Long home = server.whoAmI(reader).getHomeDirId();

		clickLater(menuItem("File", "Manage server files..."));
		final VServerFileManagerDialog dialog = (VServerFileManagerDialog) waitForWindow(VServerFileManagerDialog.class);
		// The first VServerFileManager in the dialog carries the toolbar actions that perform
		// clicks.
		final VServerFileManager manager = findAll(dialog, VServerFileManager.class).get(0);

		// new folder
		selectInList(dialog, "FromClient");
		// Selecting FromClient, saved by test1, first makes sure the home listing has loaded
		// before the new folder is made.
		perform(manager, "newFolder");
		enterName("Projects");
		// instanceof is false on null, so this waits until Projects exists and is a folder.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return find(server, reader, home, "Projects") instanceof Dir;
			}
		});
		final Dir projects = (Dir) find(server, reader, home, "Projects");

		// rename the document
		selectInList(dialog, "FromClient");
		perform(manager, "rename");
		enterName("Renamed");
		// The rename shows as Renamed present and FromClient absent in the same home folder.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return find(server, reader, home, "Renamed") != null && find(server, reader, home, "FromClient") == null;
			}
		});

		// move it into the folder
		selectInList(dialog, "Renamed");
		perform(manager, "move");
		final SelectDirectoryDialog select = (SelectDirectoryDialog) waitForWindow(SelectDirectoryDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				// getRowCount counts visible rows only, so Projects must be shown in the tree;
				// each row's node carries the entity as its user object.
				JTree tree = findAll(select, JTree.class).get(0);
				for (int row = 0; row < tree.getRowCount(); row++) {
					TreePath path = tree.getPathForRow(row);
					Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
					if (o instanceof Dir && "Projects".equals(((Dir) o).getName())) {
						tree.setSelectionPath(path);
					}
				}
				return null;
			}
		});
		clickLater(select, "OK");
		// The move is done once Renamed is inside Projects and no longer in home.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return find(server, reader, projects.getId(), "Renamed") != null && find(server, reader, home, "Renamed") == null;
			}
		});

		// the manager went into the folder; open it again at the home folder
		onEdt(new Callable<Object>() {
			public Object call() {
				dialog.dispose();
				return null;
			}
		});
		// A fresh manager opens at the home folder again.
		clickLater(menuItem("File", "Manage server files..."));
		final VServerFileManagerDialog dialog2 = (VServerFileManagerDialog) waitForWindow(VServerFileManagerDialog.class);
		final VServerFileManager manager2 = findAll(dialog2, VServerFileManager.class).get(0);

		// a folder that holds a document is not deleted: the server's refusal is shown
		selectInList(dialog2, "Projects");
		// Deleting a folder that still holds a document fails, and the server's message appears in
		// the manager's waiting label.
		perform(manager2, "delete");
		confirm();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return manager2.getWaitingLabel().getText().contains("The folder Projects is not empty.");
			}
		});

		// delete the document inside (the folder's content opens beside it), then the empty folder
		selectInList(dialog2, "Renamed");
		// selectInList searches every showing list, which now includes the folder's content beside
		// the home list.
		perform(manager2, "delete");
		confirm();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return find(server, reader, projects.getId(), "Renamed") == null;
			}
		});
		selectInList(dialog2, "Projects");
		perform(manager2, "delete");
		confirm();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return find(server, reader, home, "Projects") == null;
			}
		});
		dialog2.dispose();
	}

	@Test
	public void test3PropertiesGrantReadToAVisibleUser() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		// ses is the client's own session, used here for direct server calls.
		MUID ses = com.landarel.client.serverside.Session.getUID();
		User gina = new User();
		gina.setLogin("f_gina");
		gina.setPassword(HashUtil.digest("gina"));
		gina.setIsGroup(Boolean.FALSE);
		// createUser returns the stored user, whose id the permission check below compares.
		final User created = server.createUser(gina, ses);
		User admin = server.whoAmI(ses);
		// saveXMLDocument returns a result whose getDocument gives the stored document with its
		// id.
		Document doc = server.saveXMLDocument(new Document(admin.getId(), admin.getHomeDirId(), "Shared"),
				"<rn:researchNotes xmlns:rn=\"http://www.institute.example/ResearchNotes\"><rn:note><rn:title>s</rn:title>"
						+ "<rn:text>x</rn:text></rn:note></rn:researchNotes>", ses).getDocument();

		// File > Manage server files..., the document, Properties...: the Read tab lists the users
		clickLater(menuItem("File", "Manage server files..."));
		final VServerFileManagerDialog dialog = (VServerFileManagerDialog) waitForWindow(VServerFileManagerDialog.class);
		selectInList(dialog, "Shared");
		perform(findAll(dialog, VServerFileManager.class).get(0), "properties");
		final FilePropertiesDialog properties = (FilePropertiesDialog) waitForWindow(FilePropertiesDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				// The first granting panel is the Read one; column 1 of its table is set to TRUE
				// on the f_gina row.
				VRadioButtonUserTable table = findAll(properties, VFileGrantingPanel.class).get(0).getTable();
				for (int row = 0; row < table.getRowCount(); row++) {
					if (table.getUser(row).getLogin().equals("f_gina")) {
						table.setValueAt(Boolean.TRUE, row, 1); // granted
					}
				}
				return null;
			}
		});
		clickLater(properties, "OK");
		// OK has taken effect once the dialog no longer shows.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !properties.isShowing();
			}
		});
		// |= keeps true once any read permission targets f_gina's id with value 1; entries for
		// other users cannot reset it.
		boolean granted = false;
		for (UserPermission p : server.getExactlyEntityPermitted(doc, ReadEntityPermission.class, ses)) {
			granted |= p.getTargetUserId().equals(created.getId()) && p.getValue().byteValue() == 1;
		}
		assertTrue(granted);
		onEdt(new Callable<Object>() {
			public Object call() {
				dialog.dispose();
				return null;
			}
		});
	}

	@Test
	public void test4SaveWithAttachmentOpenItBackAndSaveConfidenceFiles() throws Exception {
		final MainFrame frame = ClientServerFixture.client();
		ClientServerFixture.login("admin", "admin");
		final TabbedContainer tc = frame.getTabbedContainer();
		// A 4 by 4 RGB image written as gel.png beside the document, which refers to it by that
		// relative name.
		final File picture = new File(ClientServerFixture.home(), "gel.png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
		final File local = new File(ClientServerFixture.home(), "picture.xml");
		java.nio.file.Files.write(local.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rn:researchNotes "
				+ "xmlns:rn=\"http://www.institute.example/ResearchNotes\"><rn:note><rn:title>Gel</rn:title><rn:text>see "
				+ "<format:img xmlns:format=\"http://www.vendor.example/lab/format\" src=\"gel.png\"/></rn:text></rn:note>"
				+ "</rn:researchNotes>\n").getBytes("UTF-8"));
		openAlone(tc, local);

		// Save as... to the server; the attachments dialog offers the picture: Unselect all, OK keeps it back
		clickLater(menuItem("File", "Save as..."));
		final VSaveFileDialog save = (VSaveFileDialog) waitForWindow(VSaveFileDialog.class);
		saveOnServer(save, "WithPicture");
		Window attachments = waitForWindow(SaveAttachmentsDialog.class);
		// Unselect all before OK keeps the picture back from this save.
		clickLater((Container) attachments, "Unselect all");
		clickLater((Container) attachments, "OK");
		final IServerSideRemote server = ServerFixture.server();
		final MUID reader = server.login("admin", HashUtil.digest("admin"), 0);
		final User admin = server.whoAmI(reader);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return find(server, reader, admin.getHomeDirId(), "WithPicture") != null;
			}
		});
		final Document doc = (Document) find(server, reader, admin.getHomeDirId(), "WithPicture");
		// No attachment was stored with the document.
		assertEquals(0, server.getAttachments(doc.getId(), reader).length);
		File confidence = new File(ClientServerFixture.home(), "config/confidence.properties");
		// The held-back file is recorded in confidence.properties.
		assertTrue(new String(java.nio.file.Files.readAllBytes(confidence.toPath()), "UTF-8").contains("gel.png"));

		// File > Save confidence files: offered again, OK sends it as an attachment of the document
		clickLater(menuItem("File", "Save confidence files"));
		attachments = waitForWindow(SaveAttachmentsDialog.class);
		clickLater((Container) attachments, "OK");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server.getAttachments(doc.getId(), reader).length == 1
						&& server.getXMLDocument(doc, reader).contains("ipad:///attach");
			}
		});
		Attachment attachment = server.getAttachments(doc.getId(), reader)[0];
		assertEquals("gel.png", attachment.getName());
		// Once sent, the picture is no longer listed in confidence.properties.
		assertTrue(!new String(java.nio.file.Files.readAllBytes(confidence.toPath()), "UTF-8").contains("gel.png"));

		// open it from the server: the picture comes back from the server
		onEdt(new Callable<Object>() {
			public Object call() {
				tc.closeAllTabs();
				return null;
			}
		});
		clickLater(menuItem("File", "Open..."));
		final VOpenFileDialog open = (VOpenFileDialog) waitForWindow(VOpenFileDialog.class);
		selectTab(open, "Server");
		selectInList(open, "WithPicture");
		clickShowing(open, "Open");
		// The attachment URL is derived from the attachment id and is the key under which
		// AttachmentLoader keeps its local copy.
		final String url = AttachmentURLConnection.generateAttachmentUrl(attachment.getId());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tc.getTabCount() == 1 && AttachmentLoader.getInstance().getLocalResource(url) != null;
			}
		});
		// The local copy fetched from the server must match the original picture byte for byte.
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(picture.toPath()),
				java.nio.file.Files.readAllBytes(AttachmentLoader.getInstance().getLocalResource(url).toPath())));
		onEdt(new Callable<Object>() {
			public Object call() {
				tc.closeAllTabs();
				return null;
			}
		});
	}

	@Test
	public void test5ExportSelectedDocumentToHtml() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		MUID ses = com.landarel.client.serverside.Session.getUID();
		User admin = server.whoAmI(ses);
		server.saveXMLDocument(new Document(admin.getId(), admin.getHomeDirId(), "ToExport"), "<rn:researchNotes xmlns:rn="
				+ "\"http://www.institute.example/ResearchNotes\"><rn:note><rn:title>Exported title</rn:title><rn:text>x</rn:text>"
				+ "</rn:note></rn:researchNotes>", ses);
		final File folder = new File(ClientServerFixture.home(), "html");
		folder.mkdirs();

		// File > Manage server files..., the document, right click, Export..., a folder
		clickLater(menuItem("File", "Manage server files..."));
		final VServerFileManagerDialog dialog = (VServerFileManagerDialog) waitForWindow(VServerFileManagerDialog.class);
		selectInList(dialog, "ToExport");
		// Simulates a right click: a MOUSE_PRESSED with button 3 and popupTrigger true, 2 pixels
		// inside the selected cell of each showing list with a selection.
		onEdt(new Callable<Object>() {
			public Object call() {
				for (JList list : findAll(dialog, JList.class)) {
					if (list.isShowing() && list.getSelectedIndex() >= 0) {
						java.awt.Rectangle r = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());
						list.dispatchEvent(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_PRESSED,
								System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true,
								java.awt.event.MouseEvent.BUTTON3));
					}
				}
				return null;
			}
		});
		// The popup's items are reached through the menu selection manager's selected path;
		// Export... is clicked once it appears.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (javax.swing.MenuElement e : javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()) {
					for (javax.swing.JMenuItem item : findAll((Container) e.getComponent(), javax.swing.JMenuItem.class)) {
						if ("Export...".equals(item.getText())) {
							clickLater(item);
							return true;
						}
					}
				}
				return false;
			}
		});
		// The first showing window holding a JFileChooser gets the html folder as its selection
		// and is approved.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && !findAll(w, JFileChooser.class).isEmpty()) {
						JFileChooser chooser = findAll(w, JFileChooser.class).get(0);
						chooser.setSelectedFile(folder);
						chooser.approveSelection();
						return true;
					}
				}
				return false;
			}
		});
		// The HTML file is named after the document plus .html inside the chosen folder.
		final File html = new File(folder, "ToExport.html");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return html.length() > 0 && new String(java.nio.file.Files.readAllBytes(html.toPath()), "UTF-8").contains("Exported title");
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
	public void test6ShareAnOpenDocumentGrantsWriteReadsItBackAndResets() throws Exception {
		final MainFrame frame = ClientServerFixture.client();
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		User hank = new User();
		hank.setLogin("f_hank");
		hank.setPassword(HashUtil.digest("hank"));
		hank.setIsGroup(Boolean.FALSE);
		final User created = server.createUser(hank, com.landarel.client.serverside.Session.getUID());
		// the client lists the users it read at login
		ClientServerFixture.logout();
		ClientServerFixture.login("admin", "admin");
		// The session id changes with the new login, so it is read only after it.
		final MUID ses = com.landarel.client.serverside.Session.getUID();
		User admin = server.whoAmI(ses);
		final Document doc = server.saveXMLDocument(new Document(admin.getId(), admin.getHomeDirId(), "Writable"),
				"<rn:researchNotes xmlns:rn=\"http://www.institute.example/ResearchNotes\"><rn:note><rn:title>w</rn:title>"
						+ "<rn:text>x</rn:text></rn:note></rn:researchNotes>", ses).getDocument();
		final TabbedContainer tc = frame.getTabbedContainer();
		clickLater(menuItem("File", "Open..."));
		final VOpenFileDialog open = (VOpenFileDialog) waitForWindow(VOpenFileDialog.class);
		selectTab(open, "Server");
		selectInList(open, "Writable");
		clickShowing(open, "Open");
		// The document must be open and stable before Share acts on it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tc.getCurrentTab() != null && tc.getCurrentTab().getTitle().contains("Writable")
						&& ((com.landarel.client.editor.EditorTab) tc.getCurrentTab()).isStableState();
			}
		});

		// File > Share..., tab Write, f_hank granted, OK; Share... again shows the grant; back to default, OK
		for (final int column : new int[] {1, 2}) {
			// Pass 1 clicks column 1, granting write to f_hank; pass 2 clicks column 2, back to
			// default.
			clickLater(menuItem("File", "Share..."));
			final FilePropertiesDialog share = (FilePropertiesDialog) waitForWindow(FilePropertiesDialog.class);
			selectTab(share, "Write");
			// The second granting panel is the Write one; the value shown in column 1 is read
			// before the click, then the cell's editor, a radio button, is clicked as a user
			// would.
			Boolean granted = onEdt(new Callable<Boolean>() {
				public Boolean call() {
					VRadioButtonUserTable table = findAll(share, VFileGrantingPanel.class).get(1).getTable();
					for (int row = 0; row < table.getRowCount(); row++) {
						if (table.getUser(row).getLogin().equals("f_hank")) {
							Boolean shown = (Boolean) table.getValueAt(row, 1);
							table.setRowSelectionInterval(row, row); // a click on the radio button in the column
							table.editCellAt(row, column);
							((AbstractButton) table.getEditorComponent()).doClick();
							return shown;
						}
					}
					throw new AssertionError("f_hank not listed");
				}
			});
			// Pass 1 must show no grant yet and pass 2 the grant from pass 1: column 1 expects
			// false, column 2 true.
			assertEquals(column == 2, granted.booleanValue());
			clickLater(share, "OK");
			// Write permission with value 1 for f_hank must exist after pass 1 and be gone after
			// pass 2, both checked once the dialog has closed.
			waitUntil(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					boolean found = false;
					for (UserPermission p : server.getExactlyEntityPermitted(doc, WriteEntityPermission.class, ses)) {
						found |= p.getTargetUserId().equals(created.getId()) && p.getValue().byteValue() == 1;
					}
					return !share.isShowing() && found == (column == 1);
				}
			});
		}
		onEdt(new Callable<Object>() {
			public Object call() {
				tc.closeAllTabs();
				return null;
			}
		});
	}

	// ---- helpers

	/** Runs an action of the file manager's toolbar as its button does. */
	static void perform(final VServerFileManager manager, final String command) throws Exception {
		// Queued with invokeLater, so it returns before the click. The button clicked is the first
		// whose action class name contains ServerFileManagerActions and whose Action NAME equals
		// Inter.get(command) with every & removed. For example, "rename" is matched against its
		// looked-up label.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (AbstractButton b : findAll(manager, AbstractButton.class)) {
					if (b.getAction() != null && b.getAction().getClass().getName().contains("ServerFileManagerActions")
							&& Inter.get(command).replace("&", "").equals(b.getAction().getValue(Action.NAME))) {
						b.doClick();
						return;
					}
				}
				throw new AssertionError("no action " + command);
			}
		});
	}

	/**
	 * Waits for the name dialog, puts the name in its first text field and clicks OK.
	 */
	private static void enterName(final String name) throws Exception {
		final NameSettingDialog d = (NameSettingDialog) waitForWindow(NameSettingDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				findAll(d, JTextField.class).get(0).setText(name);
				return null;
			}
		});
		clickLater(d, "OK");
	}

	/**
	 * Polled: going from the newest window back, the first showing window with an option pane gets
	 * its first button clicked; a pane without buttons is passed over.
	 */
	static void confirm() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Window[] windows = Window.getWindows();
				for (int i = windows.length - 1; i >= 0; i--) { // the newest first
					Window w = windows[i];
					if (w.isShowing() && !findAll(w, JOptionPane.class).isEmpty()) {
						JOptionPane pane = findAll(w, JOptionPane.class).get(0);
						for (AbstractButton b : findAll(pane, AbstractButton.class)) {
							b.doClick(); // the first button confirms
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/** Closes the open tabs and opens the local file in the only tab. */
	private static void openAlone(final TabbedContainer tc, final File local) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				tc.closeAllTabs();
				PersistentUtils.openLocalFile(local.getAbsolutePath(), tc);
				return null;
			}
		});
		// closeAllTabs and the open run in one onEdt call; the poll then waits for the single tab.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tc.getTabCount() == 1;
			}
		});
	}

	/** Waits for a showing list of the server file manager to hold the named entry and selects it. */
	static void selectInList(final Container c, final String name) throws Exception {
		// Entries may be tree nodes wrapping the entity, so the user object is unwrapped; the
		// first showing list with a matching name wins.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (JList list : findAll(c, JList.class)) {
					if (!list.isShowing()) {
						continue;
					}
					ListModel model = list.getModel();
					for (int i = 0; i < model.getSize(); i++) {
						Object o = model.getElementAt(i);
						if (o instanceof DefaultMutableTreeNode) {
							o = ((DefaultMutableTreeNode) o).getUserObject();
						}
						if (o instanceof IFileEntity && name.equals(((IFileEntity) o).getName())) {
							// clearSelection first, so only this entry stays selected.
							list.clearSelection();
							list.setSelectedIndex(i);
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Lists the folder with the given id, through a Dir holding only that id, and returns its
	 * first entry named exactly name, or null; a null listing counts as empty, and subfolders are
	 * not searched.
	 */
	static IFileEntity find(IServerSideRemote server, MUID session, Long dirId, String name) throws Exception {
		Dir dir = new Dir();
		dir.setId(dirId);
		IFileEntity[] content = server.getDirectoryContent(dir, (short) 7, session);
		for (int i = 0; content != null && i < content.length; i++) {
			if (name.equals(content[i].getName())) {
				return content[i];
			}
		}
		return null;
	}

	/**
	 * Writes a minimal ResearchNotes document into the fixture home, with title placed in rn:title
	 * as given, and returns the file.
	 */
	static File note(String name, String title) throws Exception {
		File f = new File(ClientServerFixture.home(), name);
		FileWriter w = new FileWriter(f);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rn:researchNotes xmlns:rn=\"http://www.institute.example/ResearchNotes\">"
				+ "<rn:note><rn:title>" + title + "</rn:title><rn:text>Some text</rn:text></rn:note>"
				+ "</rn:researchNotes>\n");
		w.close();
		return f;
	}
}
