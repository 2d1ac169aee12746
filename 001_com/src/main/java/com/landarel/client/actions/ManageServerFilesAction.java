/*
 * Action that opens the server file manager dialog for the owner frame once
 * LoginPerformer.login(owner) returns true. If login returns false, nothing is shown.
 */
package com.landarel.client.actions;

import com.landarel.client.components.chooser.VServerFileManagerDialog;
import com.landarel.client.util.serverside.LoginPerformer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class ManageServerFilesAction extends AbstractAction {
    private JFrame owner;

    public ManageServerFilesAction(JFrame owner) {
        ActionUtils.configureAction(this, "manageServerFiles");
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        if(LoginPerformer.getInstance().login(owner)) {
            JDialog dialog = new VServerFileManagerDialog(owner);
            // Each run builds a fresh dialog instance rather than reusing an earlier one.
            dialog.show();
        }
    }
}
