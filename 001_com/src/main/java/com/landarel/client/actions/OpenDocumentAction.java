/*
 * Action that opens documents picked in the shared open dialog. Depending on the modal result, it
 * opens local files by absolute path, opens server entities with a description, or passes the
 * single selected item to the portal. For server files, a single pick is described by the dialog's
 * selected path. When several are picked, each gets its own computed path: from a TagPresentation
 * for XML elements, or from the entity path fetched through FileService.
 */
package com.landarel.client.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.dialogs.VAbstractFileManagerDialog;
import com.landarel.client.dialogs.VOpenFileDialog;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.PreferenceConstants;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.entity.IFileEntity;
import com.landarel.view.file.TagPresentation;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import org.jdom.Element;

public class OpenDocumentAction extends AbstractAction implements PreferenceConstants {
    private JFrame owner;
    private TabbedContainer tabContainer;

    public OpenDocumentAction(JFrame owner, TabbedContainer tabContainer) {
        ActionUtils.configureAction(this, "open");
        this.tabContainer = tabContainer;
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        VAbstractFileManagerDialog dialog = VAbstractFileManagerDialog.getOpenDialog(owner);
        dialog.show();

        // show() returns only after the modal dialog closes. Results other than the three cases,
        // such as cancel, open nothing.
        switch(dialog.getModalResult()) {
            // local files chosen
            case VAbstractFileManagerDialog.MODAL_RESULT_LOCAL_FILE_SELECTED: {
                openLocalFiles(dialog.getSelectedFiles());
                break;
            }
            // server files chosen
            case VAbstractFileManagerDialog.MODAL_RESULT_SERVER_FILE_SELECTED: {
                openServerFiles(dialog.getSelectedFiles(), dialog.getSelectedPath());
                break;
            }
            // portal item chosen
            case VOpenFileDialog.MODAL_RESULT_OPEN_IN_PORTAL: {
                // Portal mode uses only the single selected item, not the selection array.
                PersistentUtils.openInPortal(owner, dialog.getSelectedFile());
                break;
            }
        }
    }

    /**
     * Returns the empty string when the server lookup throws, after logging the error, so opening
     * still goes ahead with an empty description.
     */
    private String generatePath(Object file) {
        String result = "";

        try {
            if(file instanceof Element) {
                // Elements are described by their own path, with no server call.
                return new TagPresentation((Element)file).getPath();
            }
            // Any other object is cast to IFileEntity. Its class and id identify it for the server
            // lookup, and Utilities.generatePath turns the returned path array into a string.
            Object[] path = FileService.getEntityPath(file.getClass(), ((IFileEntity)file).getId());
            result = Utilities.generatePath(path);
        }
        catch(ServerSideException e) {
            LogUtils.log(e);
        }

        return result;
    }

    private void openLocalFiles(Object[] files) {
        for(int i = 0; i < files.length; i++) {
            File file = (File) files[i];
            PersistentUtils.openLocalFile(file.getAbsolutePath(), tabContainer);
        }
    }

    private void openServerFiles(Object[] files, String defaultDescription) {
        // For one file, the path already shown in the dialog is the description. For example,
        // three files cause three separate generatePath lookups instead.
        if(files.length == 1) {
            PersistentUtils.openFile(files[0], defaultDescription, tabContainer);
        }
        else {
            for(int i = 0; i < files.length; i++) {
                PersistentUtils.openFile(files[i], generatePath(files[i]), tabContainer);
            }
        }
    }
}
