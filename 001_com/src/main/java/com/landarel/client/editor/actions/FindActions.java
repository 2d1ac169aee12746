/*
 * Provides the Find and Find Next actions for the current editor tab. The shared base resolves the
 * current tab and calls findImpl only for an EditorTab. Find binds the editor's TextFinder and
 * opens a FindTextDialog on it. Find Next reuses that same finder's existing state with no dialog.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.dialogs.FindTextDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.TextFinder;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class FindActions {
	/**
	 * Common functionality for all "find" actions - searching in the
	 * selected tab.
	 */
    private static abstract class AbstractFindAction extends AbstractAction {
		protected TabbedContainer tabContainer;

		public AbstractFindAction(TabbedContainer tabContainer) {
			super("");
		    this.tabContainer = tabContainer;
		}

		/**
		 * Tabs that are not editors are ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			TabComponent tab = tabContainer.getCurrentTab();
			if (tab instanceof EditorTab) {
				findImpl((EditorTab) tab);
			}
		}

		protected abstract void findImpl(EditorTab editor);
    }

	public static class FindTextAction extends AbstractFindAction {
		private JFrame owner;

		public FindTextAction(JFrame owner, TabbedContainer tabbedContainer) {
			super(tabbedContainer);
            ActionUtils.configureAction(this, "find");
			this.owner = owner;
		}

		protected void findImpl(EditorTab editor) {
			TextFinder finder = TextFinder.instance(editor);
			// Binds the finder to this editor before the dialog gets it, so the dialog searches
			// the tab that was current when the action ran.
			finder.setEditor(editor);
			FindTextDialog d = new FindTextDialog(owner, false);
			d.setFinder(finder);
			d.setVisible(true);
		}
	}

	public static class FindNextAction extends AbstractFindAction {
		public FindNextAction(TabbedContainer tabbedContainer) {
			super(tabbedContainer);
            ActionUtils.configureAction(this, "findNext");
		}

		protected void findImpl(EditorTab editor) {
			TextFinder finder = TextFinder.instance(editor);
			// Repeats the search with whatever state the finder already holds for this editor,
			// without opening a dialog.
			finder.findNext();
		}
	}

	private FindActions() {
	}
}
