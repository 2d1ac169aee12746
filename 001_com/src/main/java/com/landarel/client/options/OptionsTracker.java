/*
 * Lazily created single shared tracker that holds ChangeListeners and notifies them when options
 * change; callers set option values and then call fireOptionsChanged themselves.
 */
package com.landarel.client.options;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class OptionsTracker {

    private static OptionsTracker Instance;

    public static OptionsTracker getInstance() {
        if (Instance == null) {
            Instance = new OptionsTracker();
        }
        return Instance;
    }

    private EventListenerList listenerList = new EventListenerList();

    /** Creates a new instance of OptionsTracker */
    private OptionsTracker() {
    }

    public synchronized void addListener(ChangeListener l) {
        listenerList.add(javax.swing.event.ChangeListener.class, l);
    }

    public synchronized void fireOptionsChanged() {
        EventListenerList list = listenerList;

        // getListeners returns a fresh array, so each listener registered at this point is called
        // once with one shared event whose source is the tracker.
        ChangeListener[] ls = list.getListeners(javax.swing.event.ChangeListener.class);
        ChangeEvent e = new ChangeEvent(this);

        for (int i = 0; i < ls.length; i++) {
            ls[i].stateChanged(e);
        }
    }

    public synchronized void removeListener(ChangeListener l) {
        listenerList.remove(javax.swing.event.ChangeListener.class, l);
    }

}
