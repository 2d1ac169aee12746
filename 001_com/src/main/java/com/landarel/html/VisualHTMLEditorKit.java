/*
 * Supplies the editing behaviour of an HTML editor pane built on VisualHTMLDocument: named
 * actions, a view factory, a caret-following state tracker and static helpers for structural edits
 * on lists, tables, links and images. Actions find their pane from the event and read the caret or
 * selection. They then change the document either through the inherited attribute setters or by
 * building DefaultStyledDocument.ElementSpec arrays (getElementSpecs, addCell, emptyCell) that the
 * document's insertBeforeStart, insertAfterEnd and removeElements apply. Multi-step edits run
 * between startUndoableEditTransaction and commitUndoableEditTransaction in try/finally, so one
 * undo reverts the whole step; they insert before removing, and they fetch changed elements again
 * by index. install makes the StateTracker a caret listener, and on every caret move it writes
 * SELECTED, PARAMETER and the enabled flag into the pane's action map by action name, then
 * notifies the ActionStateUpdateListeners.
 */
package com.landarel.html;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JColorChooser;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.DefaultStyledDocument.ElementSpec;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TextAction;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * HTML editor kit of the visual editor: character and paragraph formatting, lists,
 * tables, links and images, undo with the document's own undo manager, and a state
 * tracker that tells listeners which actions apply at the caret.
 */
@SuppressWarnings("serial")
public class VisualHTMLEditorKit extends HTMLEditorKit {

    // ================================================================ actions

    /**
     * Base of the visual editor's actions. An action may carry a parameter (a font
     * family, a size, a list style) under the key {@link #PARAMETER}; toggle actions
     * keep their state under {@link #SELECTED}.
     */
    public abstract static class VisualHTMLAction extends StyledTextAction {

        /** Key of the action's parameter. */
        public static final String PARAMETER = "action-paramter";
        /** Key of a toggle action's state. */
        public static final String SELECTED = "selected";

        public VisualHTMLAction(String name) {
            super(name);
        }

        /**
         * Returns whatever a caller or the StateTracker last stored under PARAMETER; this may be
         * null, a String, a Number or a Color, depending on the action.
         */
        protected Object getParameter() {
            return getValue(PARAMETER);
        }
    }

    /**
     * Deletes the selection, or one character beside the caret when nothing is selected.
     */
    abstract static class DeleteCharAction extends TextAction {
        DeleteCharAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTextComponent(e);
            if (target == null || !target.isEditable()) {
                return;
            }
            try {
                Document doc = target.getDocument();
                Caret caret = target.getCaret();
                int dot = caret.getDot();
                int mark = caret.getMark();
                // With a selection both subclasses delete the same range, from min(dot, mark) for
                // |dot - mark| characters; for example dot 3 and mark 8 remove 5 characters from
                // offset 3. Only an empty selection reaches the subclass's removeCharAt.
                if (dot != mark) {
                    doc.remove(Math.min(dot, mark), Math.abs(dot - mark));
                } else {
                    removeCharAt(doc, dot);
                }
            } catch (Exception ex) {
                // Every exception, BadLocationException included, ends here; the default only
                // gives the look and feel's error feedback and leaves the document as the removal
                // left it.
                processException(ex, target);
            }
        }

        /**
         * Removes the one character this action deletes beside the caret at dot, if there is one.
         */
        abstract void removeCharAt(Document doc, int dot) throws BadLocationException;

        /**
         * Handles an exception thrown by the removal.
         */
        protected void processException(Exception ex, Component c) {
            UIManager.getLookAndFeel().provideErrorFeedback(c);
        }
    }

    /**
     * Backspace: deletes the selection or the character before the caret.
     */
    public static class DeletePrevCharAction extends DeleteCharAction {
        public DeletePrevCharAction() {
            super("html-delete-previous-char");
        }

        void removeCharAt(Document doc, int dot) throws BadLocationException {
            // At offset 0 there is no character before the caret, so backspace then does nothing.
            if (dot > 0) {
                doc.remove(dot - 1, 1);
            }
        }
    }

    /**
     * Delete: deletes the selection or the character after the caret.
     */
    public static class DeleteNextCharAction extends DeleteCharAction {
        public DeleteNextCharAction() {
            super("html-delete-next-char");
        }

        void removeCharAt(Document doc, int dot) throws BadLocationException {
            // When dot equals getLength() the caret stands after the last character and nothing is
            // removed.
            if (dot < doc.getLength()) {
                doc.remove(dot, 1);
            }
        }
    }

    /**
     * Enter. With breakList (bound to Enter) a break inside a list item starts a new
     * item, and an empty item ends the list; otherwise (Shift+Enter) the paragraph is
     * split.
     */
    public static class InsertBreakAction extends TextAction {
        /**
         * True gives the action DefaultEditorKit.insertBreakAction's name, so getActions'
         * augmentList puts it in place of the standard break action that plain Enter runs.
         */
        private final boolean breakList;

        public InsertBreakAction(boolean breakList) {
            super(breakList ? DefaultEditorKit.insertBreakAction : "html-insert-paragraph-break");
            this.breakList = breakList;
        }

        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTextComponent(e);
            if (target == null || !target.isEditable()) {
                return;
            }
            Document d = target.getDocument();
            // List handling needs a VisualHTMLDocument and a JEditorPane; in any other case, or
            // outside a list item, the break is a plain newline replacing the selection.
            if (breakList && d instanceof VisualHTMLDocument && target instanceof JEditorPane) {
                VisualHTMLDocument doc = (VisualHTMLDocument) d;
                // The item is looked up at the selection start, so a selection that runs over
                // several items is judged by the item in which it begins.
                Element li = doc.getElementMatchingTag(target.getSelectionStart(), HTML.Tag.LI);
                if (li != null) {
                    try {
                        breakListItem((JEditorPane) target, doc, li);
                    } catch (BadLocationException ex) {
                        UIManager.getLookAndFeel().provideErrorFeedback(target);
                    }
                    // Returns even after an error, so no plain newline is added when the list
                    // break failed.
                    return;
                }
            }
            target.replaceSelection("\n");
        }

        private void breakListItem(JEditorPane target, VisualHTMLDocument doc, Element li)
                throws BadLocationException {
            // The newline, the copy of the trailing paragraphs and their removal form one
            // transaction, so a single undo reverts the whole break.
            doc.startUndoableEditTransaction();
            try {
                // The item's text includes its closing newline, so trim() is what makes an item
                // holding only "\n" count as empty.
                String text = doc.getText(li.getStartOffset(), li.getEndOffset() - li.getStartOffset());
                if (text.trim().length() == 0) {
                    // an empty item ends the list
                    int pos = li.getStartOffset();
                    // The caret goes to where the emptied item began, clamped because moving the
                    // item can shorten the document.
                    moveItemOutOfList(doc, li);
                    target.setCaretPosition(Math.min(pos, doc.getLength()));
                    return;
                }
                // The newline first splits the paragraph inside the item; the paragraph holding
                // the caret afterwards carries the text that followed the break.
                target.replaceSelection("\n");
                int dot = target.getCaretPosition();
                Element para = doc.getParagraphElement(dot);
                // The item is looked up again at the new caret, since the inserted newline can
                // change the element tree.
                li = doc.getElementMatchingTag(dot, HTML.Tag.LI);
                int index = indexOf(li, para);
                // When the caret's paragraph is not a direct child of the item, indexOf gives -1
                // and the break stays a plain newline inside the item.
                if (index < 0 || index >= li.getElementCount()) {
                    return;
                }
                // Builds a new item with the old item's attributes holding copies of the
                // paragraphs from the caret's one to the end; for paragraphs [A, B] with the caret
                // in B, index is 1 and only B moves.
                List<ElementSpec> specs = new ArrayList<ElementSpec>();
                specs.add(new ElementSpec(li.getAttributes().copyAttributes(), ElementSpec.StartTagType));
                for (int i = index; i < li.getElementCount(); i++) {
                    addAll(specs, doc.getElementSpecs(li.getElement(i)));
                }
                specs.add(new ElementSpec(null, ElementSpec.EndTagType));
                int count = li.getElementCount() - index;
                // Inserting after the item before removing keeps the old item's child indices
                // unchanged, so index and count still name the paragraphs that were copied.
                doc.insertAfterEnd(li, toArray(specs));
                doc.removeElements(li, index, count);
                // the moved text now starts the new item, where the break left the caret
                target.setCaretPosition(dot);
            } finally {
                // Committing in finally brings the transaction depth back to zero on early return
                // and on exceptions alike.
                doc.commitUndoableEditTransaction();
            }
        }
    }

    /**
     * Caret move by one visual position in a direction, moving the caret or
     * extending the selection.
     */
    public static class NextVisualPositionAction extends TextAction {
        protected boolean select;
        protected int direction;

        public NextVisualPositionAction(String name, boolean select, int direction) {
            super(name);
            this.select = select;
            this.direction = direction;
        }

        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTextComponent(e);
            if (target == null) {
                return;
            }
            Caret caret = target.getCaret();
            // Only a DefaultCaret takes a bias with its dot; other carets are moved without one.
            DefaultCaret bidiCaret = (caret instanceof DefaultCaret) ? (DefaultCaret) caret : null;
            int dot = caret.getDot();
            Position.Bias[] bias = new Position.Bias[1];
            // The magic caret position keeps the x column for up and down moves across lines of
            // different length.
            Point magic = caret.getMagicCaretPosition();
            boolean vertical = direction == javax.swing.SwingConstants.NORTH || direction == javax.swing.SwingConstants.SOUTH;
            try {
                if (magic == null && vertical) {
                    // Without a stored column, a vertical move takes it from the current dot's
                    // view rectangle, so the move starts at the caret's present x.
                    Rectangle r = target.getUI().modelToView(target, dot,
                            (bidiCaret != null) ? bidiCaret.getDotBias() : Position.Bias.Forward);
                    magic = (r != null) ? new Point(r.x, r.y) : null;
                }
                Position.Bias dotBias = (bidiCaret != null) ? bidiCaret.getDotBias() : Position.Bias.Forward;
                NavigationFilter filter = target.getNavigationFilter();
                // A navigation filter installed on the component decides the next position before
                // the UI does.
                if (filter != null) {
                    dot = filter.getNextVisualPositionFrom(target, dot, dotBias, direction, bias);
                } else {
                    dot = target.getUI().getNextVisualPositionFrom(target, dot, dotBias, direction, bias);
                }
                if (dot < 0) {
                    // the views are not laid out yet: no position to go to
                    return;
                }
                // The view may leave the bias unset; Forward is then used.
                if (bias[0] == null) {
                    bias[0] = Position.Bias.Forward;
                }
                if (bidiCaret != null) {
                    // moveDot keeps the mark and extends the selection, while setDot collapses it
                    // at the new position.
                    if (select) {
                        bidiCaret.moveDot(dot, bias[0]);
                    } else {
                        bidiCaret.setDot(dot, bias[0]);
                    }
                } else if (select) {
                    caret.moveDot(dot);
                } else {
                    caret.setDot(dot);
                }
                // The column is stored again after the move, so later vertical moves keep the same
                // x.
                if (magic != null && vertical) {
                    target.getCaret().setMagicCaretPosition(magic);
                }
            } catch (BadLocationException ex) {
                // no position in that direction
            }
        }
    }

    /**
     * Inserts typed characters with the input attributes.
     */
    public static class DefaultKeyTypedAction extends DefaultEditorKit.DefaultKeyTypedAction {
    }

    /**
     * Toggles a character style (bold, italic, underline, super-, subscript) on the
     * selection and the input attributes.
     */
    static class StyleToggleAction extends VisualHTMLAction {
        private final Object key;

        StyleToggleAction(String name, Object key) {
            super(name);
            this.key = key;
            putValue(SELECTED, Boolean.FALSE);
        }

        public void actionPerformed(ActionEvent e) {
            JEditorPane editor = getEditor(e);
            if (editor == null || !editor.isEditable()) {
                return;
            }
            MutableAttributeSet input = getStyledEditorKit(editor).getInputAttributes();
            // The new state comes from the input attributes, not from SELECTED: with Bold already
            // TRUE at the caret, on becomes false and Bold is cleared.
            boolean on = !Boolean.TRUE.equals(input.getAttribute(key));
            SimpleAttributeSet set = new SimpleAttributeSet();
            set.addAttribute(key, Boolean.valueOf(on));
            // Superscript and subscript exclude each other; turning one on clears the other, while
            // turning one off leaves the other as it is.
            if (on && key == StyleConstants.Superscript) {
                set.addAttribute(StyleConstants.Subscript, Boolean.FALSE);
            } else if (on && key == StyleConstants.Subscript) {
                set.addAttribute(StyleConstants.Superscript, Boolean.FALSE);
            }
            // The inherited setter changes the selected text when there is a selection and always
            // merges the set into the input attributes, so the style also applies to text typed
            // next.
            setCharacterAttributes(editor, set, false);
            // The StateTracker overwrites this value on the next caret update.
            putValue(SELECTED, Boolean.valueOf(on));
        }
    }

    /**
     * Sets the alignment of the selected paragraphs.
     */
    static class AlignmentAction extends VisualHTMLAction {
        final int alignment;

        AlignmentAction(String name, int alignment) {
            super(name);
            this.alignment = alignment;
            putValue(SELECTED, Boolean.FALSE);
        }

        public void actionPerformed(ActionEvent e) {
            JEditorPane editor = getEditor(e);
            if (editor == null || !editor.isEditable()) {
                return;
            }
            SimpleAttributeSet set = new SimpleAttributeSet();
            StyleConstants.setAlignment(set, alignment);
            setParagraphAttributes(editor, set, false);
            // Only this action is marked selected here; the other alignment actions keep their
            // values.
            putValue(SELECTED, Boolean.TRUE);
        }
    }

    /**
     * Sets the font family given as the action's parameter.
     */
    static class FontFamilyAction extends VisualHTMLAction {
        FontFamilyAction() {
            super("html-font-family-action");
        }

        public void actionPerformed(ActionEvent e) {
            JEditorPane editor = getEditor(e);
            Object family = getParameter();
            // Without a parameter nothing happens; after a caret move the tracker stores the
            // current family, so running the action then applies that family again.
            if (editor == null || !editor.isEditable() || family == null) {
                return;
            }
            SimpleAttributeSet set = new SimpleAttributeSet();
            StyleConstants.setFontFamily(set, family.toString());
            setCharacterAttributes(editor, set, false);
        }
    }

    /**
     * Sets the font size (points) given as the action's parameter.
     */
    static class FontSizeAction extends VisualHTMLAction {
        FontSizeAction() {
            super("html-font-size-action");
        }

        public void actionPerformed(ActionEvent e) {
            JEditorPane editor = getEditor(e);
            Object size = getParameter();
            if (editor == null || !editor.isEditable() || size == null) {
                return;
            }
            int points;
            try {
                // The size may be a Number or text; "12" gives 12, while text such as "12pt" fails
                // to parse and the action does nothing.
                points = (size instanceof Number) ? ((Number) size).intValue()
                        : Integer.parseInt(size.toString().trim());
            } catch (NumberFormatException ex) {
                return;
            }
            SimpleAttributeSet set = new SimpleAttributeSet();
            if (editor.getDocument() instanceof HTMLDocument) {
                // in points, so that the written value reads back as the same size
                ((HTMLDocument) editor.getDocument()).getStyleSheet().addCSSAttribute(set, CSS.Attribute.FONT_SIZE,
                                                                                       points + "pt");
            } else {
                // Without an HTML document the size goes in as a plain StyleConstants font size in
                // points.
                StyleConstants.setFontSize(set, points);
            }
            setCharacterAttributes(editor, set, false);
        }
    }

    /**
     * Sets the text colour; the colour is the action's parameter or is chosen in a
     * colour chooser.
     */
    public static class TextForegroundAction extends VisualHTMLAction {
        public TextForegroundAction() {
            super("html-text-foreground");
        }

        protected Object getStyleKey() {
            return StyleConstants.Foreground;
        }

        protected String getColorChooserTitle() {
            return "Color";
        }

        public void actionPerformed(ActionEvent e) {
            JEditorPane editor = getEditor(e);
            if (editor == null || !editor.isEditable()) {
                return;
            }
            // Only a Color parameter is used directly; any other parameter, or none, opens the
            // chooser.
            Color color = (getParameter() instanceof Color) ? (Color) getParameter() : null;
            if (color == null) {
                Object current = getStyledEditorKit(editor).getInputAttributes().getAttribute(getStyleKey());
                // The chooser opens on the colour under this action's key in the input attributes,
                // else black; cancelling gives null and nothing is changed.
                color = JColorChooser.showDialog(editor, getColorChooserTitle(),
                        (current instanceof Color) ? (Color) current : Color.BLACK);
            }
            if (color != null) {
                SimpleAttributeSet set = new SimpleAttributeSet();
                set.addAttribute(getStyleKey(), color);
                setCharacterAttributes(editor, set, false);
            }
        }
    }

    /**
     * Sets the text background colour.
     */
    public static class TextBackgroundAction extends TextForegroundAction {
        public TextBackgroundAction() {
            // The inherited constructor registers the foreground name, so NAME is replaced here
            // for the action map and augmentList to list this action as the background one.
            putValue(NAME, "html-text-background");
        }

        protected Object getStyleKey() {
            return StyleConstants.Background;
        }
    }

    /**
     * Undo or redo through the document's undo manager.
     */
    static class UndoRedoAction extends VisualHTMLAction {
        private final boolean undo;

        UndoRedoAction(boolean undo) {
            super(undo ? "html-undo" : "html-redo");
            this.undo = undo;
        }

        public void actionPerformed(ActionEvent e) {
            JEditorPane editor = getEditor(e);
            // Only the undo manager of a VisualHTMLDocument is used; any other document makes the
            // action a no-op.
            if (editor == null || !(editor.getDocument() instanceof VisualHTMLDocument)) {
                return;
            }
            UndoManager um = ((VisualHTMLDocument) editor.getDocument()).getUndoManager();
            if (um == null) {
                return;
            }
            // Checking canUndo or canRedo first keeps UndoManager from throwing when there is
            // nothing to undo or redo.
            if (undo && um.canUndo()) {
                um.undo();
            } else if (!undo && um.canRedo()) {
                um.redo();
            }
        }
    }

    /**
     * Makes the selected paragraphs a list; the parameter is a list style (ordered)
     * or a bullet image URL (unordered).
     */
    static class ListAction extends VisualHTMLAction {
        private final HTML.Tag listTag;

        ListAction(String name, HTML.Tag listTag) {
            super(name);
            this.listTag = listTag;
        }

        public void actionPerformed(ActionEvent e) {
            JEditorPane editor = getEditor(e);
            if (editor == null || !editor.isEditable()
                    || !(editor.getEditorKit() instanceof VisualHTMLEditorKit)) {
                return;
            }
            SimpleAttributeSet set = new SimpleAttributeSet();
            Object param = getParameter();
            // An empty or missing parameter gives a list without attributes. For an OL a single
            // character such as "a" becomes the type attribute; "lower-roman" becomes a
            // list-style-type declaration; for a UL "bullet.png" becomes list-style-image:
            // url(bullet.png).
            if (param != null && param.toString().length() > 0) {
                String p = param.toString();
                String style = (listTag == HTML.Tag.UL) ? "list-style-image: url(" + p + ")" : "list-style-type: " + p;
                if (listTag == HTML.Tag.OL && p.length() == 1) {
                    set.addAttribute(HTML.Attribute.TYPE, p);
                } else if (editor.getDocument() instanceof HTMLDocument) {
                    // The style sheet turns the declaration text into CSS attribute keys and
                    // values in the list's attribute set.
                    set.addAttributes(((HTMLDocument) editor.getDocument()).getStyleSheet().getDeclaration(style));
                } else {
                    // Outside an HTML document the declaration is kept as a raw style attribute.
                    set.addAttribute(HTML.Attribute.STYLE, style);
                }
            }
            ((VisualHTMLEditorKit) editor.getEditorKit()).insertList(editor, listTag.toString(), set);
        }
    }

    /**
     * Indents (nests one level deeper) or unindents the list item at the caret.
     */
    static class ListIndentAction extends VisualHTMLAction {
        private final boolean indent;

        ListIndentAction(boolean indent) {
            super(indent ? "html-list-indent" : "html-list-unindent");
            this.indent = indent;
        }

        public void actionPerformed(ActionEvent e) {
            JEditorPane editor = getEditor(e);
            if (editor == null || !editor.isEditable() || !(editor.getDocument() instanceof VisualHTMLDocument)) {
                return;
            }
            VisualHTMLDocument doc = (VisualHTMLDocument) editor.getDocument();
            int dot = editor.getCaretPosition();
            Element li = doc.getElementMatchingTag(dot, HTML.Tag.LI);
            if (li == null) {
                return;
            }
            // The item's parent is the list that the item is indented within or taken out of.
            Element list = li.getParentElement();
            doc.startUndoableEditTransaction();
            try {
                int pos = li.getStartOffset();
                if (indent) {
                    // Indenting wraps a copy of the item in a new list with the enclosing list's
                    // attributes, inserted before the item; the original then sits one place
                    // further on, so with the item at index 2 the new list takes index 2 and index
                    // 3 is removed.
                    List<ElementSpec> specs = new ArrayList<ElementSpec>();
                    specs.add(new ElementSpec(list.getAttributes().copyAttributes(), ElementSpec.StartTagType));
                    addAll(specs, doc.getElementSpecs(li));
                    specs.add(new ElementSpec(null, ElementSpec.EndTagType));
                    int index = indexOf(list, li);
                    doc.insertBeforeStart(li, toArray(specs));
                    doc.removeElements(list, index + 1, 1);
                } else {
                    moveItemOutOfList(doc, li);
                }
                // The caret returns to its earlier offset dot, clamped to the document's new
                // length.
                editor.setCaretPosition(Math.min(pos + (dot - pos), doc.getLength()));
            } catch (BadLocationException ex) {
                UIManager.getLookAndFeel().provideErrorFeedback(editor);
            } finally {
                doc.commitUndoableEditTransaction();
            }
        }
    }

    /**
     * Table editing at the caret: insert or remove a row or a column, merge cells.
     */
    static class TableAction extends VisualHTMLAction {
        /**
         * Only MERGE_CELLS falls to the default branch of the switch; any other unknown type would
         * be treated as a merge too.
         */
        static final int INSERT_ROW = 0;
        static final int INSERT_COLUMN = 1;
        static final int REMOVE_ROW = 2;
        static final int REMOVE_COLUMN = 3;
        static final int MERGE_CELLS = 4;

        private final int type;

        TableAction(String name, int type) {
            super(name);
            this.type = type;
        }

        public void actionPerformed(ActionEvent e) {
            JEditorPane editor = getEditor(e);
            if (editor == null || !editor.isEditable() || !(editor.getDocument() instanceof VisualHTMLDocument)) {
                return;
            }
            VisualHTMLDocument doc = (VisualHTMLDocument) editor.getDocument();
            int dot = editor.getCaretPosition();
            Element table = doc.getElementMatchingTag(dot, HTML.Tag.TABLE);
            if (table == null) {
                return;
            }
            // The cell is found by VisualHTMLTableView from the caret offset; without one the
            // action ends here.
            Element cell = VisualHTMLTableView.getCellElement(table, dot);
            if (cell == null) {
                return;
            }
            // Cell highlights are read only from a VisualHTMLCaret, and only the merge uses them.
            Highlighter.Highlight[] selection = (editor.getCaret() instanceof VisualHTMLCaret)
                    ? ((VisualHTMLCaret) editor.getCaret()).getFractureSelection() : null;
            doc.startUndoableEditTransaction();
            try {
                switch (type) {
                    case INSERT_ROW:
                        insertRow(doc, cell.getParentElement());
                        break;
                    case INSERT_COLUMN:
                        insertColumn(doc, table, VisualHTMLTableView.getGridColumn(cell));
                        break;
                    case REMOVE_ROW:
                        removeRow(doc, table, cell.getParentElement());
                        break;
                    case REMOVE_COLUMN:
                        removeColumn(doc, table, VisualHTMLTableView.getGridColumn(cell));
                        break;
                    default:
                        mergeCells(doc, table, cell, selection);
                        break;
                }
                // The caret goes back to its earlier offset, clamped because removals can shorten
                // the document.
                editor.setCaretPosition(Math.min(dot, doc.getLength()));
            } catch (BadLocationException ex) {
                UIManager.getLookAndFeel().provideErrorFeedback(editor);
            } finally {
                doc.commitUndoableEditTransaction();
            }
        }
    }

    // ========================================================= view factory

    /**
     * View factory: tables get a {@link VisualHTMLTableView}.
     */
    public static class VisualHTMLFactory extends HTMLEditorKit.HTMLFactory {
        public VisualHTMLFactory() {
        }

        public View create(Element elem) {
            // Only table elements get the editor's own view; every other element keeps
            // HTMLFactory's view.
            if (elem.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.TABLE) {
                return new VisualHTMLTableView(elem);
            }
            return super.create(elem);
        }
    }

    // ========================================================= state tracker

    /**
     * Follows the caret and brings the actions' state (enabled, selected, parameter)
     * up to date, then tells the kit's {@link ActionStateUpdateListener}s.
     */
    public static class StateTracker implements CaretListener {
        private final VisualHTMLEditorKit kit;

        public StateTracker(VisualHTMLEditorKit kit) {
            this.kit = kit;
        }

        public void caretUpdate(CaretEvent e) {
            // Caret events whose source is not a text component are ignored.
            if (e.getSource() instanceof JTextComponent) {
                fireActionStateUpdate(e.getDot(), e.getMark(), (JTextComponent) e.getSource());
            }
        }

        /**
         * Updates the actions for the caret and notifies the listeners.
         */
        public void fireActionStateUpdate(int dot, int mark, JTextComponent textPane) {
            // Actions are brought up to date before the listeners run, so listeners read the new
            // states; the listeners are told even when updateActionsState returns early for an
            // empty document.
            updateActionsState(dot, mark, textPane);
            kit.fireActionStateUpdated(new ActionStateUpdateEvent(kit, dot, mark, textPane));
        }

        /**
         * True if the component shows a document of this kit that can be inspected.
         */
        protected boolean isInitialized(JTextComponent textPane) {
            // An empty document or one of another type leaves the actions as they were.
            return textPane != null && textPane.getDocument() instanceof VisualHTMLDocument
                    && textPane.getDocument().getLength() > 0;
        }

        protected void updateActionsState(int dot, int mark, JTextComponent textPane) {
            if (!isInitialized(textPane)) {
                return;
            }
            VisualHTMLDocument doc = (VisualHTMLDocument) textPane.getDocument();
            ActionMap am = textPane.getActionMap();
            boolean editable = textPane.isEditable();
            // The read lock keeps the element tree from changing while attributes are read.
            doc.readLock();
            try {
                int start = Math.min(dot, mark);
                int pos = start;
                Element para = doc.getParagraphElement(start);
                // With a collapsed caret after the paragraph's start, attributes come from the
                // character before the caret, which typed text continues; for "ab|c" with dot 2
                // they come from "b" at offset 1. At the paragraph's start the character at the
                // caret is used.
                if (dot == mark && start > para.getStartOffset()) {
                    pos = start - 1;
                }
                AttributeSet a = doc.getCharacterElement(pos).getAttributes();
                setSelected(am, "html-bold-action", StyleConstants.isBold(a));
                setSelected(am, "html-italic-action", StyleConstants.isItalic(a));
                setSelected(am, "html-underline-action", StyleConstants.isUnderline(a));
                setSelected(am, "html-text-superscript", StyleConstants.isSuperscript(a));
                setSelected(am, "html-text-subscript", StyleConstants.isSubscript(a));
                // Alignment is read from the paragraph element, character styles from the
                // character element.
                int align = StyleConstants.getAlignment(para.getAttributes());
                setSelected(am, "html-text-align-left", align == StyleConstants.ALIGN_LEFT);
                setSelected(am, "html-text-align-center", align == StyleConstants.ALIGN_CENTER);
                setSelected(am, "html-text-align-right", align == StyleConstants.ALIGN_RIGHT);
                setParameter(am, "html-font-family-action", StyleConstants.getFontFamily(a));
                setParameter(am, "html-font-size-action", Integer.valueOf(StyleConstants.getFontSize(a)));

                // Format actions follow only whether the pane is editable, wherever the caret
                // stands.
                for (int i = 0; i < FORMAT_ACTIONS.length; i++) {
                    setEnabled(am, FORMAT_ACTIONS[i], editable);
                }
                // Table actions need an editable pane and a TABLE element around the selection
                // start; list indenting likewise needs an LI.
                boolean inTable = doc.getElementMatchingTag(start, HTML.Tag.TABLE) != null;
                for (int i = 0; i < TABLE_ACTIONS.length; i++) {
                    setEnabled(am, TABLE_ACTIONS[i], editable && inTable);
                }
                boolean inList = doc.getElementMatchingTag(start, HTML.Tag.LI) != null;
                setEnabled(am, "html-list-indent", editable && inList);
                setEnabled(am, "html-list-unindent", editable && inList);
                UndoManager um = doc.getUndoManager();
                // Undo and redo follow the manager's history and not the pane's editability.
                setEnabled(am, "html-undo", um != null && um.canUndo());
                setEnabled(am, "html-redo", um != null && um.canRedo());
            } finally {
                doc.readUnlock();
            }
        }

        /**
         * An action name missing from the map is skipped, so panes whose map lacks some of the
         * kit's actions still update the rest; the same holds for the two helpers below.
         */
        private static void setSelected(ActionMap am, String name, boolean selected) {
            Action a = am.get(name);
            if (a != null) {
                a.putValue(VisualHTMLAction.SELECTED, Boolean.valueOf(selected));
            }
        }

        private static void setParameter(ActionMap am, String name, Object value) {
            Action a = am.get(name);
            if (a != null) {
                a.putValue(VisualHTMLAction.PARAMETER, value);
            }
        }

        private static void setEnabled(ActionMap am, String name, boolean enabled) {
            Action a = am.get(name);
            if (a != null) {
                a.setEnabled(enabled);
            }
        }
    }

    /**
     * Names enabled or disabled together by the pane's editability in updateActionsState.
     */
    private static final String[] FORMAT_ACTIONS = {
        "html-bold-action", "html-italic-action", "html-underline-action",
        "html-text-superscript", "html-text-subscript", "html-text-align-left",
        "html-text-align-center", "html-text-align-right", "html-font-family-action",
        "html-font-size-action", "html-text-foreground", "html-text-background",
        "html-insert-numbered-list", "html-insert-unnumbered-list",
        "html-delete-previous-char", "html-delete-next-char"
    };

    /**
     * Must match the names given to the TableAction instances in the constructor, or the tracker
     * will not enable them.
     */
    private static final String[] TABLE_ACTIONS = {
        "html-insert-table-row", "html-insert-table-column", "html-remove-table-row",
        "html-remove-table-column", "html-merge-table-cells"
    };

    // ============================================================ undo manager

    /**
     * Undo manager of the kit's documents; keeps the undo and redo actions of its
     * component enabled as they apply.
     */
    public static class VisualHTMLUndoManager extends UndoManager {
        protected final VisualHTMLEditorKit kit;

        public VisualHTMLUndoManager(VisualHTMLEditorKit kit) {
            this.kit = kit;
        }

        /**
         * @return the component whose actions follow this manager, or null
         */
        protected JTextComponent getComponent() {
            // Returning null here makes updateActions do nothing; a subclass returns its pane so
            // the undo and redo actions follow the history.
            return null;
        }

        /**
         * Each change of the history (a new edit, undo, redo or discard) refreshes the undo and
         * redo actions afterwards.
         */
        public synchronized boolean addEdit(UndoableEdit anEdit) {
            boolean result = super.addEdit(anEdit);
            updateActions();
            return result;
        }

        public synchronized void undo() {
            super.undo();
            updateActions();
        }

        public synchronized void redo() {
            super.redo();
            updateActions();
        }

        public synchronized void discardAllEdits() {
            super.discardAllEdits();
            updateActions();
        }

        /**
         * Reads canUndo and canRedo after the change, so the actions show the history's new state.
         */
        private void updateActions() {
            JTextComponent c = getComponent();
            if (c == null) {
                return;
            }
            Action a = c.getActionMap().get("html-undo");
            if (a != null) {
                a.setEnabled(canUndo());
            }
            a = c.getActionMap().get("html-redo");
            if (a != null) {
                a.setEnabled(canRedo());
            }
        }
    }

    // ============================================================== images

    /**
     * Attributes of an image element.
     */
    public static class ImageAttrs extends SimpleAttributeSet {
        public ImageAttrs(String src, int width, int height, int hspace, int vspace, int border,
                          String alt) {
            addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMG);
            addAttribute(HTML.Attribute.SRC, src);
            // Width, height, hspace and vspace are written only when positive, so 0 or a negative
            // value leaves them out.
            if (width > 0) {
                addAttribute(HTML.Attribute.WIDTH, String.valueOf(width));
            }
            if (height > 0) {
                addAttribute(HTML.Attribute.HEIGHT, String.valueOf(height));
            }
            if (hspace > 0) {
                addAttribute(HTML.Attribute.HSPACE, String.valueOf(hspace));
            }
            if (vspace > 0) {
                addAttribute(HTML.Attribute.VSPACE, String.valueOf(vspace));
            }
            // Border is written from 0 upwards, so a border of 0 is stated explicitly and a
            // negative value leaves it out; an empty alt is left out too.
            if (border >= 0) {
                addAttribute(HTML.Attribute.BORDER, String.valueOf(border));
            }
            if (alt != null && alt.length() > 0) {
                addAttribute(HTML.Attribute.ALT, alt);
            }
        }
    }

    // ================================================================= kit

    /** Tracker of the actions' state; read by subclasses and their actions. */
    public StateTracker tracker;

    /**
     * Listeners of action state updates; fireActionStateUpdated reads them.
     */
    private final EventListenerList stateListeners = new EventListenerList();
    /**
     * Built once per kit and handed out through getActions.
     */
    private final Action[] kitActions;
    /**
     * Created on first use by getViewFactory and reused afterwards.
     */
    private ViewFactory factory;

    public VisualHTMLEditorKit() {
        // The tracker is created through an overridable method before the actions; an override
        // runs before the subclass's own field initialisers.
        tracker = createActionsStateTracker();
        kitActions = new Action[] {
            new UndoRedoAction(true),
            new UndoRedoAction(false),
            new StyleToggleAction("html-bold-action", StyleConstants.Bold),
            new StyleToggleAction("html-italic-action", StyleConstants.Italic),
            new StyleToggleAction("html-underline-action", StyleConstants.Underline),
            new StyleToggleAction("html-text-superscript", StyleConstants.Superscript),
            new StyleToggleAction("html-text-subscript", StyleConstants.Subscript),
            new AlignmentAction("html-text-align-left", StyleConstants.ALIGN_LEFT),
            new AlignmentAction("html-text-align-center", StyleConstants.ALIGN_CENTER),
            new AlignmentAction("html-text-align-right", StyleConstants.ALIGN_RIGHT),
            new FontFamilyAction(),
            new FontSizeAction(),
            new TextForegroundAction(),
            new TextBackgroundAction(),
            new ListAction("html-insert-numbered-list", HTML.Tag.OL),
            new ListAction("html-insert-unnumbered-list", HTML.Tag.UL),
            new ListIndentAction(true),
            new ListIndentAction(false),
            new TableAction("html-insert-table-row", TableAction.INSERT_ROW),
            new TableAction("html-insert-table-column", TableAction.INSERT_COLUMN),
            new TableAction("html-remove-table-row", TableAction.REMOVE_ROW),
            new TableAction("html-remove-table-column", TableAction.REMOVE_COLUMN),
            new TableAction("html-merge-table-cells", TableAction.MERGE_CELLS),
            new DeletePrevCharAction(),
            new DeleteNextCharAction(),
            new InsertBreakAction(true),
            new InsertBreakAction(false)
        };
    }

    /**
     * Creates the tracker of the actions' state; subclasses add their own rules.
     */
    protected StateTracker createActionsStateTracker() {
        return new StateTracker(this);
    }

    /**
     * Creates the undo manager given to new documents.
     */
    protected UndoManager createUndoManager() {
        return new VisualHTMLUndoManager(this);
    }

    public Document createDefaultDocument() {
        StyleSheet styles = getStyleSheet();
        // The document gets its own style sheet that links the kit's sheet, so rules added to the
        // document stay out of the kit's sheet.
        StyleSheet ss = new StyleSheet();
        ss.addStyleSheet(styles);
        VisualHTMLDocument doc = new VisualHTMLDocument(ss);
        doc.setParser(getParser());
        doc.setAsynchronousLoadPriority(4);
        doc.setTokenThreshold(100);
        // Each new document gets its own undo manager from createUndoManager.
        doc.setUndoManager(createUndoManager());
        return doc;
    }

    public ViewFactory getViewFactory() {
        if (factory == null) {
            factory = new VisualHTMLFactory();
        }
        return factory;
    }

    public Action[] getActions() {
        // augmentList lets the kit's actions replace inherited ones of the same name, such as the
        // standard break action.
        return TextAction.augmentList(super.getActions(), kitActions);
    }

    public void install(JEditorPane c) {
        super.install(c);
        // One tracker serves every pane the kit is installed on; each caret event carries its
        // pane, so the tracker updates that pane's action map.
        c.addCaretListener(tracker);
        // These bindings go into the pane's own input map; plain Enter keeps the standard break
        // binding, which now runs InsertBreakAction(true).
        c.getInputMap().put(KeyStroke.getKeyStroke("BACK_SPACE"), "html-delete-previous-char");
        c.getInputMap().put(KeyStroke.getKeyStroke("shift BACK_SPACE"), "html-delete-previous-char");
        c.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "html-delete-next-char");
        c.getInputMap().put(KeyStroke.getKeyStroke("shift ENTER"), "html-insert-paragraph-break");
    }

    public void deinstall(JEditorPane c) {
        c.removeCaretListener(tracker);
        super.deinstall(c);
    }

    public void addActionStateUpdateListener(ActionStateUpdateListener l) {
        stateListeners.add(ActionStateUpdateListener.class, l);
    }

    public void removeActionStateUpdateListener(ActionStateUpdateListener l) {
        stateListeners.remove(ActionStateUpdateListener.class, l);
    }

    void fireActionStateUpdated(ActionStateUpdateEvent e) {
        ActionStateUpdateListener[] ls = stateListeners.getListeners(ActionStateUpdateListener.class);
        // Listeners are called from the last added to the first.
        for (int i = ls.length - 1; i >= 0; i--) {
            ls[i].actionStateUpdated(e);
        }
    }

    /**
     * Copies the element's attributes that typed text should take over into the set.
     */
    public void filterAttributes(Element el, MutableAttributeSet set) {
        // The set is filled by the inherited createInputAttributes from the element's attributes.
        createInputAttributes(el, set);
    }

    /**
     * Writes the element specs of a document range into the list (used for copy).
     */
    public void writeElementSpecs(List list, DefaultStyledDocument doc, int start, int length)
            throws BadLocationException {
        // The range is [start, start + length); start 5 and length 10 cover offsets 5 to 14.
        int end = start + length;
        Element root = doc.getDefaultRootElement();
        // The root element itself gets no start or end tag; only its descendants are written.
        writeElementSpecs(list, doc, root, start, end, true);
    }

    private void writeElementSpecs(List list, DefaultStyledDocument doc, Element e, int start, int end,
                                   boolean root) throws BadLocationException {
        if (e.isLeaf()) {
            // A leaf is clipped to the range; a leaf [3, 9) in the range [5, 15) gives the
            // characters from 5 to 8, and a leaf without overlap gives nothing.
            int s = Math.max(start, e.getStartOffset());
            int t = Math.min(end, e.getEndOffset());
            if (s < t) {
                char[] chars = doc.getText(s, t - s).toCharArray();
                list.add(new ElementSpec(e.getAttributes().copyAttributes(), ElementSpec.ContentType,
                                         chars, 0, chars.length));
            }
            return;
        }
        for (int i = 0; i < e.getElementCount(); i++) {
            Element child = e.getElement(i);
            // A child ending exactly at start or beginning exactly at end lies outside the range
            // and is skipped.
            if (child.getEndOffset() <= start || child.getStartOffset() >= end) {
                continue;
            }
            if (child.isLeaf()) {
                writeElementSpecs(list, doc, child, start, end, false);
            } else {
                // A branch that is only partly inside the range is still written with both tags,
                // so the copied part keeps its enclosing elements.
                list.add(new ElementSpec(child.getAttributes().copyAttributes(), ElementSpec.StartTagType));
                writeElementSpecs(list, doc, child, start, end, false);
                list.add(new ElementSpec(null, ElementSpec.EndTagType));
            }
        }
    }

    // ======================================================= view geometry

    /**
     * Returns the allocation of the component's root view, or null if the component
     * has no size yet.
     */
    public static Rectangle getRootViewAllocation(JTextComponent c) {
        // The root view gets the component's size minus its insets; 200 x 100 with insets of 5 all
        // round gives (5, 5, 190, 90).
        Insets i = c.getInsets();
        int w = c.getWidth() - i.left - i.right;
        int h = c.getHeight() - i.top - i.bottom;
        if (w <= 0 || h <= 0) {
            return null;
        }
        return new Rectangle(i.left, i.top, w, h);
    }

    /**
     * Returns the allocation of a view of the component, or null.
     */
    public static Rectangle getViewAllocation(JTextComponent c, View view) {
        // Without a size, or without a view, no allocation can be derived.
        Rectangle alloc = getRootViewAllocation(c);
        if (alloc == null || view == null) {
            return null;
        }
        View root = c.getUI().getRootView(c);
        List<View> path = new ArrayList<View>();
        // Collects the views from below the root down to the given view; for V inside P inside the
        // root the path is [P, V].
        for (View v = view; v != null && v != root; v = v.getParent()) {
            path.add(0, v);
        }
        Shape a = alloc;
        View current = root;
        for (View child : path) {
            int index = -1;
            for (int i = 0; i < current.getViewCount(); i++) {
                if (current.getView(i) == child) {
                    index = i;
                    break;
                }
            }
            // A view not found among its parent's children, as when it does not lie under the root
            // view, gives null.
            if (index < 0) {
                return null;
            }
            // Each child's allocation is derived from its parent's, starting at the root's.
            a = current.getChildAllocation(index, a);
            if (a == null) {
                return null;
            }
            current = child;
        }
        return a.getBounds();
    }

    /**
     * Returns the innermost view at the position whose element has the tag, and sets
     * the allocation to its bounds; null if there is none.
     */
    public static View getView(JTextComponent c, int pos, HTML.Tag tag, Rectangle alloc, Position.Bias bias) {
        // Works on a copy, so the caller's rectangle changes only when a matching view is found.
        Rectangle a = (alloc != null) ? new Rectangle(alloc) : new Rectangle();
        View view = c.getUI().getRootView(c);
        View found = null;
        Rectangle foundAlloc = null;
        while (view != null) {
            Element e = view.getElement();
            if (e != null && e.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag) {
                // Later matches replace earlier ones, so the innermost view with the tag along the
                // path to pos is returned.
                found = view;
                foundAlloc = new Rectangle(a);
            }
            // The walk stops where no child view holds the position with this bias.
            int index = view.getViewIndex(pos, bias);
            if (index < 0 || index >= view.getViewCount()) {
                break;
            }
            Shape s = view.getChildAllocation(index, a);
            if (s != null) {
                a.setBounds(s.getBounds());
            }
            view = view.getView(index);
        }
        if (found != null && alloc != null && foundAlloc != null) {
            alloc.setBounds(foundAlloc);
        }
        return found;
    }

    // ================================================================ undo

    /**
     * Empties the undo history.
     */
    public static void resetUndoManager(UndoManager manager) {
        // A null manager is accepted and nothing happens.
        if (manager != null) {
            manager.discardAllEdits();
        }
    }

    // ================================================================ links

    /**
     * Inserts a link at the caret, or makes the selection a link.
     */
    public void insertLink(JEditorPane editor, String url, String text) {
        if (!(editor.getDocument() instanceof VisualHTMLDocument)) {
            return;
        }
        VisualHTMLDocument doc = (VisualHTMLDocument) editor.getDocument();
        AttributeSet aSet = createLinkAttributes(doc, url);
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        doc.startUndoableEditTransaction();
        try {
            // With a selection and no new text, or text equal to the selected text, the link
            // attributes are merged over the selected characters and the text stays.
            if (start != end) {
                String selected = doc.getText(start, end - start);
                if (text == null || text.length() == 0 || text.equals(selected)) {
                    doc.setCharacterAttributes(start, end - start, aSet, false);
                    // Returning inside try still commits the transaction in finally.
                    return;
                }
                doc.remove(start, end - start);
            }
            // Without text the URL itself is inserted as the link text; with no selection, url "x"
            // and text null insert "x" as a link at the caret.
            doInsertLink(editor, start, (text == null || text.length() == 0) ? url : text, aSet);
        } catch (BadLocationException ex) {
            UIManager.getLookAndFeel().provideErrorFeedback(editor);
        } finally {
            doc.commitUndoableEditTransaction();
        }
    }

    /**
     * Inserts several links at the caret, separated by spaces.
     */
    public void insertLink(JEditorPane editor, String[] urls, String[] texts) {
        // Each link is its own transaction and each space its own edit, so they undo one by one;
        // the space goes in at the caret, which doInsertLink left after the previous link.
        for (int i = 0; i < urls.length; i++) {
            if (i > 0) {
                editor.replaceSelection(" ");
            }
            // When texts is null or shorter than urls, the URL serves as the text.
            insertLink(editor, urls[i], (texts != null && i < texts.length) ? texts[i] : urls[i]);
        }
    }

    /**
     * Gives an existing link another URL and text.
     */
    public void changeLink(JEditorPane editor, Element entity, String url, String text) {
        if (!(editor.getDocument() instanceof VisualHTMLDocument)) {
            return;
        }
        VisualHTMLDocument doc = (VisualHTMLDocument) editor.getDocument();
        int start = entity.getStartOffset();
        int end = entity.getEndOffset();
        SimpleAttributeSet attrs = new SimpleAttributeSet(entity.getAttributes());
        // HTMLDocument keeps an anchor's attributes as a nested set under the HTML.Tag.A key; the
        // old set is copied so attributes other than HREF stay.
        Object old = attrs.getAttribute(HTML.Tag.A);
        SimpleAttributeSet link = new SimpleAttributeSet();
        if (old instanceof AttributeSet) {
            link.addAttributes((AttributeSet) old);
        }
        link.addAttribute(HTML.Attribute.HREF, url);
        attrs.addAttribute(HTML.Tag.A, link.copyAttributes());
        doc.startUndoableEditTransaction();
        try {
            String current = doc.getText(start, end - start);
            // A null or unchanged text only replaces the attributes; any other text replaces the
            // element's whole range with the new text carrying the link.
            if (text == null || text.equals(current)) {
                doc.setCharacterAttributes(start, end - start, attrs, false);
            } else {
                doc.remove(start, end - start);
                doc.insertString(start, text, attrs);
            }
        } catch (BadLocationException ex) {
            UIManager.getLookAndFeel().provideErrorFeedback(editor);
        } finally {
            doc.commitUndoableEditTransaction();
        }
    }

    private AttributeSet createLinkAttributes(VisualHTMLDocument doc, String url) {
        SimpleAttributeSet href = new SimpleAttributeSet();
        href.addAttribute(HTML.Attribute.HREF, url);
        // The anchor's attribute set comes from the document's createEmbeddedElement and is nested
        // under the HTML.Tag.A key, the form changeLink reads.
        SimpleAttributeSet link = new SimpleAttributeSet(doc.createEmbeddedElement("a", href));
        link.addAttributes(href);
        SimpleAttributeSet set = new SimpleAttributeSet();
        set.addAttribute(HTML.Tag.A, link.copyAttributes());
        return set;
    }

    /**
     * Inserts the link text with the link attributes at the position.
     */
    protected void doInsertLink(JEditorPane editor, int pos, String text, AttributeSet aSet)
            throws BadLocationException {
        // The link text takes the current typing attributes plus the link.
        SimpleAttributeSet set = new SimpleAttributeSet(getInputAttributes());
        set.addAttributes(aSet);
        editor.getDocument().insertString(pos, text, set);
        // The caret is put after the inserted text, clamped to the document length.
        editor.setCaretPosition(Math.min(pos + text.length(), editor.getDocument().getLength()));
        // Removing the anchor key from the input attributes keeps text typed after the link from
        // continuing it.
        getInputAttributes().removeAttribute(HTML.Tag.A);
    }

    // =============================================================== images

    /**
     * Inserts an image element (its attributes in aSet) at the position.
     */
    public void insertImage(JTextPane editor, int pos, AttributeSet aSet) {
        SimpleAttributeSet set = new SimpleAttributeSet(aSet);
        // The image element is a single space whose name attribute is IMG; the view factory gives
        // it an image view.
        set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMG);
        try {
            editor.getDocument().insertString(pos, " ", set);
        } catch (BadLocationException ex) {
            UIManager.getLookAndFeel().provideErrorFeedback(editor);
        }
    }

    // ================================================================ lists

    /**
     * Makes the selected paragraphs (siblings of the first one) items of a new list.
     * @param listType "ul" or "ol"
     * @param aset attributes of the list element
     */
    protected void insertList(JEditorPane editor, String listType, AttributeSet aset) {
        if (!(editor.getDocument() instanceof VisualHTMLDocument)) {
            return;
        }
        VisualHTMLDocument doc = (VisualHTMLDocument) editor.getDocument();
        // An unknown list type falls back to an unordered list.
        HTML.Tag tag = HTML.getTag(listType);
        if (tag == null) {
            tag = HTML.Tag.UL;
        }
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        // The list starts at the paragraph holding the selection start and only takes in its
        // siblings under the same parent.
        Element first = doc.getParagraphElement(start);
        Element parent = first.getParentElement();
        if (parent == null) {
            return;
        }
        int firstIndex = indexOf(parent, first);
        int lastIndex = firstIndex;
        // Following siblings join while they start before the selection end and are branch P or
        // implied elements; with paragraphs at [0,5), [5,10), [10,15) and a selection from 2 to 7,
        // the first two join. The first paragraph itself is not checked.
        while (lastIndex + 1 < parent.getElementCount()
                && parent.getElement(lastIndex + 1).getStartOffset() < end
                && parent.getElement(lastIndex + 1).isLeaf() == false
                && isParagraph(parent.getElement(lastIndex + 1))) {
            lastIndex++;
        }
        // The list element gets the given attributes plus its tag as the name.
        SimpleAttributeSet listAttrs = new SimpleAttributeSet(aset);
        listAttrs.addAttribute(StyleConstants.NameAttribute, tag);
        SimpleAttributeSet liAttrs = new SimpleAttributeSet();
        liAttrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.LI);
        List<ElementSpec> specs = new ArrayList<ElementSpec>();
        specs.add(new ElementSpec(listAttrs, ElementSpec.StartTagType));
        for (int i = firstIndex; i <= lastIndex; i++) {
            specs.add(new ElementSpec(liAttrs.copyAttributes(), ElementSpec.StartTagType));
            ElementSpec[] p = doc.getElementSpecs(parent.getElement(i));
            if (p.length > 0) {
                // items hold implied paragraphs
                SimpleAttributeSet pa = new SimpleAttributeSet(p[0].getAttributes());
                pa.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
                p[0] = new ElementSpec(pa, ElementSpec.StartTagType);
            }
            addAll(specs, p);
            specs.add(new ElementSpec(null, ElementSpec.EndTagType));
        }
        specs.add(new ElementSpec(null, ElementSpec.EndTagType));
        int caret = editor.getCaretPosition();
        doc.startUndoableEditTransaction();
        try {
            // The new list is inserted before the first paragraph, so the originals move one place
            // on; with firstIndex 0 and lastIndex 1 the list sits at 0 and indices 1 and 2 are
            // removed.
            doc.insertBeforeStart(first, toArray(specs));
            doc.removeElements(parent, firstIndex + 1, lastIndex - firstIndex + 1);
            // The caret returns to its earlier offset, clamped to the new length.
            editor.setCaretPosition(Math.min(caret, doc.getLength()));
        } catch (BadLocationException ex) {
            UIManager.getLookAndFeel().provideErrorFeedback(editor);
        } finally {
            doc.commitUndoableEditTransaction();
        }
    }

    /**
     * Only P and implied paragraphs count; headings and other blocks stop the list at insertList.
     */
    private static boolean isParagraph(Element e) {
        Object name = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
        return name == HTML.Tag.P || name == HTML.Tag.IMPLIED;
    }

    /**
     * Moves a list item out of its list: into the enclosing list when the list is
     * nested, else as paragraphs after the list. An emptied list is removed.
     */
    static void moveItemOutOfList(VisualHTMLDocument doc, Element li) throws BadLocationException {
        Element list = li.getParentElement();
        Element outer = list.getParentElement();
        Object outerName = outer.getAttributes().getAttribute(StyleConstants.NameAttribute);
        // The list counts as nested when its parent is itself a list or a list item.
        boolean nested = outerName == HTML.Tag.UL || outerName == HTML.Tag.OL || outerName == HTML.Tag.LI;
        ElementSpec[] specs;
        if (nested) {
            // In a nested list the item stays an item in the outer list; otherwise only its
            // children are copied, so they become plain paragraphs.
            specs = doc.getElementSpecs(li);
        } else {
            List<ElementSpec> list2 = new ArrayList<ElementSpec>();
            for (int i = 0; i < li.getElementCount(); i++) {
                addAll(list2, doc.getElementSpecs(li.getElement(i)));
            }
            specs = toArray(list2);
        }
        int index = indexOf(list, li);
        int count = list.getElementCount();
        // The last item needs no split: its copy goes right after the list.
        if (index == count - 1) {
            doc.insertAfterEnd(list, specs);
        } else {
            // split the list: the following items go after the moved item
            List<ElementSpec> all = new ArrayList<ElementSpec>();
            addAll(all, specs);
            // The items after the moved one are copied into a new list with the old list's
            // attributes; for items 0 to 3 with item 1 moving, the old list keeps item 0 and the
            // new list holds items 2 and 3.
            all.add(new ElementSpec(list.getAttributes().copyAttributes(), ElementSpec.StartTagType));
            for (int i = index + 1; i < count; i++) {
                addAll(all, doc.getElementSpecs(list.getElement(i)));
            }
            all.add(new ElementSpec(null, ElementSpec.EndTagType));
            doc.insertAfterEnd(list, toArray(all));
        }
        // At index 0 every item has been copied after the list, so the whole old list is removed;
        // otherwise its items from index on are.
        if (index == 0) {
            doc.removeElements(list.getParentElement(), indexOf(list.getParentElement(), list), 1);
        } else {
            doc.removeElements(list, index, count - index);
        }
    }

    // ================================================================ tables

    /**
     * Inserts a table of empty cells at the caret.
     */
    public void insertTable(JEditorPane editor, int rows, int cols, int padding) {
        // Default table: border 1, the given cell padding, no cell spacing, implied paragraphs
        // with content leaves and empty cells.
        SimpleAttributeSet tab = new SimpleAttributeSet();
        tab.addAttribute(HTML.Attribute.BORDER, "1");
        tab.addAttribute(HTML.Attribute.CELLPADDING, String.valueOf(padding));
        tab.addAttribute(HTML.Attribute.CELLSPACING, "0");
        SimpleAttributeSet p = new SimpleAttributeSet();
        p.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
        SimpleAttributeSet c = new SimpleAttributeSet();
        c.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
        insertTable(editor, editor.getCaretPosition(), rows, cols, tab, new SimpleAttributeSet(),
                    new SimpleAttributeSet(), p, c, "");
    }

    /**
     * Inserts a table of rows x cols cells after the paragraph at the position and
     * puts the caret into its first cell.
     */
    public void insertTable(JEditorPane editor, int pos, int rows, int cols, AttributeSet tabSet,
                            AttributeSet trSet, AttributeSet tdSet, AttributeSet pSet, AttributeSet cSet,
                            String cellContent) {
        // No rows or no columns means no table.
        if (!(editor.getDocument() instanceof VisualHTMLDocument) || rows <= 0 || cols <= 0) {
            return;
        }
        VisualHTMLDocument doc = (VisualHTMLDocument) editor.getDocument();
        List<ElementSpec> specs = new ArrayList<ElementSpec>();
        addEmptyTable(doc, specs, rows, cols, tabSet, trSet, tdSet, pSet, cSet, cellContent);
        Element para = doc.getParagraphElement(pos);
        // The end of the paragraph at pos becomes the start of the table's first cell once the
        // table is inserted, so the caret lands in that cell; clamped to the document length.
        int tablePos = Math.min(para.getEndOffset(), doc.getLength());
        doc.startUndoableEditTransaction();
        try {
            // The table follows the paragraph at pos, which stays where it is.
            doc.insertAfterEnd(para, toArray(specs));
            editor.setCaretPosition(Math.min(tablePos, doc.getLength()));
        } catch (BadLocationException ex) {
            UIManager.getLookAndFeel().provideErrorFeedback(editor);
        } finally {
            doc.commitUndoableEditTransaction();
        }
    }

    /**
     * Adds the element specs of a table of empty cells to the list.
     */
    protected void addEmptyTable(VisualHTMLDocument doc, List<ElementSpec> list, int rows, int cols,
                                 AttributeSet tabSet, AttributeSet trSet, AttributeSet tdSet,
                                 AttributeSet pSet, AttributeSet cSet, String cellContent) {
        // Builds TABLE, then one TR per row holding cols cells, each with its end tag.
        list.add(new ElementSpec(named(tabSet, HTML.Tag.TABLE), ElementSpec.StartTagType));
        for (int r = 0; r < rows; r++) {
            list.add(new ElementSpec(named(trSet, HTML.Tag.TR), ElementSpec.StartTagType));
            for (int c = 0; c < cols; c++) {
                addCell(list, tdSet, pSet, cSet, cellContent);
            }
            list.add(new ElementSpec(null, ElementSpec.EndTagType));
        }
        list.add(new ElementSpec(null, ElementSpec.EndTagType));
    }

    private static void addCell(List<ElementSpec> list, AttributeSet tdSet, AttributeSet pSet,
                                AttributeSet cSet, String content) {
        // Each cell is TD, paragraph, content leaf, then the two end tags.
        list.add(new ElementSpec(named(tdSet, HTML.Tag.TD), ElementSpec.StartTagType));
        SimpleAttributeSet p = new SimpleAttributeSet();
        if (pSet != null) {
            p.addAttributes(pSet);
        }
        // A name given in pSet is kept; without one the paragraph is implied.
        if (!p.isDefined(StyleConstants.NameAttribute)) {
            p.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
        }
        list.add(new ElementSpec(p, ElementSpec.StartTagType));
        // The content always ends with a newline, since each paragraph holds one; empty content
        // gives "\n".
        char[] chars = ((content == null) ? "" : content).concat("\n").toCharArray();
        list.add(new ElementSpec(named(cSet, HTML.Tag.CONTENT), ElementSpec.ContentType, chars, 0, chars.length));
        list.add(new ElementSpec(null, ElementSpec.EndTagType));
        list.add(new ElementSpec(null, ElementSpec.EndTagType));
    }

    /**
     * Copies the set, or starts empty for null, and sets the tag as the name, replacing any name
     * in the set.
     */
    private static AttributeSet named(AttributeSet set, HTML.Tag tag) {
        SimpleAttributeSet s = new SimpleAttributeSet();
        if (set != null) {
            s.addAttributes(set);
        }
        s.addAttribute(StyleConstants.NameAttribute, tag);
        return s;
    }

    private static ElementSpec[] emptyCell(Element like) {
        List<ElementSpec> list = new ArrayList<ElementSpec>();
        // The new cell copies the attributes of the given cell without its spans, so it takes one
        // grid slot.
        SimpleAttributeSet td = new SimpleAttributeSet(like.getAttributes());
        td.removeAttribute(HTML.Attribute.COLSPAN);
        td.removeAttribute(HTML.Attribute.ROWSPAN);
        addCell(list, td, null, null, "");
        return toArray(list);
    }

    static void insertRow(VisualHTMLDocument doc, Element row) throws BadLocationException {
        // The grid width counts column spans; cells with colspan 2 and 1 give 3 new cells.
        int cols = 0;
        for (int i = 0; i < row.getElementCount(); i++) {
            cols += VisualHTMLTableView.getSpan(row.getElement(i), HTML.Attribute.COLSPAN);
        }
        List<ElementSpec> list = new ArrayList<ElementSpec>();
        list.add(new ElementSpec(row.getAttributes().copyAttributes(), ElementSpec.StartTagType));
        for (int c = 0; c < cols; c++) {
            // New cell c copies the attributes of cell c, or of the last cell when the row has
            // fewer cells than grid columns; for the example above cells 0, 1 and 1 are copied.
            addAll(list, emptyCell(row.getElement(Math.min(c, row.getElementCount() - 1))));
        }
        list.add(new ElementSpec(null, ElementSpec.EndTagType));
        doc.insertAfterEnd(row, toArray(list));
    }

    static void insertColumn(VisualHTMLDocument doc, Element table, int column) throws BadLocationException {
        List<Element> rows = rowsOf(table);
        for (Element row : rows) {
            // The new cell goes after the cell at the grid column; a row without a cell there gets
            // it after its last cell.
            Element cell = VisualHTMLTableView.getCellAtColumn(row, column);
            if (cell == null) {
                cell = row.getElement(row.getElementCount() - 1);
            }
            doc.insertAfterEnd(cell, emptyCell(cell));
        }
    }

    static void removeRow(VisualHTMLDocument doc, Element table, Element row) throws BadLocationException {
        // When the table has at most one child element, the whole table is removed instead of the
        // row.
        if (table.getElementCount() <= 1) {
            Element parent = table.getParentElement();
            doc.removeElements(parent, indexOf(parent, table), 1);
        } else {
            doc.removeElements(table, indexOf(table, row), 1);
        }
    }

    static void removeColumn(VisualHTMLDocument doc, Element table, int column) throws BadLocationException {
        List<Element> rows = rowsOf(table);
        // When no row has more than one cell, removing the column removes the whole table.
        boolean lastColumn = true;
        for (Element row : rows) {
            if (row.getElementCount() > 1) {
                lastColumn = false;
            }
        }
        if (lastColumn) {
            Element parent = table.getParentElement();
            doc.removeElements(parent, indexOf(parent, table), 1);
            return;
        }
        for (Element row : rows) {
            Element cell = VisualHTMLTableView.getCellAtColumn(row, column);
            if (cell == null) {
                continue;
            }
            int span = VisualHTMLTableView.getSpan(cell, HTML.Attribute.COLSPAN);
            // A spanning cell only shrinks, for example from colspan 3 to 2, instead of being
            // removed.
            if (span > 1) {
                setSpan(doc, cell, HTML.Attribute.COLSPAN, span - 1);
            } else if (row.getElementCount() > 1) {
                doc.removeElements(row, indexOf(row, cell), 1);
            }
        }
    }

    /**
     * Merges the selected cells of one row, or the cell with its right neighbour,
     * into one cell holding the content of all.
     */
    static Element mergeCells(VisualHTMLDocument doc, Element table, Element cell,
                              Highlighter.Highlight[] selection) throws BadLocationException {
        Element row = cell.getParentElement();
        List<Element> cells = new ArrayList<Element>();
        // Only highlighted cells in the caret's row take part, each once.
        if (selection != null) {
            for (int i = 0; i < selection.length; i++) {
                Element c = VisualHTMLTableView.getCellElement(table, selection[i].getStartOffset());
                if (c != null && c.getParentElement() == row && !cells.contains(c)) {
                    cells.add(c);
                }
            }
        }
        // With fewer than two such cells the caret's cell merges with its right neighbour; a last
        // cell is returned unchanged.
        if (cells.size() < 2) {
            cells.clear();
            int index = indexOf(row, cell);
            if (index + 1 >= row.getElementCount()) {
                return cell;
            }
            cells.add(cell);
            cells.add(row.getElement(index + 1));
        }
        // Sorting by offset makes the leftmost cell the one that stays.
        cells.sort((a, b) -> a.getStartOffset() - b.getStartOffset());
        Element first = cells.get(0);
        int span = 0;
        List<ElementSpec> content = new ArrayList<ElementSpec>();
        // The spans add up, so cells with colspans 1 and 2 give colspan 3; the contents of all but
        // the first are collected in order.
        for (Element c : cells) {
            span += VisualHTMLTableView.getSpan(c, HTML.Attribute.COLSPAN);
            if (c != first) {
                for (int i = 0; i < c.getElementCount(); i++) {
                    addAll(content, doc.getElementSpecs(c.getElement(i)));
                }
            }
        }
        int firstIndex = indexOf(row, first);
        for (int i = cells.size() - 1; i > 0; i--) {
            // Removal runs from right to left and looks each index up again, so the first cell
            // keeps firstIndex.
            doc.removeElements(row, indexOf(row, cells.get(i)), 1);
        }
        // The first cell is fetched again by index after the removals, and again after the content
        // insert.
        first = row.getElement(firstIndex);
        if (!content.isEmpty()) {
            // The other cells' content is appended as the last children of the first cell.
            doc.insertBeforeEnd(first, toArray(content));
        }
        first = row.getElement(firstIndex);
        setSpan(doc, first, HTML.Attribute.COLSPAN, span);
        return row.getElement(firstIndex);
    }

    /**
     * Returns how many table cells the selection covers (one for no selection).
     */
    public static int getCellCount(VisualHTMLTableView table, Highlighter.Highlight[] selection,
                                   Position.Bias bias) {
        // Without a selection the caret's single cell counts as one; an empty selection also
        // counts as one.
        if (selection == null) {
            return 1;
        }
        return Math.max(1, table.getSelectedCells(selection).size());
    }

    /**
     * Splits the cell at the position (or, with mergeFirst, the selected cells merged
     * into one) into cols columns and rows rows. Cells of other rows and columns get
     * spans so that the grid stays whole.
     */
    public static void splitCells(VisualHTMLTableView tableView, Highlighter.Highlight[] selection, int pos,
                                  int cols, int rows, boolean mergeFirst, Position.Bias bias) {
        VisualHTMLDocument doc = (VisualHTMLDocument) tableView.getDocument();
        Element table = tableView.getElement();
        Element cell = VisualHTMLTableView.getCellElement(table, pos);
        // A position outside any cell, or fewer than one column or row, changes nothing.
        if (cell == null || cols < 1 || rows < 1) {
            return;
        }
        doc.startUndoableEditTransaction();
        try {
            if (mergeFirst && selection != null && selection.length > 1) {
                // With more than one highlight the selected cells are merged first and the merged
                // cell is split.
                cell = mergeCells(doc, table, cell, selection);
            }
            Element row = cell.getParentElement();
            int rowIndex = indexOf(table, row);
            int cellIndex = indexOf(row, cell);
            int column = VisualHTMLTableView.getGridColumn(cell);
            int span = VisualHTMLTableView.getSpan(cell, HTML.Attribute.COLSPAN);
            int rowSpan = VisualHTMLTableView.getSpan(cell, HTML.Attribute.ROWSPAN);

            if (cols > 1) {
                List<ElementSpec> list = new ArrayList<ElementSpec>();
                // Column split: cols - 1 empty copies of the cell follow it in the same row.
                for (int i = 1; i < cols; i++) {
                    addAll(list, emptyCell(cell));
                }
                doc.insertAfterEnd(cell, toArray(list));
                // Row and cell are fetched again by index after the insert.
                row = table.getElement(rowIndex);
                cell = row.getElement(cellIndex);
                // New cells take the cell's row span so they cover the same rows.
                if (rowSpan > 1) {
                    for (int i = 1; i < cols; i++) {
                        setSpan(doc, row.getElement(cellIndex + i), HTML.Attribute.ROWSPAN, rowSpan);
                    }
                }
                // A cell spanning at least cols columns is split within its own span; colspan 3
                // split into 2 leaves the cell 2 columns wide beside a new 1-column cell, so the
                // grid width stays 3.
                if (span >= cols) {
                    setSpan(doc, cell, HTML.Attribute.COLSPAN, span - cols + 1);
                } else {
                    // A narrower cell drops its span and the cells at its column in every other
                    // row widen by cols - span; a 1-column cell split into 3 widens the others by
                    // 2.
                    setSpan(doc, cell, HTML.Attribute.COLSPAN, 1);
                    for (Element other : rowsOf(table)) {
                        if (other == row) {
                            continue;
                        }
                        Element c = VisualHTMLTableView.getCellAtColumn(other, column);
                        if (c != null) {
                            setSpan(doc, c, HTML.Attribute.COLSPAN,
                                    VisualHTMLTableView.getSpan(c, HTML.Attribute.COLSPAN) + cols - span);
                        }
                    }
                }
            }
            if (rows > 1) {
                row = table.getElement(rowIndex);
                for (int i = 0; i < row.getElementCount(); i++) {
                    // Cells from cellIndex up to cellIndex + cols are the split cells; every other
                    // cell of the row grows by rows - 1 rows.
                    if (i < cellIndex || i >= cellIndex + cols) {
                        Element c = row.getElement(i);
                        setSpan(doc, c, HTML.Attribute.ROWSPAN,
                                VisualHTMLTableView.getSpan(c, HTML.Attribute.ROWSPAN) + rows - 1);
                    }
                }
                List<ElementSpec> list = new ArrayList<ElementSpec>();
                Element like = row.getElement(cellIndex);
                // The new rows are copies of the row's attributes, each holding cols empty cells
                // shaped like the split cell; for rows 2 one new row follows.
                for (int r = 1; r < rows; r++) {
                    list.add(new ElementSpec(row.getAttributes().copyAttributes(), ElementSpec.StartTagType));
                    for (int i = 0; i < cols; i++) {
                        addAll(list, emptyCell(like));
                    }
                    list.add(new ElementSpec(null, ElementSpec.EndTagType));
                }
                doc.insertAfterEnd(row, toArray(list));
            }
        } catch (BadLocationException ex) {
            // A bad location becomes an unchecked exception, and the transaction is still
            // committed in finally.
            throw new IllegalStateException(ex);
        } finally {
            doc.commitUndoableEditTransaction();
        }
    }

    private static void setSpan(VisualHTMLDocument doc, Element cell, HTML.Attribute key, int span) {
        // A span of 1 or less is the default, so the attribute is removed, and only when it is
        // there; larger spans are written as text.
        if (span <= 1) {
            if (cell.getAttributes().isDefined(key)) {
                doc.removeElementAttribute(cell, key);
            }
        } else {
            doc.setElementAttribute(cell, key, String.valueOf(span));
        }
    }

    private static List<Element> rowsOf(Element table) {
        List<Element> rows = new ArrayList<Element>();
        for (int i = 0; i < table.getElementCount(); i++) {
            Element e = table.getElement(i);
            // Only TR children count as rows.
            if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.TR) {
                rows.add(e);
            }
        }
        return rows;
    }

    // =============================================================== helpers

    static int indexOf(Element parent, Element child) {
        // Compares by identity; -1 when the child is not a direct child of the parent.
        for (int i = 0; i < parent.getElementCount(); i++) {
            if (parent.getElement(i) == child) {
                return i;
            }
        }
        return -1;
    }

    static void addAll(List<ElementSpec> list, ElementSpec[] specs) {
        for (int i = 0; i < specs.length; i++) {
            list.add(specs[i]);
        }
    }

    static ElementSpec[] toArray(List<ElementSpec> list) {
        return list.toArray(new ElementSpec[list.size()]);
    }
}
