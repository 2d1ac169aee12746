/*
 * Starts and stops the OSGi bundles that contribute to one extension point. startAllContributors
 * reads the point's extensions from the registry, adds their bundle ids to a list cached in fMap
 * under "pluginId.key", and starts those bundles. stopAllContributors takes that cached list out
 * of fMap and stops its bundles, so it only acts after a matching start.
 */
package org.welnoren.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class AutostartManager {
	/**
	 * Maps an extension point id to the list of bundle id strings gathered for it; an entry stays
	 * until stopAllContributors removes it.
	 */
	protected Map fMap= new HashMap();
	
	private void addBundleIds(List list, IExtension extension) {
		String bundleId;
		IConfigurationElement[] elements= extension.getConfigurationElements();
		int len= elements != null ? elements.length : 0;

		// An extension with configuration elements adds each element's "name" attribute and skips
		// elements without one; an extension without elements adds its own namespace instead.
		if (len > 0) {
			for (int i= 0; i < len; i++) {
				bundleId= elements[i].getAttribute("name");
				if (bundleId != null)
					list.add(bundleId);
			}
		} else {
			bundleId= extension.getNamespace();
			list.add(bundleId);
		}
	}

	/**
	 * Get the unique extension point identifier from the given
	 * plug-in and extension point ids.
	 */
	protected String getExtensionPointId(
			String pluginId,
			String extensionPointKey) {
				
		// For example, "org.welnoren.core" and "autostart" give "org.welnoren.core.autostart".
		return pluginId
				+ "." + extensionPointKey;
	}
	
	protected IExtension[] getExtensions(
			String pluginId, 
			String extensionPointKey) {
		
		// Find the plug-in registry for all declared extension.
		IExtensionRegistry registry;
		registry= Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint= registry.getExtensionPoint(
				pluginId, 
				extensionPointKey);
		if (extensionPoint != null)
			return extensionPoint.getExtensions();
			
		// An unknown point yields an empty array, so callers need no null check.
		return new IExtension[0];
	}
	
	protected void startAllBundles(List bundleIdList) throws BundleException {
		int len= bundleIdList.size();
		
		for (int i= 0; i < len; i++) {
			String bundleId= (String) bundleIdList.get(i);
			Bundle bundle= Platform.getBundle(bundleId);
			
			if (bundle != null) {
				int state= bundle.getState();
				// Bundles that are already active, starting or stopping are left as they are.
				if (state == Bundle.RESOLVED || state == Bundle.INSTALLED)
					bundle.start();
			}
		}
	}

	public void startAllContributors(
			String pluginId, 
			String extensionPointKey) throws BundleException {
		if (pluginId == null || extensionPointKey == null)
			return;
		
		IExtension[] extensions= getExtensions(pluginId, extensionPointKey);
		
		if (extensions.length == 0)
			return;

		String extensionPointId= getExtensionPointId(pluginId, extensionPointKey);
		// A repeated start appends to the same list, so an id may appear twice; the state check
		// above then skips the second start.
		List list= (List) fMap.get(extensionPointId);
		if (list == null) {
			list= new ArrayList();
			fMap.put(extensionPointId, list);
		}

		for (int i= 0; i < extensions.length; i++)
			addBundleIds(list, extensions[i]);
	
		// start all bundles associated with this extension point.
		startAllBundles(list);
	}

	protected void stopAllBundles(List bundleIdList) throws BundleException {
		int len= bundleIdList.size();
		
		// stops in reverse order.
		for (int i= len - 1; i >= 0; i--) {
			// Walking backwards stops the bundle added last first.
			String bundleId= (String) bundleIdList.get(i);		
			Bundle bundle= Platform.getBundle(bundleId);
			
			if (bundle != null)
				bundle.stop();
		}
	}
	
	public void stopAllContributors(
			String pluginId, 
			String extensionPointKey) throws BundleException {
		if (pluginId == null || extensionPointKey == null)
			return;
		
		// The list of bundleId's was cached in fMap by startAllContributors.
		String extensionPointId= getExtensionPointId(pluginId, extensionPointKey);
		// Removing the entry makes a second stop for the same point find null and do nothing.
		List list= (List) fMap.remove(extensionPointId);
		
		if (list != null) {
			stopAllBundles(list);
		}				
	}
}
