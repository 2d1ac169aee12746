package com.landarel.client.actions;

import com.landarel.client.util.ApplicationUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File &gt; Exit: closes the tabs of every main window and ends the program.
 */
public class ExitAction extends AbstractAction {

    public ExitAction() {
        ActionUtils.configureAction(this, "exit");
    }

    public void actionPerformed(ActionEvent e) {
        ApplicationUtils.unitializeAndExit();
    }
}
