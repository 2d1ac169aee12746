/*
 * Bundle activator that, on start, copies the bundle's doc and config entries into an "ipad"
 * folder under the working directory, publishes that folder as the ipad.home system property and
 * writes version.txt when anything was copied. It then runs the external client on the starting
 * thread, passing itself so the client can register URL stream handlers as OSGi services. When the
 * client returns, the system bundle is stopped. A static instance, set in the constructor and
 * cleared in stop, gives global access.
 */
package com.cyroto.ipad.client.app;

import com.landarel.client.external.ExternalClient;
import com.landarel.client.external.IURLStreamHandlerRegistry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.url.AbstractURLStreamHandlerService;
import org.osgi.service.url.URLConstants;
import org.osgi.service.url.URLStreamHandlerService;

public class Activator extends Plugin implements IURLStreamHandlerRegistry {
    
    /**
     * Set by the constructor and cleared in stop, so getDefault returns null before construction
     * and after stop.
     */
    private static Activator plugin;

    public static final String PLUGIN_ID = "com.cyroto.ipad.client.app";
    
    private BundleContext fContext;

    /**
     * Returns the plug-in instance.
     * 
     * @return the plug-in instance
     */
    public static Activator getDefault() {
        return plugin;
    }
    
    public Activator() {
        plugin = this;
    }

    /**
     * A null version yields an empty file; FileWriter truncates any earlier content.
     */
    private void buildVersionFile(File file, String version) throws IOException {
        if(version == null) {
            version = "";
        }
    
        Writer writer = new FileWriter(file);
        try {
            writer.write(version);
        } finally {
            writer.close();
        }
    }

    /**
     * Copies in 10 KB chunks until read returns 0 or less, then closes output first and input
     * afterwards, even when closing output throws.
     */
    protected void copy(InputStream input, OutputStream output) throws IOException {
        try {
            try {
                byte[] buf = new byte[10240];
                int len;
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }


    /**
     * Walks the entries under base recursively, matching only names containing a dot, and mirrors
     * each one under destRoot by its path relative to the bundle root. For example, entry
     * config/app/config.properties becomes destRoot/config/app/config.properties. Returns true if
     * at least one file was written.
     */
    private boolean copyResources(Bundle bundle, File destRoot, String base) throws IOException {
    
        // Get the root url
        URL rootUrl = bundle.getEntry("/");
        String root = rootUrl.toString();
        @SuppressWarnings("unchecked")
        Enumeration entries = bundle.findEntries(base, "*.*", true);
        if (entries == null) {
            return false;
        }
        boolean result = false;
        while (entries.hasMoreElements()) {
            URL url = (URL)entries.nextElement();
            String path = url.toString().substring(root.length());
    
            File file = new File(destRoot, path);
            URLConnection connection = url.openConnection();
            long lastModType = connection.getLastModified();
    
            // A file is copied when it is missing or older than its entry; config.properties,
            // schemas.xml and any file whose grandparent directory is named "schemas" are copied
            // on every start.
            if (!file.exists() || file.lastModified() < lastModType || 
                file.getName().equals("config.properties") || 
                file.getName().equals("schemas.xml") || 
                file.getParentFile().getParentFile().getName().equals("schemas")) {
    
                file.getParentFile().mkdirs();
                
                InputStream input = connection.getInputStream();
                OutputStream output;
                try {
                    // The input stream is already open, so it must be closed here because copy is
                    // never reached.
                    output = new BufferedOutputStream(new FileOutputStream(file));
                } catch (IOException e) {
                    input.close();
                    throw e;
                }
    
                copy(input, output);
                // Stamping the entry's time makes the next start skip this file unless the entry
                // becomes newer.
                file.setLastModified(lastModType);
                result = true;
            }
        }
        return result;
    }
    
    public void logError(String error, Throwable e) {
        getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 0, error, e));
    }

    public void logError(Throwable e) {
        logError(null, e);
    }
    
    /**
     * Requires fContext, which start sets; an earlier call fails and is only logged.
     * URLStreamHandler.openConnection is protected, so it is reached by reflection; getMethod
     * finds only public methods, so the handler class must declare a public openConnection(URL),
     * otherwise nothing is registered and the error is logged.
     */
    public void registerURLStreamHandler(String name, final URLStreamHandler handler) {
        Hashtable properties= new Hashtable(1);
        properties.put(URLConstants.URL_HANDLER_PROTOCOL, new String[]{name}); 
        try {
            Class cls = handler.getClass();
            final Method method = cls.getMethod("openConnection", new Class[] {URL.class});  
            fContext.registerService(
                URLStreamHandlerService.class.getName(), 
                new AbstractURLStreamHandlerService() {
                    public URLConnection openConnection(URL u) throws IOException {
                        try {
                            // Any reflective failure, including an exception thrown by the
                            // handler, is logged and reported as a bare IOException.
                            return (URLConnection)method.invoke(handler, new Object[] {u});
                        } catch (Exception e) {
                            logError(e);
                            throw new IOException();
                        }
                    }
                }, 
                properties
            );
        } catch (Exception e) {
            logError(e);
        }
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Stored before the client runs, because the client registers handlers through this
        // context.
        this.fContext = context;
        String[] args = Platform.getApplicationArgs();
    
        String homeDirStr = System.getProperty("user.dir");
    
        File userHome = new File(homeDirStr);
        // With user.dir /opt/app, ipad.home becomes the canonical form of /opt/app/ipad.
        String home = new File(userHome, "ipad").getCanonicalPath();
        System.setProperty("ipad.home", home);
        File homeDir = new File(home);
        homeDir.mkdir();
    
        File versionFile = new File(homeDir, "version.txt");
    
        if(homeDir.exists()) {
            homeDir.mkdirs();
        }
    
        boolean overwrite = false;
        
        Bundle bundle = context.getBundle();
    
        overwrite = copyResources(bundle, homeDir, "doc");
        // The compound |= still runs the config copy when the doc copy already returned true.
        overwrite |= copyResources(bundle, homeDir, "config");
    
        if(overwrite) {
            Bundle ipadBundle = Platform.getBundle("com.cyroto.ipad.client");
            // A missing header gives a null version, which is written as an empty file.
            String version = ipadBundle.getHeaders().get("Implementation-Version");
            buildVersionFile(versionFile, version);
        }
    
        // start does not return until the client returns.
        ExternalClient.main(args, this);

        // The client has exited: shut the platform down, which stops the core plug-in and so ends
        // its application.
        context.getBundle(0).stop();
    }

    public void stop(BundleContext context) throws Exception {
        super.stop(context); 
        plugin = null;
    }
}
