/*
 * Drives the quick search toolbar, the server search dialog, saving and opening queries, and the
 * favourites menu, toolbar and manager, all against the test server. Each test logs in as admin
 * and seeds documents or queries directly through the server stub. It then acts only through the
 * GUI and checks both sides: new editor tabs and their text, and server files looked up with
 * ClientServerFilesTest.find. Tests run in name order and share data: test4 and test6 search for
 * the Zebra document saved by test2. The helper request builds a one-operand title search in the
 * RN namespace, and text reads the current editor tab.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landarel.client.MainFrame;
import com.landarel.client.TabbedContainer;
import com.landarel.client.components.search.QuickSearchToolBar;
import com.landarel.client.dialogs.DatabaseSearchDialog;
import com.landarel.client.dialogs.VSaveQueryDialog;
import com.landarel.client.dialogs.NameSettingDialog;
import com.landarel.client.components.VFavoritesToolBar;
import com.landarel.client.components.VToolBarContainer;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.components.chooser.VManageFavoriteQueriesDialog;
import com.landarel.client.dialogs.VOpenQueryDialog;
import com.landarel.client.components.chooser.VServerFileManager;
import com.landarel.client.components.chooser.VServerFileManagerDialog;
import com.landarel.client.components.search.EditQueryDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.serverside.Session;
import com.landarel.client.serverside.event.IServerEntityListener;
import com.landarel.client.serverside.event.ServerEntityModifiedEvent;
import com.landarel.client.serverside.services.FileService;
import com.landarel.editor.model.NodeSchema;
import com.landarel.editor.model.SchemaInfo;
import com.landarel.entity.Document;
import com.landarel.entity.Query;
import com.landarel.entity.User;
import com.landarel.search.OperandCondition;
import com.landarel.search.SearchRequest;
import com.landarel.server.ServerFixture;
import com.landarel.services.IServerSideRemote;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 4 and 5: the quick search toolbar, Search > Search on server and saving its query; Favorites > Add to
 * favorites and the Favorites menu, against the test server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientServerSearchTest {
	/**
	 * Namespace URI of the schema used by every seeded document and every search here.
	 */
	static final String RN = "http://www.institute.example/ResearchNotes";

	@Test
	public void test1QuickSearchWarnsOfTooLongResultAndShowsThePart() throws Exception {
		final MainFrame frame = ClientServerFixture.client();
		ClientServerFixture.login("admin", "admin");
		IServerSideRemote server = ServerFixture.server();
		User admin = server.whoAmI(Session.getUID());
		StringBuilder xml = new StringBuilder("<rn:researchNotes xmlns:rn=\"" + RN + "\">");
		// Seven notes against a limit of 5 means 7 > 5, so the search must warn and open only the
		// first five.
		for (int i = 0; i < 7; i++) { // more than maximum.number.tag.search (5 in the test settings)
			xml.append("<rn:note><rn:title>Many ").append(i).append("</rn:title><rn:text>x</rn:text></rn:note>");
		}
		server.saveXMLDocument(new Document(admin.getId(), admin.getHomeDirId(), "Many"),
				xml.append("</rn:researchNotes>").toString(), Session.getUID());
		final TabbedContainer tc = frame.getTabbedContainer();
		// Tab count before the search; a result counts only when exactly one tab has been added.
		final int tabs = tc.getTabCount();

		// schema ResearchNotes, tag note, Search
		final QuickSearchToolBar bar = findAll(frame.getContentPane(), QuickSearchToolBar.class).get(0);
		onEdt(new Callable<Object>() {
			public Object call() {
				// With no tag chosen and no text, Search is disabled.
				assertFalse(searchButton(bar).isEnabled()); // no tag, no text
				// Index 0 is the schema combo; null items are skipped, and the last item whose URI
				// matches RN is selected.
				JComboBox schemas = findAll(bar, JComboBox.class).get(0);
				for (int i = 0; i < schemas.getItemCount(); i++) {
					if (schemas.getItemAt(i) != null && RN.equals(((SchemaInfo) schemas.getItemAt(i)).getUri())) {
						schemas.setSelectedIndex(i);
					}
				}
				// Index 1 is the tag combo, read only after the schema has been chosen.
				JComboBox tags = findAll(bar, JComboBox.class).get(1);
				for (int i = 0; i < tags.getItemCount(); i++) {
					if (tags.getItemAt(i) != null && "note".equals(((NodeSchema) tags.getItemAt(i)).getName())) {
						tags.setSelectedIndex(i);
					}
				}
				// The click is posted, because the warning it raises is modal and would block this
				// event-thread call.
				clickLater(searchButton(bar));
				return null;
			}
		});
		// the warning, then the first 5 notes in a new tab
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					for (JOptionPane p : findAll(w, JOptionPane.class)) {
						// Identified by its message text; the pane's first button dismisses it,
						// which lets the search go on.
						if (w.isShowing() && String.valueOf(p.getMessage()).contains("only the first 5")) {
							findAll(p, AbstractButton.class).get(0).doClick();
							return true;
						}
					}
				}
				return false;
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// text reads the current tab, so this also checks that the new tab is the one
				// selected.
				return tc.getTabCount() == tabs + 1 && text(tc).contains("Many");
			}
		});
	}

	/**
	 * Matched on its Action's NAME rather than on button text; null when no button carries that
	 * action.
	 */
	private static AbstractButton searchButton(QuickSearchToolBar bar) {
		for (AbstractButton b : findAll(bar, AbstractButton.class)) {
			if (b.getAction() != null && "Search".equals(b.getAction().getValue(Action.NAME))) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void test2SearchOnServerDialog() throws Exception {
		final MainFrame frame = ClientServerFixture.client();
		ClientServerFixture.login("admin", "admin");
		IServerSideRemote server = ServerFixture.server();
		User admin = server.whoAmI(Session.getUID());
		server.saveXMLDocument(new Document(admin.getId(), admin.getHomeDirId(), "Single"), "<rn:researchNotes xmlns:rn=\""
				+ RN + "\"><rn:note><rn:title>Zebra</rn:title><rn:text>striped</rn:text></rn:note></rn:researchNotes>",
				Session.getUID());
		final TabbedContainer tc = frame.getTabbedContainer();
		final int tabs = tc.getTabCount();

		clickLater(menuItem("Search", "Search on server..."));
		final DatabaseSearchDialog dialog = (DatabaseSearchDialog) waitForWindow(DatabaseSearchDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				dialog.setSearchRequest(request("Zebra"));
				return null;
			}
		});
		clickLater(dialog, "Search");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tc.getTabCount() == tabs + 1 && text(tc).contains("Zebra");
			}
		});
		// The result holds only the Zebra document, not the notes titled "Many" from test1.
		assertTrue(!text(tc).contains("Many"));

		// a search that finds nothing says so in its tab
		clickLater(menuItem("Search", "Search on server..."));
		final DatabaseSearchDialog again = (DatabaseSearchDialog) waitForWindow(DatabaseSearchDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				again.setSearchRequest(request("Quagga"));
				return null;
			}
		});
		clickLater(again, "Search");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// A second search adds a second tab, tabs + 2, whose text is the no-results
				// message.
				return tc.getTabCount() == tabs + 2 && text(tc).contains("Nothing was found.");
			}
		});
	}

	@Test
	public void test3SaveQueryOnTheServerAndLocally() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		final User admin = server.whoAmI(Session.getUID());

		clickLater(menuItem("Search", "Search on server..."));
		final DatabaseSearchDialog dialog = (DatabaseSearchDialog) waitForWindow(DatabaseSearchDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				dialog.setSearchRequest(request("Zebra"));
				return null;
			}
		});

		// Save as..., tab Server, a name, Save: a server query
		clickAction(dialog, "Save as...");
		final VSaveQueryDialog save = (VSaveQueryDialog) waitForWindow(VSaveQueryDialog.class);
		saveOnServer(save, "ZebraQuery");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The save reaches the server asynchronously, so the server's home folder is
				// polled for a Query with that name.
				return ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "ZebraQuery") instanceof Query;
			}
		});
		Query query = (Query) ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "ZebraQuery");
		assertTrue(query.getQuery().contains("Zebra"));

		// Save as..., tab Local, a .ipq file
		clickAction(dialog, "Save as...");
		final VSaveQueryDialog local = (VSaveQueryDialog) waitForWindow(VSaveQueryDialog.class);
		selectTab(local, "Local");
		// Written into the client's temporary home so that each JVM uses a fresh file.
		final File ipq = new File(ClientServerFixture.home(), "zebra.ipq");
		onEdt(new Callable<Object>() {
			public Object call() {
				JFileChooser chooser = findAll(local, JFileChooser.class).get(0);
				chooser.setSelectedFile(ipq);
				// Acts as if the chooser's approve button had been pressed.
				chooser.approveSelection();
				return null;
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// A length above 0 shows that the file has been written before its content is
				// read.
				return ipq.length() > 0;
			}
		});
		assertTrue(new String(Files.readAllBytes(ipq.toPath()), "UTF-8").contains("Zebra"));
		clickLater(dialog, "Cancel");
	}

	@Test
	public void test4AddSearchToFavoritesShowsInTheFavoritesMenu() throws Exception {
		final MainFrame frame = ClientServerFixture.client();
		// a new session; a listener of the saved files registered ahead of the user cache takes its time, so the
		// cache drops its favourites tree a moment after the change
		ClientServerFixture.logout();
		IServerEntityListener slow = new IServerEntityListener() {
			public void entityModified(ServerEntityModifiedEvent evt) {
				try {
					// Each entity-modified event is held for 500 ms; the interrupt flag is
					// restored if the sleep is interrupted.
					Thread.sleep(500);
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		FileService.getInstance().addEntityModifiedListener(slow);
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		final User admin = server.whoAmI(Session.getUID());
		final TabbedContainer tc = frame.getTabbedContainer();
		final int tabs = tc.getTabCount();
		clickLater(menuItem("Search", "Search on server..."));
		final DatabaseSearchDialog dialog = (DatabaseSearchDialog) waitForWindow(DatabaseSearchDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				OperandCondition operand = new OperandCondition();
				operand.setUri(RN);
				operand.setTagName("title");
				operand.setKeywords("Zebra"); // the document of test2
				SearchRequest request = new SearchRequest();
				request.getOperandList().add(operand);
				dialog.setSearchRequest(request);
				return null;
			}
		});
		clickLater(dialog, "Search");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tc.getTabCount() == tabs + 1;
			}
		});

		// Favorites > Add to favorites..., Server, a name, Save: a query in the favourites folder
		clickLater(menuItem("Favorites", "Add to favorites..."));
		final VSaveQueryDialog save = (VSaveQueryDialog) waitForWindow(VSaveQueryDialog.class);
		saveOnServer(save, "AllTitles");
		// The favourites folder sits in the user's home folder under this system name.
		final Long favorites = ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "__SYSTEM_FAVORITES").getId();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ClientServerFilesTest.find(server, Session.getUID(), favorites, "AllTitles") instanceof Query;
			}
		});
		// the Favorites menu shows it in the same session, once the cached favourites are dropped
		Callable<Boolean> listed = new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					menuItem("Favorites", "AllTitles");
					return true;
				}
				catch (AssertionError notYet) {
					return false;
				}
			}
		};
		waitUntil(listed);
		// Removed once the menu has shown the favourite, so later events and tests are not
		// delayed.
		FileService.getInstance().removeEntityModifiedListener(slow);
		// and the menu is built from the server folder when the client goes online
		ClientServerFixture.logout();
		ClientServerFixture.login("admin", "admin");
		// The same check after a fresh login shows that the menu is rebuilt from the server
		// folder, not kept from the earlier session.
		waitUntil(listed);
	}

	@Test
	public void test5EditQueryPropertiesAndOpenItAgain() throws Exception {
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		final User admin = server.whoAmI(Session.getUID());
		Query giraffes = new Query();
		giraffes.setName("Giraffes");
		giraffes.setDescription("old");
		giraffes.setParentDirId(admin.getHomeDirId());
		giraffes.setUser(admin);
		giraffes.setSearchRequest(request("Giraffe"));
		// The query is created directly on the server with the description "old", which the dialog
		// then replaces.
		server.createFile(giraffes, Session.getUID());

		// File > Manage server files..., the query, Properties...: a new description and transformation, Save
		clickLater(menuItem("File", "Manage server files..."));
		final VServerFileManagerDialog files = (VServerFileManagerDialog) waitForWindow(VServerFileManagerDialog.class);
		ClientServerFilesTest.selectInList(files, "Giraffes");
		// The file manager's "properties" action opens the edit dialog for the selected query.
		ClientServerFilesTest.perform(findAll(files, VServerFileManager.class).get(0), "properties");
		final EditQueryDialog edit = (EditQueryDialog) waitForWindow(EditQueryDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				findAll(edit, JTextArea.class).get(0).setText("Tall animals");
				JComboBox transforms = findAll(edit, JComboBox.class).get(0);
				// Choosing the last transformation makes the saved query's transform id non-null,
				// which the wait below checks.
				transforms.setSelectedIndex(transforms.getItemCount() - 1);
				return null;
			}
		});
		clickShowing(edit, "Save");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Query q = (Query) ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "Giraffes");
				// Polls until the server holds both new values and the dialog has closed; the
				// search text itself must survive the edit.
				return "Tall animals".equals(q.getDescription()) && q.getTransformId() != null && !edit.isShowing();
			}
		});
		Query saved = (Query) ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "Giraffes");
		assertTrue(saved.getQuery().contains("Giraffe"));
		onEdt(new Callable<Object>() {
			public Object call() {
				// Disposed on the event thread, because Swing windows must be closed there.
				files.dispose();
				return null;
			}
		});

		// Search on server, Open..., tab Server, the query: the search request comes back
		clickLater(menuItem("Search", "Search on server..."));
		final DatabaseSearchDialog dialog = (DatabaseSearchDialog) waitForWindow(DatabaseSearchDialog.class);
		clickAction(dialog, "Open...");
		final VOpenQueryDialog open = (VOpenQueryDialog) waitForWindow(VOpenQueryDialog.class);
		selectTab(open, "Server");
		ClientServerFilesTest.selectInList(open, "Giraffes");
		clickShowing(open, "Open");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				SearchRequest r = dialog.getSearchRequest();
				// The dialog's request must come back with exactly one operand whose keywords are
				// "Giraffe", as request built it.
				return !open.isShowing() && r.getOperandList().size() == 1
						&& "Giraffe".equals(((OperandCondition) r.getOperandList().get(0)).getKeywords());
			}
		});
		clickLater(dialog, "Cancel");
	}

	@Test
	public void test6FavoritesToolbarAndManageFavorites() throws Exception {
		final MainFrame frame = ClientServerFixture.client();
		ClientServerFixture.login("admin", "admin");
		final IServerSideRemote server = ServerFixture.server();
		final User admin = server.whoAmI(Session.getUID());
		Long favorites = ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "__SYSTEM_FAVORITES").getId();
		// The toolbar folder lies inside the favourites folder; a Query placed in it becomes a
		// toolbar button.
		final Long toolbar = ClientServerFilesTest.find(server, Session.getUID(), favorites, "__SYSTEM_TOOLBAR").getId();
		Query bookmark = new Query();
		bookmark.setName("t_Bookmarks");
		bookmark.setParentDirId(toolbar);
		bookmark.setUser(admin);
		bookmark.setSearchRequest(request("Zebra"));
		server.createFile(bookmark, Session.getUID());

		// the favourites toolbars are built from the server's toolbar folder when the client goes online
		ClientServerFixture.logout();
		ClientServerFixture.login("admin", "admin");
		// A one-element array, so the anonymous Callable can hand the found button back to this
		// method.
		final JButton[] button = new JButton[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (VFavoritesToolBar bar : findAll(frame.getContentPane(), VFavoritesToolBar.class)) {
					for (JButton b : findAll(bar, JButton.class)) {
						if (b.getAction() != null && "t_Bookmarks".equals(b.getAction().getValue(Action.NAME))) {
							button[0] = b;
						}
					}
				}
				// Keeps the last matching button and waits until it is actually showing.
				return button[0] != null && button[0].isShowing();
			}
		});
		// with a document open, every row of toolbars shows at full height
		final TabbedContainer tc = frame.getTabbedContainer();
		final File local = new File(ClientServerFixture.home(), "Rows.xml");
		Files.write(local.toPath(), ("<rn:researchNotes xmlns:rn=\"" + RN + "\"><rn:note><rn:title>Rows</rn:title>"
				+ "<rn:text>x</rn:text></rn:note></rn:researchNotes>").getBytes("UTF-8"));
		onEdt(new Callable<Object>() {
			public Object call() {
				// The frame is narrowed to 640 px before the document opens, and the check below
				// then runs at that width.
				frame.setSize(640, frame.getHeight());
				PersistentUtils.openLocalFile(local.getAbsolutePath(), tc);
				return null;
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				VToolBarContainer c = frame.getToolBarContainer();
				// The last toolbar's Y above 0 puts it below the first row. Every toolbar must
				// have its preferred height and end within the container's height.
				boolean full = text(tc).contains("Rows") && c.getToolBar(c.getComponentCount() - 1).getY() > 0;
				for (int i = 0; i < c.getComponentCount(); i++) {
					JToolBar b = c.getToolBar(i);
					full &= b.getHeight() == b.getPreferredSize().height && b.getY() + b.getHeight() <= c.getHeight();
				}
				return full;
			}
		});
		// a click runs the query into a new tab
		final int tabs = tc.getTabCount();
		clickLater(button[0]);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tc.getTabCount() == tabs + 1 && text(tc).contains("Zebra");
			}
		});
		// its right-click menu renames it
		onEdt(new Callable<Object>() {
			public Object call() {
				// A synthetic right-button release at (2, 2), marked as a popup trigger, opens the
				// button's context menu.
				button[0].dispatchEvent(new MouseEvent(button[0], MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, 2, 2, 1, true, MouseEvent.BUTTON3));
				return null;
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The open popup is on the menu selection manager's selected path, and its
				// Rename... item is clicked through a posted event.
				for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()) {
					for (JMenuItem item : findAll((Container) e.getComponent(), JMenuItem.class)) {
						if ("Rename...".equals(item.getText())) {
							clickLater(item);
							return true;
						}
					}
				}
				return false;
			}
		});
		final NameSettingDialog name = (NameSettingDialog) waitForWindow(NameSettingDialog.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				// The dialog's first text field holds the new name.
				findAll(name, JTextField.class).get(0).setText("t_Renamed");
				return null;
			}
		});
		clickLater(name, "OK");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ClientServerFilesTest.find(server, Session.getUID(), toolbar, "t_Renamed") instanceof Query;
			}
		});

		// Favorites > Manage favorites...: the favourites folder's content; delete the favourite there
		clickLater(menuItem("Favorites", "Manage favorites..."));
		final VManageFavoriteQueriesDialog manage = (VManageFavoriteQueriesDialog) waitForWindow(VManageFavoriteQueriesDialog.class);
		// The toolbar folder is selected first so that its entry can be selected and deleted.
		ClientServerFilesTest.selectInList(manage, "__SYSTEM_TOOLBAR");
		ClientServerFilesTest.selectInList(manage, "t_Renamed");
		ClientServerFilesTest.perform(findAll(manage, VServerFileManager.class).get(0), "delete");
		// Answers the delete confirmation; the wait then polls until the server no longer holds
		// the renamed query.
		ClientServerFilesTest.confirm();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ClientServerFilesTest.find(server, Session.getUID(), toolbar, "t_Renamed") == null;
			}
		});
		clickLater(manage, "Close");
	}

	/**
	 * A search with one operand: keywords matched in the title tag of RN documents.
	 */
	private static SearchRequest request(String keywords) {
		OperandCondition operand = new OperandCondition();
		operand.setUri(RN);
		operand.setTagName("title");
		operand.setKeywords(keywords);
		SearchRequest request = new SearchRequest();
		request.getOperandList().add(operand);
		return request;
	}

	/**
	 * Finds the button by its Action's NAME and posts the click so that modal dialogs do not block
	 * the caller; a missing action throws on the event thread.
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

	static String text(TabbedContainer tc) throws Exception {
		// The current tab must be an editor tab, or the cast throws; the text is that document's
		// whole content, from 0 to its length.
		EditorTab tab = (EditorTab) tc.getCurrentTab();
		return tab.getIpDocument().getText(0, tab.getIpDocument().getLength());
	}
}
