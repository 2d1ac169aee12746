/*
 * Holds the current session id in one static field, read, set and cleared through synchronized
 * static methods.
 */
package com.landarel.client.serverside;

import com.landarel.util.MUID;

public class Session {

    /**
     * Null means no session is open, both before createSession and after closeSession.
     */
    private static MUID currentUID;

    public synchronized static void closeSession() {

        currentUID = null;
    }

    public synchronized static void createSession(MUID uid) {

        currentUID = uid;
    }

    public synchronized static MUID getUID() {

        return currentUID;
    }
}
