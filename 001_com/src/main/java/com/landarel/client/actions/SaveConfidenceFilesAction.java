/*
 * Action that saves the current tab to the server only. It looks up the ActionDataProvider of the
 * tabbed pane to get the frame, asks PersistentUtils for a saver for the current tab with a fresh
 * parameter map, and saves only if that saver is a SaveToServerPerformer.
 */
package com.landarel.client.actions;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.TabbedContainer;
import com.landarel.client.util.persist.AbstractTabSaver;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.persist.SaveToServerPerformer;
import com.landarel.client.util.view.GuiUtils;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;

public class SaveConfidenceFilesAction extends AbstractAction {
    private TabbedContainer tabContainer;

    public SaveConfidenceFilesAction(TabbedContainer tc) {
        ActionUtils.configureAction(this, "saveConfidenceFiles");
        tabContainer = tc;
    }

    public void actionPerformed(ActionEvent e) {
        ActionDataProvider info = GuiUtils.findActionDataProvider(tabContainer.getTabbedPane());
        // The same map goes to both getTabSaver and save, so any values the saver lookup puts into
        // it reach the save call.
        HashMap params = new HashMap();
        AbstractTabSaver saver = PersistentUtils.getTabSaver(info.getFrame(), tabContainer.getCurrentTab(), params, true);
        // Any other kind of saver, or a null one, means nothing is saved.
        if (saver instanceof SaveToServerPerformer) {
            saver.save(tabContainer.getCurrentTab(), params);
        }
    }
}
