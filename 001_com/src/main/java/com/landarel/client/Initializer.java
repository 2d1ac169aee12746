package com.landarel.client;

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
		Class c;
        try {
            c = Class.forName("com.landarel.client.DefaultTabController");
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
		Class a;
        try {
            a = Class.forName("com.landarel.client.DefaultActionManager");
        }
        catch (ClassNotFoundException e1) {
            throw new NoClassDefFoundError(e1.getMessage());
        }
		Class m;
        try {
            m = Class.forName("com.landarel.client.menu.DefaultMenuBuilder");
        }
        catch (ClassNotFoundException e2) {
            throw new NoClassDefFoundError(e2.getMessage());
        }
		Class t;
        try {
            t = Class.forName("com.landarel.client.menu.DefaultToolBarBuilder");
        }
        catch (ClassNotFoundException e3) {
            throw new NoClassDefFoundError(e3.getMessage());
        }
		TabTypeRegistry.registerTabType(null, c, a, m, t);
		Class c2;
        try {
            c2 = Class.forName("com.landarel.client.editor.EditorTab");
        }
        catch (ClassNotFoundException e4) {
            throw new NoClassDefFoundError(e4.getMessage());
        }
		Class a2;
        try {
            a2 = Class.forName("com.landarel.client.editor.EditorController");
        }
        catch (ClassNotFoundException e5) {
            throw new NoClassDefFoundError(e5.getMessage());
        }
		Class m2;
        try {
            m2 = Class.forName("com.landarel.client.editor.EditorActionManager");
        }
        catch (ClassNotFoundException e6) {
            throw new NoClassDefFoundError(e6.getMessage());
        }
		Class mb;
        try {
            mb = Class.forName("com.landarel.client.editor.EditorMenuBuilder");
        }
        catch (ClassNotFoundException e7) {
            throw new NoClassDefFoundError(e7.getMessage());
        }
		Class t2;
        try {
            t2 = Class.forName("com.landarel.client.editor.EditorToolBarBuilder");
        }
        catch (ClassNotFoundException e8) {
            throw new NoClassDefFoundError(e8.getMessage());
        }
		TabTypeRegistry.registerTabType(c2, a2, m2, mb, t2);
	}
	
	private static void processServerUrl(String param) {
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
