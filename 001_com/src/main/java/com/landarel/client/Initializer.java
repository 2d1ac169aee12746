/*
 * Prepares the client side before any window is built. It sets up logging, binds tab classes to
 * their controller, action manager, menu and toolbar builder classes, and loads a macOS adapter by
 * reflection when running on a Mac. It then copies the server and web portal URLs from the command
 * line into Config. initialize runs these steps in that fixed order. getOsAdapter returns null
 * unless the Mac adapter was created.
 */
package com.landarel.client;

import com.landarel.client.editor.EditorActionManager;
import com.landarel.client.editor.EditorController;
import com.landarel.client.editor.EditorMenuBuilder;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.EditorToolBarBuilder;
import com.landarel.client.menu.DefaultMenuBuilder;
import com.landarel.client.menu.DefaultToolBarBuilder;
import com.landarel.client.util.Config;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.RemoteHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.SystemUtils;

/**
 * The class is responsible for initialize client side. It analyzes application
 * parameters, registers tab types and initializes OS specific components.
 *
 */
 
public class Initializer {
	private static Object osAdapter;
	private static final String SERVER_URL_PARAM = "-serverurl";
	private static final String WEB_URL_PARAM = "-weburl";

	private static void analyzeParameters(String[] args) {
		for (int i = 0; i < args.length; i++) {
			// Arguments match by prefix, so "-serverurl=abc" matches. Any argument that matches
			// neither prefix is ignored.
			if (args[i].startsWith(SERVER_URL_PARAM)) {
				processServerUrl(args[i]);
			} else if (args[i].startsWith(WEB_URL_PARAM)) {
				processWebUrl(args[i]);
			}
		}
	}
	
	/**
	 * Map of URL handlers.
	 */
	public static  Map getUrlHandlers() {
	    // Builds a new map on each call, with one RemoteHandler instance shared by both keys.
	    Map m = new HashMap();
	    RemoteHandler remoteHandler = new RemoteHandler();
	    m.put("ipadlocal", remoteHandler);
	    m.put("ipad", remoteHandler);
	    return m;
	}
	
	/**
	 * Initializes platform.
	 */
	public static void initialize(String[] args) {
		LogUtils.init();
		initTabTypeRegistry();
		initOsAdapters();
		analyzeParameters(args);
	}

	private Initializer() {
	}
	
	
	private static void initOsAdapters() {
        // mac specific
        if (SystemUtils.IS_OS_MAC) {
            try {
                // Loading the adapter by name means the class only has to exist at runtime on a
                // Mac. If loading or instantiation fails, the error is logged and osAdapter stays
                // null.
                Class adapterClass = Class.forName("com.landarel.client.osadapters.MacOsXAppAdapter"); 
                osAdapter = adapterClass.newInstance();
            } catch (Exception e) {
                LogUtils.log(e);
            }
        }
	}
	
	public static Object getOsAdapter() {
	    return osAdapter;
	}
	
	private static void initTabTypeRegistry() {
		// The entry under a null tab class is the default set, which MainFrame looks up with null
		// before a specific tab type is active.
		TabTypeRegistry.registerTabType(null, DefaultTabController.class, DefaultActionManager.class, DefaultMenuBuilder.class, DefaultToolBarBuilder.class);
		TabTypeRegistry.registerTabType(EditorTab.class, EditorController.class, EditorActionManager.class, EditorMenuBuilder.class, EditorToolBarBuilder.class);
	}
	
	private static void processServerUrl(String param) {
		// Only the first '=' splits the argument, so "-serverurl= a=b " yields "a=b" after
		// trimming. An argument with no '=' leaves Config unchanged.
		int ndx = param.indexOf("=");
		if (ndx >= 0) {
			String url = param.substring(ndx + 1).trim();
			Config.setServerUrl(url);
		}
	}
	
	private static void processWebUrl(String param) {
		int ndx = param.indexOf("=");
		if (ndx >= 0) {
			String url = param.substring(ndx + 1).trim();
			Config.setWebPortalUrl(url);
		}
	}
}
