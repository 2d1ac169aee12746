/*
 * Action that shows the options dialog for the frame. If the user did not cancel, it fires the
 * options-changed event through the OptionsTracker singleton.
 */
package com.landarel.client.actions;

import com.landarel.client.dialogs.OptionsDialog;
import com.landarel.client.options.OptionsTracker;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class OptionsAction extends AbstractAction {
    private JFrame frame;

    public OptionsAction(JFrame frame) {
        ActionUtils.configureAction(this, "options");
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        OptionsDialog dialog = new OptionsDialog(frame);
        dialog.show();
        // A cancelled dialog fires nothing, so listeners only hear about confirmed changes.
        if(!dialog.wasCanceled()) {
            OptionsTracker.getInstance().fireOptionsChanged();
        }
    }
}
