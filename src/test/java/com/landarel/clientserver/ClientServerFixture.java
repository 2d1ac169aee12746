/*
 * Runs one desktop client GUI inside the test JVM so that client–server tests can drive it as a
 * user would. client() starts the client lazily on its own thread, pointed at the RMI address of
 * the test server. It clicks Accept on any licence dialog until the active frame shows, then
 * caches that frame in static state that every later call shares. The other helpers find menus,
 * buttons, tabs and fields by their visible text and act on the event thread. login and logout
 * wait on OnlineStatusManager. menuItem reads the cached frame, so client() must have run first;
 * login calls it itself, but logout does not.
 */
package com.landarel.clientserver;

import static com.landarel.client.SwingTestHelper.findAll;
import static com.landarel.client.SwingTestHelper.onEdt;
import static com.landarel.client.SwingTestHelper.waitForWindow;
import static com.landarel.client.SwingTestHelper.waitUntil;

import com.landarel.client.FrameManager;
import com.landarel.client.MainFrame;
import com.landarel.client.SwingTestHelper;
import com.landarel.client.license.LicenseDialog;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.jws.IPadStarter;
import com.landarel.server.ServerFixture;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The desktop client started as its command line does (IPadStarter with -serverurl= pointing at
 * the test server of ServerFixture on this machine, the shipped client.policy as
 * java.security.policy), with the licence accepted the way a user does. One client per JVM; the
 * GUI needs a display (xvfb-run -a).
 */
final class ClientServerFixture {
	/**
	 * Milliseconds the starter thread is given to finish once the frame shows; the join below
	 * waits at most this long.
	 */
	static final long TIMEOUT = 60000;

	private static MainFrame frame;
	private static File home;
	/**
	 * Set before the start attempt. A start that threw or never produced a frame then makes every
	 * later call fail at once instead of starting a second client in the same JVM.
	 */
	private static boolean started;

	private ClientServerFixture() {
	}

	/**
	 * Synchronized so that concurrent callers share a single start attempt and all see the same
	 * frame.
	 */
	static synchronized MainFrame client() throws Exception {
		if (started && frame == null) {
			throw new IllegalStateException("the client did not start");
		}
		if (frame == null) {
			started = true;
			// A fresh temporary home per JVM; both properties are set before the starter thread
			// exists, so IPadStarter.main reads these values.
			home = Files.createTempDirectory("ipadhome").toFile();
			System.setProperty("ipad.home", home.getAbsolutePath());
			System.setProperty("java.security.policy", new File(home, "config/client.policy").getAbsolutePath());
			final String url = "-serverurl=rmi://127.0.0.1:" + ServerFixture.port() + "/serverside";
			// main runs on its own thread so this thread stays free to poll and to answer the
			// licence dialog while the starter waits on it.
			Thread t = new Thread() {
				public void run() {
					IPadStarter.main(new String[] {url});
				}
			};
			t.start();
			// Each poll that finds a showing licence dialog posts a click on Accept and returns
			// false, so polling continues until the active frame is showing.
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					for (Window w : Window.getWindows()) {
						if (w instanceof LicenseDialog && w.isShowing()) {
							clickLater((Container) w, "Accept");
							return false;
						}
					}
					return FrameManager.getInstance().getActiveFrame() != null
							&& FrameManager.getInstance().getActiveFrame().isShowing();
				}
			});
			// Bounded wait; if main has not returned by then, the test goes on with whatever frame
			// is active.
			t.join(TIMEOUT);
			// If no frame is active here, this call returns null and every later call throws,
			// because started stays true.
			frame = FrameManager.getInstance().getActiveFrame();
		}
		return frame;
	}

	static File home() {
		return home;
	}

	/** Logs in through File > Login as a user does, unless online already. */
	static void login(String login, String password) throws Exception {
		client();
		if (OnlineStatusManager.getInstance().isOnline()) {
			return;
		}
		// The click is posted rather than run through onEdt, because the login dialog is modal and
		// would block a synchronous call.
		SwingTestHelper.clickLater(menuItem("File", "Log in..."));
		final Window dialog = waitForWindow(com.landarel.client.dialogs.LoginDialog.class);
		fill(dialog, login, password);
		clickLater((Container) dialog, "Log in");
		// Both conditions matter: being online alone could be read before the dialog has closed.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return OnlineStatusManager.getInstance().isOnline() && !dialog.isShowing();
			}
		});
	}

	/** Logs out through File > Log out, unless offline already. */
	static void logout() throws Exception {
		if (!OnlineStatusManager.getInstance().isOnline()) {
			return;
		}
		SwingTestHelper.clickLater(menuItem("File", "Log out"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !OnlineStatusManager.getInstance().isOnline();
			}
		});
	}

	/** Types the login and the password into the first text and password fields of a dialog. */
	static void fill(final Window dialog, final String login, final String password) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				// get(0) throws if the dialog has no password field. JPasswordField extends
				// JTextField, so the loop below skips it and fills the first plain field only.
				javax.swing.JPasswordField pwd = findAll((Container) dialog, javax.swing.JPasswordField.class).get(0);
				for (javax.swing.JTextField f : findAll((Container) dialog, javax.swing.JTextField.class)) {
					if (!(f instanceof javax.swing.JPasswordField)) {
						f.setText(login);
						break;
					}
				}
				pwd.setText(password);
				return null;
			}
		});
	}

	static JMenuItem menuItem(final String menuText, final String itemText) throws Exception {
		return onEdt(new Callable<JMenuItem>() {
			public JMenuItem call() {
				JMenuBar bar = frame.getJMenuBar();
				List<String> seen = new ArrayList<String>();
				for (int i = 0; i < bar.getMenuCount(); i++) {
					JMenu menu = bar.getMenu(i);
					if (menuText.equals(menu.getText())) {
						// menus filled when they open
						menu.setSelected(true);
						menu.setSelected(false);
						for (int j = 0; j < menu.getItemCount(); j++) {
							JMenuItem item = menu.getItem(j);
							// getItem returns null for separators, which are skipped.
							if (item != null) {
								seen.add(item.getText());
								if (itemText.equals(item.getText())) {
									return item;
								}
							}
						}
					}
				}
				// seen lists every item text of the matching menu, or stays empty when no menu has
				// that text, so the failure shows what was there.
				throw new AssertionError(menuText + " > " + itemText + " not found in " + seen);
			}
		});
	}

	/** Clicks the button with a text later on the event thread (for buttons that open modal dialogs). */
	static void clickLater(final Container c, final String text) {
		// invokeLater returns at once, so a modal dialog opened by doClick does not block the
		// caller; a missing button throws on the event thread, not in the test thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (AbstractButton b : findAll(c, AbstractButton.class)) {
					if (text.equals(b.getText())) {
						b.doClick();
						return;
					}
				}
				throw new AssertionError("no button " + text);
			}
		});
	}

	static void selectTab(final Container c, final String title) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				// The first tabbed pane, in findAll's order, that has a tab with this title is the
				// one switched.
				for (JTabbedPane tabs : findAll(c, JTabbedPane.class)) {
					int i = tabs.indexOfTab(title);
					if (i >= 0) {
						tabs.setSelectedIndex(i);
						return null;
					}
				}
				throw new AssertionError("no tab " + title);
			}
		});
	}

	static void clickShowing(final Container c, final String text) throws Exception {
		// Polls until a matching button is both showing and enabled, then posts one click on the
		// first such button.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (AbstractButton b : findAll(c, AbstractButton.class)) {
					if (text.equals(b.getText()) && b.isShowing() && b.isEnabled()) {
						SwingTestHelper.clickLater(b);
						return true;
					}
				}
				return false;
			}
		});
	}

	/** In a save dialog: the Server tab, the name in its name field, Save. */
	static void saveOnServer(final Container save, final String name) throws Exception {
		selectTab(save, "Server");
		onEdt(new Callable<Object>() {
			public Object call() {
				for (JTextField f : findAll(save, JTextField.class)) {
					// Fields inside the file chooser are skipped. The first showing, editable
					// field left is the one given the name.
					if (f.isShowing() && f.isEditable() && SwingUtilities.getAncestorOfClass(JFileChooser.class, f) == null) {
						f.setText(name);
						break;
					}
				}
				return null;
			}
		});
		clickShowing(save, "Save");
	}

}
