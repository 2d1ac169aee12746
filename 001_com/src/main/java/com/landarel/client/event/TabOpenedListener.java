/*
 * Single callback, documentRefreshed, that receives a TabOpenedEvent.
 */
package com.landarel.client.event;

import java.util.EventListener;

public interface TabOpenedListener extends EventListener {

    public void documentRefreshed(TabOpenedEvent evt);
}
