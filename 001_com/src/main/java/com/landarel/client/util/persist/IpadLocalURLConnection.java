/*
 * Resolves the URL to a file under the home folder on connect and serves that file's bytes, length
 * and a name-based content type. connect does its work once, and each getter calls it lazily.
 */
package com.landarel.client.util.persist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import com.landarel.client.util.Resources;

/**
 * Connection of an "ipadlocal" URL: a file of the program's home folder, such as a
 * list bullet image ("ipadlocal:/images/bullet.gif" is images/bullet.gif under the
 * home folder).
 */
public class IpadLocalURLConnection extends URLConnection {

    private File file;

    public IpadLocalURLConnection(URL url) {
        super(url);
    }

    public void connect() throws IOException {
        if (connected) {
            return;
        }
        String path = url.getPath();
        if (url.getHost() != null && url.getHost().length() > 0) {
            path = url.getHost() + "/" + path;
        }
        file = new File(Resources.getIpadHome(), path);
        // Directories and missing paths both fail before connected is set, so a later call tries
        // again.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        connected = true;
    }

    public InputStream getInputStream() throws IOException {
        connect();
        return new FileInputStream(file);
    }

    public int getContentLength() {
        try {
            connect();
            return (int) file.length();
        } catch (IOException e) {
            // A failed connect is reported as -1, the URLConnection value for an unknown length.
            return -1;
        }
    }

    public String getContentType() {
        // Uses the path alone and never connects, so it answers even for a missing file.
        return guessContentTypeFromName(url.getPath());
    }
}
