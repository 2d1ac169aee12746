/*
 * Action that delegates to PersistentUtils.refreshFromServer with the owner frame and the whole
 * tab container rather than a single tab. That helper does all the refreshing.
 */
package com.landarel.client.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.util.persist.PersistentUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class RefreshFromServerAction extends AbstractAction {
    private JFrame owner;
    private TabbedContainer tabContainer;

    public RefreshFromServerAction(JFrame owner, TabbedContainer tabContainer) {
        ActionUtils.configureAction(this, "refreshFromServer");
        this.tabContainer = tabContainer;
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        PersistentUtils.refreshFromServer(owner, tabContainer);
    }
}
