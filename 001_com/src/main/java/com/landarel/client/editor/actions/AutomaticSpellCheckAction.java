/*
 * Switches automatic spell checking on or off for the current editor tab. The tab's own flag is
 * kept in step with the JSpellDialog enable and disable calls, and tabs that are not editors are
 * ignored.
 */
package com.landarel.client.editor.actions;

import obnotor.ui.JSpellDialog;

import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.editor.EditorTab;

import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

/**
 * Switches on/off the automatic spell checking in the current edited file
 * 
 */
public class AutomaticSpellCheckAction extends AbstractAction {
	private TabbedContainer tabContainer;

	public AutomaticSpellCheckAction(TabbedContainer tabContainer) {
		ActionUtils.configureAction(this, "autoSpellcheck");
		this.tabContainer = tabContainer;
	}

	public void actionPerformed(ActionEvent e) {
		TabComponent tc = tabContainer.getCurrentTab();
        // The spell-check language is read from the user preferences node of the JSpellDialog
        // package, the same node SpellCheckAction's keys refer to.
        Preferences prefs = Preferences.userNodeForPackage(JSpellDialog.class);
        
		if (tc instanceof EditorTab) {
			EditorTab editor = (EditorTab) tc;
			if (editor.isAutoSpellCheck()) {
				JSpellDialog.disableAutoCheck(editor);
				editor.setAutoSpellCheck(false);
			}
			else {
                // A stored UNKNOWN language is passed on as null; otherwise the stored string is
                // passed, which is empty when no language has been saved.
                JSpellDialog.enableAutoCheck(editor, prefs.get(SpellCheckAction.LANGUAGE,"").equals(SpellCheckAction.UNKNOWN)?null:prefs.get(SpellCheckAction.LANGUAGE,
					""));
				editor.setAutoSpellCheck(true);
			}
		}
	}
}
