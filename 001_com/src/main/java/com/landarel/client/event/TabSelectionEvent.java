/*
 * Tab selection notice whose only payload besides the source is the closing flag.
 */
package com.landarel.client.event;

import java.util.EventObject;

public class TabSelectionEvent extends EventObject {
    /**
     * Package-private rather than private, so classes in this package can read or change it
     * directly.
     */
    boolean closing;

    public TabSelectionEvent(Object source, boolean closing) {
        super(source);
        this.closing = closing;
    }

    public boolean isClosing() {
        return closing;
    }
}
