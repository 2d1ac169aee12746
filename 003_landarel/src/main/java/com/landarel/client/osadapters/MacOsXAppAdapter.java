/*
 * Registers itself with the Mac application object at construction, so that a Quit request from
 * the system runs ApplicationUtils.unitializeAndExit instead of the default quit handling.
 */
package com.landarel.client.osadapters;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.landarel.client.util.ApplicationUtils;

public class MacOsXAppAdapter extends ApplicationAdapter {

	private Application app = new Application();

	public MacOsXAppAdapter() {
		this.app.addApplicationListener(this);
	}

	@Override
	public void handleQuit(ApplicationEvent e) {
		ApplicationUtils.unitializeAndExit();
	}
}
