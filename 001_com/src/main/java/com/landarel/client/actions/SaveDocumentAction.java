/*
 * Saves the document in the currently selected editor tab, showing a waiting panel over that tab
 * while PersistentUtils.saveTab runs and hiding it afterwards. It then disables itself and
 * repaints the tab strip, and nothing here enables it again.
 */
package com.landarel.client.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.Inter;
import com.landarel.client.util.persist.PersistentUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class SaveDocumentAction extends AbstractAction {
	private JFrame owner;
	private TabbedContainer tabContainer;

	public SaveDocumentAction(JFrame owner, TabbedContainer tabContainer) {
		ActionUtils.configureAction(this, "save");
		this.owner = owner;
		this.tabContainer = tabContainer;
	}

	public void actionPerformed(ActionEvent e) {
		// The cancel handler is bound to the current tab and the EDITING state and handed to the
		// waiting panel. The current tab is cast to EditorTab, so any other tab type throws
		// ClassCastException here.
		Runnable cancelHandler = tabContainer.new CancelTabHandler(
				(EditorTab) tabContainer.getCurrentTab(), EditorTab.State.EDITING);
		((EditorTab) tabContainer.getCurrentTab()).showWaitingPanel(Inter
				.get("waitingPanel.tab.saving"), cancelHandler);
		PersistentUtils.saveTab(owner, tabContainer.getCurrentTab());
		// Disabling happens only after saveTab returns, so a save that throws leaves the action
		// enabled.
		setEnabled(false);
		tabContainer.getTabbedPane().repaint();
		((EditorTab) tabContainer.getCurrentTab()).hideWaitingPanel();
	}
}
