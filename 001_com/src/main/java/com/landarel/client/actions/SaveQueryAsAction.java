/*
 * Saves the panel's search request through PersistentUtils.saveSearchRequestAs. It is configured
 * with the same "saveAs" key as the document save-as action.
 */
package com.landarel.client.actions;

import com.landarel.client.components.search.SearchRequestPanel;
import com.landarel.client.util.persist.PersistentUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SaveQueryAsAction extends AbstractAction {
	private SearchRequestPanel searchRequestPanel;

	public SaveQueryAsAction(SearchRequestPanel searchRequestPanel) {
		ActionUtils.configureAction(this, "saveAs");
		this.searchRequestPanel = searchRequestPanel;
	}

	public void actionPerformed(ActionEvent e) {
		// The false flag is passed unchanged, and saveSearchRequestAs decides what it means.
		PersistentUtils.saveSearchRequestAs(searchRequestPanel, false);
	}
}
