package com.landarel.client.serverside;

import com.landarel.client.util.Config;
import com.landarel.services.IServerSideRemote;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;

/**
 * <code>ServerKeeper</code> is a helper class making it easier to work with
 * a <code>ServerSide</code>. It encapsulates all knowledge on how the
 * <code>ServerSide</code> has been created.
 */
public class ServerKeeper {

    private static String baseUrl;
    static int count = 0;
    private static IServerSideRemote serverSide = null;

    static {
        baseUrl = Config.getServerUrl();
    }

    /**
     * Returns a stub of a bound <code>ServerSide</code> instance.
     * The stub is looked up once and cached for later calls.
     * @return a <code>IServerSideRemote</code> instance
     */
    public static IServerSideRemote getServerSide()
            throws ServerSideException {

        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager());
        }
        if (serverSide == null) {
            try {
                serverSide = (IServerSideRemote) Naming.lookup(baseUrl);
            } catch (Exception e) {
                e.printStackTrace();
                throw ServerSideException.create("error.cannotConnectToserver");


            }
        }
        return serverSide;
    }

    /**
     * Returns the full URL of the server.
     */
    public static String getServerUrl() {
        return baseUrl;
    }

    /**
     * Set the <code>ServerSide</code> instance to use.
     * @param newServerSide a <code>ServerSideRemote</code> interface
     */
    public static void setServerSide(IServerSideRemote newServerSide) {
        serverSide = newServerSide;
    }
}
