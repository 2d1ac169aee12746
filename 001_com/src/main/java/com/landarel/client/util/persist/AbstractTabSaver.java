/*
 * Abstract base for saving a tab's content. Subclasses implement save and report progress through
 * notifyStartSaving and the two notifySaved overloads. These dispatch a TabSavedEvent to every
 * TabSavedListener held in a Swing EventListenerList. Listeners are added and removed under this
 * object's lock, while dispatch works on a copied array, so listener changes during a notification
 * do not affect that notification's loop.
 */
package com.landarel.client.util.persist;

import com.landarel.client.TabComponent;
import com.landarel.client.event.TabSavedEvent;
import com.landarel.client.event.TabSavedListener;
import com.landarel.entity.Document;

import java.util.Map;

import javax.swing.event.EventListenerList;

public abstract class AbstractTabSaver {
    public synchronized void addListener(TabSavedListener listener) {
        listenerList.add(TabSavedListener.class, listener);
    }

    public abstract void save(TabComponent source, Map oldToNewAttachments);

    //*****************************************************************************
    // Protected class specific methods
    //*****************************************************************************

    protected void notifySaved(TabComponent dc, boolean success) {
        // getListeners returns a fresh array typed to TabSavedListener, so the loop below is
        // unaffected if a listener removes itself while being notified.
        Object[] listeners = listenerList.getListeners(TabSavedListener.class);
        TabSavedEvent e = new TabSavedEvent(this, dc, success);
        for (int i = 0; i < listeners.length; i++)
            ((TabSavedListener) listeners[i]).documentSaved(e);
    }

    /**
     * Variant of the completion notice that carries the saved Document instead of a success flag.
     */
    protected void notifySaved(TabComponent dc, Document doc) {
        Object[] listeners = listenerList.getListeners(TabSavedListener.class);
        TabSavedEvent e = new TabSavedEvent(this, dc, doc);
        for (int i = 0; i < listeners.length; i++)
            ((TabSavedListener) listeners[i]).documentSaved(e);
    }

    protected void notifyStartSaving(TabComponent dc) {
        Object[] listeners = listenerList.getListeners(TabSavedListener.class);
        // The start event reuses the boolean constructor with true, so that flag reports no
        // outcome here.
        TabSavedEvent e = new TabSavedEvent(this, dc, true);
        for (int i = 0; i < listeners.length; i++)
            ((TabSavedListener) listeners[i]).startSaving(e);
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public synchronized void removeListener(TabSavedListener listener) {
        listenerList.remove(TabSavedListener.class, listener);
    }

    //*****************************************************************************
    // Private instance variables
    //*****************************************************************************
    private EventListenerList listenerList = new EventListenerList();
}
