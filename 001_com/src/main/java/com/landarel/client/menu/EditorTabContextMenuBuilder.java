/*
 * Takes the superclass's editor context menu for a tab and adds a separator and two entries from
 * the supplied ActionMap: one for adding to favorites and one for editing the current query.
 */
package com.landarel.client.menu;

import com.landarel.client.editor.menu.AbstractEditorContextMenuBuilder;

import java.awt.Component;

import javax.swing.ActionMap;
import javax.swing.JMenu;

/**
 * Builds contextual menu for an editor tab
 */
public class EditorTabContextMenuBuilder extends
        AbstractEditorContextMenuBuilder {
    protected JMenu buildMenu(Component sourceEditor, Object activeElement,
            final ActionMap manager) {
        final JMenu menu = super.buildMenu(sourceEditor, activeElement,
                manager);
        menu.addSeparator();
        menu.add(manager.get("addToFavorites"));
        menu.add(manager.get("editCurrentQuery"));
        return menu;
    }

}
