/*
 * String keys naming editor actions and menus. EditorActionManager registers an action under most
 * of them. Because it extends VisualHTMLActionConstants, implementers see those names in the same
 * namespace, so a new key must not reuse a value from either interface.
 */
package com.landarel.client.editor;

import com.landarel.html.VisualHTMLActionConstants;

public interface EditorActionConstants 
        extends VisualHTMLActionConstants {    
    
    /**
     * Manual and automatic spell checking are two separate actions registered with the same tabbed
     * container.
     */
    String AUTO_SPELL_CHECK_ACTION = "autoSpellCheckAction";
    
    /**
     * Values with the html- prefix follow the same naming as the literal keys that
     * EditorActionManager registers for formatting, table and list commands.
     */
    String BOLD_ACTION = "html-bold-action";
    
    String COPY_ACTION = "copy-to-clipboard";
    
    String CUT_ACTION = "cut-to-clipboard";    
    
    String EDIT_CURRENT_QUERY_ACTION = "editCurrentQuery";
    
    String ELEMENT_BACKGROUND_ACTION = "elementBackgroundAction";
    
    String FIND_ACTION = "findAction";
    
    String FIND_NEXT_ACTION = "findNextAction";
    
    String INSERT_COMMON_LINK_ACTION = "html-insert-common-link";
    
    String INSERT_CUSTOM_LINK_ACTION = "html-insert-custom-link";
    
    String INSERT_FILE_LINK_ACTION = "html-insert-file-link";
    
    String INSERT_IMAGE_ACTION = "html-insert-image";
    
    String INSERT_LINK_MENU = "insertLinkMenu";
    
    String INSERT_LOCAL_LINK_ACTION = "html-insert-local-link";
    
    String INSERT_SERVER_LINK_ACTION = "html-insert-server-link";
    
    String INSERT_SYMBOL_ACTION = "insertSymbolAction";
    
    String INSERT_TABLE_ACTION = "html-insert-table";
    
    String INSERT_WEB_LINK_ACTION = "html-insert-web-link";
    
    String ITALIC_ACTION = "html-italic-action";
    
    /**
     * The three element view modes are registered as wrappers targeting longElementView,
     * shortElementView and noElementView.
     */
    String LONG_ELEMENT_VIEW_ACTION = "editViewAction";
    
    String NO_ELEMENT_VIEW_ACTION = "noViewAction";
    
    String ORDERED_LIST_MENU = "orderedListMenu";
    
    String PASTE_ACTION = "paste-from-clipboard";
    
    String SHORT_ELEMENT_VIEW_ACTION = "shortViewAction";
    
    String SPELL_CHECK_ACTION = "spellCheckAction";
    
    String SPLIT_TABLE_CELLS_ACTION = "html-split-table-cells";    
    
    String TABLE_MENU = "tableMenu";    
    
    String UNORDERED_LIST_MENU = "unorderedListMenu";
    
    /**
     * Registered with an ElementActions.EditLockElementAction.
     */
    String LOCK_ELEMENT_ACTION = "lockElement";
}
