package com.landarel.client.serverside.cache;

import com.landarel.client.util.net.OnlineStatusEvent;
import com.landarel.client.util.net.OnlineStatusListener;
import com.landarel.client.util.net.OnlineStatusManager;

 /*
 * Base class for caches bound to the current session.<br>
 * Null entries mean not cached.<br>
 * The cache is reset whenever the datasource comes back online.
  */
public abstract class AbstractSessionCache implements OnlineStatusListener
{

    protected abstract void reset();
    public AbstractSessionCache()
    {
       OnlineStatusManager.getInstance().addListener(this);
    }
    /**
     * Reset when datasource comes online
     *
     * @param event OnlineStatusEvent
     */
    public void statusChanged(OnlineStatusEvent event)
    {
        if (event.isOnline()) {
            reset();
        }
    }

}
