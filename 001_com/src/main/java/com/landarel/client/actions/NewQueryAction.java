/*
 * Action that clears the panel's current search request after the user confirms in a yes/no dialog
 * parented to the panel's container.
 */
package com.landarel.client.actions;

import com.landarel.client.components.search.SearchRequestPanel;
import com.landarel.client.util.Inter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class NewQueryAction extends AbstractAction {
    private SearchRequestPanel searchRequestPanel;

    public NewQueryAction(SearchRequestPanel searchRequestPanel) {
        ActionUtils.configureAction(this, "newQuery");
        this.searchRequestPanel = searchRequestPanel;
    }

    public void actionPerformed(ActionEvent e) {
        int result = JOptionPane.showConfirmDialog(searchRequestPanel.getParent(), Inter.get("confirm.newQuery"), Inter.get("dialog.title.confirm"), JOptionPane.YES_NO_OPTION);
        // Only an explicit Yes clears the request; No, or closing the dialog, leaves it untouched.
        if(result == JOptionPane.YES_OPTION) {
            searchRequestPanel.clearCurrentRequest();
        }
    }
}
