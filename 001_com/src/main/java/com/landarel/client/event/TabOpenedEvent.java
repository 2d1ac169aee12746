/*
 * Reports the result of opening a tab to listeners. It holds the tab, the loaded document if there
 * is one, and a success flag; all are set once in a constructor.
 */
package com.landarel.client.event;

import com.landarel.client.TabComponent;
import com.landarel.entity.Document;

import java.util.EventObject;

public class TabOpenedEvent extends EventObject {
    private Document doc;
    private boolean success;
    private TabComponent tab;
    
    /**
     * This form always leaves the document null, so a successful event may still return null from
     * getDocument.
     */
    public TabOpenedEvent(Object source, TabComponent tab, boolean success) {
        super(source);
        this.tab = tab;
        this.success = success;
    }

    /**
     * Success is derived from the document here: a null document means failure, so isSuccess and
     * getDocument agree.
     */
    public TabOpenedEvent(Object source, TabComponent tab, Document doc) {
        super(source);
        this.tab = tab;
        this.doc = doc;
        this.success = doc != null;
    }

    public Document getDocument() {
        return doc;
    }

    public TabComponent getTab() {
        return tab;
    }

    public boolean isSuccess() {
        return success;
    }
}
