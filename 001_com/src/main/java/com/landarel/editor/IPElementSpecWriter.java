/*
 * Fills the given list with ElementSpec entries for a range. write finds the deepest element
 * containing the range. writeElement then recurses, emitting a start tag, the overlapping children
 * and an end tag for each branch, and a content spec with the clipped text for each leaf.
 */
package com.landarel.editor;

import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.DefaultStyledDocument.ElementSpec;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;

import com.landarel.editor.model.IPDocument;

/**
 * Writes a range of a document as element specs (used to copy): starting below the
 * innermost element holding the whole range, each element that overlaps the range
 * with the part of its content inside it. Block elements carry their namespace URI.
 */
public class IPElementSpecWriter {

    private final List list;
    private final DefaultStyledDocument doc;
    private final int start;
    private final int end;

    public IPElementSpecWriter(List list, DefaultStyledDocument doc, int start, int length) {
        this.list = list;
        this.doc = doc;
        this.start = start;
        this.end = start + length;
    }

    public void write() throws BadLocationException {
        // A zero or negative length writes nothing.
        if (end <= start) {
            return;
        }
        Element top = doc.getDefaultRootElement();
        // Descends while the child at start is a branch covering the whole range. For example, a
        // range 5 to 12 inside a paragraph spanning 0 to 20 stops at that paragraph, and only its
        // children are written, not the paragraph itself.
        while (!top.isLeaf()) {
            Element child = top.getElement(top.getElementIndex(start));
            if (child.isLeaf() || child.getStartOffset() > start || child.getEndOffset() < end) {
                break;
            }
            top = child;
        }
        // Only a leaf root ends the loop on a leaf; a leaf child breaks out with its parent as
        // top.
        if (top.isLeaf()) {
            writeElement(top);
        } else {
            writeChildren(top);
        }
    }

    private void writeChildren(Element e) throws BadLocationException {
        for (int i = 0; i < e.getElementCount(); i++) {
            Element child = e.getElement(i);
            // Half-open overlap test: a child ending exactly at start or beginning exactly at end
            // is skipped.
            if (child.getEndOffset() > start && child.getStartOffset() < end) {
                writeElement(child);
            }
        }
    }

    private void writeElement(Element e) throws BadLocationException {
        if (e.isLeaf()) {
            // Clips the leaf to the range. A leaf 3 to 10 under range 5 to 8 gives the three
            // characters at 5, 6 and 7.
            int s = Math.max(start, e.getStartOffset());
            int t = Math.min(end, e.getEndOffset());
            if (s < t) {
                char[] chars = doc.getText(s, t - s).toCharArray();
                list.add(new ElementSpec(new SimpleAttributeSet(e.getAttributes()), ElementSpec.ContentType,
                                         chars, 0, chars.length));
            }
            return;
        }
        SimpleAttributeSet attrs = new SimpleAttributeSet(e.getAttributes());
        // Only IPDocument block elements carry a namespace, and it is copied into the attributes
        // so the URI travels with the spec.
        if (e instanceof IPDocument.IPBlockElement) {
            String uri = ((IPDocument.IPBlockElement) e).getNamespaceURI();
            if (uri != null) {
                attrs.addAttribute(IPStyleConstants.NAMESPACE_URI_ATTRIBUTE, uri);
            }
        }
        list.add(new ElementSpec(attrs, ElementSpec.StartTagType));
        writeChildren(e);
        // End tags carry no attributes.
        list.add(new ElementSpec(null, ElementSpec.EndTagType));
    }
}
