/*
 * Menu action that exports the document in the current tab. Each time it runs, it takes the
 * container's current tab and passes it, with the owner frame, to PersistentUtils.export, but only
 * if that tab is an editor tab.
 */
package com.landarel.client.actions;

import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.persist.PersistentUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ExportDocumentAction extends AbstractAction {
    private JFrame owner;
    private TabbedContainer tabContainer;

    public ExportDocumentAction(JFrame owner, TabbedContainer tabContainer) {
        ActionUtils.configureAction(this, "export");
        this.owner = owner;
        this.tabContainer = tabContainer;
    }

    public void actionPerformed(ActionEvent e) {
        TabComponent tabComponent = tabContainer.getCurrentTab();
        // If the current tab is not an editor tab, or there is no tab at all (instanceof is false
        // for null), the action does nothing.
        if(tabComponent instanceof EditorTab) {
            PersistentUtils.export(owner, (EditorTab) tabComponent);
        }
    }
}
