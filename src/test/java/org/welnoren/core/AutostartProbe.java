package org.welnoren.core;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** Activator of the probe bundles CoreAutostartTest contributes: tells on stdout when it starts and stops. */
public class AutostartProbe implements BundleActivator {

	public void start(BundleContext context) {
		System.out.println("probe start " + context.getBundle().getSymbolicName());
	}

	public void stop(BundleContext context) {
		System.out.println("probe stop " + context.getBundle().getSymbolicName());
	}
}
