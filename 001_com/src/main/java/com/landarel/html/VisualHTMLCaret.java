package com.landarel.html;

import javax.swing.text.DefaultCaret;
import javax.swing.text.Highlighter;

/**
 * Caret of the visual editor. Besides the plain selection it keeps a "fracture"
 * selection: a set of highlights covering whole table cells.
 */
@SuppressWarnings("serial")
public class VisualHTMLCaret extends DefaultCaret {

    private Highlighter.Highlight[] fractureSelection;

    /**
     * @return the selected table cells, or null if no cells are selected
     */
    public Highlighter.Highlight[] getFractureSelection() {
        return fractureSelection;
    }

    public void setFractureSelection(Highlighter.Highlight[] selection) {
        this.fractureSelection = selection;
        if (getComponent() != null) {
            getComponent().repaint();
        }
    }
}
