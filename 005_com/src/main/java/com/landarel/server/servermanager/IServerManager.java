/*
 * Remote control of the server's lifecycle, bound as "servermanager" by Standalone and
 * implemented by com.landarel.servermanager.ServerManager.
 */
package com.landarel.server.servermanager;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IServerManager extends Remote {

	void start() throws RemoteException;

	void stop() throws RemoteException;

	void restart() throws RemoteException;

	void kill() throws RemoteException;

	/** The server state as Standalone.status gives it: "is up.", "is down." or "is undefined.". */
	String status() throws RemoteException;
}
