/*
 * Stand-in for Apple's com.apple.eawt (Apple JDKs only): receives the application's system requests.
 */
package com.apple.eawt;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {

    void handleQuit(ApplicationEvent event);
}
