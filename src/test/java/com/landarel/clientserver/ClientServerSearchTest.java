package com.landarel.clientserver;

import static com.landarel.clientserver.ClientServerFixture.clickLater;
import static com.landarel.clientserver.ClientServerFixture.findAll;
import static com.landarel.clientserver.ClientServerFixture.menuItem;
import static com.landarel.clientserver.ClientServerFixture.onEdt;
import static com.landarel.clientserver.ClientServerFixture.waitForWindow;
import static com.landarel.clientserver.ClientServerFixture.waitUntil;
import static org.junit.Assert.assertTrue;

import com.landarel.client.MainFrame;
import com.landarel.client.TabbedContainer;
import com.landarel.client.components.search.QuickSearchToolBar;
import com.landarel.client.dialogs.DatabaseSearchDialog;
import com.landarel.client.dialogs.VSaveQueryDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.serverside.Session;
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
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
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
	static final String RN = "http://www.institute.example/ResearchNotes";

	@Test
	public void test1QuickSearchWarnsOfTooLongResultAndShowsThePart() throws Exception {
		final MainFrame frame = ClientServerFixture.client();
		ClientServerFixture.login("admin", "admin");
		IServerSideRemote server = ServerFixture.server();
		User admin = server.whoAmI(Session.getUID());
		StringBuilder xml = new StringBuilder("<rn:researchNotes xmlns:rn=\"" + RN + "\">");
		for (int i = 0; i < 7; i++) { // more than maximum.number.tag.search (5 in the test settings)
			xml.append("<rn:note><rn:title>Many ").append(i).append("</rn:title><rn:text>x</rn:text></rn:note>");
		}
		server.saveXMLDocument(new Document(admin.getId(), admin.getHomeDirId(), "Many"),
				xml.append("</rn:researchNotes>").toString(), Session.getUID());
		final TabbedContainer tc = frame.getTabbedContainer();
		final int tabs = tc.getTabCount();

		// schema ResearchNotes, tag note, Search
		final QuickSearchToolBar bar = findAll(frame.getContentPane(), QuickSearchToolBar.class).get(0);
		onEdt(new Callable<Object>() {
			public Object call() {
				JComboBox schemas = findAll(bar, JComboBox.class).get(0);
				for (int i = 0; i < schemas.getItemCount(); i++) {
					if (schemas.getItemAt(i) != null && RN.equals(((SchemaInfo) schemas.getItemAt(i)).getUri())) {
						schemas.setSelectedIndex(i);
					}
				}
				JComboBox tags = findAll(bar, JComboBox.class).get(1);
				for (int i = 0; i < tags.getItemCount(); i++) {
					if (tags.getItemAt(i) != null && "note".equals(((NodeSchema) tags.getItemAt(i)).getName())) {
						tags.setSelectedIndex(i);
					}
				}
				for (AbstractButton b : findAll(bar, AbstractButton.class)) {
					if (b.getAction() != null && "Search".equals(b.getAction().getValue(Action.NAME))) {
						clickLater(b);
					}
				}
				return null;
			}
		});
		// the warning, then the first 5 notes in a new tab
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					for (JOptionPane p : findAll(w, JOptionPane.class)) {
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
				return tc.getTabCount() == tabs + 1 && text(tc).contains("Many");
			}
		});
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
				OperandCondition operand = new OperandCondition();
				operand.setUri(RN);
				operand.setTagName("title");
				operand.setKeywords("Zebra");
				SearchRequest request = new SearchRequest();
				request.getOperandList().add(operand);
				dialog.setSearchRequest(request);
				return null;
			}
		});
		clickLater(dialog, "Search");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tc.getTabCount() == tabs + 1 && text(tc).contains("Zebra");
			}
		});
		assertTrue(!text(tc).contains("Many"));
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
				OperandCondition operand = new OperandCondition();
				operand.setUri(RN);
				operand.setTagName("title");
				operand.setKeywords("Zebra");
				SearchRequest request = new SearchRequest();
				request.getOperandList().add(operand);
				dialog.setSearchRequest(request);
				return null;
			}
		});

		// Save as..., tab Server, a name, Save: a server query
		clickAction(dialog, "Save as...");
		final VSaveQueryDialog save = (VSaveQueryDialog) waitForWindow(VSaveQueryDialog.class);
		selectTab(save, "Server");
		onEdt(new Callable<Object>() {
			public Object call() {
				for (JTextField f : findAll(save, JTextField.class)) {
					if (f.isShowing() && f.isEditable() && SwingUtilities.getAncestorOfClass(JFileChooser.class, f) == null) {
						f.setText("ZebraQuery");
						break;
					}
				}
				return null;
			}
		});
		clickShowing(save, "Save");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "ZebraQuery") instanceof Query;
			}
		});
		Query query = (Query) ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "ZebraQuery");
		assertTrue(query.getQuery().contains("Zebra"));

		// Save as..., tab Local, a .ipq file
		clickAction(dialog, "Save as...");
		final VSaveQueryDialog local = (VSaveQueryDialog) waitForWindow(VSaveQueryDialog.class);
		selectTab(local, "Local");
		final File ipq = new File(ClientServerFixture.home(), "zebra.ipq");
		onEdt(new Callable<Object>() {
			public Object call() {
				JFileChooser chooser = findAll(local, JFileChooser.class).get(0);
				chooser.setSelectedFile(ipq);
				chooser.approveSelection();
				return null;
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ipq.length() > 0;
			}
		});
		assertTrue(new String(Files.readAllBytes(ipq.toPath()), "UTF-8").contains("Zebra"));
		clickLater(dialog, "Cancel");
	}

	@Test
	public void test4AddSearchToFavoritesShowsInTheFavoritesMenu() throws Exception {
		final MainFrame frame = ClientServerFixture.client();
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
		selectTab(save, "Server");
		onEdt(new Callable<Object>() {
			public Object call() {
				for (JTextField f : findAll(save, JTextField.class)) {
					if (f.isShowing() && f.isEditable() && SwingUtilities.getAncestorOfClass(JFileChooser.class, f) == null) {
						f.setText("AllTitles");
						break;
					}
				}
				return null;
			}
		});
		clickShowing(save, "Save");
		final Long favorites = ClientServerFilesTest.find(server, Session.getUID(), admin.getHomeDirId(), "__SYSTEM_FAVORITES").getId();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ClientServerFilesTest.find(server, Session.getUID(), favorites, "AllTitles") instanceof Query;
			}
		});
		// the Favorites menu is built from the server folder when the client goes online
		ClientServerFixture.logout();
		ClientServerFixture.login("admin", "admin");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					menuItem("Favorites", "AllTitles");
					return true;
				}
				catch (AssertionError notYet) {
					return false;
				}
			}
		});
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

	private static void selectTab(final Container c, final String title) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				for (JTabbedPane tabs : findAll(c, JTabbedPane.class)) {
					if (tabs.indexOfTab(title) >= 0) {
						tabs.setSelectedIndex(tabs.indexOfTab(title));
					}
				}
				return null;
			}
		});
	}

	private static void clickShowing(final Container c, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (AbstractButton b : findAll(c, AbstractButton.class)) {
					if (text.equals(b.getText()) && b.isShowing() && b.isEnabled()) {
						clickLater(b);
						return true;
					}
				}
				return false;
			}
		});
	}

	static String text(TabbedContainer tc) throws Exception {
		EditorTab tab = (EditorTab) tc.getCurrentTab();
		return tab.getIpDocument().getText(0, tab.getIpDocument().getLength());
	}
}
