/*
 * Applies freshly loaded document XML to an editor tab. run marks the tab as opening, detaches its
 * current document from the tree panel and the tag locker, and then opens the new content with the
 * callback. The tree panel comes from the action data provider rather than being passed in
 * directly.
 */
package com.landarel.client.util.persist;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.TagLocker;

/**
 * <p>This task applies server-side loaded content 
 * of document to the editor panel.</p> 
 */
final class ApplyRefreshedContentRunnable implements Runnable {
    private final EditorTab tab;
    private final ActionDataProvider info;
    private final String xmlDoc;
    private final Runnable postHandler;

    ApplyRefreshedContentRunnable(
            final EditorTab tab, 
            final ActionDataProvider info, 
            final String xmlDoc, 
            final Runnable postOpenHandler) {
        
        this.tab = tab;
        this.info = info;
        this.xmlDoc = xmlDoc;
        this.postHandler = postOpenHandler;
    }

    public void run() {
        // The tab is set to the OPENING state before any detaching or loading starts.
        tab.setState(TransientEditorState.OPENING);
        info.getDocumentTreePanel().documentClosed(tab.getIpDocument());
        TagLocker.getInstance().unregisterTree(tab);
        PersistentUtils.openContent(tab, xmlDoc, postHandler);
    }
}
