/*
 * Looks up the remote server-side service over RMI at the configured URL and reuses that stub for
 * later calls.
 */
package com.landarel.web;

import com.landarel.services.IServerSideRemote;

import java.rmi.Naming;

public class ServerKeeper {
  private static final long REUSE_SERVER_SIDE_INTERVAL = 1000;
  private static IServerSideRemote serverSide = null;
  static long serverSideRequested;

  public static IServerSideRemote getServerSide() throws Exception {
    long time = System.currentTimeMillis();
    // A new lookup happens when no stub exists or more than 1000 ms have passed since the last
    // lookup. For example, a call 1500 ms later looks up again.
    if ((serverSide == null) || (time - serverSideRequested > REUSE_SERVER_SIDE_INTERVAL)) {
      serverSide = (IServerSideRemote)Naming.lookup(Config.getServerUrl());
      serverSideRequested = time;
    }
    return serverSide;
  }
}
