/*
 * Asks the user to pick a saver for the current tab and then saves with it. Only EditorTab tabs
 * are handled, and for any other tab type the action does nothing.
 */
package com.landarel.client.actions;

import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.persist.AbstractTabSaver;
import com.landarel.client.util.persist.PersistentUtils;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class SaveDocumentAsAction extends AbstractAction {
	private JFrame owner;
	private TabbedContainer tabContainer;

	public SaveDocumentAsAction(JFrame owner, TabbedContainer tabContainer) {
		ActionUtils.configureAction(this, "saveAs");
		this.owner = owner;
		this.tabContainer = tabContainer;
	}

	public void actionPerformed(ActionEvent e) {
		TabComponent tabComponent = tabContainer.getCurrentTab();
		// The same map object goes to both chooseTabSaver and save, so whatever the first call
		// puts in it reaches the second.
		HashMap params = new HashMap();
		if (tabComponent instanceof EditorTab) {
			AbstractTabSaver saver = PersistentUtils.chooseTabSaver(owner,
					(EditorTab) tabComponent, params);
			// A null saver means nothing is saved and the action ends quietly.
			if (saver != null) {
				saver.save(tabComponent, params);
			}
		}
	}
}
