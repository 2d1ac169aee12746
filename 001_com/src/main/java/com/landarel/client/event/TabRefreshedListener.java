/*
 * Single callback, documentRefreshed, that receives a TabRefreshedEvent.
 */
package com.landarel.client.event;

import java.util.EventListener;

public interface TabRefreshedListener extends EventListener {

    public void documentRefreshed(TabRefreshedEvent evt);
}
