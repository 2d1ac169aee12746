package com.landarel.client;

import com.landarel.client.event.TabSelectionEvent;
import com.landarel.client.event.TabSelectionListener;
import com.landarel.client.event.TabbedContainerEvent;
import com.landarel.client.event.TabbedContainerListener;

/**
 * Base class which knows about existence of Tab Actions but does nothing with them.
 * 
 * Subclasses could extend superclasses actions in most cases.
 */
public class BaseTabController implements TabSelectionListener, TabbedContainerListener {

    protected ActionDataProvider info;
    

    public BaseTabController(ActionDataProvider info) {
        this.info = info;
        prepare();
        prepareListeners();
    }
    
    protected void prepare() {
        
    }
    
    protected void prepareListeners() {
        info.getTabbedContainer().addTabSelectionListener(this);
        info.getTabbedContainer().addTabbedContainerListener(this);
    }

    public void tabAdded(TabbedContainerEvent e) {
            
    }

    public void tabRemoved(TabbedContainerEvent e) {

    }

    public void tabSelected(TabSelectionEvent e) {

    }
    
    
}
