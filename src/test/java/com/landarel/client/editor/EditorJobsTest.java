/*
 * Drives the whole client the way a user does. A second thread starts it with a file to open while
 * the test thread accepts the licence dialog; each test then reaches the frame's menus, dialogs,
 * tabs and status bar through a depth-first component search. The frame, the tab container, the
 * temporary home and the notes file are static and shared, and later tests build on earlier ones.
 * Test 5 expects the " typed again" that test 3 wrote, test 2b the note inserted in test 2, and
 * test 7d the table of test 7b. A menu item or button that opens a modal dialog is clicked with
 * clickLater and the dialog then found with waitForWindow, because a click that waits on the event
 * thread would block until that dialog closed.
 */
package com.landarel.client.editor;

import static com.landarel.client.SwingTestHelper.clickLater;
import static com.landarel.client.SwingTestHelper.findAll;
import static com.landarel.client.SwingTestHelper.onEdt;
import static com.landarel.client.SwingTestHelper.read;
import static com.landarel.client.SwingTestHelper.waitForWindow;
import static com.landarel.client.SwingTestHelper.waitUntil;
import static com.landarel.editor.EditorKitTest.canonical;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landarel.client.FrameManager;
import com.landarel.client.MainFrame;
import com.landarel.client.TabbedContainer;
import com.landarel.client.components.VActionComboBox;
import com.landarel.client.dialogs.FindTextDialog;
import com.landarel.client.dialogs.HyperlinkDialog;
import com.landarel.client.dialogs.ImagePropertiesDialog;
import com.landarel.client.dialogs.InsTableDialog;
import com.landarel.client.dialogs.InsertSymbolDialog;
import com.landarel.client.dialogs.SelectSchemaDialog;
import com.landarel.client.dialogs.SplitCellDialog;
import com.landarel.client.dialogs.TransformSelectionDialog;
import com.landarel.client.dialogs.VInsertInternalLinkDialog;
import com.landarel.client.dialogs.VSaveFileDialog;
import com.landarel.client.license.LicenseDialog;
import com.landarel.client.util.ExtFileFilter;
import com.landarel.client.util.TextFinder;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.print.PrintSelectedOptionDialog;
import com.landarel.editor.model.SchemaInfo;
import com.landarel.editor.model.TagNode;
import com.landarel.html.WysTransferHandler;
import com.landarel.jws.IPadStarter;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import obnotor.ui.JSpellDialog;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.awt.Toolkit;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The editor jobs as a user reaches them in the running client (offline, under Xvfb: run with
 * xvfb-run -a). One client runs for the whole class, started with -open=<file> and the licence
 * accepted; the tests run in name order on the tabs it holds: open (1), new (2), save, save as,
 * autosave, backup and close, files refused (3), export (4), spell check (5, 6), edit (7),
 * transform (8), print preview and print (9).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditorJobsTest {
    /**
     * Bounds only the wait for the starting thread. The polling waits use the helper's own limit.
     */
    private static final long TIMEOUT = 60000;
    /**
     * The namespace of the notes document. Test 2 picks its schema by this URI, and several checks
     * compare root namespaces and canonical XML against it.
     */
    private static final String RN = "http://www.institute.example/ResearchNotes";

    /**
     * The temporary client home. The client finds it through the ipad.home property, and the tests
     * read doc/autosave, doc/backup and the written files from it.
     */
    private static File home;
    /**
     * The file given to the client with -open. Test 1 checks it is the opened tab's source, and
     * test 3 saves into it.
     */
    private static File notes;
    /**
     * Set once the starting thread has finished, and used by every menu, tree and status-bar
     * lookup.
     */
    private static MainFrame frame;
    /**
     * The frame's tab container. Tab counts, the current tab and openLocalFile all go through it.
     */
    private static TabbedContainer tc;

    @BeforeClass
    public static void startClientWithOpen() throws Exception {
        // A fresh folder for each run, so the autosave and backup folders start empty and the
        // checks in test 3 count only this run's files.
        home = Files.createTempDirectory("ipadhome").toFile();
        System.setProperty("ipad.home", home.getAbsolutePath());
        // user preferences of its own (view mode, dialog places, chooser folders), not those that
        // other client runs on this machine left behind
        System.setProperty("java.util.prefs.userRoot", new File(home, "prefs").getAbsolutePath());
        // The userRoot property above moves only the user preferences, so this key is removed from
        // the system node of the Client package itself.
        Preferences.systemNodeForPackage(com.landarel.client.Client.class).remove("version");
        notes = new File(home, "notes.xml");
        // project="Lab" comes back in test 8 as "Research notes of Lab". "First note" and "Some
        // text" are the anchors that the tests locate with indexOf.
        write(notes, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rn:researchNotes xmlns:rn=\"" + RN + "\" project=\"Lab\">"
                + "<rn:note category=\"idea\"><rn:title>First note</rn:title><rn:text>Some text</rn:text></rn:note>"
                + "</rn:researchNotes>\n");
        // autosave checks every second and saves a document changed for a second
        new File(home, "config").mkdirs();
        // FileWriter does not create the parent folder, which is why the config folder is made
        // first.
        write(new File(home, "config/config-local.properties"), "autosave.checking.interval=1\nautosave.interval=1\n");
        // main runs on a thread of its own because it does not return while the licence dialog is
        // open. Meanwhile the test thread finds that dialog and clicks Accept.
        Thread t = new Thread() {
            public void run() {
                IPadStarter.main(new String[] { "-open=" + notes.getAbsolutePath() });
            }
        };
        t.start();
        // the licence is accepted the way a user does
        Window licence = waitForWindow(LicenseDialog.class);
        click(licence, "Accept");
        // After main returns, the active frame is taken as the one the tests drive. The join is
        // bounded so that a hung start does not block the class forever.
        t.join(TIMEOUT);
        frame = FrameManager.getInstance().getActiveFrame();
        tc = frame.getTabbedContainer();
    }

    @AfterClass
    public static void stop() {
        // frame stays null if the start failed before it was set.
        if (frame != null) {
            frame.dispose();
        }
    }

    // ---- helpers

    static void write(File f, String text) throws IOException {
        // The texts written here are ASCII, so FileWriter's default charset and the UTF-8 that
        // read uses agree on them.
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /** Runs r on the event thread without waiting: for actions that show a modal dialog. */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /**
     * Returns the first button, in depth-first order, whose text or action command equals text.
     * The spell dialog's lower-case names such as "options" can match either. An AssertionError
     * raised in the search reaches the caller through onEdt.
     */
    static AbstractButton button(final Container c, final String text) throws Exception {
        return onEdt(new Callable<AbstractButton>() {
            public AbstractButton call() {
                for (AbstractButton b : findAll(c, AbstractButton.class)) {
                    if (text.equals(b.getText()) || text.equals(b.getActionCommand())) {
                        return b;
                    }
                }
                throw new AssertionError("no button " + text);
            }
        });
    }

    /**
     * Clicks and waits on the event thread. It suits only buttons whose action returns without
     * opening a modal dialog; the others go through clickLater.
     */
    static void click(final Container c, final String text) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                for (AbstractButton b : findAll(c, AbstractButton.class)) {
                    if (text.equals(b.getText()) || text.equals(b.getActionCommand())) {
                        b.doClick();
                        return null;
                    }
                }
                throw new AssertionError("no button " + text);
            }
        });
    }

    /** The item of the main menu as the user clicks it. */
    static JMenuItem menuItem(final String menuText, final String itemText) throws Exception {
        // Looks at each top menu with the given text and searches its items depth first, submenus
        // included, because findAll treats a menu's items as its children. The first item with the
        // text wins.
        return onEdt(new Callable<JMenuItem>() {
            public JMenuItem call() {
                JMenuBar bar = frame.getJMenuBar();
                for (int i = 0; i < bar.getMenuCount(); i++) {
                    JMenu menu = bar.getMenu(i);
                    if (menuText.equals(menu.getText())) {
                        for (JMenuItem item : findAll(menu, JMenuItem.class)) {
                            if (itemText.equals(item.getText())) {
                                return item;
                            }
                        }
                    }
                }
                throw new AssertionError(menuText + " > " + itemText + " not found");
            }
        });
    }

    static EditorTab currentTab() throws Exception {
        return onEdt(new Callable<EditorTab>() {
            public EditorTab call() {
                // The cast fails with a ClassCastException if the current tab is not an editor
                // tab.
                return (EditorTab) tc.getCurrentTab();
            }
        });
    }

    /** Waits until the tab count is n and the current tab has finished loading. */
    static EditorTab waitForTab(final int n) throws Exception {
        // The tab count alone is not enough: the current tab must be an EditorTab in the EDITING
        // state before its document is read. The tests start with waitForTab(1) so they run on the
        // notes tab that earlier tests left open.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tc.getTabCount() == n && tc.getCurrentTab() instanceof EditorTab
                        && ((EditorTab) tc.getCurrentTab()).getState() == EditorTab.State.EDITING;
            }
        });
        return currentTab();
    }

    // ---- jobs

    static int indexOf(EditorTab tab, String text) throws Exception {
        // Reads the whole document text and asserts the text is in it, so the offsets the callers
        // add to the result point inside the document. It is called from event-thread blocks.
        String all = tab.getIpDocument().getText(0, tab.getIpDocument().getLength());
        int i = all.indexOf(text);
        assertTrue(text + " in " + all, i >= 0);
        return i;
    }

    /** Types the text after "Some text" and opens Tools > Check spelling... */
    static JSpellDialog checkSpellingAfterTyping(final EditorTab tab, final String typed) throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // 9 is the length of "Some text", so the typed text lands right after it. After
                // test 3 the text reads "Some text typed again", and " documnet" makes it "Some
                // text documnet typed again".
                tab.setCaretPosition(indexOf(tab, "Some text") + 9);
                tab.replaceSelection(typed);
                return null;
            }
        });
        // The spell dialog is modal, so the menu item is clicked later and the dialog awaited.
        clickLater(menuItem("Tools", "Check spelling..."));
        return waitForWindow(JSpellDialog.class);
    }

    /** Gives the tab the keyboard focus, as a click into it does: the format actions work on it. */
    static void focus(final EditorTab tab) throws Exception {
        // asked again while waiting: without a window manager a just-closed dialog may still hold it
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll brings the tab's window to the front and asks for focus again until
                // the tab holds it.
                if (!tab.hasFocus()) {
                    SwingUtilities.getWindowAncestor(tab).toFront();
                    tab.requestFocus();
                }
                return tab.hasFocus();
            }
        });
    }

    /** Waits until the XML of the tab holds the text (compared without white space if the text has none). */
    static void waitForContent(final EditorTab tab, final String text) throws Exception {
        try {
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    String xml = tab.getContent(2);
                    // Text with white space is matched against the XML as it stands. Otherwise all
                    // white space is stripped from the XML first: "<format:td colspan" becomes
                    // "<format:tdcolspan", as the split-cell check of test 7d expects.
                    return (text.matches(".*\\s.*") ? xml : xml.replaceAll("\\s+", "")).contains(text);
                }
            });
        } catch (AssertionError e) {
            // Replaces the time-out message, which lists the windows, with the XML as it is now.
            throw new AssertionError(text + " not in " + tab.getContent(2));
        }
    }

    static String statusMessage() {
        StringBuilder sb = new StringBuilder();
        // Joins the texts of all status-bar labels as "[a][b]". test 1 looks for "[Text]" in the
        // result.
        for (JLabel l : findAll(frame.getStatusBar(), JLabel.class)) {
            sb.append('[').append(l.getText()).append(']');
        }
        return sb.toString();
    }

    @Test
    public void test1OpenedFileRendersWithTreeInsertTagPanelAndStatusBar() throws Exception {
        // Waits until the file given with -open has loaded in the only tab.
        final EditorTab tab = waitForTab(1);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                assertEquals(notes.getAbsolutePath(), ((File) tab.getFilePresentation().getSourceFile()).getAbsolutePath());
                assertEquals("researchNotes", tab.getIpDocument().getRootNode().getName());
                // Two characters into "Some text" puts the caret inside the text element of the
                // note.
                tab.setCaretPosition(indexOf(tab, "Some text") + 2);
                return null;
            }
        });
        // the status bar shows the node at the caret through the status-bar templates
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The status bar only changes after the caret moves, so the check polls until a
                // label reads "Text".
                return statusMessage().contains("[Text]");
            }
        });
        final JTree tree = frame.getDocumentTreePanel().getTreeComponent();
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // Row 0 is the root, row 1 the note, row 2 its title and row 3 its text.
                assertEquals("[researchNotes, note, text]", tree.getPathForRow(3).toString());
                // The row is selected only once the tree has focus, as a user's click into it
                // would give it.
                tree.requestFocus();
                return null;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tree.hasFocus();
            }
        });
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // the user selects the note in the tree: the insert-tag panel offers its children
                tree.setSelectionRow(1);
                return null;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The panel's model may still be changing, so each poll rebuilds the list of tag
                // names before looking for "text".
                ListModel m = frame.getInsertTagPanel().getTagList().getModel();
                List<String> tags = new ArrayList<String>();
                for (int i = 0; i < m.getSize(); i++) {
                    tags.add(String.valueOf(m.getElementAt(i)));
                }
                return tags.contains("text");
            }
        });
    }

    @Test
    public void test2FileNewPicksSchemaAndOpensTemplate() throws Exception {
        // New... opens the modal schema dialog, so it is clicked later and the dialog awaited.
        clickLater(menuItem("File", "New..."));
        final SelectSchemaDialog dialog = waitForWindow(SelectSchemaDialog.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                JList list = findAll(dialog, JList.class).get(0);
                // Selects the schema whose URI is RN. If none matches, the selection is left as it
                // was and OK is pressed all the same.
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if (RN.equals(((SchemaInfo) list.getModel().getElementAt(i)).getUri())) {
                        list.setSelectedIndex(i);
                    }
                }
                dialog.okButton.doClick();
                return null;
            }
        });
        // The template opens in a second tab, which must finish loading before it is read.
        final EditorTab tab = waitForTab(2);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                assertTrue(tab.isNew());
                assertEquals("researchNotes", tab.getIpDocument().getRootNode().getName());
                assertEquals(RN, tab.getIpDocument().getRootNode().getNamespaceUri());
                return null;
            }
        });
        // the empty notebook takes a note: a click on it in the insert-tag panel inserts it
        final JList list = frame.getInsertTagPanel().getTagList();
        // The empty notebook's panel offers just one tag. The click below needs it in place first.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getModel().getSize() == 1;
            }
        });
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                assertEquals("note", String.valueOf(list.getModel().getElementAt(0)));
                Rectangle cell = list.getCellBounds(0, 0);
                // A single MOUSE_CLICKED two pixels inside the first cell, which is the event the
                // panel acts on.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        cell.x + 2, cell.y + 2, 1, false));
                // canonical gives {namespace}name[attributes](children). The inserted note carries
                // category=experiment.
                assertTrue(tab.getContent(2), canonical(tab.getContent(2)).startsWith(
                        "{" + RN + "}researchNotes[]({" + RN + "}note[category=experiment]"));
                return null;
            }
        });
    }

    @Test
    public void test2bInsertTagPanelFillsTheNewEmptyElement() throws Exception {
        // Needs the new tab of test 2 still open, with the caret in the note inserted there.
        final EditorTab tab = waitForTab(2);
        // the caret is in the new note of test 2: the panel offers its title, a click inserts it
        final JList list = frame.getInsertTagPanel().getTagList();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both offered tags, with "title" in second place, before clicking that
                // cell.
                return list.getModel().getSize() == 2 && "title".equals(String.valueOf(list.getModel().getElementAt(1)));
            }
        });
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                Rectangle cell = list.getCellBounds(1, 1);
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        cell.x + 2, cell.y + 2, 1, false));
                // Types into the title that the click just inserted.
                tab.replaceSelection("Second note");
                // the note stands between the markers of the root, not in the paragraph of its start marker
                assertEquals("note", ((TagNode) tab.getIpDocument().getRootNode().getChild(1)).getName());
                assertTrue(tab.getContent(2), canonical(tab.getContent(2)).startsWith("{" + RN + "}researchNotes[]({"
                        + RN + "}note[category=experiment]({" + RN + "}title[](\"Second note\"))"));
                return null;
            }
        });
        // Closing the changed, unsaved document asks whether to save it. No discards it, so test 3
        // again finds a single tab.
        clickLater(menuItem("File", "Close"));
        click(waitForWindow(JDialog.class), "No");
    }

    @Test
    public void test3SaveSaveAsReopenCloseAutosaveAndBackup() throws Exception {
        final EditorTab tab = waitForTab(1);
        final JMenuItem save = menuItem("File", "Save");
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // 9 characters past the start of "Some text" is its end, so " typed" follows it
                // directly.
                tab.setCaretPosition(indexOf(tab, "Some text") + 9);
                tab.replaceSelection(" typed");
                assertTrue(tab.isContentChanged());
                // Save of a file that already has a path opens no dialog. The click can run in
                // this block, and the file is written when the block returns.
                save.doClick();
                return null;
            }
        });
        assertTrue(read(notes).contains("Some text typed"));
        // canonical strips formatting differences, so the saved file must hold the same document
        // as the tab.
        assertEquals(canonical(tab.getContent(2)), canonical(read(notes)));

        // autosave writes the changed document into doc/autosave (intervals of 1 s in config-local)
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // The caret still stands after " typed", so the text becomes "Some text typed
                // again", which test 5 relies on.
                tab.replaceSelection(" again");
                return null;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // list() returns null until autosave has made the folder, so the check waits for
                // at least one file.
                String[] saved = new File(home, "doc/autosave").list();
                return saved != null && saved.length > 0;
            }
        });

        // Save as: the local file chooser of the save dialog; the backup goes into doc/backup
        final File copy = new File(home, "copy.xml");
        clickLater(menuItem("File", "Save as..."));
        final VSaveFileDialog dialog = waitForWindow(VSaveFileDialog.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                // The dialog embeds a file chooser. Setting the folder and file and approving it
                // saves as copy.xml.
                JFileChooser chooser = findAll(dialog, JFileChooser.class).get(0);
                chooser.setCurrentDirectory(home);
                chooser.setSelectedFile(copy);
                chooser.approveSelection();
                return null;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return copy.isFile() && copy.length() > 0;
            }
        });
        // The backup is already written once the copy has content.
        assertTrue(new File(home, "doc/backup").list().length > 0);
        assertTrue(read(copy).contains("Some text typed again"));

        // opening the copy gives the same document; a change asks to be saved on close
        onEdt(new Callable<Object>() {
            public Object call() {
                // Opens the copy in a second tab, as opening a local file from the menu would.
                PersistentUtils.openLocalFile(copy.getAbsolutePath(), tc);
                return null;
            }
        });
        final EditorTab reopened = waitForTab(2);
        assertEquals(canonical(read(copy)), canonical(reopened.getContent(2)));
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // "Changed " goes in before "First note", a change that makes Close ask whether to
                // save.
                reopened.setCaretPosition(indexOf(reopened, "First note"));
                reopened.replaceSelection("Changed ");
                return null;
            }
        });
        clickLater(menuItem("File", "Close"));
        // The save question is taken as the showing dialog. No closes the tab without writing.
        final JDialog ask = waitForWindow(JDialog.class);
        click(ask, "No");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tc.getTabCount() == 1;
            }
        });
        // The copy on disk still lacks the change that No discarded.
        assertFalse(read(copy).contains("Changed"));
    }

    @Test
    public void test3bFileThatIsNotAnXmlDocumentIsNotOpened() throws Exception {
        waitForTab(1);
        final File text = new File(home, "notes.txt");
        write(text, "plain text");
        onEdt(new Callable<Object>() {
            public Object call() {
                // The assertion runs in the same event-thread turn as the open call, so the
                // refusal must be decided there, with no tab added.
                PersistentUtils.openLocalFile(text.getAbsolutePath(), tc);
                assertEquals(1, tc.getTabCount());
                return null;
            }
        });
    }

    @Test
    public void test3cXmlThatIsNotWellFormedIsRefusedWithError() throws Exception {
        waitForTab(1);
        final File broken = new File(home, "broken.xml");
        // The note and the root are never closed, so the file is not well-formed.
        write(broken, "<?xml version=\"1.0\"?>\n<rn:researchNotes xmlns:rn=\"" + RN + "\"><rn:note>");
        onEdt(new Callable<Object>() {
            public Object call() {
                PersistentUtils.openLocalFile(broken.getAbsolutePath(), tc);
                return null;
            }
        });
        // The error dialog is told apart from others by its title "Error".
        final JDialog error = waitForWindow(JDialog.class, "Error");
        onEdt(new Callable<Object>() {
            public Object call() {
                String message = String.valueOf(findAll(error, JOptionPane.class).get(0).getMessage());
                assertTrue(message, message.startsWith("Cannot open"));
                return null;
            }
        });
        // OK dismisses the error. The tab opened for the broken file must then disappear again.
        click(error, "OK");
        // the tab opened for it is closed again
        waitForTab(1);
    }

    /** File > Export... to file with the chooser's filter; waits for the written file. */
    private static File export(final File file, final FileFilter filter) throws Exception {
        clickLater(menuItem("File", "Export..."));
        // Export... shows a modal dialog, and the first showing JDialog found is taken as it.
        final JDialog dialog = waitForWindow(JDialog.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                JFileChooser chooser = findAll(dialog, JFileChooser.class).get(0);
                // The filter chooses the output format. The file name carries the matching
                // extension.
                chooser.setFileFilter(filter);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
                return null;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Export may finish after the chooser closes, so the check polls for a non-empty
                // file.
                return file.isFile() && file.length() > 0;
            }
        });
        return file;
    }

    @Test
    public void test4ExportToHtml() throws Exception {
        waitForTab(1);
        File html = export(new File(home, "notes.html"), ExtFileFilter.getHtmlFileFilter());
        String text = read(html);
        assertTrue(text, text.contains("First note"));
    }

    @Test
    public void test4bExportToPdf() throws Exception {
        waitForTab(1);
        File pdf = export(new File(home, "notes.pdf"), ExtFileFilter.getPdfFileFilter());
        PdfReader reader = new PdfReader(pdf.getPath());
        // The text of page 1 must start with the heading and hold both the note's title and its
        // text.
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text, text.trim().startsWith("ResearchNotes") && text.contains("First note") && text.contains("Some text"));
    }

    @Test
    public void test5SpellCheckReplacesMisspeltWordWithSuggestion() throws Exception {
        final EditorTab tab = waitForTab(1);
        // " documnet" goes in after "Some text", before " typed again" from test 3.
        final JSpellDialog dialog = checkSpellingAfterTyping(tab, " documnet");
        onEdt(new Callable<Object>() {
            public Object call() {
                List<String> fields = new ArrayList<String>();
                // The misspelt word appears in one of the dialog's text fields.
                for (JTextField f : findAll(dialog, JTextField.class)) {
                    fields.add(f.getText());
                }
                assertTrue(fields.toString(), fields.contains("documnet"));
                JList suggestions = findAll(dialog, JList.class).get(0);
                for (int i = 0; i < suggestions.getModel().getSize(); i++) {
                    // Picks "document" from the suggestions if it is there. The replace below uses
                    // the selected suggestion.
                    if ("document".equals(suggestions.getModel().getElementAt(i))) {
                        suggestions.setSelectedIndex(i);
                    }
                }
                return null;
            }
        });
        // Replace works inside the spell dialog and opens nothing modal, so click can wait for it.
        click(dialog, "replace");
        // the options and the dictionary editor open from the spell dialog
        clickLater(button(dialog, "options"));
        click(waitForWindow(JDialog.class, "option dialog"), "Cancel");
        clickLater(button(dialog, "dictionaries"));
        click(waitForWindow(JDialog.class, "Dictionary management"), "Cancel");
        click(dialog, "done");
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                assertFalse(dialog.isShowing());
                // The replaced word sits exactly where the misspelt one was.
                indexOf(tab, "Some text document typed again");
                return null;
            }
        });
    }

    @Test
    public void test5bDictionaryEditorListsTheWordsOfTheChosenDictionary() throws Exception {
        final EditorTab tab = waitForTab(1);
        // " pipettez" is typed so that ignore-all adds it to the temporary dictionary.
        final JSpellDialog dialog = checkSpellingAfterTyping(tab, " pipettez");
        click(dialog, "ignore_all");
        clickLater(button(dialog, "dictionaries"));
        final JDialog edit = waitForWindow(JDialog.class, "Dictionary management");
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // Choosing "<temporary>" in the first list fills the second with its words, led by
                // the ignored one.
                findAll(edit, JList.class).get(0).setSelectedValue("<temporary>", true);
                ListModel words = findAll(edit, JList.class).get(1).getModel();
                assertTrue(words.getSize() > 0 && String.valueOf(words.getElementAt(0)).startsWith("pipettez"));
                return null;
            }
        });
        click(edit, "Cancel");
        click(dialog, "done");
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                int start = indexOf(tab, " pipettez");
                // Removes the nine characters of " pipettez", which leaves the text as test 5 left
                // it for the tests after.
                tab.getIpDocument().remove(start, 9);
                return null;
            }
        });
    }

    @Test
    public void test6AutomaticSpellCheckMarksMisspeltWord() throws Exception {
        final EditorTab tab = waitForTab(1);
        final JMenuItem auto = menuItem("Tools", "Automatic spell check");
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // Turns automatic checking on and asserts the tab took the change.
                auto.doClick();
                assertTrue(tab.isAutoSpellCheck());
                // 10 is the length of "First note", so " experimnt" follows it. Test 7d later
                // inserts at the same offset, before this word.
                tab.setCaretPosition(indexOf(tab, "First note") + 10);
                tab.replaceSelection(" experimnt");
                return null;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int start = indexOf(tab, "experimnt");
                for (Highlighter.Highlight h : tab.getHighlighter().getHighlights()) {
                    // The highlight must cover exactly the nine characters of "experimnt".
                    if (h.getStartOffset() == start && h.getEndOffset() == start + 9) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
        });
    }

    @Test
    public void test7aEditBoldUndoRedoFindAndViewMode() throws Exception {
        final EditorTab tab = waitForTab(1);
        final JMenuItem bold = menuItem("Format", "Bold");
        final JMenuItem undo = menuItem("Edit", "Undo");
        final JMenuItem redo = menuItem("Edit", "Redo");
        final JMenuItem shortTags = menuItem("View", "Short tags");
        // The format and edit actions act on the focused tab, so focus is set before they are
        // clicked.
        focus(tab);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                int start = indexOf(tab, "Some text");
                // Selects "Some". The attribute checks look at start + 1, inside that selection.
                tab.select(start, start + 4);
                bold.doClick();
                assertTrue(StyleConstants.isBold(tab.getIpDocument().getCharacterElement(start + 1).getAttributes()));
                // Undo must take the bold away and redo give it back, each checked at once on the
                // same character.
                undo.doClick();
                assertFalse(StyleConstants.isBold(tab.getIpDocument().getCharacterElement(start + 1).getAttributes()));
                redo.doClick();
                assertTrue(StyleConstants.isBold(tab.getIpDocument().getCharacterElement(start + 1).getAttributes()));
                // The bold run is its own element in the XML, closing right after "Some".
                assertTrue(tab.getContent(2), tab.getContent(2).contains(">Some</"));
                shortTags.doClick();
                assertTrue(shortTags.isSelected());
                // Moving the caret to the start lets Find search forward from the top for the
                // single "again".
                tab.setCaretPosition(0);
                return null;
            }
        });
        // Search > Find selects the text found
        clickLater(menuItem("Search", "Find..."));
        final FindTextDialog find = waitForWindow(FindTextDialog.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                // The first text field is the search text.
                findAll(find, JTextField.class).get(0).setText("again");
                find.okButton.doClick();
                return null;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "again".equals(tab.getSelectedText());
            }
        });
    }

    @Test
    public void test7bInsertTableSymbolTagAndPasteHtml() throws Exception {
        final EditorTab tab = waitForTab(1);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // The caret goes inside "Some text", where the table will be inserted.
                tab.setCaretPosition(indexOf(tab, "Some text") + 2);
                return null;
            }
        });
        // an empty table size is refused: no table; 3 x 3 by default
        final JMenuItem table = menuItem("Insert", "Table...");
        clickLater(table);
        final InsTableDialog empty = waitForWindow(InsTableDialog.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                // The second text field is emptied, so the table size is incomplete and OK must
                // insert nothing.
                findAll(empty, JTextField.class).get(1).setText("");
                empty.okButton.doClick();
                return null;
            }
        });
        assertEquals(null, onEdt(new Callable<Object>() {
            public Object call() {
                // No table element encloses the caret after the refused dialog.
                return tab.getIpDocument().getElementMatchingTag(tab.getCaretPosition(), HTML.Tag.TABLE);
            }
        }));
        clickLater(table);
        final InsTableDialog full = waitForWindow(InsTableDialog.class);
        // OK is found by its own text, and the default size gives three rows.
        click(full, full.okButton.getText());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Element t = tab.getIpDocument().getElementMatchingTag(tab.getCaretPosition(), HTML.Tag.TABLE);
                return t != null && t.getElementCount() == 3;
            }
        });

        // Insert > Symbol: the symbol clicked goes in at the caret
        clickLater(menuItem("Insert", "Symbol..."));
        final InsertSymbolDialog symbols = waitForWindow(InsertSymbolDialog.class);
        // The symbol's button is found by its text, the plus-minus sign.
        click(symbols, "\u00b1");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return tab.getIpDocument().getText(0, tab.getIpDocument().getLength()).contains("\u00b1");
            }
        });

        // HTML on the clipboard (its fragment between the clipboard's StartFragment/EndFragment
        // markers) is pasted through JTidy as formatted text
        final JMenuItem paste = menuItem("Edit", "Paste");
        focus(tab);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // The transferable carries a plain "pasted" and the HTML. The paste must take the
                // HTML, since the bold has to survive as an element.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                        new WysTransferHandler.WysTransferable("pasted",
                                "<html><body><!--StartFragment--><p>pasted <b>bold</b></p><!--EndFragment--></body></html>", null), null);
                // 4 characters into "Some text" puts the caret between "Some" and " text".
                tab.setCaretPosition(indexOf(tab, "Some text") + 4);
                paste.doClick();
                return null;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return tab.getIpDocument().getText(0, tab.getIpDocument().getLength()).contains("pasted");
            }
        });
        assertTrue(tab.getContent(2), tab.getContent(2).contains(">bold</"));
    }

    @Test
    public void test7cEditAttributesAndFormatText() throws Exception {
        final EditorTab tab = waitForTab(1);
        // Enter on the note in the document tree opens its attribute editor
        final JTree tree = frame.getDocumentTreePanel().getTreeComponent();
        onEdt(new Callable<Object>() {
            public Object call() {
                // Row 1 is the note. Enter on it opens its attribute editor, a window the test
                // then awaits.
                tree.setSelectionRow(1);
                tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_ENTER, '\n'));
                return null;
            }
        });
        final AttributeEditor attributes = waitForWindow(AttributeEditor.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                // The first combo takes "news", which the final XML check finds as
                // category="news".
                findAll(attributes, JComboBox.class).get(0).setSelectedItem("news");
                return null;
            }
        });
        click(attributes, "OK");

        // italic, text colour, font family and size, centred, a numbered list on "text"
        final JMenuItem italic = menuItem("Format", "Italic");
        final JMenuItem center = menuItem("Format", "Center");
        final JMenuItem list = menuItem("Format", "1, 2, 3");
        focus(tab);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // 5 characters in is where "text" starts; the selection covers its four
                // characters.
                int start = indexOf(tab, "Some text") + 5;
                tab.select(start, start + 4);
                italic.doClick();
                // the font family and size combos of the format toolbar
                for (JComboBox combo : findAll(frame.getContentPane(), VActionComboBox.class)) {
                    // A combo whose first item is a String is taken as the font family and set to
                    // Serif; the other gets 24 as the size.
                    combo.setSelectedItem(combo.getItemAt(0) instanceof String ? "Serif" : Integer.valueOf(24));
                }
                return null;
            }
        });
        clickLater(menuItem("Format", "Text colour..."));
        final JDialog colours = waitForWindow(JDialog.class, "Choose colour");
        onEdt(new Callable<Object>() {
            public Object call() {
                findAll(colours, JColorChooser.class).get(0).setColor(Color.RED);
                return null;
            }
        });
        click(colours, "OK");
        // The text has a space, so the XML is matched without stripping.
        waitForContent(tab, "color: #ff0000\">text</");
        // Focus is taken again, because the colour dialog has just had it.
        focus(tab);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                center.doClick();
                assertTrue(tab.getContent(2), tab.getContent(2).contains("<format:p align=\"center\">"));
                list.doClick();
                return null;
            }
        });
        String xml = tab.getContent(2);
        assertTrue(xml, xml.contains("category=\"news\""));
        // White space is stripped, so "<format:ol style" reads "<format:olstyle".
        assertTrue(xml, xml.replaceAll("\\s+", "").contains("<format:olstyle=\"list-style-type:decimal\"><format:li>"));
        // Italic wraps a single font element that carries family, size and colour together.
        assertTrue(xml, xml.contains("<format:i><format:font style=\"font-family: Serif; font-size: 24pt; color: #ff0000\">text</"));
    }

    @Test
    public void test7dInsertLinkImageAndSplitCells() throws Exception {
        final EditorTab tab = waitForTab(1);
        final File picture = new File(home, "picture.png");
        // A 4 by 3 PNG is written, so the image path given to the dialog points at a real image
        // file.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", picture);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // The caret goes right after "First note", before the " experimnt" of test 6, so
                // the link follows the title directly.
                tab.setCaretPosition(indexOf(tab, "First note") + 10);
                return null;
            }
        });
        clickLater(menuItem("Insert", "Link to a web page..."));
        final HyperlinkDialog link = waitForWindow(HyperlinkDialog.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                List<JTextField> fields = findAll(link, JTextField.class);
                // The first field takes the URL and the second the text shown.
                fields.get(0).setText("http://www.institute.example/");
                fields.get(1).setText("institute");
                link.okButton.doClick();
                return null;
            }
        });
        waitForContent(tab, "First note<format:a href=\"http://www.institute.example/\">institute</format:a>");
        clickLater(menuItem("Insert", "Image..."));
        final ImagePropertiesDialog image = waitForWindow(ImagePropertiesDialog.class);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // The first field takes the file URL of the picture.
                findAll(image, JTextField.class).get(0).setText(picture.toURI().toURL().toString());
                image.okButton.doClick();
                return null;
            }
        });
        waitForContent(tab, "institute</format:a><format:img src=\"" + picture.toURI().toURL() + "\"");
        // the caret in a cell of the table of test 7b: split it in two
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                Element table = null;
                // Walks the offsets until one lies in a table. That table is the one test 7b
                // inserted.
                for (int i = 0; i < tab.getIpDocument().getLength() && table == null; i++) {
                    table = tab.getIpDocument().getElementMatchingTag(i, HTML.Tag.TABLE);
                }
                // The caret goes to the start of the first cell of the first row, where test 7b's
                // plus-minus sign went in.
                tab.setCaretPosition(table.getElement(0).getElement(0).getStartOffset());
                return null;
            }
        });
        clickLater(menuItem("Edit", "Split cells..."));
        final SplitCellDialog split = waitForWindow(SplitCellDialog.class);
        click(split, split.okButton.getText());
        // the first row has four cells now, the cell under the split one spans two
        waitForContent(tab, "<format:tr><format:td>&#177;</format:td><format:td></format:td>"
                + "<format:td></format:td><format:td></format:td></format:tr><format:tr><format:tdcolspan=\"2\">");
    }

    @Test
    public void test7dbFindBackwardWithWholeWordsAndWordNotFound() throws Exception {
        // A bare text pane. In "again againe again" the words start at offsets 0, 6 and 13, and
        // "againe" is not a whole-word match.
        final JTextPane pane = onEdt(new Callable<JTextPane>() {
            public JTextPane call() {
                JTextPane p = new JTextPane();
                p.setText("again againe again");
                return p;
            }
        });
        final TextFinder finder = TextFinder.instance(pane);
        // backward from the end: the last word, then (OK in the Find dialog again) the one before it, "againe"
        // being no whole word, then (Find next) round to the last one
        onEdt(new Callable<Object>() {
            public Object call() {
                finder.setEditor(pane);
                pane.setCaretPosition(pane.getDocument().getLength());
                // Searching back from the end finds 13 first, then skips "againe" at 6 and finds
                // 0. The parameters are set again before each search, as the Find dialog's OK
                // does.
                for (int expected : new int[] {13, 0}) {
                    finder.setFindParams("again", false, true, TextFinder.BACKWARD_DIRECTION);
                    finder.findNext();
                    assertEquals(expected, pane.getSelectionStart());
                }
                // Find next without new parameters wraps round from 0 to the last word at 13.
                finder.findNext();
                assertEquals(13, pane.getSelectionStart());
                return null;
            }
        });
        // a whole word that stands only inside other words is reported as not found
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                finder.setFindParams("agai", false, true, TextFinder.FORWARD_DIRECTION);
                finder.findNext();
            }
        });
        click(waitForWindow(JDialog.class, "Information"), "OK");
    }

    @Test
    public void test7eInsertInternalLinkAndGoToItsTarget() throws Exception {
        final EditorTab tab = waitForTab(1);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // The caret goes before "First note", where the link will be inserted.
                tab.setCaretPosition(indexOf(tab, "First note"));
                return null;
            }
        });
        // Insert > Link > Link to a tag: the text of the note picked in the tree of the document
        clickLater(menuItem("Insert", "Link to a tag..."));
        final VInsertInternalLinkDialog dialog = waitForWindow(VInsertInternalLinkDialog.class);
        final TagNode target = onEdt(new Callable<TagNode>() {
            public TagNode call() {
                JTree tree = findAll(dialog, JTree.class).get(0);
                for (int i = 0; i < tree.getRowCount(); i++) {
                    // Selects the row whose node is named "text". With more than one such row, the
                    // last one stays selected.
                    if ("text".equals(((TagNode) tree.getPathForRow(i).getLastPathComponent()).getName())) {
                        tree.setSelectionRow(i);
                    }
                }
                dialog.okButton.doClick();
                // The node picked is returned for the checks below.
                return dialog.getSelectedNodes()[0];
            }
        });
        // the link in the title points at the id the text has been given
        waitUntil(new Callable<Boolean>() {
            // The id is given to the target after OK, so the check waits for it before building
            // the expected XML.
            public Boolean call() {
                return target.getUniqueId() != null;
            }
        });
        // The link text "Text" stands right before "First" and points at the target's id.
        waitForContent(tab, "<format:a href=\"ipad:///localtag?id=" + target.getUniqueId() + "\">Text</format:a>First");
        assertTrue(tab.getContent(2), tab.getContent(2).contains(
                "<researchnotes:text ipad_internal_id=\"" + target.getUniqueId() + "\">"));
        // Go to target in the context menu (right click) of the link puts the caret into the text
        final JPopupMenu menu = onEdt(new Callable<JPopupMenu>() {
            public JPopupMenu call() throws Exception {
                // The character just before "First note" is the last one of the link. The caret is
                // moved away to 0, so Go to target must move it back.
                Rectangle r = tab.modelToView(indexOf(tab, "First note") - 1);
                tab.setCaretPosition(0);
                // A right-button press marked as a popup trigger opens the link's context menu at
                // that point.
                tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        MouseEvent.BUTTON3_DOWN_MASK, r.x + 1, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
                // The popup is the first element of the menu selection path.
                return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            }
        });
        click(menu, "Go to target");
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // The target node's element gives the range the caret must fall in, end excluded.
                Element e = (Element) target.getNodeImpl();
                int caret = tab.getCaretPosition();
                assertTrue(caret + " in " + e.getStartOffset() + "-" + e.getEndOffset(),
                        caret >= e.getStartOffset() && caret < e.getEndOffset());
                return null;
            }
        });
    }

    @Test
    public void test8TransformTurnsDocumentIntoNewTab() throws Exception {
        waitForTab(1);
        clickLater(menuItem("Tools", "Transform..."));
        final TransformSelectionDialog dialog = waitForWindow(TransformSelectionDialog.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                // The dialog starts with this stylesheet selected, and OK transforms the notes tab
                // into a new one.
                assertEquals("ResearchNotesToGenericDocument.xsl", dialog.getSelectedFile().getName());
                dialog.okButton.doClick();
                return null;
            }
        });
        final EditorTab tab = waitForTab(2);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                assertEquals("document", tab.getIpDocument().getRootNode().getName());
                assertEquals("http://www.institute.example/GenericDocument", tab.getIpDocument().getRootNode().getNamespaceUri());
                // "Lab" comes from the project attribute written in startClientWithOpen.
                indexOf(tab, "Research notes of Lab");
                indexOf(tab, "First note");
                // The transformed tab is closed, so later tests find the single notes tab again.
                tc.closeTab(tab);
                return null;
            }
        });
    }

    @Test
    public void test9PrintPreviewShowsPages() throws Exception {
        waitForTab(1);
        clickLater(menuItem("File", "Print preview"));
        // The preview dialog has an empty title, so its class name is checked to confirm it is the
        // one found.
        final JDialog preview = waitForWindow(JDialog.class, "");
        onEdt(new Callable<Object>() {
            public Object call() {
                assertEquals("PreviewDialog", preview.getClass().getSimpleName());
                List<String> labels = new ArrayList<String>();
                for (JLabel l : findAll(preview, JLabel.class)) {
                    labels.add(l.getText());
                }
                // The notes fit on one page: a label reads " of 1 " and the page field shows 1.
                assertTrue(labels.toString(), labels.contains(" of 1 "));
                assertEquals("1", findAll(preview, JTextField.class).get(0).getText());
                return null;
            }
        });
        // Close leads to the modal page setup, so it is clicked later.
        clickLater(button(preview, "Close"));
        // then the page setup, where the user stops before printing
        click(waitForWindow(JDialog.class, "Page Setup"), "Cancel");
        // The preview must be gone once the page setup is cancelled.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !preview.isShowing();
            }
        });
    }

    @Test
    public void test9bPrintSelectionGoesToPrintService() throws Exception {
        final EditorTab tab = waitForTab(1);
        // the file printer of stubs/ stands in for a real printer
        final File ps = new File(home, "printout.ps");
        // The property points the printer's output at a file in the temporary home, set before
        // printing starts.
        System.setProperty("filePrinter.file", ps.getAbsolutePath());
        onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                int start = indexOf(tab, "First note");
                // Five selected characters make Print ask whether to print the selection.
                tab.select(start, start + 5);
                return null;
            }
        });
        clickLater(menuItem("File", "Print..."));
        // a selection asks whether to print it or all; then the page setup and the print dialog
        PrintSelectedOptionDialog options = waitForWindow(PrintSelectedOptionDialog.class);
        click(options, options.okButton.getText());
        click(waitForWindow(JDialog.class, "Page Setup"), "Ok");
        click(waitForWindow(JDialog.class, "Print"), "Print");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ps.length() > 0;
            }
        });
        // The output must begin with the PostScript header.
        assertTrue(read(ps).startsWith("%!PS"));
    }

}
