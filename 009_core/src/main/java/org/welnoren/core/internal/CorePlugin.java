package org.welnoren.core.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.welnoren.core.AutostartManager;

public class CorePlugin extends Plugin {
	private static final String PLUGIN_ID= "org.welnoren.core";
	private static final String AUTOSTART_EXTENSION_KEY= "autostart";
	private static CorePlugin fPlugin;
	private volatile boolean fCanRemoveApplications;
	private volatile boolean fRunning; 
	private AutostartManager fAutostartManager;
	
	/**
	 * Returns the shared plugin instance.
	 */
	public static CorePlugin getDefault() {
		return fPlugin;
	}
	
	/**
	 * Constructs the plugin.
	 */
	public CorePlugin() {

		fPlugin= this;
	}
	
	public void service() throws BundleException {
        // Kept for the end: once fCanRemoveApplications is set, stop(BundleContext) on the
        // framework's shutdown thread may clear fAutostartManager.
        AutostartManager autostartManager = fAutostartManager;

        // Start all contributors plug-ins.
        autostartManager.startAllContributors(PLUGIN_ID, AUTOSTART_EXTENSION_KEY);
        
        fCanRemoveApplications = false;
        
        while (fRunning) {
            try {
            	// While core plug-in is active, just sleep.
            	Thread.sleep(100);
            } catch (InterruptedException e) {
                // Stop waiting when interrupted.
            	break;
            }
        }
        
        // From this point on its safe to exit the platform.
        fCanRemoveApplications = true;
        
        // Shutdown all autostart contributors.
        autostartManager.stopAllContributors(PLUGIN_ID, AUTOSTART_EXTENSION_KEY);
    }

    public void start(BundleContext context) throws Exception {
    	super.start(context);
        fAutostartManager = new AutostartManager();
    	fCanRemoveApplications = true;
    	fRunning = true;
    }
    
    public void stop() throws CoreException, BundleException {
    	if (!fRunning) return;
    	
    	// Signal the core plug-in is not in a running state.
    	synchronized (this) {
			fRunning = false;		
    	}
    	
    	// From this point on waits for applications to exit.
        synchronized (this) {
        	while (!fCanRemoveApplications) {
		        try {
		        	Thread.sleep(100);
		        } catch (InterruptedException e) {
		            // Stop waiting when interrupted.
		        	break;
		        }
        	}
        }
        
        // Shutdown all autostart contributors.
        fAutostartManager.stopAllContributors(PLUGIN_ID, AUTOSTART_EXTENSION_KEY);
    }
    
	public void stop(BundleContext context) throws Exception {
    	super.stop(context);
        stop();
        fPlugin = null;
        fAutostartManager = null;
	}
}
