/*
 * Tells listeners that a tab component was added to or removed from a tabbed container.
 */
package com.landarel.client.event;

import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;

import java.util.EventObject;

public class TabbedContainerEvent extends EventObject {
    private TabComponent child;
    private TabbedContainer container;
    
    /**
     * The container is also the event source, so getSource and getTabbedContainer return the same
     * object.
     */
    public TabbedContainerEvent(TabbedContainer container, TabComponent child) {
        super(container);
        this.container = container;
        this.child = child;
    }

    public TabComponent getChild() {
        return child;
    }

    public TabbedContainer getTabbedContainer() {
        return container;
    }
}
