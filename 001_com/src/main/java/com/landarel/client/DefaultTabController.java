/*
 * Keeps the main-window actions enabled or disabled to match the current tab and the tab count.
 * The state is computed once in the constructor, then again after every tab selection and after
 * any successful save of the current tab. Entries are fetched from the action manager by the same
 * string keys DefaultActionManager registers; a missing key makes get return null and setEnabled
 * throw.
 */
package com.landarel.client;

import com.landarel.client.actions.ActionConstants;
import com.landarel.client.event.TabSavedEvent;
import com.landarel.client.event.TabSavedListener;
import com.landarel.client.event.TabSelectionEvent;
import com.landarel.client.util.persist.LocalSavePerformer;

import javax.swing.SwingUtilities;

/**
 * Implements simple Tab Actions logic, such as enabling/disabling "Close",
 * "Save" etc as needed for current selected tab.
 * 
 */
public class DefaultTabController extends BaseTabController implements ActionConstants, TabSavedListener {

    public DefaultTabController(ActionDataProvider info) {
        super(info);
        // The superclass constructor has already attached the listeners, so the initial state is
        // set after them.
        checkActionStatus();        
        LocalSavePerformer.getInstance().addListener(this);
    }

    protected void checkActionStatus() {
        ActionManager am = getActionManager();

        TabComponent tab = info.getTabbedContainer().getCurrentTab();

        int count = info.getTabbedContainer().getTabCount();

        boolean hasTab = tab != null;
        // Save is available only for a tab with unsaved changes or one that has never been saved.
        am.get("saveAction").setEnabled(hasTab && (tab.isContentChanged() || tab.isNew()));
        am.get("saveAsAction").setEnabled(hasTab);
        am.get("exportAction").setEnabled(hasTab);
        // These three are only ever switched off here, never switched back on.
        if (!hasTab) {
            am.get("refreshFromServer").setEnabled(false);
            am.get("saveConfidenceFile").setEnabled(false);
            am.get("share").setEnabled(false);
        }
               
        am.get("closeAllAction").setEnabled(hasTab);
        am.get("closeTabAction").setEnabled(hasTab);        
        // A single tab leaves nothing to switch to or close besides itself: a count of 1 disables
        // these, 2 or more enables them.
        am.get("closeAllExceptCurrent").setEnabled(count > 1);
        am.get("selectNextTabAction").setEnabled(count > 1);
        am.get("selectPrevTabAction").setEnabled(count > 1);

        am.get("printAction").setEnabled(hasTab);
        am.get("previewAction").setEnabled(hasTab);
        am.get("tarnsformAction").setEnabled(hasTab);
        am.get("addToFavorites").setEnabled(hasTab);
    }
    
    public void documentSaved(TabSavedEvent e) {
        // Only a successful save of the visible tab turns Save off; saves of background tabs are
        // reflected when they are next selected.
        if (e.isSuccess() && e.getTab() == info.getTabbedContainer().getCurrentTab()) {
            ActionManager am = getActionManager();
            am.get("saveAction").setEnabled(false);
        }
    }

    private ActionManager getActionManager()
    {
        return TabTypeRegistry.getInstance(info).getActionManager(null);
    }

    public void tabSelected(TabSelectionEvent e) {
        
        // Deferred to the event queue so the check runs after the selection event has finished
        // dispatching and reads the settled container state.
        SwingUtilities.invokeLater(new Runnable() {
            
            public void run() {
                checkActionStatus();
            }
        
        });
        

    }
    
    public void startSaving(TabSavedEvent e) {
    }
}
