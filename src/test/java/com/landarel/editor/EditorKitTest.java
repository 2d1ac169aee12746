/*
 * Drives a text pane on the Swing event thread through the editor kit. Each test starts from the
 * same sample read into a fresh document. It then acts through the pane's action map, the kit or
 * the document. It checks the result either in the document's elements and plain text or in the
 * canonical form of the XML the pane writes back. The canonical helper turns both the sample and
 * the written text into comparable strings, so attribute order, namespace prefixes and whitespace
 * do not make them differ.
 */
package com.landarel.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.landarel.client.util.Config;
import com.landarel.editor.model.IPDocument;
import com.landarel.html.ActionStateUpdateEvent;
import com.landarel.html.ActionStateUpdateListener;
import com.landarel.html.VisualHTMLEditorKit;
import com.landarel.html.VisualHTMLTableView;

/**
 * The editor kit and document as EditorTab joins them: the kit installed in a text
 * pane, the document given the format namespace, an XML document read through the
 * kit and written back with the pane's getText().
 */
public class EditorKitTest {

    /**
     * Namespace parts in the braces form that canonical writes, so expected fragments can be built
     * by concatenation, e.g. G + "paragraph[](...)".
     */
    private static final String G = "{http://www.institute.example/GenericDocument}";
    private static final String F = "{http://www.vendor.example/lab/format}";
    /**
     * One section with three paragraphs: the first has a bold run inside, and the third is
     * read-only. Tests locate positions by searching the plain text for words such as "Second" or
     * "world", so each must occur in it.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<g:document xmlns:g=\"http://www.institute.example/GenericDocument\""
            + " xmlns:f=\"http://www.vendor.example/lab/format\" author=\"me\">"
            + "<g:title>Notes</g:title><g:section>"
            + "<g:paragraph keyword=\"intro\">Hello <f:b>bold</f:b> world</g:paragraph>"
            + "<g:paragraph>Second</g:paragraph>"
            + "<g:paragraph tag-permission=\"read-only\">Locked</g:paragraph>"
            + "</g:section></g:document>";

    private JTextPane pane;
    private IPEditorKit kit;
    private IPDocument doc;

    @BeforeClass
    public static void home() throws Exception {
        // Takes effect only when set before AWT initialises, so the pane can be built without a
        // display.
        System.setProperty("java.awt.headless", "true");
        // A home given on the command line wins; otherwise it is the classpath root two folders
        // above config/config.properties.
        if (System.getProperty("ipad.home") == null) {
            // the client's shipped settings and schemas (GenericDocument) are the home folder
            File config = new File(EditorKitTest.class.getResource("/config/config.properties").toURI());
            System.setProperty("ipad.home", config.getParentFile().getParentFile().getPath());
        }
    }

    @Before
    public void open() throws Exception {
        edt(() -> {
            pane = new JTextPane();
            kit = new IPEditorKit();
            pane.setEditorKit(kit);
            // The cast holds only because setEditorKit replaced the pane's document with the kit's
            // default one; otherwise every test fails here.
            doc = (IPDocument) pane.getDocument();
            doc.setDefaultNamespaceURI(Config.getProperty("format.schema.uri"));
            doc.setDefaultPrefix(Config.getProperty("format.schema.prefix"));
            kit.read(new StringReader(XML), doc, 0);
            // Resets undo after the read, since the tests expect one html-undo to return exactly
            // to the loaded state rather than undoing the read.
            IPEditorKit.resetUndoManager(doc.getUndoManager());
            // Gives the views space to lay out in, which the view lookup and caret moves in later
            // tests work on.
            pane.setSize(600, 400);
        });
    }

    /**
     * Like Runnable but may throw checked exceptions, so test bodies can call methods that declare
     * Exception.
     */
    private interface Body {
        void run() throws Exception;
    }

    /** Runs the body on the event thread, as the editor runs, and rethrows its failure. */
    private static void edt(Body body) throws Exception {
        // A one-element array because the lambda may only capture effectively final locals; it
        // carries the failure out of the event thread.
        final Throwable[] failure = new Throwable[1];
        // Blocks until the body has finished, so the check below sees its outcome; this must not
        // itself be called from the event thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                body.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        // Exceptions and Errors, JUnit's AssertionError included, are rethrown unwrapped, so the
        // test reports the body's own failure.
        if (failure[0] instanceof Exception) {
            throw (Exception) failure[0];
        } else if (failure[0] != null) {
            throw (Error) failure[0];
        }
    }

    private int indexOf(String text) throws Exception {
        // Offsets are in the model's plain text, not the XML, so they can be used directly for
        // caret and selection; a missing text fails with that text as message.
        int i = doc.getText(0, doc.getLength()).indexOf(text);
        assertTrue(text, i >= 0);
        return i;
    }

    /** The XML a local save writes: EditorTab.getContent(2). */
    private String content() {
        // The save filter is on only while getText() writes, then switched back, so the rest of
        // the test sees the document unfiltered.
        doc.setFilterServiceAttributes(IPDocument.FILTER_SERVICE_ATTRS_WITH_TAG_PERMISSIONS_MODE);
        String text = pane.getText();
        doc.setFilterServiceAttributes(IPDocument.NO_FILTER_CONTENT_MODE);
        return text;
    }

    private void perform(String action) {
        // Calls the action as a key binding or menu would; a name absent from the map throws
        // NullPointerException.
        pane.getActionMap().get(action).actionPerformed(new ActionEvent(pane, 0, ""));
    }

    /** Canonical form of an XML text: names with namespaces, attributes, trimmed text. */
    public static String canonical(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Without namespace awareness getNamespaceURI and getLocalName return null, and every
        // element would compare alike.
        f.setNamespaceAware(true);
        Node root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        StringBuilder sb = new StringBuilder();
        canonical(root, sb);
        return sb.toString();
    }

    private static void canonical(Node n, StringBuilder sb) {
        // Whitespace runs collapse to one space and blank text is dropped, so indentation or line
        // breaks added by a writer do not count; e.g. "Hello " before the bold element becomes
        // "Hello".
        if (n.getNodeType() == Node.TEXT_NODE) {
            String t = n.getNodeValue().replaceAll("\\s+", " ").trim();
            if (t.length() > 0) {
                sb.append('"').append(t).append('"');
            }
            return;
        }
        // Elements become {uri}local, their sorted attributes and their children in parentheses,
        // e.g. paragraph[keyword=intro]("Hello"...).
        sb.append('{').append(n.getNamespaceURI()).append('}').append(n.getLocalName());
        List<String> attrs = new ArrayList<String>();
        for (int i = 0; i < n.getAttributes().getLength(); i++) {
            Node a = n.getAttributes().item(i);
            // Namespace declarations are skipped, so only URIs matter and not the prefixes the
            // writer picks.
            if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) {
                attrs.add(a.getLocalName() + "=" + a.getNodeValue());
            }
        }
        // Sorting makes attribute order irrelevant; the list prints as [a=1, b=2], the form the
        // expected fragments use.
        java.util.Collections.sort(attrs);
        sb.append(attrs).append('(');
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            canonical(c, sb);
        }
        sb.append(')');
    }

    @Test
    public void readAndWriteBackGivesTheSameXml() throws Exception {
        edt(() -> {
            assertEquals("document", doc.getRootNode().getName());
            assertTrue(doc.getRootNode().isSemantic());
            // The round trip must keep every attribute of the sample, author, keyword and
            // tag-permission included.
            assertEquals(canonical(XML), canonical(content()));
        });
    }

    @Test
    public void boldOnSelection() throws Exception {
        edt(() -> {
            int start = indexOf("Second");
            // Selects exactly the six characters of "Second", the whole text of the second
            // paragraph.
            pane.select(start, start + 6);
            perform("html-bold-action");
            assertTrue(StyleConstants.isBold(doc.getCharacterElement(start + 1).getAttributes()));
            // The paragraph has no attributes and holds only one format b element, so no text is
            // left beside it.
            assertTrue(canonical(content()).contains(
                    G + "paragraph[](" + F + "b[](\"Second\"))"));
        });
    }

    @Test
    public void insertTwoByTwoTable() throws Exception {
        edt(() -> {
            pane.setCaretPosition(indexOf("Second"));
            kit.insertTable(pane, 2, 2, 0);
            // Found from the caret position after insertion, so this relies on the caret ending
            // inside the new table.
            Element table = doc.getElementMatchingTag(pane.getCaretPosition(), HTML.Tag.TABLE);
            assertNotNull(table);
            // Rows are the table's children and cells are the rows' children: 2 rows of 2 cells
            // each.
            assertEquals(2, table.getElementCount());
            assertEquals(2, table.getElement(0).getElementCount());
            assertEquals(2, table.getElement(1).getElementCount());
            String cell = F + "td[]()";
            String row = F + "tr[](" + cell + cell + ")";
            // Written out, the table has border 1, zero padding and spacing, and empty cells.
            assertTrue(canonical(content()).contains(F + "table[border=1, cellpadding=0, cellspacing=0](" + row + row + ")"));
        });
    }

    @Test
    public void splitCellIntoColumnsKeepsTheGrid() throws Exception {
        edt(() -> {
            pane.setCaretPosition(indexOf("Second"));
            kit.insertTable(pane, 2, 2, 0);
            int pos = pane.getCaretPosition();
            Rectangle alloc = VisualHTMLEditorKit.getRootViewAllocation(pane);
            VisualHTMLTableView view = (VisualHTMLTableView) VisualHTMLEditorKit.getView(pane, pos, HTML.Tag.TABLE,
                    alloc, Position.Bias.Forward);
            assertNotNull(view);
            // The split is one undoable transaction, so the single html-undo below reverts it as a
            // whole.
            doc.startUndoableEditTransaction();
            VisualHTMLEditorKit.splitCells(view, null, pos, 2, 1, false, Position.Bias.Forward);
            doc.commitUndoableEditTransaction();
            Element table = doc.getElementMatchingTag(pos, HTML.Tag.TABLE);
            // Splitting the cell at pos into two columns gives the first row 3 cells. The second
            // row keeps 2 cells, and its first gets colspan 2, so both rows still span 3 columns.
            assertEquals(3, table.getElement(0).getElementCount());
            assertEquals(2, table.getElement(1).getElementCount());
            assertEquals("2", table.getElement(1).getElement(0).getAttributes().getAttribute(HTML.Attribute.COLSPAN));
            perform("html-undo");
            // Looked up again from pos after the undo; the first row is back to 2 cells.
            table = doc.getElementMatchingTag(pos, HTML.Tag.TABLE);
            assertEquals(2, table.getElement(0).getElementCount());
        });
    }

    @Test
    public void undoRestoresTheText() throws Exception {
        edt(() -> {
            String before = doc.getText(0, doc.getLength());
            // Inserting before "world" changes the text; one undo must restore both the plain text
            // and the written XML.
            pane.setCaretPosition(indexOf("world"));
            pane.replaceSelection("new ");
            assertFalse(before.equals(doc.getText(0, doc.getLength())));
            perform("html-undo");
            assertEquals(before, doc.getText(0, doc.getLength()));
            assertEquals(canonical(XML), canonical(content()));
        });
    }

    @Test
    public void trackerTellsWhichActionsApplyAtTheCaret() throws Exception {
        edt(() -> {
            final List<ActionStateUpdateEvent> events = new ArrayList<ActionStateUpdateEvent>();
            kit.addActionStateUpdateListener(new ActionStateUpdateListener() {
                public void actionStateUpdated(ActionStateUpdateEvent e) {
                    events.add(e);
                }
            });
            Action bold = pane.getActionMap().get("html-bold-action");
            Action insertRow = pane.getActionMap().get("html-insert-table-row");
            // Two characters into "bold" is inside the bold run, so bold reports selected; outside
            // any table, row insertion is disabled.
            pane.setCaretPosition(indexOf("bold") + 2);
            assertEquals(Boolean.TRUE, bold.getValue("selected"));
            assertFalse(insertRow.isEnabled());
            pane.setCaretPosition(indexOf("Second"));
            kit.insertTable(pane, 2, 2, 0);
            // The caret now sits in the new table in the unformatted paragraph, so bold is off and
            // row insertion enabled.
            assertEquals(Boolean.FALSE, bold.getValue("selected"));
            assertTrue(insertRow.isEnabled());
            // The last event carries the current dot and the pane that raised it.
            assertEquals(pane.getCaretPosition(), events.get(events.size() - 1).getDot());
            assertTrue(events.get(events.size() - 1).getTextPane() == pane);
        });
    }

    @Test
    public void readOnlyTagRefusesTypingAndFormatting() throws Exception {
        edt(() -> {
            String before = doc.getText(0, doc.getLength());
            // Inside the read-only paragraph bold is disabled and typing leaves the text
            // unchanged; in the editable paragraph bold is enabled again.
            pane.setCaretPosition(indexOf("Locked") + 2);
            assertFalse(pane.getActionMap().get("html-bold-action").isEnabled());
            pane.replaceSelection("x");
            assertEquals(before, doc.getText(0, doc.getLength()));
            pane.setCaretPosition(indexOf("Second") + 2);
            assertTrue(pane.getActionMap().get("html-bold-action").isEnabled());
        });
    }

    @Test
    public void listActionMakesItemsAndEnterStartsTheNextItem() throws Exception {
        edt(() -> {
            // Three characters in splits the word after "Sec". The list makes one item, the break
            // starts a second item holding "ond", and typing lands at its start, giving "Sec" and
            // "new ond".
            pane.setCaretPosition(indexOf("Second") + 3);
            perform("html-insert-unnumbered-list");
            perform("insert-break");
            pane.replaceSelection("new ");
            assertTrue(canonical(content()).contains(G + "paragraph[](" + F + "ul[]("
                    + F + "li[](\"Sec\")" + F + "li[](\"new ond\")))"));
        });
    }

    @Test
    public void caretMovesAndSelectionFollowTheViews() throws Exception {
        edt(() -> {
            // Painting once into an offscreen image lays out the views that the caret and
            // selection moves follow.
            pane.paint(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).getGraphics());
            int start = indexOf("world");
            pane.setCaretPosition(start);
            perform("caret-forward");
            assertEquals(start + 1, pane.getCaretPosition());
            // Two selection steps from start+1 select "or" and leave the dot at start+3;
            // caret-backward then ends at start+2.
            perform("selection-forward");
            perform("selection-forward");
            assertEquals("or", pane.getSelectedText());
            perform("caret-backward");
            assertEquals(start + 2, pane.getCaretPosition());
        });
    }

    @Test
    public void deleteFromAParagraphStartThroughTheSectionEndRemovesTheParagraphs() throws Exception {
        edt(() -> {
            pane.setDocument(kit.createDefaultDocument());
            doc = (IPDocument) pane.getDocument();
            doc.setDefaultNamespaceURI(Config.getProperty("format.schema.uri"));
            doc.setDefaultPrefix(Config.getProperty("format.schema.prefix"));
            // Set up as in open(), but without the read-only attribute, so the locked paragraph
            // cannot block the removal.
            kit.read(new StringReader(XML.replace(" tag-permission=\"read-only\"", "")), doc, 0);
            int start = indexOf("Second");
            // Steps back from the text to the paragraph's start-tag marker, so the removal covers
            // the whole paragraph, not just its text.
            while (!IPStyleConstants.isStartTagMarker(doc.getCharacterElement(start).getAttributes())) {
                start--;
            }
            Element section = doc.getCharacterElement(start).getParentElement().getParentElement().getParentElement();
            // Stops one before the section's end offset, so the section itself stays while both
            // later paragraphs go.
            doc.remove(start, section.getEndOffset() - 1 - start);
            String xml = canonical(content());
            // The section must still begin with the intro paragraph, and neither removed text may
            // survive.
            assertTrue(xml, xml.contains(G + "section[](" + G + "paragraph[keyword=intro]("));
            assertFalse(xml, xml.contains("Second") || xml.contains("Locked"));
        });
    }
}
