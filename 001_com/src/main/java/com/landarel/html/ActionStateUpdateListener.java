package com.landarel.html;

import java.util.EventListener;

/**
 * Listener told when the state (enabled, selected, parameter) of the editor kit's
 * actions has been brought up to date for the caret of a text component.
 */
public interface ActionStateUpdateListener extends EventListener {

    void actionStateUpdated(ActionStateUpdateEvent e);
}
