/*
 * Shows the transformation manager, a dialog whose content is a VTransformPanel listing the stored
 * transformations. Only a close button is offered: OK is hidden and cancel is relabeled from the
 * Inter resources. getPanel exposes the list, which VEditTransformDialog reads to check for name
 * clashes.
 */
package com.landarel.tools.transformmanager;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.LoginService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.util.HashUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class VTransformDialog extends com.landarel.client.components.OKCancelDialog {


    private JPanel panel;

    /**
     * Demo entry point; it logs in through LoginService first, because building the panel loads
     * transformations from the server.
     */
    public static void main(String[] args) throws com.landarel.exception.LoginException,
                                                 ServerSideException {
        GuiUtils.setLookAndFeel();
        LoginService.login("sampleuser", HashUtil.digest("PASSWORD_PLACEHOLDER"), true);

        JFrame frame = new JFrame("asdas");
        JDialog transformDialog = new VTransformDialog(frame, "asd", true);

        transformDialog.pack();

        frame.show();
        transformDialog.show();
    }

    public VTransformDialog(Dialog owner, String title, boolean modal) {

        super(owner, title, modal);

        pack();

        setLocationRelativeTo(getOwner());
    }

    public VTransformDialog(Frame owner, String title, boolean modal) {

        super(owner, title, modal);

        pack();

        setLocationRelativeTo(getOwner());
    }

    public VTransformPanel getPanel() {
        // The cast holds because prepare always stores a VTransformPanel.
        return (VTransformPanel) panel;
    }

    protected void prepare() {
        super.prepare();

        panel = new VTransformPanel();

        getContentPane().add(panel, BorderLayout.CENTER);

        // OK is hidden, not removed, so only the relabeled cancel button closes the dialog.
        okButton.setVisible(false);
        cancelButton.setText(Inter.get("button.close"));
    }
}
