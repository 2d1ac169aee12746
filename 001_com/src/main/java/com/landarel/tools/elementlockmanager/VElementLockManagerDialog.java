/*
 * Shows the element lock manager panel inside the shared OK/Cancel dialog, adding nothing beyond
 * that content.
 */
package com.landarel.tools.elementlockmanager;

import com.landarel.client.components.OKCancelDialog;

import java.awt.Frame;

import javax.swing.JComponent;

public class VElementLockManagerDialog extends OKCancelDialog {

    public VElementLockManagerDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
    }
    protected void prepare() {
        super.prepare();
    }
    /**
     * Each call builds a new panel, which reloads the locks from the server.
     */
    protected JComponent createMainPanel() {
        return new VElementLockManagerPanel();
    }
}
