/*
 * Finishes loading a search result into an editor tab. Tags mode makes the tab read-only, the file
 * presentation comes from the request, and the tree is registered with TagLocker. The tree panel
 * update is queued on the Swing event thread. The root is then made read-only with a message key
 * for the mode, and the tab is marked unchanged, activated and refreshed.
 */
package com.landarel.client.util.persist;

import com.landarel.client.DocumentTreePanel;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.TagLocker;
import com.landarel.search.SearchRequest;
import com.landarel.view.file.FilePresentationFactory;

import javax.swing.SwingUtilities;

/**
 * <p>This helper class configures GUI of editor panel
 * for showing search result based on tags or hierarchy.</p> 
 */
final class SearchResultRefreshCompletionRunnable implements Runnable {
    private final EditorTab tab;
    private final boolean isTagsMode;
    private final SearchRequest request;
    private final DocumentTreePanel docPanel;

    SearchResultRefreshCompletionRunnable(
            final EditorTab tab, 
            final boolean isTagsMode, 
            final SearchRequest request, 
            final DocumentTreePanel docPanel) {
        
        this.tab = tab;
        this.isTagsMode = isTagsMode;
        this.request = request;
        this.docPanel = docPanel;
    }
    
    public void run() {
        tab.setEditable(!isTagsMode);
        tab.setFilePresentation(FilePresentationFactory.getPresentation(request));
        // Pairs with the unregisterTree call that SearchResultRefreshThread makes before
        // reloading.
        TagLocker.getInstance().registerTree(tab);
        SwingUtilities.invokeLater(
        		new ShowSearchResultPanelRunnable(docPanel, tab));
        // The key becomes tagReadOnly.description.tags in tags mode and
        // tagReadOnly.description.hierarchy otherwise.
        String msgPrefix = "tagReadOnly.description.";
        String tab_artifact = isTagsMode ? "tags" : "hierarchy";
        msgPrefix += tab_artifact;
        PersistentUtils.setRootReadOnly(tab.getIpDocument(), msgPrefix);
        tab.getIpDocument().setBase(null);
        tab.setContentChanged(false);
        tab.activate();
        PersistentUtils.notifyRefresh(tab, true);
    }
}
