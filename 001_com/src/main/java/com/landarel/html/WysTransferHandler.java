/*
 * Moves a selection between Swing editors by clipboard or drag-and-drop. On export,
 * createTransferable reads the selected range as plain text and as markup from the pane's
 * HTMLEditorKit. When the pane uses VisualHTMLEditorKit with a VisualHTMLDocument, it also reads
 * the range as element specs, and it wraps all three in a WysTransferable that lists its richest
 * flavours first. The range is kept in shared Position fields, which exportDone uses to remove the
 * text after a move and importData uses to spot a drop back into the same selection; exportDone
 * then clears them. On import, importData imports only one kind of data, in this order: element
 * specs, then markup, then plain text, then an image.
 */
package com.landarel.html;

import java.awt.Component;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument.ElementSpec;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Clipboard and drag-and-drop of the visual editor. Exports a selection as plain
 * text, as markup written by the editor kit and as a list of element specs; imports
 * element specs, markup, images and plain text.
 */
@SuppressWarnings("serial")
public class WysTransferHandler extends TransferHandler {

    /** Flavour of a list of element specs copied from an editor of this kit. */
    public static final String ELEMENT_SPECS_MIME = "application/x-java-elementspecs-list;class=java.util.List";

    /**
     * Transferable of a selection: plain text, markup and element specs.
     */
    public static class WysTransferable implements Transferable {
        /**
         * The plain flavours are always offered, while the markup and specs flavours are offered
         * only when their data is present; the InputStream flavours carry the text as UTF-16 bytes
         * made by asClass.
         */
        private static final DataFlavor[] PLAIN_FLAVORS;
        private static final DataFlavor[] HTML_FLAVORS;
        private static final DataFlavor SPECS_FLAVOR;

        static {
            // The DataFlavor constructor throws ClassNotFoundException if it cannot load the class
            // named in a MIME type; rethrowing it as an initialiser error means the final fields
            // are never left unset.
            try {
                PLAIN_FLAVORS = new DataFlavor[] {
                    new DataFlavor("text/plain;class=java.lang.String"),
                    new DataFlavor("text/plain;class=java.io.Reader"),
                    new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream")
                };
                HTML_FLAVORS = new DataFlavor[] {
                    new DataFlavor("text/html;class=java.lang.String"),
                    new DataFlavor("text/html;class=java.io.Reader"),
                    new DataFlavor("text/html;charset=unicode;class=java.io.InputStream")
                };
                SPECS_FLAVOR = new DataFlavor(ELEMENT_SPECS_MIME);
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }

        /**
         * A null plainData still serves the plain flavours, as an empty string, whereas a null
         * htmlData or specsData takes that flavour out of getRicherFlavors.
         */
        protected String plainData;
        protected String htmlData;
        protected List specsData;

        public WysTransferable(String plainData, String htmlData, List specsData) {
            this.plainData = plainData;
            this.htmlData = htmlData;
            this.specsData = specsData;
        }

        /**
         * Importers that scan from the front see the specs flavour, then three markup flavours,
         * then three plain ones, with DataFlavor.stringFlavor last. With both rich kinds present
         * that is 1 + 3 + 3 + 1 = 8 flavours; with neither it is 4.
         */
        public DataFlavor[] getTransferDataFlavors() {
            DataFlavor[] richer = getRicherFlavors();
            int rl = (richer != null) ? richer.length : 0;
            DataFlavor[] flavors = new DataFlavor[rl + PLAIN_FLAVORS.length + 1];
            if (rl > 0) {
                System.arraycopy(richer, 0, flavors, 0, rl);
            }
            System.arraycopy(PLAIN_FLAVORS, 0, flavors, rl, PLAIN_FLAVORS.length);
            flavors[flavors.length - 1] = DataFlavor.stringFlavor;
            return flavors;
        }

        /**
         * The list is rebuilt on every call, so the answer always agrees with
         * getTransferDataFlavors, including when a subclass overrides getRicherFlavors.
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {
                if (flavors[i].equals(flavor)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Richer flavours are matched first so that an overridden getRicherData can serve them;
         * stringFlavor and the plain flavours then come from plainData, or an empty string when it
         * is null.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            DataFlavor[] richer = getRicherFlavors();
            if (richer != null) {
                for (int i = 0; i < richer.length; i++) {
                    if (richer[i].equals(flavor)) {
                        return getRicherData(flavor);
                    }
                }
            }
            if (flavor.equals(DataFlavor.stringFlavor)) {
                return (plainData == null) ? "" : plainData;
            }
            for (int i = 0; i < PLAIN_FLAVORS.length; i++) {
                if (PLAIN_FLAVORS[i].equals(flavor)) {
                    return asClass(flavor, (plainData == null) ? "" : plainData);
                }
            }
            throw new UnsupportedFlavorException(flavor);
        }

        /**
         * The flavours richer than plain text this transferable offers.
         */
        protected DataFlavor[] getRicherFlavors() {
            List<DataFlavor> list = new ArrayList<DataFlavor>();
            if (specsData != null) {
                list.add(SPECS_FLAVOR);
            }
            if (htmlData != null) {
                for (int i = 0; i < HTML_FLAVORS.length; i++) {
                    list.add(HTML_FLAVORS[i]);
                }
            }
            // Returns null rather than an empty array when neither kind is present; both callers
            // test for null.
            return list.isEmpty() ? null : list.toArray(new DataFlavor[list.size()]);
        }

        /**
         * Returns the data of a richer flavour.
         */
        protected Object getRicherData(DataFlavor flavor) throws UnsupportedFlavorException {
            // A matching flavour whose data is null falls through to UnsupportedFlavorException.
            if (SPECS_FLAVOR.equals(flavor) && specsData != null) {
                return specsData;
            }
            for (int i = 0; i < HTML_FLAVORS.length; i++) {
                if (HTML_FLAVORS[i].equals(flavor) && htmlData != null) {
                    return asClass(flavor, htmlData);
                }
            }
            throw new UnsupportedFlavorException(flavor);
        }

        private static Object asClass(DataFlavor flavor, String data) throws UnsupportedFlavorException {
            // The data type follows the flavour's representation class: a String is returned as
            // is, a Reader reads over it, and an InputStream gets its UTF-16 bytes, which Java's
            // UTF_16 encoder starts with a byte-order mark; any other class is unsupported.
            Class<?> c = flavor.getRepresentationClass();
            if (c == String.class) {
                return data;
            }
            if (c == Reader.class) {
                return new StringReader(data);
            }
            if (c == java.io.InputStream.class) {
                return new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_16));
            }
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * The range is held as Positions so its offsets follow edits made before exportDone runs;
     * exportComp lets importData tell when a drop lands in the source pane.
     */
    private Position exportStart;
    private Position exportEnd;
    private JComponent exportComp;

    // ------------------------------------------------------------ export

    public int getSourceActions(JComponent c) {
        // A read-only component offers only COPY, so exportDone never removes text from it.
        return (c instanceof JTextComponent && ((JTextComponent) c).isEditable()) ? COPY_OR_MOVE : COPY;
    }

    protected Transferable createTransferable(JComponent comp) {
        // Returning null for a component that is not a JEditorPane, or for an empty selection,
        // cancels the transfer.
        if (!(comp instanceof JEditorPane)) {
            return null;
        }
        JEditorPane pane = (JEditorPane) comp;
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        if (start == end) {
            return null;
        }
        Document doc = pane.getDocument();
        try {
            // The range and component are recorded before anything is read, so a drop back into
            // this pane can be compared with the live range.
            exportStart = doc.createPosition(start);
            exportEnd = doc.createPosition(end);
            exportComp = comp;
            String plain = doc.getText(start, end - start);
            String html = null;
            EditorKit kit = pane.getEditorKit();
            if (kit instanceof HTMLEditorKit) {
                StringWriter w = new StringWriter();
                // Writing with a start and a length gives markup for just the selection; a kit
                // that is not an HTMLEditorKit leaves html null, so no markup flavour is offered.
                kit.write(w, doc, start, end - start);
                html = w.toString();
            }
            // This goes through the overridable three-argument factory, so a subclass can supply
            // its own transferable.
            return createTransferable(plain, html, createElementSpecs(pane, start, end - start));
        } catch (BadLocationException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Creates the transferable of an exported selection.
     */
    protected Transferable createTransferable(String plainData, String htmlData, List eSpecs) {
        return new WysTransferable(plainData, htmlData, eSpecs);
    }

    /**
     * Returns the element specs of a range of the pane's document, or null.
     */
    protected List createElementSpecs(JEditorPane pane, int start, int length) {
        EditorKit kit = pane.getEditorKit();
        // Only this editor's kit and document pair can write specs; any other pair, or a
        // BadLocationException, gives null and so no specs flavour.
        if (kit instanceof VisualHTMLEditorKit && pane.getDocument() instanceof VisualHTMLDocument) {
            List list = new ArrayList();
            try {
                ((VisualHTMLEditorKit) kit).writeElementSpecs(list, (VisualHTMLDocument) pane.getDocument(),
                                                              start, length);
                return list;
            } catch (BadLocationException e) {
                return null;
            }
        }
        return null;
    }

    protected void exportDone(JComponent source, Transferable data, int action) {
        // Only a finished move removes text, at the Positions' current offsets; if the drop
        // inserted text earlier in the same document, those offsets have shifted past it. If end
        // is not greater than start, the range was already deleted.
        if (action == MOVE && data != null && source instanceof JTextComponent
                && exportStart != null && exportEnd != null) {
            int start = exportStart.getOffset();
            int end = exportEnd.getOffset();
            if (end > start) {
                try {
                    ((JTextComponent) source).getDocument().remove(start, end - start);
                } catch (BadLocationException e) {
                    // the range is gone
                }
            }
        }
        // These fields are cleared after every export, whether it was a copy, a move or a cancel,
        // so a later importData never compares against a stale range.
        exportStart = null;
        exportEnd = null;
        exportComp = null;
    }

    // ------------------------------------------------------------ import

    public boolean canImport(JComponent comp, DataFlavor[] flavors) {
        // Accepts as soon as one flavour is a text/ MIME type, element specs, an image or a
        // string.
        if (!(comp instanceof JTextComponent) || !((JTextComponent) comp).isEditable()) {
            return false;
        }
        for (int i = 0; i < flavors.length; i++) {
            String mime = flavors[i].getMimeType();
            if (mime.startsWith("text/") || mime.startsWith("application/x-java-elementspecs-list")
                    || flavors[i].equals(DataFlavor.imageFlavor)
                    || flavors[i].equals(DataFlavor.stringFlavor)) {
                return true;
            }
        }
        return false;
    }

    public boolean importData(JComponent comp, Transferable t) {
        if (!(comp instanceof JTextComponent)) {
            return false;
        }
        JTextComponent c = (JTextComponent) comp;
        // A drop from this same component whose caret lies inside the dragged range, or at either
        // end (for a range of 10 to 20, a caret of 10, 15 or 20), inserts nothing. Clearing
        // exportStart and exportEnd here stops exportDone from removing the range, because it
        // needs both to be non-null.
        if (comp == exportComp && exportStart != null && exportEnd != null
                && c.getCaretPosition() >= exportStart.getOffset()
                && c.getCaretPosition() <= exportEnd.getOffset()) {
            // dropped onto its own selection: nothing is inserted and nothing removed
            exportStart = null;
            exportEnd = null;
            return true;
        }
        DataFlavor[] flavors = t.getTransferDataFlavors();
        DataFlavor specs = null, html = null, plain = null, image = null;
        // Keeps the first flavour of each kind, in the transferable's order. For markup and plain
        // text only Reader flavours are taken, plus stringFlavor for plain text, because their
        // text is read through a Reader.
        for (int i = 0; i < flavors.length; i++) {
            String mime = flavors[i].getMimeType();
            if (specs == null && mime.startsWith("application/x-java-elementspecs-list")) {
                specs = flavors[i];
            } else if (html == null && mime.startsWith("text/html")
                    && flavors[i].getRepresentationClass() == Reader.class) {
                html = flavors[i];
            } else if (plain == null && (flavors[i].equals(DataFlavor.stringFlavor)
                    || (mime.startsWith("text/plain") && flavors[i].getRepresentationClass() == Reader.class))) {
                plain = flavors[i];
            } else if (image == null && flavors[i].equals(DataFlavor.imageFlavor)) {
                image = flavors[i];
            }
        }
        try {
            // Only the first kind present is imported: specs, then markup, then plain text, then
            // an image.
            if (specs != null) {
                List list = (List) t.getTransferData(specs);
                handleElementSpecImport((ElementSpec[]) list.toArray(new ElementSpec[list.size()]), c);
                return true;
            }
            if (html != null) {
                handleHTML(html.getReaderForText(t), c);
                return true;
            }
            if (plain != null) {
                // The String from stringFlavor is wrapped in a StringReader, while text/plain
                // Reader flavours are read with getReaderForText.
                Reader r = plain.equals(DataFlavor.stringFlavor)
                        ? new StringReader((String) t.getTransferData(plain)) : plain.getReaderForText(t);
                handleReaderImport(r, c);
                return true;
            }
            if (image != null) {
                handleImage((Image) t.getTransferData(image), c);
                return true;
            }
        } catch (UnsupportedFlavorException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (BadLocationException e) {
            return false;
        }
        return false;
    }

    /**
     * Replaces the component's selection with the text.
     */
    protected void replaceSelection(String text, JTextComponent c) {
        // Every text insertion by the handlers passes through here, so a subclass can redirect it.
        c.replaceSelection(text);
    }

    /**
     * Inserts element specs at the caret: text runs into the paragraph, whole
     * elements after the caret's paragraph.
     */
    protected void handleElementSpecImport(ElementSpec[] specs, JTextComponent c) throws BadLocationException {
        if (specs == null || specs.length == 0) {
            return;
        }
        // The selection is deleted first, so the caret offset read below is where the insertion
        // begins.
        replaceSelection("", c);
        Document d = c.getDocument();
        // Specs made only of content, with no start or end tags, can go into the current paragraph
        // as styled text runs.
        boolean contentOnly = true;
        for (int i = 0; i < specs.length; i++) {
            if (specs[i].getType() != ElementSpec.ContentType) {
                contentOnly = false;
                break;
            }
        }
        int pos = c.getCaretPosition();
        // This branch also serves documents that are not a VisualHTMLDocument: tags are dropped
        // and each content run is inserted with its own attributes, except that runs of zero
        // length are skipped.
        if (contentOnly || !(d instanceof VisualHTMLDocument)) {
            for (int i = 0; i < specs.length; i++) {
                if (specs[i].getType() == ElementSpec.ContentType && specs[i].getLength() > 0) {
                    String text = new String(specs[i].getArray(), specs[i].getOffset(), specs[i].getLength());
                    d.insertString(pos, text, specs[i].getAttributes());
                    pos += text.length();
                }
            }
            // The caret ends after the last inserted run, and Math.min keeps it within the
            // document.
            c.setCaretPosition(Math.min(pos, d.getLength()));
            return;
        }
        VisualHTMLDocument doc = (VisualHTMLDocument) d;
        // Structured specs go after the paragraph that holds the caret, not at the caret, so no
        // paragraph is split. insertPos is read before the insert as that paragraph's end offset,
        // which is where the new elements begin.
        Element para = doc.getParagraphElement(pos);
        int insertPos = para.getEndOffset();
        doc.insertAfterEnd(para, balance(specs));
        c.setCaretPosition(Math.min(insertPos, doc.getLength()));
    }

    /**
     * Drops unmatched end tags and closes unclosed start tags; wraps loose content
     * into a paragraph.
     */
    private static ElementSpec[] balance(ElementSpec[] specs) {
        // For the specs [content "ab", end, start p, content "c"], the content opens an implied
        // start tag; the end tag closes it and is then itself dropped because depth is 0; p raises
        // depth to 1; "c" is kept; and a final end tag is added. The result is [start implied,
        // "ab", end, start p, "c", end].
        List<ElementSpec> list = new ArrayList<ElementSpec>();
        // depth counts the start tags still open, and implied stays true while an IMPLIED element
        // opened for loose content is still open.
        int depth = 0;
        boolean implied = false;
        for (int i = 0; i < specs.length; i++) {
            ElementSpec s = specs[i];
            if (s.getType() == ElementSpec.StartTagType) {
                // Any tag first closes an open implied element, so that element never encloses a
                // tag.
                if (implied) {
                    list.add(new ElementSpec(null, ElementSpec.EndTagType));
                    implied = false;
                }
                depth++;
                list.add(s);
            } else if (s.getType() == ElementSpec.EndTagType) {
                if (implied) {
                    list.add(new ElementSpec(null, ElementSpec.EndTagType));
                    implied = false;
                }
                // An end tag with no start tag open from this list is dropped.
                if (depth > 0) {
                    depth--;
                    list.add(s);
                }
            } else {
                // Content at depth 0 opens an IMPLIED start tag once, and later loose content
                // joins that same element until a tag closes it.
                if (depth == 0 && !implied) {
                    javax.swing.text.SimpleAttributeSet p = new javax.swing.text.SimpleAttributeSet();
                    p.addAttribute(javax.swing.text.StyleConstants.NameAttribute,
                                   javax.swing.text.html.HTML.Tag.IMPLIED);
                    list.add(new ElementSpec(p, ElementSpec.StartTagType));
                    implied = true;
                }
                list.add(s);
            }
        }
        // The implied element is closed first, and then one null-attribute end tag is added for
        // each start tag left open.
        if (implied) {
            list.add(new ElementSpec(null, ElementSpec.EndTagType));
        }
        for (; depth > 0; depth--) {
            list.add(new ElementSpec(null, ElementSpec.EndTagType));
        }
        return list.toArray(new ElementSpec[list.size()]);
    }

    /**
     * Imports markup: its text is inserted at the caret.
     */
    protected void handleHTML(Reader r, JTextComponent c) throws IOException, BadLocationException {
        // The markup is parsed into a throwaway HTMLDocument and only its trimmed text is
        // inserted, so its structure and styles are lost.
        HTMLEditorKit kit = new HTMLEditorKit();
        HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
        // This property makes the parser ignore a charset meta tag in the pasted markup, so such a
        // tag does not raise ChangedCharSetException on a Reader that already decodes characters.
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        kit.read(r, doc, 0);
        replaceSelection(doc.getText(0, doc.getLength()).trim(), c);
    }

    /**
     * Imports plain text at the caret.
     */
    protected void handleReaderImport(Reader r, JTextComponent c) throws IOException {
        // The reader is read to its end in 1024-char chunks, so the whole text goes in as one
        // replacement.
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];
        int n;
        while ((n = r.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        replaceSelection(sb.toString(), c);
    }

    /**
     * Imports an image; the plain handler takes none.
     */
    protected void handleImage(Image image, Component observer) {
    }

    /**
     * True if a warning is shown when copied elements cannot be pasted at the caret.
     */
    protected boolean showWarningIfCannotPasteTag() {
        // The default is to warn; a subclass returns false to turn the warning off.
        return true;
    }
}
