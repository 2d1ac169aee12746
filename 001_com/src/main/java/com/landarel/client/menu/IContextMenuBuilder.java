/*
 * Creates a popup menu for a clicked element from the given actions.
 */
package com.landarel.client.menu;

import java.awt.Component;

import javax.swing.ActionMap;
import javax.swing.JPopupMenu;

public interface IContextMenuBuilder {
    public JPopupMenu build(Component context, Object element, ActionMap actionManager);
}
