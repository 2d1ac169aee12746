/*
 * Action that opens the favourite-queries management dialog, but only after
 * LoginPerformer.login(owner) returns true. If login returns false, no dialog is created.
 */
package com.landarel.client.actions;

import com.landarel.client.components.chooser.VManageFavoriteQueriesDialog;
import com.landarel.client.util.serverside.LoginPerformer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class ManageFavoriteQueriesAction extends AbstractAction {
    private JFrame owner;

    public ManageFavoriteQueriesAction(JFrame owner) {
        ActionUtils.configureAction(this, "manageFavorites");
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        if(LoginPerformer.getInstance().login(owner)) {
            JDialog dialog = new VManageFavoriteQueriesDialog(owner);
            // A new dialog is built each time the action runs, so no dialog state carries over
            // between openings.
            dialog.show();
        }
    }
}
