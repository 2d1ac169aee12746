/*
 * Opens the search dialog through GuiUtils.showSearchDialog for the owner frame and tab container.
 * The action keeps no state beyond these two references.
 */
package com.landarel.client.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.util.view.GuiUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class SearchOnServerAction extends AbstractAction {
	private JFrame owner;
	private TabbedContainer tabContainer;

	public SearchOnServerAction(JFrame owner, TabbedContainer tabContainer) {
		ActionUtils.configureAction(this, "searchOnServer");
		this.tabContainer = tabContainer;
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		// The third argument is null and the last is true, and showSearchDialog decides what both
		// mean.
		GuiUtils.showSearchDialog(owner, tabContainer, null, true);
	}

}
