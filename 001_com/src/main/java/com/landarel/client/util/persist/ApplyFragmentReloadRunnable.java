/*
 * Reloads a fragment into an existing editor tab from XML text already fetched. The constructor
 * only stores its inputs. run detaches the tab's current document from the tree panel and the tag
 * locker, then passes the XML and the callback to PersistentUtils.openContent.
 */
package com.landarel.client.util.persist;

import com.landarel.client.DocumentTreePanel;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.TagLocker;

/**
 * <p>This helper class provides GUI overhead of fragment opening from server.
 * It is executed in GUI thread.</p> 
 */
final class ApplyFragmentReloadRunnable implements Runnable {
    private final DocumentTreePanel docPanel;
    private final EditorTab tab;
    private final String xmlDoc;
    private final Runnable postHandler;

    ApplyFragmentReloadRunnable(
    		final DocumentTreePanel docPanel, 
    		final EditorTab tab, 
    		final String xmlDoc,
    		final Runnable postOpenHandler) {
        
        this.docPanel = docPanel;
        this.tab = tab;
        this.xmlDoc = xmlDoc;
        this.postHandler = postOpenHandler;
    }

    public void run() {
        // This reads the tab's document before openContent runs, so the tree panel is told about
        // the document the tab holds at this moment.
        docPanel.documentClosed(tab.getIpDocument());
        TagLocker.getInstance().unregisterTree(tab);
        PersistentUtils.openContent(tab, xmlDoc, postHandler);
    }
}
