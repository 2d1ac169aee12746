package com.landarel.client.util.net;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.EchoService;
import com.landarel.client.serverside.services.LoginService;
import com.landarel.client.util.Config;
import com.landarel.client.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The <CODE>OnlineStatusManager</CODE> keeps the state of the iPad 
 * online work mode and notifies currently registered listeners when 
 * the mode has changed.
 */
public class OnlineStatusManager {

    private static OnlineStatusManager Instance;

    private static final int PING_INTERVAL = Config.getIntProperty("server.ping.interval", 5) * 1000;

    private static class PingTimerTask extends TimerTask {

        private PingTimerTask(OnlineStatusManager manager) {
            this.manager = manager;
        }

        public void run() {
            try {
                EchoService.echo("ping");
                manager.fireModeChanged();
            } catch(ServerSideException ex) {
                manager.setOnline(false);
                LogUtils.log(ex);
                LoginService.closeSession();
            }
        }

        final OnlineStatusManager manager;
    }

    /**
     * Returns an instance of this class.
     */
    public static synchronized OnlineStatusManager getInstance() {
        if(Instance == null) {
            Instance = new OnlineStatusManager();
        }

        return Instance;
    }

    /**
     * Adds the specified online status listener.
     */
    public void addListener(OnlineStatusListener listener) {
        WeakReference ref = new WeakReference(listener);
        synchronized(listeners) {
            listeners.add(ref);
        }
    }

    /**
     * Notifies all listeners that an object's status has been changed.
     */
    protected void fireModeChanged() {
        // composing info about online status
        OnlineStatusEvent event = new OnlineStatusEvent(this, isOnline);

        // notifying all listeners
        List snapshot;
        synchronized(listeners) {
            snapshot = new ArrayList(listeners);
        }
        Iterator it = snapshot.iterator();
        while(it.hasNext()) {
            WeakReference ref = (WeakReference) it.next();
            OnlineStatusListener listener = (OnlineStatusListener) ref.get();
            if(listener != null) {
                listener.statusChanged(event);
            } else {
                synchronized(listeners) {
                    listeners.remove(ref);
                }
            }
        }
    }

    /**
     * Checks if the iPad is online.
     * @return true if the iPad is online, and false otherwise.
     */
    public boolean isOnline() {
        return isOnline;
    }

    public void processPingTimer() {
        if(isOnline) {
            pingTimer = new Timer();
            pingTimer.schedule(new PingTimerTask(this), PING_INTERVAL, PING_INTERVAL);
        }else if (pingTimer != null){
            pingTimer.cancel();
            pingTimer = null;
        }
    }

    /**
     * Removes the specified listener.
     */
    public void removeListener(OnlineStatusListener listener) {
        // find listener in the list and delete one
        synchronized(listeners) {
        for(int i=0; i<listeners.size(); i++) {
            WeakReference ref = (WeakReference) listeners.get(i);
            if(ref.get() == listener) {
                listeners.remove(i);
            break;
            }
        }
        }
    }

    /**
     * Sets the specified online flag.
     */
    public void setOnline(boolean isOnline) {
        if(this.isOnline != isOnline) {
            this.isOnline = isOnline;

            processPingTimer();
            fireModeChanged();
        }
    }

    /** Creates a new instance. */
    private OnlineStatusManager() {
    }

    /** @serial Is iPad online flag. */
    private boolean isOnline = false;

    /** @serial Listeners that are loaded only weakly. */
    private List listeners = new ArrayList();

    private Timer pingTimer;
}
