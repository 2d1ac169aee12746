/*
 * Reruns a search off the event thread and loads the result into the tab. The raw XML is turned
 * into its representation for the request, and the tab's tree is unregistered from TagLocker. The
 * content then opens with the given post-open handler. Any exception is shown as a cannot-refresh
 * error.
 */
package com.landarel.client.util.persist;

import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.TagLocker;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.search.SearchRequest;

/**
 * <p>This thread reloads search result into the tab.</p>
 */
final class SearchResultRefreshThread extends Thread {
    private final SearchRequest request;
    private final EditorTab tab;
    private final Runnable postHandler;

    SearchResultRefreshThread(
            final SearchRequest request, 
            final EditorTab tab,
            final Runnable postOpenHandler) {
        
        this.request = request;
        this.tab = tab;
        this.postHandler = postOpenHandler;
    }

    public void run() {
        try {
            String xmlDoc = PersistentUtils.getSearchResult(request);
            // An interrupt during the search skips the reload and leaves the tab as it is.
            if (!isInterrupted()) {
            	xmlDoc = 
            		PersistentUtils.getSearchResultRepresentation(xmlDoc, request);
                TagLocker.getInstance().unregisterTree(tab);
                PersistentUtils.openContent(tab, xmlDoc, postHandler);
            }
        } catch (Exception ex) {
            GuiUtils.showErrorMessage(tab, 
                    "error.cannotRefreshFromServer", ex);
        }
    }
}
