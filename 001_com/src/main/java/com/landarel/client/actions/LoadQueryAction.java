/*
 * Action that loads a saved search request into a SearchRequestPanel, either from a local file or
 * from a server-side query. It shows the modal open-query dialog and then branches on the dialog's
 * modal result. A local file is parsed with SearchRequestSerializer.read, and a server Query is
 * converted using the full user list from ServerUserCache. In both cases the panel receives the
 * request and records its source, the File or the Query, as its container. Failures are shown in
 * an error dialog instead of being thrown.
 */
package com.landarel.client.actions;

import com.landarel.client.components.search.SearchRequestPanel;
import com.landarel.client.dialogs.VAbstractFileManagerDialog;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Query;
import com.landarel.search.SearchRequest;
import com.landarel.search.SearchRequestSerializer;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

public class LoadQueryAction extends AbstractAction {
    private SearchRequestPanel searchRequestPanel;

    public LoadQueryAction(SearchRequestPanel searchRequestPanel) {
        ActionUtils.configureAction(this, "open");
        this.searchRequestPanel = searchRequestPanel;
    }

    public void actionPerformed(ActionEvent e) {
        // The panel's owner is cast to JDialog, so this action expects the panel to sit inside a
        // dialog, which becomes the parent of the open dialog.
        VAbstractFileManagerDialog dialog = VAbstractFileManagerDialog.getOpenQueryDialog((JDialog) searchRequestPanel.getOwner());
        dialog.show();

        // show() blocks while the modal dialog is open, so the result is ready here. Any other
        // result, such as a cancel, matches no case and nothing is loaded.
        switch(dialog.getModalResult()) {
            // local file chosen
            case VAbstractFileManagerDialog.MODAL_RESULT_LOCAL_FILE_SELECTED: {
                loadLocalSearchRequest((File) dialog.getSelectedFile());
                break;
            }
            // server query chosen
            case VAbstractFileManagerDialog.MODAL_RESULT_SERVER_FILE_SELECTED: {
                loadQuery((Query) dialog.getSelectedFile());
                break;
            }
        }
    }

    private void loadLocalSearchRequest(File file) {
        try {
            // The reader is closed in the finally block even when parsing throws.
            FileReader reader = new FileReader(file.getAbsolutePath());
            SearchRequest request;
            try {
                request = SearchRequestSerializer.read(reader, null);
            } finally {
                reader.close();
            }
            // The request and its container are set only after parsing succeeds, so a failed read
            // leaves the panel as it was and only shows the error.
            searchRequestPanel.setSearchRequest(request);
            searchRequestPanel.setSearchRequestContainer(file);
        }
        catch(Exception ex) {
            GuiUtils.showErrorMessage(searchRequestPanel, "error.openFile", new String[]{file.getAbsolutePath()}, ex);
        }
    }

    private void loadQuery(Query query) {
        try {
            // The query's user id becomes the panel's owner id. Conversion is given every user
            // held by the server-side user cache.
            searchRequestPanel.setOwnerUserId(query.getUserId());
            SearchRequest request = SearchRequestSerializer.convert(query, ServerUserCache.getInstance().getAllUsers());
            searchRequestPanel.setSearchRequest(request);
            searchRequestPanel.setSearchRequestContainer(query);
        } catch(Exception ex) {
            GuiUtils.showErrorMessage(searchRequestPanel, "error.cannotReadQuery", new String[] { query.getName() }, ex);
        }
    }
}
