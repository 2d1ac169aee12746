/*
 * Stand-in for Apple's com.apple.eawt (Apple JDKs only): the event handed to an ApplicationListener.
 */
package com.apple.eawt;

import java.util.EventObject;

public class ApplicationEvent extends EventObject {

    public ApplicationEvent(Object source) {
        super(source);
    }
}
