package com.landarel.editor;

import java.awt.Rectangle;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import com.landarel.html.VisualHTMLCaret;

/**
 * Caret of the document editor. Besides the text position it keeps where the caret
 * stands relative to the tag markers of a block (its sub-position), as set by the
 * block views.
 */
@SuppressWarnings("serial")
public class IPCaret extends VisualHTMLCaret {

    /**
     * Where the caret stands relative to a block's tag markers.
     */
    public static class SubPosition {
        private final int location;
        private final Element element;
        private final int mappedPosition;

        SubPosition(int location, Element element, int mappedPosition) {
            this.location = (element == null) ? IPBlockView.SUB_NONE : location;
            this.element = element;
            this.mappedPosition = mappedPosition;
        }

        /**
         * @return -1 none, 1 before the start marker, 2 after it, 3 before the end
         *         marker, 4 after it
         */
        public int getLocation() {
            return location;
        }

        /**
         * @return the block element the location refers to, or null
         */
        public Element getElement() {
            return element;
        }

        /**
         * @return the text position the sub-position was taken at
         */
        public int getMappedPosition() {
            return mappedPosition;
        }
    }

    private SubPosition subDot = new SubPosition(IPBlockView.SUB_NONE, null, 0);
    private SubPosition startSubposition = subDot;

    public SubPosition getSubDot() {
        return subDot;
    }

    /**
     * @return the sub-position where the selection began
     */
    public SubPosition getStartSubposition() {
        return startSubposition;
    }

    /**
     * @return the mark of the text selection
     */
    public int getRealMark() {
        return getMark();
    }

    /**
     * Places the sub-position; the selection's start follows.
     */
    public void setSDot(int location, IPBlockView view) {
        subDot = new SubPosition(location, (view != null) ? view.getElement() : null, getDot());
        startSubposition = subDot;
        repaintComponent();
    }

    /**
     * Moves the sub-position, keeping where the selection began.
     */
    public void moveSDot(int location, IPBlockView view) {
        subDot = new SubPosition(location, (view != null) ? view.getElement() : null, getDot());
        repaintComponent();
    }

    /**
     * True if the selection reaches over a tag marker, that is it takes in tags.
     */
    public boolean isTagHighlighted() {
        int dot = getDot();
        int mark = getMark();
        JTextComponent c = getComponent();
        if (dot == mark || c == null || !(c.getDocument() instanceof com.landarel.editor.model.IPDocument)) {
            return false;
        }
        com.landarel.editor.model.IPDocument doc = (com.landarel.editor.model.IPDocument) c.getDocument();
        int start = Math.min(dot, mark);
        int end = Math.max(dot, mark);
        for (int pos = start; pos < end; ) {
            Element run = doc.getCharacterElement(pos);
            if (IPStyleConstants.isStartTagMarker(run.getAttributes())
                    || IPStyleConstants.isEndTagMarker(run.getAttributes())) {
                return true;
            }
            pos = Math.max(pos + 1, run.getEndOffset());
        }
        return false;
    }

    /**
     * @return the bounds of the caret's dot, or null
     */
    public Rectangle getDotAllocation() {
        return allocation(getDot());
    }

    /**
     * @return the bounds of the selection's mark, or null
     */
    public Rectangle getMarkAllocation() {
        return allocation(getMark());
    }

    private Rectangle allocation(int pos) {
        JTextComponent c = getComponent();
        if (c == null) {
            return null;
        }
        try {
            return c.modelToView(pos);
        } catch (BadLocationException e) {
            return null;
        }
    }

    private void repaintComponent() {
        if (getComponent() != null) {
            getComponent().repaint();
        }
    }
}
