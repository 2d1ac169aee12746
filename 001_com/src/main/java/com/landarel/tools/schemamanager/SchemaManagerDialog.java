/*
 * Shows a SchemaManagerPanel in a dialog and, when the window is closed, offers to apply the
 * panel's edits before disposing of the dialog.
 */
package com.landarel.tools.schemamanager;

import com.landarel.client.util.view.GuiUtils;
import com.landarel.components.ClosableDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SchemaManagerDialog extends ClosableDialog {

    public static void main(String[] args) {
        // The null is cast to Frame to select the Frame constructor, since a bare null would be
        // ambiguous between the two constructors.
        SchemaManagerDialog d = new SchemaManagerDialog((Frame) null, "Test", true);
        d.pack();
        d.show();
    }

    public SchemaManagerDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public SchemaManagerDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }
    
    protected void prepare() {
        super.prepare();
        // Declared final so the anonymous close listener below can reach it.
        final SchemaManagerPanel mainPanel = new SchemaManagerPanel();
        getContentPane().add(mainPanel);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Only an edited panel prompts; if the user declines, the changes are not applied,
                // and the dialog is disposed in every case.
                if (mainPanel.isEdited()) {
                    if (GuiUtils.confirm(e.getWindow(), "tools.schemamanager.msg.saveChanges")) {
                        mainPanel.applyChanges();
                    }
                }
                dispose();
            }
        });
    }
}
