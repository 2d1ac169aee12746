/*
 * Action that opens a new AboutDialog over the owner frame each time it runs; its name and other
 * values come from the "about" key through ActionUtils.
 */
package com.landarel.client.actions;

import com.landarel.client.dialogs.AboutDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Help &gt; About.
 */
public class ShowAboutAction extends AbstractAction {
    private JFrame owner;

    public ShowAboutAction(JFrame owner) {
        ActionUtils.configureAction(this, "about");
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        new AboutDialog(owner).show();
    }
}
