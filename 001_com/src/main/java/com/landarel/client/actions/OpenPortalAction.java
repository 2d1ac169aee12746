/*
 * Action that opens the portal for its owner window through PersistentUtils.openInPortal, passing
 * null where OpenDocumentAction passes the item selected in its dialog.
 */
package com.landarel.client.actions;

import com.landarel.client.util.persist.PersistentUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OpenPortalAction extends AbstractAction {
    private Window owner;

    public OpenPortalAction(Window owner) {
        ActionUtils.configureAction(this, "openPortal");
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        PersistentUtils.openInPortal(owner, null);
    }
}
