/*
 * Opens connections for two custom URL schemes, sending ipad URLs to AttachmentURLConnection and
 * ipadlocal URLs to IpadLocalURLConnection.
 */
package com.landarel.client.util;

import com.landarel.client.util.persist.IpadLocalURLConnection;
import com.landarel.client.util.serverside.AttachmentURLConnection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class RemoteHandler extends URLStreamHandler {

    public static final String LOCAL_PROTOCOL = "ipadlocal";
    public static final String SERVER_PROTOCOL = "ipad";

    public static boolean canProcess(String protocol) {
        // Matching is exact and case-sensitive; null returns false.
        if (!(SERVER_PROTOCOL.equals(protocol)) && !(LOCAL_PROTOCOL.equals(protocol))) {
            return false;
        }
        return true;
    }

    public URLConnection openConnection(URL url) throws IOException {
        String protocol = url.getProtocol();
        if (SERVER_PROTOCOL.equals(protocol)) {
            return new AttachmentURLConnection(url);
        }
        if (LOCAL_PROTOCOL.equals(protocol)) {
            return new IpadLocalURLConnection(url);
        }
        // Any other protocol fails with an unchecked IllegalArgumentException rather than an
        // IOException.
        throw new IllegalArgumentException("Unknown protocol: " + protocol);
    }

}
