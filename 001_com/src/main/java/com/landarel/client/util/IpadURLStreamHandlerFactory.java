/*
 * Looks up a URL stream handler for each protocol in the map given at construction; an unmapped
 * protocol yields null, which leaves the JVM's default handler in use.
 */
package com.landarel.client.util;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Map;

public class IpadURLStreamHandlerFactory implements URLStreamHandlerFactory {
    private Map protocolHandlers;

    public IpadURLStreamHandlerFactory(Map protocolHandlers) {
        this.protocolHandlers = protocolHandlers;
    }

    public URLStreamHandler createURLStreamHandler(String protocol) {
        return (URLStreamHandler) protocolHandlers.get(protocol);
    }

}
