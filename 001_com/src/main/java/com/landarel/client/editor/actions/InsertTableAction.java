/*
 * Inserts a table into the current text pane after the user sets its size in a dialog. Each run
 * builds a new dialog preset to three rows, three columns and zero padding, and on confirm passes
 * the chosen rows, columns and padding to the editor kit's insertTable.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.dialogs.InsTableDialog;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.html.VisualHTMLEditorKit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JTextPane;

/**
 * Action for insert table
 */
public class InsertTableAction extends AbstractAction{
    /**
     * Defaults shown in a freshly opened dialog; the user's last choice is not remembered between
     * runs.
     */
    private static final int DEFAULT_COLUMN_COUNT = 3;
    private static final int DEFAULT_ROW_COUNT = 3;

    private JFrame owner;
    private TabbedContainer tabContainer;

    public InsertTableAction(JFrame owner, TabbedContainer tabContainer) {
        ActionUtils.configureAction(this, "insertTable");
        this.owner = owner;
        this.tabContainer = tabContainer;
    }

    public void actionPerformed(ActionEvent e) {
        JTextPane textPane = GuiUtils.getCurrentTextPane(tabContainer);

        InsTableDialog d = createDialog();

        d.setRows(DEFAULT_ROW_COUNT);
        d.setColumns(DEFAULT_COLUMN_COUNT);
        d.setPadding(0);

        d.setVisible(true);

        if (!d.wasCanceled()) {
            // The pane's editor kit must be a VisualHTMLEditorKit for this cast to succeed.
            VisualHTMLEditorKit kit = (VisualHTMLEditorKit) textPane.getEditorKit();
            kit.insertTable(textPane, d.getRows(), d.getColumns(), d.getPadding());
        }
    }

    private InsTableDialog createDialog() {
        return new InsTableDialog(owner);
    }
}
