package com.landarel.components;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Interface which allows some components to erase default action on pressing
 * a key, so pressing it makes the component do some particular action.
 */
public interface IActiveKeyHandler {
    final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
    boolean handlesKey(KeyStroke ks);
}
