/*
 * Callback contract that receives a TabTypeChangedEvent when a tab's type changes.
 */
package com.landarel.client.event;

import java.util.EventListener;

public interface TabTypeChangeListener extends EventListener {
    void tabTypeChanged(TabTypeChangedEvent tabTypeChangeEvent);
}
