/*
 * Supplies RMI with plain TCP sockets and replaces a requested port of 0 with the port from the
 * rmi.port.ancillary setting.
 */
package com.landarel.server.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class RMICustomSocketFactory extends RMISocketFactory
{

	/* (non-Javadoc)
	 * @see java.rmi.server.RMISocketFactory#createServerSocket(int)
	 */
	@Override
	public ServerSocket createServerSocket(int port) throws IOException
	{
		// The setting is parsed on every call, even when port is non-zero, so it must be present
		// and numeric, or Integer.parseInt throws NumberFormatException.
		int secondPort = Integer.parseInt(Config.getProperty("rmi.port.ancillary"));
		port = (port==0)? secondPort : port;
		ServerSocket ss = new ServerSocket(port);
		return ss;
	}

	/* (non-Javadoc)
	 * @see java.rmi.server.RMISocketFactory#createSocket(java.lang.String, int)
	 */
	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		int secondPort = Integer.parseInt(Config.getProperty("rmi.port.ancillary"));
		port = (port==0)? secondPort : port;
		Socket sock = new Socket(host,port);
		// A read on a client socket blocks for at most 2000 ms and then throws
		// SocketTimeoutException.
		sock.setSoTimeout(2000);
		return sock;
	}

}
