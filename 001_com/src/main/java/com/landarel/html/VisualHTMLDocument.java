package com.landarel.html;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * HTML document of the visual editor. Adds structural editing with element specs
 * (insert before/after an element, remove child elements, change one element's
 * attributes), an undo manager of its own and undo transactions that join several
 * edits into one.
 */
@SuppressWarnings("serial")
public class VisualHTMLDocument extends HTMLDocument {

    /**
     * Element buffer of the document; subclasses change how elements are removed.
     */
    public static class HTMLElementBuffer extends DefaultStyledDocument.ElementBuffer {
        public HTMLElementBuffer(VisualHTMLDocument document, Element root) {
            document.super(root);
        }
    }

    /**
     * Reader building the document's elements from the parser's callbacks.
     */
    public static class VisualHTMLReader extends HTMLDocument.HTMLReader {
        public VisualHTMLReader(VisualHTMLDocument document, int position, int pop, int push,
                                HTML.Tag insert) {
            document.super(position, pop, push, insert);
        }
    }

    private UndoManager undoManager;
    private CompoundEdit transaction;
    private int transactionDepth;

    public VisualHTMLDocument(StyleSheet styles) {
        super(styles);
    }

    public VisualHTMLDocument(Content c, StyleSheet styles) {
        super(c, styles);
    }

    // ---------------------------------------------------------------- undo

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /**
     * Sets the undo manager that receives the document's undoable edits.
     */
    public void setUndoManager(UndoManager manager) {
        if (undoManager != null) {
            removeUndoableEditListener(undoManager);
        }
        undoManager = manager;
        if (manager != null) {
            addUndoableEditListener(manager);
        }
    }

    /**
     * Starts joining the following edits into one undoable edit. Transactions nest;
     * the edit is posted when the outermost one is committed.
     */
    public void startUndoableEditTransaction() {
        if (transactionDepth++ == 0) {
            transaction = new CompoundEdit();
        }
    }

    /**
     * Ends a transaction begun by {@link #startUndoableEditTransaction()}.
     */
    public void commitUndoableEditTransaction() {
        if (transactionDepth == 0) {
            return;
        }
        if (--transactionDepth == 0) {
            CompoundEdit edit = transaction;
            transaction = null;
            edit.end();
            if (edit.canUndo()) {
                super.fireUndoableEditUpdate(new UndoableEditEvent(this, edit));
            }
        }
    }

    protected void fireUndoableEditUpdate(UndoableEditEvent e) {
        if (transaction != null) {
            transaction.addEdit(e.getEdit());
            return;
        }
        super.fireUndoableEditUpdate(e);
    }

    // ------------------------------------------------------- element specs

    /**
     * Returns the element specs that rebuild the given element with its content.
     */
    public ElementSpec[] getElementSpecs(Element element) {
        List<ElementSpec> list = new ArrayList<ElementSpec>();
        addElementSpecs(element, list);
        return list.toArray(new ElementSpec[list.size()]);
    }

    private void addElementSpecs(Element element, List<ElementSpec> list) {
        if (element.isLeaf()) {
            int start = element.getStartOffset();
            int end = Math.min(element.getEndOffset(), getLength() + 1);
            char[] chars;
            try {
                chars = getText(start, Math.max(0, end - start)).toCharArray();
            } catch (BadLocationException e) {
                chars = new char[0];
            }
            list.add(new ElementSpec(element.getAttributes().copyAttributes(),
                                     ElementSpec.ContentType, chars, 0, chars.length));
        } else {
            list.add(new ElementSpec(element.getAttributes().copyAttributes(),
                                     ElementSpec.StartTagType));
            for (int i = 0; i < element.getElementCount(); i++) {
                addElementSpecs(element.getElement(i), list);
            }
            list.add(new ElementSpec(null, ElementSpec.EndTagType));
        }
    }

    /**
     * Inserts the specs as siblings just before the element.
     */
    public void insertBeforeStart(Element element, ElementSpec[] specs) throws BadLocationException {
        if (element != null && specs != null && specs.length > 0) {
            insertSpecs(element.getParentElement(), element.getStartOffset(), specs);
        }
    }

    /**
     * Inserts the specs as the first children of the element.
     */
    public void insertAfterStart(Element element, ElementSpec[] specs) throws BadLocationException {
        if (element != null && specs != null && specs.length > 0) {
            insertSpecs(element, element.getStartOffset(), specs);
        }
    }

    /**
     * Inserts the specs as the last children of the element.
     */
    public void insertBeforeEnd(Element element, ElementSpec[] specs) throws BadLocationException {
        if (element == null || specs == null || specs.length == 0) {
            return;
        }
        if (element.isLeaf()) {
            throw new IllegalArgumentException("Can not insert after the end of a leaf");
        }
        int offset = element.getEndOffset();
        if (offset > getLength()) {
            offset--;
        }
        insertSpecs(element, offset, specs);
    }

    /**
     * Inserts the specs as siblings just after the element.
     */
    public void insertAfterEnd(Element element, ElementSpec[] specs) throws BadLocationException {
        if (element == null || specs == null || specs.length == 0) {
            return;
        }
        Element parent = element.getParentElement();
        if (parent == null) {
            return;
        }
        int offset = element.getEndOffset();
        if (offset > getLength()) {
            offset--;
        } else if (element.isLeaf() && getText(offset - 1, 1).charAt(0) == '\n') {
            offset--;
        }
        insertSpecs(parent, offset, specs);
    }

    /**
     * Inserts specs at an offset so that they become children of the given parent:
     * finds how far to climb from the element before the offset and how far to
     * descend into the parent.
     */
    private void insertSpecs(Element parent, int offset, ElementSpec[] specs) throws BadLocationException {
        if (parent == null) {
            throw new BadLocationException("No parent element", offset);
        }
        int lastOffset = Math.max(0, offset - 1);
        Element charElement = getCharacterElement(lastOffset);
        Element commonParent = parent;
        int pop = 0;
        int push = 0;
        if (parent.getStartOffset() > lastOffset) {
            while (commonParent != null && commonParent.getStartOffset() > lastOffset) {
                commonParent = commonParent.getParentElement();
                push++;
            }
            if (commonParent == null) {
                throw new BadLocationException("No common parent", offset);
            }
        }
        while (charElement != null && charElement != commonParent) {
            pop++;
            charElement = charElement.getParentElement();
        }
        if (charElement == null) {
            throw new BadLocationException("No common parent", offset);
        }
        insert(offset, pop, push, specs, null, false);
    }

    /**
     * Inserts element specs at an offset.
     * @param offs the offset
     * @param pop how many elements, counted from the leaf at the offset, lie between it
     *        and the element that receives the specs (the leaf's own level included)
     * @param push how many elements to descend into after climbing
     * @param specs the specs to insert
     * @param attrs character attributes of the trailing newline, if one is added
     * @param trailingNewline if true, a paragraph holding a single newline follows
     *        the specs
     */
    protected void insert(int offs, int pop, int push, ElementSpec[] specs, AttributeSet attrs,
                          boolean trailingNewline) throws BadLocationException {
        List<ElementSpec> list = new ArrayList<ElementSpec>();
        for (int i = 0; i < pop - 1; i++) {
            list.add(new ElementSpec(null, ElementSpec.EndTagType));
        }
        for (int i = 0; i < push; i++) {
            ElementSpec es = new ElementSpec(null, ElementSpec.StartTagType);
            es.setDirection(ElementSpec.JoinNextDirection);
            list.add(es);
        }
        for (int i = 0; i < specs.length; i++) {
            list.add(specs[i]);
        }
        if (trailingNewline) {
            SimpleAttributeSet p = new SimpleAttributeSet();
            p.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
            list.add(new ElementSpec(p, ElementSpec.StartTagType));
            SimpleAttributeSet c = new SimpleAttributeSet();
            if (attrs != null && attrs.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.CONTENT) {
                c.addAttributes(attrs);
            }
            c.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            list.add(new ElementSpec(c, ElementSpec.ContentType, new char[] {'\n'}, 0, 1));
            list.add(new ElementSpec(null, ElementSpec.EndTagType));
        }
        insert(offs, list.toArray(new ElementSpec[list.size()]));
    }

    // ------------------------------------------------------ element changes

    /**
     * Removes count children of the element starting at index, with their content.
     */
    public void removeElements(Element e, int index, int count) throws BadLocationException {
        if (count <= 0) {
            return;
        }
        writeLock();
        try {
            int start = e.getElement(index).getStartOffset();
            int end = e.getElement(index + count - 1).getEndOffset();
            Element[] removed = new Element[count];
            for (int i = 0; i < count; i++) {
                removed[i] = e.getElement(index + i);
            }
            Element[] added = new Element[0];
            if (end > getLength()) {
                // the document's last newline stays; keep the content before it
                end = getLength();
            }
            DefaultDocumentEvent dde = new DefaultDocumentEvent(start, end - start,
                                                                DocumentEvent.EventType.REMOVE);
            ((BranchElement) e).replace(index, count, added);
            dde.addEdit(new ElementEdit(e, index, removed, added));
            UndoableEdit u = (end > start) ? getContent().remove(start, end - start) : null;
            if (u != null) {
                dde.addEdit(u);
            }
            postRemoveUpdate(dde);
            dde.end();
            fireRemoveUpdate(dde);
            fireUndoableEditUpdate(new UndoableEditEvent(this, dde));
        } finally {
            writeUnlock();
        }
    }

    /**
     * Sets one attribute of the element, as an undoable change.
     */
    public void setElementAttribute(Element e, Object key, Object value) {
        SimpleAttributeSet set = new SimpleAttributeSet();
        set.addAttribute(key, value);
        changeElementAttributes(e, set, false);
    }

    /**
     * Removes one attribute of the element, as an undoable change.
     */
    public void removeElementAttribute(Element e, Object key) {
        SimpleAttributeSet set = new SimpleAttributeSet(e.getAttributes().copyAttributes());
        set.removeAttribute(key);
        changeElementAttributes(e, set, true);
    }

    private void changeElementAttributes(Element e, AttributeSet set, boolean replace) {
        writeLock();
        try {
            int start = e.getStartOffset();
            DefaultDocumentEvent changes = new DefaultDocumentEvent(start, e.getEndOffset() - start,
                                                                    DocumentEvent.EventType.CHANGE);
            AttributeSet copy = set.copyAttributes();
            changes.addEdit(new AttributeUndoableEdit(e, copy, replace));
            MutableAttributeSet attr = (MutableAttributeSet) e.getAttributes();
            if (replace) {
                attr.removeAttributes(attr);
            }
            attr.addAttributes(copy);
            changes.end();
            fireChangedUpdate(changes);
            fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
        } finally {
            writeUnlock();
        }
    }

    /**
     * Gives the element another tag.
     */
    protected void renameElement(Element element, HTML.Tag tag) {
        setElementAttribute(element, StyleConstants.NameAttribute, tag);
    }

    /**
     * Returns the attributes of a new embedded (character level) element such as a link.
     * The caller adds the element's own attributes to them.
     */
    public AttributeSet createEmbeddedElement(String name, AttributeSet attr) {
        return attr.copyAttributes();
    }

    /**
     * Returns the innermost element at the position that has the given tag, or null.
     */
    public Element getElementMatchingTag(int pos, HTML.Tag tag) {
        Element e = getCharacterElement(pos);
        while (e != null) {
            if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag) {
                return e;
            }
            e = e.getParentElement();
        }
        return null;
    }
}
