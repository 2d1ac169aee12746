/*
 * Switches one editor tab to the background renderer this action was built with, and marks the
 * action as selected when it runs.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.actions.ActionGroup;
import com.landarel.client.actions.SelectableAction;
import com.landarel.client.editor.EditorTab;
import com.landarel.editor.BackgroundRenderer;

import java.awt.event.ActionEvent;

/**
 * Switches the editor tab to the given tag rendering view.
 * 
 */
public class ChangeViewAction extends SelectableAction {
	private EditorTab editorTab;
    private BackgroundRenderer viewRenderer;

	public ChangeViewAction(EditorTab editorTab, BackgroundRenderer viewRenderer, ActionGroup group) {
    	this.editorTab = editorTab;
        this.viewRenderer = viewRenderer;
        
        // The action joins its ActionGroup as it is built, so callers need no separate
        // registration step.
        group.add(this);
	}
	
	public void actionPerformed(ActionEvent e) {
        putValue("selected", Boolean.TRUE);
        editorTab.setTagRenderer(viewRenderer);
	}
}
