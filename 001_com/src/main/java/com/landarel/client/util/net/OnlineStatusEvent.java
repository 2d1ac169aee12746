package com.landarel.client.util.net;

import java.util.EventObject;

/**
 * An <code>EventObject</code> class which represents an object the containing 
 * information about online status change of an object.
 */
public class OnlineStatusEvent extends java.util.EventObject {

    /**
     * Creates a new instance.
     */
    public OnlineStatusEvent(Object source, boolean isOnline) {
        super(source);

        this.isOnline = isOnline;
    }

    /**
     * Checks if an object is online.
     * @return true, if an object is online, and false otherwise.
     */
    public boolean isOnline() {
        return isOnline;
    }

    /**
     * @serial Flag of an object's online status.
     */
    private boolean isOnline = false;
}
