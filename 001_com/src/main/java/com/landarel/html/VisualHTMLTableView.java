package com.landarel.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.TableView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;

/**
 * View of an HTML table in the visual editor. Rows and cells are built by the table
 * itself; the cells' content by the editor kit's factory. Knows the grid position of
 * each cell, which the table editing of {@link VisualHTMLEditorKit} uses.
 */
public class VisualHTMLTableView extends TableView implements ViewFactory {

    /** Cell view: a box with the table's cell padding and a border. */
    @SuppressWarnings("deprecation")
    class CellView extends TableView.TableCell {
        CellView(Element elem) {
            super(elem);
            short pad = (short) (getTableAttribute(HTML.Attribute.CELLPADDING, 1) + 1);
            setInsets(pad, pad, pad, pad);
        }

        public void paint(Graphics g, Shape allocation) {
            super.paint(g, allocation);
            if (getTableAttribute(HTML.Attribute.BORDER, 1) > 0) {
                Rectangle r = allocation.getBounds();
                Color old = g.getColor();
                g.setColor(Color.GRAY);
                g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
                g.setColor(old);
            }
        }
    }

    public VisualHTMLTableView(Element elem) {
        super(elem);
    }

    int getTableAttribute(HTML.Attribute key, int def) {
        Object value = getElement().getAttributes().getAttribute(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                // keep the default
            }
        }
        return def;
    }

    /**
     * A changed span attribute changes the grid: replacing no views makes the table
     * compute it anew.
     */
    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.changedUpdate(e, a, f);
        replace(0, 0, null);
    }

    /** Rows and cells are created here, anything else by the kit's factory. */
    public ViewFactory getViewFactory() {
        return this;
    }

    public View create(Element elem) {
        Object name = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (name == HTML.Tag.TR) {
            return createTableRow(elem);
        }
        if (name == HTML.Tag.TD || name == HTML.Tag.TH) {
            return new CellView(elem);
        }
        View parent = getParent();
        ViewFactory f = (parent != null) ? parent.getViewFactory() : null;
        return (f != null) ? f.create(elem) : null;
    }

    /**
     * Returns the cell element of this table holding the position, or null.
     */
    public Element getCellElement(int pos) {
        return getCellElement(getElement(), pos);
    }

    static Element getCellElement(Element table, int pos) {
        Element e = table.getDocument().getDefaultRootElement();
        Element cell = null;
        boolean inTable = false;
        while (e != null && !e.isLeaf()) {
            if (e == table) {
                inTable = true;
            }
            Object name = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (inTable && (name == HTML.Tag.TD || name == HTML.Tag.TH)) {
                cell = e;
                if (e.getParentElement() != null && e.getParentElement().getParentElement() == table) {
                    break;
                }
            }
            e = e.getElement(e.getElementIndex(pos));
        }
        return cell;
    }

    /**
     * Returns the cell's column span.
     */
    static int getSpan(Element cell, HTML.Attribute key) {
        AttributeSet a = cell.getAttributes();
        Object s = a.getAttribute(key);
        if (s != null) {
            try {
                return Math.max(1, Integer.parseInt(s.toString().trim()));
            } catch (NumberFormatException e) {
                // span of one
            }
        }
        return 1;
    }

    /**
     * Returns the first grid column the cell takes in its row.
     */
    static int getGridColumn(Element cell) {
        Element row = cell.getParentElement();
        int col = 0;
        for (int i = 0; i < row.getElementCount(); i++) {
            Element c = row.getElement(i);
            if (c == cell) {
                return col;
            }
            col += getSpan(c, HTML.Attribute.COLSPAN);
        }
        return col;
    }

    /**
     * Returns the first grid column the cell takes in its row, counting the columns
     * covered by row spans of cells in earlier rows.
     */
    private static int getSpannedGridColumn(Element cell) {
        Element row = cell.getParentElement();
        Element table = row.getParentElement();
        List<Integer> covered = new ArrayList<Integer>();
        for (int r = 0; r < table.getElementCount(); r++) {
            Element tr = table.getElement(r);
            if (tr.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.TR) {
                continue;
            }
            int col = 0;
            for (int i = 0; i < tr.getElementCount(); i++) {
                Element c = tr.getElement(i);
                while (col < covered.size() && covered.get(col) > 0) {
                    col++;
                }
                if (c == cell) {
                    return col;
                }
                int cs = getSpan(c, HTML.Attribute.COLSPAN);
                int rs = getSpan(c, HTML.Attribute.ROWSPAN);
                for (int k = col; k < col + cs; k++) {
                    while (covered.size() <= k) {
                        covered.add(0);
                    }
                    covered.set(k, rs);
                }
                col += cs;
            }
            if (tr == row) {
                break;
            }
            for (int k = 0; k < covered.size(); k++) {
                if (covered.get(k) > 0) {
                    covered.set(k, covered.get(k) - 1);
                }
            }
        }
        return 0;
    }

    /**
     * Returns the cell of the row that covers the grid column, or null.
     */
    static Element getCellAtColumn(Element row, int column) {
        int col = 0;
        for (int i = 0; i < row.getElementCount(); i++) {
            Element c = row.getElement(i);
            int span = getSpan(c, HTML.Attribute.COLSPAN);
            if (column >= col && column < col + span) {
                return c;
            }
            col += span;
        }
        return null;
    }

    /**
     * Returns the set of cells the highlights lie in.
     */
    Set<Element> getSelectedCells(Highlighter.Highlight[] selection) {
        Set<Element> cells = new HashSet<Element>();
        if (selection != null) {
            for (int i = 0; i < selection.length; i++) {
                Element cell = getCellElement(selection[i].getStartOffset());
                if (cell != null) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    /**
     * True if the selected cells fill a rectangle of the table's grid.
     */
    public boolean isRectangularSelectionField(Highlighter.Highlight[] selection, Position.Bias bias) {
        Set<Element> cells = getSelectedCells(selection);
        if (cells.isEmpty()) {
            return false;
        }
        Element table = getElement();
        int minRow = Integer.MAX_VALUE, maxRow = -1, minCol = Integer.MAX_VALUE, maxCol = -1;
        int area = 0;
        for (Element cell : cells) {
            Element row = cell.getParentElement();
            int r = table.getElementIndex(row.getStartOffset());
            int c = getSpannedGridColumn(cell);
            int cs = getSpan(cell, HTML.Attribute.COLSPAN);
            int rs = getSpan(cell, HTML.Attribute.ROWSPAN);
            minRow = Math.min(minRow, r);
            maxRow = Math.max(maxRow, r + rs - 1);
            minCol = Math.min(minCol, c);
            maxCol = Math.max(maxCol, c + cs - 1);
            area += cs * rs;
        }
        return area == (maxRow - minRow + 1) * (maxCol - minCol + 1);
    }
}
