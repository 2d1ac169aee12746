/*
 * Drives the desktop client through a user's session, offline: IPadStarter.main with a licence
 * decline, then Client.main with an accept, the About and Options dialogs, opening and closing
 * local files, and File > Exit with a save. The static fields carry state from test to test: test1
 * needs the version preference that setUp removes, test2 sets frame, which every later test and
 * the menu helpers read, and test9 waits on exited. Swing work goes through onEdt, clicks that
 * open a dialog go through clickLater, and each step that runs on another thread is followed by
 * waitForWindow or waitUntil before anything is asserted.
 */
package com.landarel.client;

import static com.landarel.client.SwingTestHelper.clickLater;
import static com.landarel.client.SwingTestHelper.findAll;
import static com.landarel.client.SwingTestHelper.onEdt;
import static com.landarel.client.SwingTestHelper.read;
import static com.landarel.client.SwingTestHelper.waitForWindow;
import static com.landarel.client.SwingTestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.landarel.client.dialogs.AboutDialog;
import com.landarel.client.dialogs.OptionsDialog;
import com.landarel.client.license.LicenseDialog;
import com.landarel.client.menu.DefaultTabContextMenuBuilder;
import com.landarel.client.util.Config;
import com.landarel.client.util.IExitPerformer;
import com.landarel.client.util.Inter;
import com.landarel.client.util.RecentList;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.jws.IPadStarter;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The desktop client as a user starts and works it, offline, under Xvfb (run with
 * xvfb-run -a). One client runs for the whole class, so the tests run in name order:
 * the first start is declined, the second accepted, the last one exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientShellTest {
    /**
     * Only used as the join limit for the two starter threads; join returns quietly when it runs
     * out, so a starter that hangs only shows up in the assertions that follow.
     */
    private static final long TIMEOUT = 60000;

    /**
     * Temporary directory given to the client as ipad.home; test1 checks the extracted resources
     * here, note() writes its files here and test3 reads config-local.properties from it.
     */
    private static File home;
    /**
     * Set in test2 from FrameManager; tests 3, 4 and 9 and the menuItem helpers dereference it, so
     * they fail with a NullPointerException if test2 has not run first.
     */
    private static MainFrame frame;
    /**
     * Volatile because exit() may be called on a client thread while the test thread polls it in
     * test9's waitUntil.
     */
    private static volatile boolean exited;

    /** Exit performer named by the system property exitPerformerClass. */
    public static class RecordingExitPerformer implements IExitPerformer {
        /**
         * Records the exit instead of ending the JVM, so the tests can go on and test9 can see
         * that the exit was reached.
         */
        public void exit() {
            exited = true;
        }
    }

    /** Lets everything but ending the JVM. */
    private static class NoExitSecurityManager extends SecurityManager {
        /**
         * Denies only permissions whose name starts with exitVM; System.exit(0) asks for
         * "exitVM.0", which is the message test1 expects. Every other check passes because nothing
         * is thrown.
         */
        public void checkPermission(Permission perm) {
            if (perm.getName().startsWith("exitVM")) {
                throw new SecurityException(perm.getName());
            }
        }

        /**
         * Delegates so that the context form of the check keeps the same single rule.
         */
        public void checkPermission(Permission perm, Object context) {
            checkPermission(perm);
        }
    }

    /**
     * The properties are set before any test starts a client, so the starter, Config and the exit
     * code all see the temporary home and the recording exit performer.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        home = Files.createTempDirectory("ipadhome").toFile();
        System.setProperty("ipad.home", home.getAbsolutePath());
        System.setProperty("exitPerformerClass", RecordingExitPerformer.class.getName());
        // a new version for the licence check
        Preferences.systemNodeForPackage(Client.class).remove("version");
    }

    /**
     * Only disposes when test2 got as far as assigning frame; after test9 the frame is already
     * hidden, and dispose still releases it.
     */
    @AfterClass
    public static void tearDown() {
        if (frame != null) {
            frame.dispose();
        }
    }

    @Test
    public void test1IPadStarterExtractsResourcesAndDeclinedLicenceExits() throws Exception {
        // The blocking manager is removed again in finally, so later tests run without it and
        // test9 relies on the exit performer alone.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new NoExitSecurityManager());
        try {
            final Throwable[] thrown = new Throwable[1];
            // main runs on its own thread so the test thread can answer the licence dialog while
            // main is still inside; anything it throws is kept in thrown[0] and checked after the
            // join.
            Thread t = new Thread() {
                public void run() {
                    try {
                        IPadStarter.main(new String[0]);
                    }
                    catch (Throwable e) {
                        thrown[0] = e;
                    }
                }
            };
            t.start();
            LicenseDialog dialog = (LicenseDialog) waitForWindow(LicenseDialog.class);

            // These checks run while the licence dialog is still open, so they prove that the
            // resources are extracted before the licence is asked for.
            assertTrue(new File(home, "config/config.properties").isFile());
            assertTrue(new File(home, "config/schemas/Format/format.xsd").isFile());
            assertTrue(new File(home, "doc/autosave").isDirectory());
            assertEquals("1.5.04", read(new File(home, "version.txt")).trim());

            // The bundle text is stripped of its & so that it matches the label the button shows.
            click(dialog, Inter.get("dialog.license.button.decline").replace("&", ""));
            t.join(TIMEOUT);
            // thrown[0] is the failure message, so a wrong outcome shows what was actually thrown,
            // or "null".
            assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof SecurityException);
            assertEquals("exitVM.0", thrown[0].getMessage());
            // A declined licence must not store the version; that keeps the dialog coming back for
            // test2.
            assertTrue(Preferences.systemNodeForPackage(Client.class).get("version", null) == null);
        }
        finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void test2AcceptedLicenceShowsMainWindowOffline() throws Exception {
        Thread t = new Thread() {
            public void run() {
                Client.main(new String[0]);
            }
        };
        t.start();
        LicenseDialog dialog = (LicenseDialog) waitForWindow(LicenseDialog.class);
        click(dialog, "Accept");
        // The active frame is read only after main has returned on its thread.
        t.join(TIMEOUT);
        frame = FrameManager.getInstance().getActiveFrame();
        assertNotNull(frame);
        assertTrue(frame.isShowing());
        assertEquals(Utilities.getVersionString(), Preferences.systemNodeForPackage(Client.class).get("version", null));

        assertEquals("iPad", frame.getTitle());
        assertFalse(OnlineStatusManager.getInstance().isOnline());
        List<String> menus = new ArrayList<String>();
        JMenuBar bar = frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus.add(bar.getMenu(i).getText());
        }
        assertEquals("[File, Edit, Insert, Format, View, Search, Favorites, Tools, Help]", menus.toString());
        assertTrue(bar.getMenu(0).isEnabled());
        assertFalse(bar.getMenu(1).isEnabled()); // Edit is filled by the editor

        List<String> toolBars = new ArrayList<String>();
        for (int i = 0; i < frame.getToolBarContainer().getComponentCount(); i++) {
            toolBars.add(frame.getToolBarContainer().getToolBar(i).getName());
        }
        assertEquals("[File, Tools, Help, Quick search]", toolBars.toString());
        assertTrue(frame.getInsertTagPanel().isShowing());
        assertTrue(frame.getDocumentTreePanel().isShowing());
        assertTrue(frame.getTabbedContainer().getTabbedPane().isShowing());
        assertTrue(frame.getStatusBar().isShowing());
    }

    @Test
    public void test3HelpAboutAndOptionsKeepTagLanguage() throws Exception {
        // Closed with close() on the event thread rather than by a button, so only the menu item's
        // action is under test.
        clickLater(menuItem("Help", "About..."));
        final AboutDialog about = (AboutDialog) waitForWindow(AboutDialog.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                about.close();
                return null;
            }
        });

        clickLater(menuItem("Tools", "Options..."));
        final OptionsDialog options = (OptionsDialog) waitForWindow(OptionsDialog.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                // Every combo showing "en" is switched, and the tag language combo is expected to
                // be among them.
                for (JComboBox combo : findAll(options, JComboBox.class)) {
                    if ("en".equals(combo.getSelectedItem())) {
                        combo.setSelectedItem("fr");
                    }
                }
                return null;
            }
        });
        click(options, "OK");
        // The dialog is hidden before the values are checked, so the OK action has finished before
        // Config and the file are read.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !options.isShowing();
            }
        });
        // The new language is checked in memory (Config), in the tag locale of Inter, and in
        // config-local.properties on disk.
        assertEquals("fr", Config.getProperty("tag.language"));
        assertEquals("fr", Inter.getInstance().getTagLocale().getLanguage());
        Properties local = new Properties();
        InputStream in = new FileInputStream(new File(home, "config/config-local.properties"));
        local.load(in);
        in.close();
        assertEquals("fr", local.getProperty("tag.language"));
        // config.properties is replaced on every install, so it keeps its default
        assertTrue(read(new File(home, "config/config.properties")).indexOf("tag.language=en") >= 0);
    }

    @Test
    public void test4RecentFilesAndTabs() throws Exception {
        // Two files with different titles, opened in order, so the Recent order and the tab
        // indexes are known.
        final File a = note("a.xml", "First");
        final File b = note("b.xml", "Second");
        final TabbedContainer tc = frame.getTabbedContainer();
        // one after the other, as a user opens them: each open reads its file on its own thread
        open(tc, a, 1);
        open(tc, b, 2);

        // File > Recent lists both files, the last one first
        final JMenu recent = (JMenu) menuItem("File", "Recent");
        List<String> items = onEdt(new Callable<List<String>>() {
            public List<String> call() {
                // The menu is selected and deselected before its items are read, as when a user
                // opens it.
                recent.setSelected(true);
                recent.setSelected(false);
                List<String> texts = new ArrayList<String>();
                for (int i = 0; i < recent.getItemCount(); i++) {
                    // getItem gives null for entries that are not menu items, such as separators,
                    // so they are skipped.
                    if (recent.getItem(i) != null) {
                        texts.add(recent.getItem(i).getText());
                    }
                }
                return texts;
            }
        });
        assertEquals(b.getAbsolutePath(), items.get(0));
        assertEquals(a.getAbsolutePath(), items.get(1));
        assertEquals("Clear", items.get(items.size() - 1));

        // next / previous tab
        assertEquals(1, tc.getTabbedPane().getSelectedIndex());
        onEdt(click(menuItemOfTabMenu("Next tab")));
        assertEquals(0, tc.getTabbedPane().getSelectedIndex());
        onEdt(click(menuItemOfTabMenu("Previous tab")));
        assertEquals(1, tc.getTabbedPane().getSelectedIndex());

        // close, close all
        onEdt(click(menuItem("File", "Close")));
        // Closing the selected tab b leaves a; b is opened again so that Close all has two tabs to
        // close.
        assertEquals(1, tc.getTabCount());
        open(tc, b, 2);
        onEdt(click(menuItem("File", "Close all")));
        assertEquals(0, tc.getTabCount());
        // closing all tabs for exit or logout tells its listener once
        open(tc, a, 1);
        open(tc, b, 2);
        // A one-element array, so the anonymous listener can count; the listener must be told
        // once, not once per tab.
        final int[] told = new int[1];
        onEdt(new Callable<Object>() {
            public Object call() {
                tc.closeAllTabs(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        told[0]++;
                    }
                });
                return null;
            }
        });
        assertEquals(0, tc.getTabCount());
        assertEquals(1, told[0]);

        // Clear empties the list
        onEdt(new Callable<Object>() {
            // Clear is the last item of the rebuilt menu; clicking it must empty the shared
            // RecentList.
            public Object call() {
                recent.setSelected(true);
                recent.setSelected(false);
                recent.getItem(recent.getItemCount() - 1).doClick();
                return null;
            }
        });
        assertEquals(0, RecentList.getInstance().getSize());
    }

    /**
     * Named test9 so it sorts last, since it ends the client that the other tests share.
     */
    @Test
    public void test9FileExitSavesChangedTabAndEndsThroughExitPerformer() throws Exception {
        final File c = note("c.xml", "Third");
        final TabbedContainer tc = frame.getTabbedContainer();
        open(tc, c, 1);
        // The file is read on its own thread, so typing waits until the title is in the tab's
        // content.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tc.getCurrentTab().getContent() != null
                        && tc.getCurrentTab().getContent().indexOf("Third") >= 0;
            }
        });
        // the user types into the title
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                JTextPane pane = GuiUtils.getCurrentTextPane(tc);
                String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                // The caret goes right after "Third", so the title becomes "Third edited", which
                // the saved file is later checked for.
                pane.setCaretPosition(text.indexOf("Third") + "Third".length());
                pane.replaceSelection(" edited");
                return null;
            }
        });
        assertTrue(tc.getCurrentTab().isContentChanged());

        // clickLater is used because Exit asks a question that the test must answer next.
        clickLater(menuItem("File", "Exit"));
        // "The document was changed. Save it?" - Yes
        JDialog question = (JDialog) waitForWindow(JDialog.class);
        click(question, "Yes");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return exited;
            }
        });
        // After Yes the tab is saved and closed, the frame hidden and no frame is active before
        // the exit performer runs.
        assertEquals(0, tc.getTabCount());
        assertFalse(frame.isVisible());
        assertTrue(FrameManager.getInstance().getActiveFrame() == null);
        assertTrue(read(c), read(c).indexOf("Third edited") >= 0);
    }

    // ---- helpers

    private static File note(String name, String title) throws IOException {
        // Writes a small research-notes document whose only title is the given text, into the
        // temporary home.
        File f = new File(home, name);
        FileWriter w = new FileWriter(f);
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rn:researchNotes xmlns:rn=\"http://www.institute.example/ResearchNotes\">"
                + "<rn:note><rn:title>" + title + "</rn:title><rn:text>Some text</rn:text></rn:note>"
                + "</rn:researchNotes>\n");
        w.close();
        return f;
    }

    private static JMenuItem menuItem(final String menuText, final String itemText) throws Exception {
        return onEdt(new Callable<JMenuItem>() {
            public JMenuItem call() {
                // Looks only at the top-level items of the named menu and matches their texts
                // exactly; it fails with an AssertionError naming the path.
                JMenuBar bar = frame.getJMenuBar();
                for (int i = 0; i < bar.getMenuCount(); i++) {
                    JMenu menu = bar.getMenu(i);
                    if (menuText.equals(menu.getText())) {
                        for (int j = 0; j < menu.getItemCount(); j++) {
                            JMenuItem item = menu.getItem(j);
                            if (item != null && itemText.equals(item.getText())) {
                                return item;
                            }
                        }
                    }
                }
                throw new AssertionError(menuText + " > " + itemText + " not found");
            }
        });
    }

    /** An item of the context menu of the tab area. */
    private static JMenuItem menuItemOfTabMenu(final String text) throws Exception {
        return onEdt(new Callable<JMenuItem>() {
            public JMenuItem call() {
                // Builds a new tab context menu with the frame's action manager rather than
                // opening one with the mouse, so its items can be clicked directly.
                JPopupMenu popup = new DefaultTabContextMenuBuilder().build(frame.getTabbedContainer().getTabbedPane(),
                        null, TabTypeRegistry.getInstance(frame).getActionManager(null));
                for (JMenuItem item : findAll(popup, JMenuItem.class)) {
                    if (text.equals(item.getText())) {
                        return item;
                    }
                }
                throw new AssertionError("no tab menu item " + text);
            }
        });
    }

    private static Callable<Object> click(final AbstractButton b) {
        // Gives back the click as a Callable for onEdt, whereas click(Container, String) runs at
        // once.
        return new Callable<Object>() {
            public Object call() {
                b.doClick();
                return null;
            }
        };
    }

    private static void click(final Container c, final String text) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                // Clicks the first button anywhere inside the container whose text is exactly the
                // given one.
                for (AbstractButton b : findAll(c, AbstractButton.class)) {
                    if (text.equals(b.getText())) {
                        b.doClick();
                        return null;
                    }
                }
                throw new AssertionError("no button " + text);
            }
        });
    }

    /** File > Open of a local file; waits until its thread has read it into the given number of tabs. */
    private static void open(final TabbedContainer tc, final File file, final int tabs) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                com.landarel.client.util.persist.PersistentUtils.openLocalFile(file.getAbsolutePath(), tc);
                return null;
            }
        });
        // Both conditions are needed: the expected tab count, and no open thread still reading its
        // file.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tc.getTabCount() == tabs && !opening();
            }
        });
    }

    /** True while a File > Open thread is still reading its file. */
    private static boolean opening() {
        // An open thread counts while it is alive, found by its class name ending; once it ends it
        // drops out of getAllStackTraces.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("OpenLocalDocumentThread")) {
                return true;
            }
        }
        return false;
    }

}
