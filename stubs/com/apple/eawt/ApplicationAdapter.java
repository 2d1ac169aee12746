/*
 * Stand-in for Apple's com.apple.eawt (Apple JDKs only): an ApplicationListener that ignores
 * every request until a subclass overrides it.
 */
package com.apple.eawt;

public class ApplicationAdapter implements ApplicationListener {

    public void handleQuit(ApplicationEvent event) {
    }
}
