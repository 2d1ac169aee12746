/*
 * Splits table cells at the caret, or within the current selection of cells, into a grid the user
 * picks in a dialog. The caret position and selection are read before the dialog opens and then
 * used for the split. The dialog is told whether just one cell is involved and whether rows can be
 * split, and its column count starts at twice the selected cell count. The split runs inside one
 * undoable edit transaction.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.dialogs.SplitCellDialog;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.html.VisualHTMLCaret;
import com.landarel.html.VisualHTMLDocument;
import com.landarel.html.VisualHTMLEditorKit;
import com.landarel.html.VisualHTMLTableView;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.text.Highlighter;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/**
 * Action for split table cells. This is context depend action
 */
public class SplitTableCellsAction extends AbstractAction {
    private JFrame owner;
    private TabbedContainer tabContainer;

    public SplitTableCellsAction(JFrame owner, TabbedContainer tabContainer) {
        ActionUtils.configureAction(this, "splitTableCells");
        this.owner = owner;
        this.tabContainer = tabContainer;
    }

    public void actionPerformed(ActionEvent e) {
        JEditorPane pane = GuiUtils.getCurrentTextPane(tabContainer);
        VisualHTMLDocument doc = (VisualHTMLDocument) pane.getDocument();

        // The same forward bias is used for finding the table view, testing the selection and
        // splitting, so all three resolve the same positions.
        final Position.Bias bias = Position.Bias.Forward;
        int pos = pane.getCaretPosition();
        VisualHTMLCaret caret = (VisualHTMLCaret) pane.getCaret();
        final Highlighter.Highlight[] selection = caret.getFractureSelection();
        final Rectangle alloc = VisualHTMLEditorKit.getRootViewAllocation(pane);
        VisualHTMLTableView tabView = (VisualHTMLTableView) VisualHTMLEditorKit.getView(pane, pos,
                                                                                   HTML.Tag.TABLE,
                                                                                   alloc,
                                                                                   bias);
        // The caret is not inside a table, so there is nothing to split.
        if (tabView == null) { return; }
        // A null selection means no cells are selected, so only the cell at the caret is split.
        boolean singleCell = (selection == null);

        // Row splitting is offered for a single cell or for a selection that forms a rectangle of
        // cells.
        boolean splitRowsPossible =
            (singleCell) || (tabView.isRectangularSelectionField(selection, bias));
        SplitCellDialog dialog = createDialog();
        dialog.setSingleCell(singleCell);
        dialog.setSplitRowsPossible(splitRowsPossible);
        dialog.setRows(1);
        // Starts with twice the cell count: for example, 3 selected cells give 6 columns, and a
        // single cell gives 2.
        dialog.setColumns(VisualHTMLEditorKit.getCellCount(tabView, selection, bias) * 2);


        dialog.setVisible(true);
        if (!dialog.wasCanceled()) {
            // The cell selection is cleared before the table changes.
            caret.setFractureSelection(null);
            // Starting a transaction before splitCells and committing it after groups the edits of
            // the split in one undoable edit.
            doc.startUndoableEditTransaction();
            VisualHTMLEditorKit.splitCells(tabView, selection, pos,
                    dialog.getColumns(), dialog.getRows(),
                    dialog.isMergeBeforeSplit(), bias);
            doc.commitUndoableEditTransaction();
        }
    }

    /**
     * Each invocation builds a new dialog centred on the owner frame.
     */
    private SplitCellDialog createDialog() {
        SplitCellDialog dialog = new SplitCellDialog(owner);
        dialog.setLocationRelativeTo(owner);
        return dialog;
    }
}
