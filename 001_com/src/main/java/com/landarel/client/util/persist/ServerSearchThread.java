/*
 * Runs a server search off the event thread. The request is prepared for the server, and the
 * trimmed XML result is opened in the tab. Any exception is shown as a search error and closes the
 * tab on the Swing event thread.
 */
package com.landarel.client.util.persist;

import com.landarel.client.TabbedContainer;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.serverside.services.SearchService;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.search.SearchRequest;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * <p>This task performs server-side invocation to search.</p>
 */
final class ServerSearchThread extends Thread {
    private final SearchRequest searchRequest;
    private final EditorTab tab;
    private final Window owner;
    private final TabbedContainer tabContainer;

    ServerSearchThread(
            final SearchRequest searchRequest, 
            final EditorTab tab, 
            final Window owner, 
            final TabbedContainer tabContainer) {
        this.searchRequest = searchRequest;
        this.tab = tab;
        this.owner = owner;
        this.tabContainer = tabContainer;
    }

    public void run() {
        try {
            SearchRequest sr2 = 
                PersistentUtils.prepareServerRequest(searchRequest);
            String xmlRes = SearchService.getXMLSearchResult(sr2).trim();
            // An interrupt during the call skips opening the result, and the tab is not closed.
            if (!isInterrupted()) {
                // The original request, not the prepared copy, goes on with the result.
                PersistentUtils.openSearchResults(xmlRes, tab, searchRequest);
            }
        } catch (Exception ex) {
            GuiUtils.showErrorMessage(
                    owner, "error.dbSearch", ex);
            SwingUtilities.invokeLater(
                    new CloseTabOnSearchError(tabContainer, tab));
        }
    }
}
