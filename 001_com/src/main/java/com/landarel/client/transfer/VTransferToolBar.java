/*
 * Toolbar that offers copy, cut and paste actions for the file manager panel it is given. The
 * three actions reach that panel and a Clipboard owned by the toolbar through the toolbar
 * reference each one holds. Copy places the active panel's selected files on that clipboard,
 * wrapped as TransferData inside a ClipboardObject. The toolbar is registered as the clipboard
 * owner, so lostOwnership is called when the contents are replaced.
 */
package com.landarel.client.transfer;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.components.DialogToolbar;
import com.landarel.client.components.chooser.VFileManagerContentPane;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

public class VTransferToolBar extends DialogToolbar implements ClipboardOwner {

    public VTransferToolBar(VFileManagerContentPane panel) {
        this.panel = panel;
        // Calling prepare from the constructor means a subclass override of prepare runs before
        // the subclass's own fields are initialized.
        prepare();
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        System.out.println("Lost Owner");
    }

    protected void prepare() {

        // A named local Clipboard rather than the system one, so copied entries are reachable only
        // through this toolbar instance.
        clipboard = new Clipboard("TransferObjectClipboard");
        add(new CopyAction(this));
        add(new CutAction(this));
        add(new PasteAction(this));
        adjustButtonSizes();
    }

    Clipboard clipboard;
    VFileManagerContentPane panel;

    private static class CopyAction extends AbstractAction {
        public CopyAction(VTransferToolBar bar) {
            toolBar = bar;
            ActionUtils.configureAction(this, "copyFile");
        }

        public void actionPerformed(ActionEvent e) {
            // Takes the selection from whichever sub-panel is active at the moment of the click,
            // not when the toolbar was built.
            TransferData data = new TransferData(toolBar.panel.getActivePanel().getSelectedFiles());
            ClipboardObject clipObj = new ClipboardObject(data);
            toolBar.clipboard.setContents(clipObj, toolBar);
        }

        final VTransferToolBar toolBar;

    }

    private static class CutAction extends AbstractAction {
        public CutAction(VTransferToolBar bar) {
            toolBar = bar;
            ActionUtils.configureAction(this, "cutFile");
        }

        public void actionPerformed(ActionEvent e) {
            System.out.println("CutAction");
        }

        final VTransferToolBar toolBar;
    }

    private static class PasteAction extends AbstractAction {
        public PasteAction(VTransferToolBar bar) {
            toolBar = bar;
            ActionUtils.configureAction(this, "pasteFile");
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // The argument is a throwaway requestor object. The cast relies on copy being the
                // only action that writes to this clipboard, and paste returns early when nothing
                // has been copied yet.
                ClipboardObject tObj = (ClipboardObject) toolBar.clipboard.getContents(new ClipboardObject(new TransferData()));
                if (tObj == null) {
                    return;
                }
                // Requests the data under a DataFlavor built for the TransferData class with the
                // name clipboard; a flavor the contents do not support ends in the printed
                // UnsupportedFlavorException.
                TransferData transferData = (TransferData) tObj.getTransferData(new DataFlavor(Class.forName("com.landarel.client.transfer.TransferData"), "clipboard"));
            } catch (UnsupportedFlavorException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }

        }

        final VTransferToolBar toolBar;
    }
}
