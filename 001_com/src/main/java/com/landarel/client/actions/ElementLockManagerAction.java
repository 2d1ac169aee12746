/*
 * Action that opens the element lock manager dialog, centred on the owner frame, only when
 * LoginPerformer.login returns true for that frame. When the login fails, nothing is shown.
 */
package com.landarel.client.actions;

import com.landarel.client.util.Inter;
import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.tools.elementlockmanager.VElementLockManagerDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Tools &gt; Element lock manager (server part of the menu).
 */
public class ElementLockManagerAction extends AbstractAction {
    private JFrame owner;

    public ElementLockManagerAction(JFrame owner) {
        ActionUtils.configureAction(this, "elementLockManager");
        this.owner = owner;
        putValue("online", true);
    }

    public void actionPerformed(ActionEvent e) {
        if (LoginPerformer.getInstance().login(owner)) {
            JDialog dialog = new VElementLockManagerDialog(owner, Inter.get("dialog.title.elementLockManager"), true);
            dialog.pack();
            dialog.setLocationRelativeTo(owner);
            dialog.show();
        }
    }
}
