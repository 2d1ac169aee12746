/*
 * Checks that a socket from IPadRMISocketFactory built with 300 carries a 300 ms read timeout, and
 * that a read from a peer which accepts but never writes ends in SocketTimeoutException well
 * within 5 seconds.
 */
package com.landarel.client.serverside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class ClientRMISocketFactoryTest {

    @Test(timeout = 10000)
    public void readFromASilentServerTimesOut() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getLocalPort.
        try (ServerSocket server = new ServerSocket(0)) {
            Socket socket = new IPadRMISocketFactory(300).createSocket("127.0.0.1", server.getLocalPort());
            try (Socket accepted = server.accept()) {
                assertEquals(300, socket.getSoTimeout());
                long start = System.currentTimeMillis();
                try {
                    socket.getInputStream().read();
                    throw new AssertionError("read did not time out");
                } catch (SocketTimeoutException expected) {
                    assertTrue(System.currentTimeMillis() - start < 5000);
                }
            } finally {
                socket.close();
            }
        }
    }
}
