package com.landarel.client.components;

import com.landarel.client.util.Inter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Non-modal window showing a message while a background job runs: the caller shows it and then
 * starts the job, which hides it at the end. The last dialog created is the one that the static
 * showDialog/hideDialog work on.
 */
public class WaitingDialog extends JDialog {

    private static WaitingDialog current;

    private final WaitingLabel label = new WaitingLabel();

    public WaitingDialog(Window owner, String title, String message) {
        super(owner, title, Dialog.ModalityType.MODELESS);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        label.startWaiting(message);
        getContentPane().add(label, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(owner);
        current = this;
    }

    /**
     * Shows the current waiting dialog (a new one when there is none) titled with the text of titleKey.
     */
    public static void showDialog(Window owner, String titleKey) {
        if (current == null || current.getOwner() != owner) {
            hideDialog();
            new WaitingDialog(owner, Inter.get(titleKey), "");
        } else {
            current.setTitle(Inter.get(titleKey));
        }
        current.setVisible(true);
    }

    public static void hideDialog() {
        if (current != null) {
            current.dispose();
            current = null;
        }
    }
}
