/*
 * Two callbacks, tabAdded and tabRemoved, each given the container and the affected child.
 */
package com.landarel.client.event;

import java.util.EventListener;

public  interface TabbedContainerListener extends EventListener {
        public void tabAdded(TabbedContainerEvent evt);
        public void tabRemoved(TabbedContainerEvent evt);
    }
