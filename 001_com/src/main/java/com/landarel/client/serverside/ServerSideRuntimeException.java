/*
 * Unchecked wrapper carrying either a ServerSideException as its cause or a plain message.
 */
package com.landarel.client.serverside;

public class ServerSideRuntimeException extends RuntimeException {

    public ServerSideRuntimeException(ServerSideException except) {

        super(except);
    }

    public ServerSideRuntimeException(String message) {

        super(message);
    }
}
