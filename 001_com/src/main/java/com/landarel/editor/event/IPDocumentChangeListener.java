package com.landarel.editor.event;

import java.util.EventListener;

/**
 * Listener of changes going on a document.
 */
public interface IPDocumentChangeListener extends EventListener {
    public void tagNodeAttributeChanged(IPAttributeChangedEvent e);

    public void nodeAdded (IPTagNodeEvent e);

    public void nodeRemoved (IPTagNodeEvent e);
}
