package com.landarel.client.editor.menu;

import com.landarel.client.editor.EditorActionConstants;
import com.landarel.client.editor.EditorContextActionConstants;
import com.landarel.client.editor.IPDocumentView;
import com.landarel.client.menu.IContextMenuBuilder;
import com.landarel.client.util.net.OnlineStatusManager;

import java.awt.Component;

import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * The context menu builder. It creates a popup menu with the tag actions for an editor surface
 */
public abstract class AbstractEditorContextMenuBuilder implements IContextMenuBuilder, EditorContextActionConstants, EditorActionConstants {

    /**
     * Builds the context menu
     *
     * @param owner     The owner of the popup menu
     * @param context   The context
     * @param actionMap The action map
     * @return The popup menu
     */
    public JPopupMenu build(Component owner, Object context, ActionMap actionMap) {
        return buildMenu(owner, context, actionMap).getPopupMenu();
    }

    /**
     * Builds the menu
     *
     * @param owner     The owner of the menu
     * @param context   The context
     * @param actionMap The action map
     * @return The menu
     */
    protected JMenu buildMenu(Component owner, Object context, ActionMap actionMap) {
        JMenu menu = new JMenu();
        menu.add(actionMap.get("lockTagAction"));
        menu.add(actionMap.get("editTagAction"));
        menu.add(actionMap.get("addTagAction"));
        menu.addSeparator();
        menu.add(actionMap.get("copyTagAction"));
        menu.add(actionMap.get("cutTagAction"));
        menu.add(actionMap.get("pasteTagAction"));
        if (OnlineStatusManager.getInstance().isOnline() && (owner instanceof IPDocumentView)) {
            menu.addSeparator();
            menu.add(actionMap.get("openParentTagAction"));
            menu.add(actionMap.get("openTagForEditAction"));
        }
        return menu;
    }
}
