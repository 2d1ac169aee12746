/*
 * Listener with two callbacks, startSaving and documentSaved, each given a TabSavedEvent.
 */
package com.landarel.client.event;

import java.util.EventListener;

public interface TabSavedListener extends EventListener {

    public void startSaving(TabSavedEvent evt);

    public void documentSaved(TabSavedEvent evt);
}
