/*
 * Opens the search dialog on the query shown in the current editor tab. The dialog gets a new
 * SearchRequest built from the tab's request rather than the tab's object itself.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.search.SearchRequest;
import com.landarel.view.file.SearchPresentation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Opens Query Editor with edited query.
 * 
 */
public class EditCurrentQueryAction extends AbstractAction {
    private JFrame owner;
    private TabbedContainer tabContainer;

    public EditCurrentQueryAction(JFrame owner, TabbedContainer tabContainer) {
        ActionUtils.configureAction(this, "editCurrentQuery");
        this.owner = owner;
        this.tabContainer = tabContainer;
    }

	public void actionPerformed(ActionEvent e) {
		TabComponent tab = tabContainer.getCurrentTab();
		if (tab instanceof EditorTab) {
			// The cast requires the editor tab to be showing a search presentation.
			SearchPresentation sp = (SearchPresentation) 
					((EditorTab) tab).getFilePresentation();
			SearchRequest request = (SearchRequest) sp.getSourceFile();
			// The dialog works on a separate request built by the copy constructor, leaving the
			// tab's source object as the one passed in.
			SearchRequest cloned = new SearchRequest(request);
			GuiUtils.showSearchDialog(owner, tabContainer, cloned, false);
		}
	}
}
