package com.landarel.client.serverside;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * The client's RMI sockets: connecting to the server and every read from it give up after the
 * timeout (the services then report "server.timeout"). The server side has its own factory,
 * com.landarel.server.util.RMICustomSocketFactory, which takes its ports from the server settings.
 */
public class IPadRMISocketFactory extends RMISocketFactory {

    private final int timeout;

    /**
     * @param timeout connect and read timeout in milliseconds
     */
    public IPadRMISocketFactory(int timeout) {
        this.timeout = timeout;
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port);
    }

    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeout);
        socket.setSoTimeout(timeout);
        return socket;
    }
}
