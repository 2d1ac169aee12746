/*
 * Starts the desktop client in a fixed order: install an RMI socket factory, set the look and
 * feel, register the .xml file association on Windows, and ask for license acceptance when the
 * stored version differs. It then shows a splash while Initializer runs, registers the URL
 * handlers it supplies, opens the main frame and loads every file named by an -open=path argument.
 * Preferences hold the last accepted version between runs.
 */
package com.landarel.client;

import com.landarel.client.components.Splash;
import com.landarel.client.license.LicenseDialog;
import com.landarel.client.serverside.IPadRMISocketFactory;
import com.landarel.client.util.IpadURLStreamHandlerFactory;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Resources;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.view.GuiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.rmi.server.RMISocketFactory;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import org.apache.commons.lang.SystemUtils;

/**
 * Client entry point. Main part of application is here.
 *  
 *  It is responsible for:
 *  -checking version;
 *  -license page;
 *  -start up properties;
 *  -start main window;
 *  -load server initialization data;
 * 
 */
public class Client implements Runnable {
    private final static String VERSION_KEY = "version";
    /**
     * Prefix of the command-line argument carrying a file to open, as written by the Windows FTYPE
     * command below.
     */
    private final static String OPEN_FILE_PARAM = "-open";
    private String argument[];
    private Preferences prefs;
    
    public static void main(final String[] argument) {
        new Client(argument).run();
    }

    public Client(String[] argument) {
        prefs = Preferences.systemNodeForPackage(Client.class);
		// Called for its side effect of creating the home directory before anything else uses it.
		Resources.getIpadHome(); // ensure home dir
        this.argument = argument;
    }

    private boolean acceptLicense()
    {
        JFrame owner = new JFrame();
        LicenseDialog dialog = new LicenseDialog(owner);
        // Blocks until the dialog closes; a modal result of 1 counts as acceptance, anything else
        // as refusal.
        dialog.show();
        // the owner with the dialog, so that AWT can end once the client has closed
        owner.dispose();
        
        if (dialog.getModalResult()==1) {
            return true;
        }
                
        return false;
    }
    
    protected boolean isNewVersion() {
        String oldVersion = prefs.get(VERSION_KEY, null);
        String newVersion = Utilities.getVersionString();
        
        // No stored version means a first run, so the license is always shown then.
        if (oldVersion==null) return true;
        return !normalizeVersion(newVersion).equals(normalizeVersion(oldVersion));
    }
    
    
    protected String normalizeVersion(String ver) {
        int pointCount = 0;
        int pointPos = 0;
        
        for (int i=0;i<ver.length();i++) {
            if (ver.charAt(i) =='.')    pointCount++;
            if (pointCount==3) {
                pointPos = i;
                break;
            }
        }
        
        return (pointPos>0)?ver.substring(0,pointPos):ver;
    }
    
    protected void registerUrlHandlers(Map protocolHandlers) {
        // The JVM allows this factory to be set only once and throws an Error on a second call, so
        // this must run once per process.
        URL.setURLStreamHandlerFactory(new IpadURLStreamHandlerFactory(protocolHandlers));
    }
    
    private void setWindowsFileType() {
        try {
			String currentDir = System.getProperty("user.dir") + "\\iPad.exe";

			// Associates .xml with the xmlfile type and points it at iPad.exe in the working
			// directory, passing the clicked file as -open=path.
			Runtime.getRuntime().exec("cmd /c ASSOC .xml=xmlfile");
			Process pr = Runtime.getRuntime().exec("cmd /c FTYPE xmlfile=\"" + currentDir + "\" \"" + OPEN_FILE_PARAM + "=%1\"");
			
			// Output is drained before waitFor so the child process cannot stall on a full output
			// pipe.
			BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			
			String line = null;
			while ((line = input.readLine()) != null) {
				System.out.println(line);
			}
			
			int exitVal = pr.waitFor();
			System.out.println("Exited with error code " + exitVal);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    public void run() {
    	// setSocketFactory fails if a factory is already installed, so one set elsewhere is kept
    	// and only logged.
    	if ( RMISocketFactory.getSocketFactory() == null ) {
			try {
				RMISocketFactory.setSocketFactory(new IPadRMISocketFactory( 100000 ));
			}
			catch ( IOException ex ) {
				ex.printStackTrace();
			}
    	}
    	else {
			LogUtils.getLogger().info( "Use " + RMISocketFactory.getSocketFactory() );
    	}

    	GuiUtils.setLookAndFeel();
        if (SystemUtils.IS_OS_WINDOWS) {
            setWindowsFileType();
        }
        
        // An unchanged version skips the dialog; a changed one must be accepted, which stores the
        // new version, while refusal exits the process.
        if (!isNewVersion() || acceptLicense()) {
            prefs.put(VERSION_KEY,Utilities.getVersionString());
        }
        else {
            System.exit(0);
        }
        
        //Start the main app now
        final Splash splash = new Splash();

        try {
            splash.showSplash();
            
            Initializer.initialize(argument);
            Map urlHandlers = Initializer.getUrlHandlers();
            registerUrlHandlers(urlHandlers);
            
            LogUtils.getLogger().info("iPad started");

            MainFrame frame = new MainFrame();
            frame.setVisible(true);
			// Each -open argument is opened in a tab; a path that does not exist is skipped
			// silently.
			for (int i = 0; i < argument.length; i++) {
				if (argument[i].startsWith(OPEN_FILE_PARAM)) {
					File file = getFileFromParameter(argument[i]);
					if (file != null) {
						PersistentUtils.openLocalFile(file.getAbsolutePath(), frame.getTabbedContainer());
					}
				}
			}
        }
        finally {
            // the splash with its owner frame, so that AWT can end once the client has closed
            splash.getOwner().dispose();
        }
        
    }
	
	/**
	 * Takes the text after the first "=" and trims it, so "-open= doc.xml " yields doc.xml;
	 * returns null when there is no "=" or the file does not exist.
	 */
	private File getFileFromParameter(String string) {
		int eqIndex = string.indexOf("=");
		File file = null;

		if (eqIndex >= 0) {
			String url = string.substring(eqIndex + 1).trim();
			file = new File(url);
			if (!file.exists()) {
				file = null;
			}
		}

		return file;
	}	
}
