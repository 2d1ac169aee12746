/*
 * Exposes server lifecycle control as a remote RMI object: each call forwards a fixed command word
 * to Standalone.execute, or reads Standalone.status. Any exception is printed and swallowed, so
 * remote callers never see it.
 */
package com.landarel.servermanager;

import com.landarel.server.Standalone;
import com.landarel.server.servermanager.IServerManager;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class ServerManager extends UnicastRemoteObject implements IServerManager {

	public ServerManager() throws RemoteException {
		// The UnicastRemoteObject constructor exports this object for remote calls and may throw
		// RemoteException.
		super();
	}

	@Override
	public void stop() throws RemoteException {
		try {
			Standalone.execute("stop");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void restart() throws RemoteException {
		try {
			Standalone.execute("restart");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start() throws RemoteException {
		try {
			Standalone.execute("start");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String status() throws RemoteException {
		try {
			String status = null;
			status = Standalone.status();
			return status;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when Standalone.status throws.
		return "";
	}

	@Override
	public void kill() throws RemoteException {
		try {
			Standalone.execute("kill");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
