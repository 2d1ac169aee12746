package org.welnoren.core.internal;

import org.eclipse.core.runtime.IPlatformRunnable;

/**
 * The semantic desktop core application.
 */
public class CoreApp implements IPlatformRunnable {
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IPlatformRunnable#run(java.lang.Object)
	 */
	public Object run(Object args) throws Exception {
		// Run the core plug-in service loop until it is stopped.
		CorePlugin.getDefault().service();
		
		// Simply return - controlled exit.
		return IPlatformRunnable.EXIT_OK;
	}
}
