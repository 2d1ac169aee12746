/*
 * Opens a symbol picker for the current editor and inserts the chosen symbol through the editor
 * kit when the user confirms. The picker dialog is built on first use and the same instance is
 * reused for every later invocation of this action.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.dialogs.InsertSymbolDialog;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.IPEditorKit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JFrame;

/**
 * Insert symbol into editor
 */
public class InsertSymbolAction extends AbstractAction {
    /**
     * Held for the life of the action; created lazily by getDialog and never replaced.
     */
    private InsertSymbolDialog insertSymbolDialog;
    private JFrame owner;
    private TabbedContainer tabContainer;

    public InsertSymbolAction(JFrame owner, TabbedContainer tabContainer) {
        ActionUtils.configureAction(this, "insertSymbol");
        this.owner = owner;
        this.tabContainer = tabContainer;
    }

    public void actionPerformed(ActionEvent e) {
        JEditorPane editor = GuiUtils.getCurrentTextPane(tabContainer);
        if (editor == null) {
            return;
        }
        // getDialog is called each time, but after the first call it always returns the same
        // stored dialog.
        getDialog().show();
        if (!getDialog().wasCanceled()) {
            IPEditorKit.insertSymbol(editor, getDialog().getSymbol());
        }
    }

    /**
     * Creates the dialog only when none exists, so construction is deferred until the action first
     * runs.
     */
    private InsertSymbolDialog getDialog() {
        if (insertSymbolDialog == null) {
            insertSymbolDialog = new InsertSymbolDialog(owner);
        }
        return insertSymbolDialog;
    }
}
