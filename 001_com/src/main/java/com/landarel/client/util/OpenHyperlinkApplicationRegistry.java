package com.landarel.client.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Registry of applications used to open files of a particular type, kept in a
 * properties file. Currently is used for viewers of external file attachments
 * but can be used for other needs.
 * 
 */
public class OpenHyperlinkApplicationRegistry {

    public static OpenHyperlinkApplicationRegistry getInstance() {
        if (Instance == null) {
            Instance = new OpenHyperlinkApplicationRegistry();
        }
        return Instance;
    }

    private static OpenHyperlinkApplicationRegistry Instance;

    final static String RESOURCE_NAME = Resources.getFileName(Resources.EXT_APPLICATIONS);
    final static String TEST_RESOURCE_NAME = Resources.getTestFolder() + "apps.properties";
    private Map extensionToApplicationsMap = new HashMap();

    private String resourceName;

    OpenHyperlinkApplicationRegistry() {
        this(false);
    }

    OpenHyperlinkApplicationRegistry(boolean test) {
        this.resourceName = test ? TEST_RESOURCE_NAME : RESOURCE_NAME;
        load();
    }

    /**
     * Get all registered applications for this file extension in order of
     * recent usage
     * 
     * @pre extension is lower-case
     * 
     * @param extension
     *            extension of the file that is attempting to be open
     * @return List of strings of registered applications
     */
    public List getApplications(String extension) {
        return (List) extensionToApplicationsMap.get(extension);
    }

    /**
     * load all applications
     */
    protected void load() {
        try {
            Properties props = new Properties();
            FileInputStream in = new FileInputStream(resourceName);
            try {
                props.load(in);
            }
            finally {
                in.close();
            }
            Enumeration extensions = props.keys();

            while (extensions.hasMoreElements()) {
                String ext = (String) extensions.nextElement();
                List apps = new ArrayList(Arrays.asList(props.getProperty(ext).split(",")));
                extensionToApplicationsMap.put(ext, apps);
            }
        }
        catch (IOException ex) {
            LogUtils.log(ex);
        }
    }

    /**
     * Register this application for opening files of this type
     * 
     * @pre extension is lower-case
     * 
     * @param extension
     *            extension of the file that is attempting to be open
     * @param application
     *            this application is now to be first used for this extension
     */
    public void register(String extension, String application) {
        List registeredApps = getApplications(extension);
        if (registeredApps == null) {
            registeredApps = new ArrayList(1);
            registeredApps.add(application);
            extensionToApplicationsMap.put(extension, registeredApps);
        }
        else {
            if (registeredApps.contains(application)) {
                registeredApps.remove(application);
            }
            registeredApps.add(0, application);
        }
        save();
    }

    /**
     * Save all registered applications
     */
    protected void save() {
        Properties props = new Properties();
        Iterator extIt = extensionToApplicationsMap.keySet().iterator();
        while (extIt.hasNext()) {
            String ext = extIt.next().toString();
            List apps = getApplications(ext);
            props.put(ext, Utilities.collectionToCommaString(apps));
        }
        try {
            FileOutputStream out = new FileOutputStream(resourceName);
            try {
                props.store(out, "");
            }
            finally {
                out.close();
            }
        }
        catch (IOException ex) {
            LogUtils.log(ex);
        }
    }

    /**
     * Remove the registration of this application to the set of applications
     * that can open a file of this type
     * 
     * @pre extension is lower-case
     * 
     * @param extension
     *            extension of the file that is attempting to be open
     * @param application
     *            this application is to be removed as an opening application
     *            for this extension
     */
    public void unregister(String extension, String application) {
        List apps = getApplications(extension);
        if (apps != null) {
            apps.remove(application);
        }
        save();
    }
}
