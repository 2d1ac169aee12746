/*
 * Callback contract for anything that reacts to a TabSelectionEvent.
 */
package com.landarel.client.event;

import java.util.EventListener;

public interface TabSelectionListener extends EventListener  {
    
    void tabSelected(TabSelectionEvent evt);

}
