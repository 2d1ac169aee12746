/*
 * Starts and stops the RMI server together with the OSGi bundle. start loads log4j.properties from
 * the bundle, creates the directory of the configured log file and applies the logging setup. It
 * then reads config.properties and passes rmi.port to Standalone.main with the start command. stop
 * runs the stop command on the registry that start made (main would set the socket factory and make
 * a registry again), unexports the ServerSideRemote, the ServerManager and the registry, so that the
 * bundle can start again and the JVM can end, and clears the shared instance.
 */
package com.cyroto.ipad.server;

import com.landarel.server.Standalone;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

  // The shared instance
    private static Activator plugin;
    
    /**
     * Returns the shared instance.
     */
    public static Activator getDefault() {
        return plugin;
    }
    
    /**
     * The constructor.
     */
    public Activator() {
        // The framework creates the activator, so the constructor records it for getDefault until
        // stop clears it.
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        String symbolicName = "com.cyroto.ipad.server";
        Bundle bundle = Platform.getBundle(symbolicName);
        URL url = bundle.getResource("log4j.properties");
        Properties properties = new Properties();
        InputStream in = url.openConnection().getInputStream();
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        String loggingDirPath = properties.getProperty("log4j.appender.file.File");
        if (loggingDirPath != null) {
            File loggingFile = new File(loggingDirPath);
            // The directory is made before PropertyConfigurator.configure below sets up the file
            // appender that writes into it.
            File loggingDir = loggingFile.getAbsoluteFile().getParentFile();
            loggingDir = loggingDir.getAbsoluteFile();
            if (!loggingDir.exists()) {
                loggingDir.mkdirs();
            }
        }
        
        PropertyConfigurator.configure(properties);
        
        url = bundle.getResource("config.properties");
        properties = new Properties();
        in = url.openConnection().getInputStream();
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        
        // rmi.port must be present and numeric, because Standalone.main parses the second argument
        // with Integer.parseInt.
        String[] args = new String[]{"start", properties.getProperty("rmi.port")};
        Standalone.main(args);
    }
    
    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        Registry registry = Standalone.getRegistry();
        Remote server = registry.lookup("serverside");
        Remote manager = registry.lookup("servermanager");
        Standalone.execute("stop");
        UnicastRemoteObject.unexportObject(server, true);
        UnicastRemoteObject.unexportObject(manager, true);
        UnicastRemoteObject.unexportObject(registry, true);
        plugin = null;
    }

}
