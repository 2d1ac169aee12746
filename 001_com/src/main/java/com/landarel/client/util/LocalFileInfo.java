package com.landarel.client.util;

import java.io.File;
import java.net.URI;

/**
 * A local file with information about whether it has been synched and been
 * modified since the last synch operation
 * 
 */
public class LocalFileInfo extends File {

    private boolean isSynchronized;
    private long prevModified;

    public LocalFileInfo(String pathname) {
        super(pathname);
        resetModified();
        isSynchronized = true;
    }

    public LocalFileInfo(URI uri) {
        super(uri);
        resetModified();
        isSynchronized = true;
    }

    public boolean isModified() {
        if (lastModified() > prevModified) {
            return true;
        }
        return false;
    }

    public boolean isSynchchronized() {
        return isSynchronized;
    }

    /**
     * remembers the file's current modification time
     */
    public void resetModified() {
        prevModified = lastModified();
    }

    public void setSynchronized(boolean sync) {
        isSynchronized = sync;
    }

    public String toString() {
        return super.toString() + " [" + this.lastModified() + ", " + prevModified + "]";
    }

}
