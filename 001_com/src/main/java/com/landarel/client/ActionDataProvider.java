/*
 * Interface through which action managers and tab controllers reach the shared main-window parts:
 * the frame, tabbed container, tree and tag panels, status bar and toolbars.
 */
package com.landarel.client;

import com.landarel.client.components.VToolBarContainer;

import javax.swing.JFrame;

public interface ActionDataProvider {

    public DocumentTreePanel getDocumentTreePanel();

    public InsertTagPanel getInsertTagPanel();

    public TabbedContainer getTabbedContainer();

    public JFrame getFrame();

    public StatusBar getStatusBar();
    
    public VToolBarContainer getToolBarContainer();

}
