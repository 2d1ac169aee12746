/*
 * Saves the search request of the panel passed in at construction, leaving all the work to
 * PersistentUtils.saveSearchRequest. It uses the same "save" configuration key as the document
 * save action.
 */
package com.landarel.client.actions;

import com.landarel.client.components.search.SearchRequestPanel;
import com.landarel.client.util.persist.PersistentUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SaveQueryAction extends AbstractAction {
	private SearchRequestPanel requestPanel;

	public SaveQueryAction(SearchRequestPanel searchRequestPanel) {
		ActionUtils.configureAction(this, "save");
		requestPanel = searchRequestPanel;
	}

	public void actionPerformed(ActionEvent e) {
		PersistentUtils.saveSearchRequest(requestPanel);
	}
}
