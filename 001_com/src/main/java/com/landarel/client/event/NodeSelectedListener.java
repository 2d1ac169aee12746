/*
 * Callback contract for anything that reacts to a NodeSelectedEvent.
 */
package com.landarel.client.event;

import java.util.EventListener;

public interface NodeSelectedListener extends EventListener  {
    
    void nodeSelected(NodeSelectedEvent evt);

}
