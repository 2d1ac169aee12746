package com.landarel.client.util;

import com.landarel.client.util.persist.LocalResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the list of confidence files: local attachments the user chose not to
 * send to the server. They are not offered again when a document is saved,
 * until the user saves confidence files explicitly. The list is kept in
 * config/confidence.properties of the home folder.
 */
public class ConfidenceUtils {
    private static ConfidenceUtils Instance;

    private Properties files = new Properties();

    public static ConfidenceUtils getInstance() {
        if (Instance == null) {
            Instance = new ConfidenceUtils();
        }
        return Instance;
    }

    private ConfidenceUtils() {
        File file = new File(Resources.getFileName(Resources.CONFIDENCE_FILES));
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    files.load(in);
                }
                finally {
                    in.close();
                }
            }
            catch (IOException e) {
                LogUtils.log(e);
            }
        }
    }

    /**
     * @return <code>false</code> when the resource is in the confidence list
     */
    public boolean isSaveNecessary(LocalResource res) {
        return !files.containsKey(res.getResourceUrl());
    }

    public void addFileToConfidenceList(LocalResource res) {
        files.setProperty(res.getResourceUrl(), "true");
        store();
    }

    public void removeConfidency(LocalResource res) {
        if (files.remove(res.getResourceUrl()) != null) {
            store();
        }
    }

    private void store() {
        try {
            File file = new File(Resources.getFileName(Resources.CONFIDENCE_FILES));
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                files.store(out, "confidence files");
            }
            finally {
                out.close();
            }
        }
        catch (IOException e) {
            LogUtils.log(e);
        }
    }
}
