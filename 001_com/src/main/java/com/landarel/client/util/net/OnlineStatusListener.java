package com.landarel.client.util.net;

import java.util.EventListener;

/**
 * A listener interface for receiving notifications on changes in object's status.
 */
public interface OnlineStatusListener extends java.util.EventListener {

    /**
     * Invoked when an object's status has been changed.
     */
    public void statusChanged(OnlineStatusEvent event);
}
