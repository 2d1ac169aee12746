/*
 * Fills the ActionManager's map with the editor's actions, keyed by the names from
 * EditorActionConstants or by literal strings. Actions that open dialogs receive the main frame
 * together with the tabbed container, and some act on the container alone. Plain editing,
 * formatting, table and list commands are ActionWrapper objects that name a target action, except
 * the font family and size wrappers, which take none. The ActionDataProvider handed to the
 * constructor supplies the frame and the container.
 */
package com.landarel.client.editor;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.ActionManager;
import com.landarel.client.TabbedContainer;
import com.landarel.client.components.ActionWrapper;
import com.landarel.client.editor.actions.AutomaticSpellCheckAction;
import com.landarel.client.editor.actions.ColorActions;
import com.landarel.client.editor.actions.EditCurrentQueryAction;
import com.landarel.client.editor.actions.ElementActions;
import com.landarel.client.editor.actions.FindActions;
import com.landarel.client.editor.actions.InsertImageAction;
import com.landarel.client.editor.actions.InsertInternalLinkAction;
import com.landarel.client.editor.actions.InsertLinkAction;
import com.landarel.client.editor.actions.InsertServerLinkAction;
import com.landarel.client.editor.actions.InsertSymbolAction;
import com.landarel.client.editor.actions.InsertTableAction;
import com.landarel.client.editor.actions.SpellCheckAction;
import com.landarel.client.editor.actions.SplitTableCellsAction;

import javax.swing.JFrame;

public class EditorActionManager extends ActionManager
        implements EditorActionConstants {

    /**
     * The provider is passed up and is later read through the inherited info field in
     * registerActions.
     */
    public EditorActionManager(ActionDataProvider info) {
        super(info);
    }

    /**
     * The container and frame are fetched once and shared by every action created here.
     */
    protected void registerActions() {
        TabbedContainer tc = info.getTabbedContainer();
        JFrame owner = info.getFrame();
        
        put(SPELL_CHECK_ACTION, new SpellCheckAction(tc));
        put(AUTO_SPELL_CHECK_ACTION, new AutomaticSpellCheckAction(tc));
        // Actions that open a dialog receive the owner frame as well as the container.
        put(INSERT_SYMBOL_ACTION, new InsertSymbolAction(owner, tc));
        
        put(INSERT_TABLE_ACTION, new InsertTableAction(owner, tc));
        put(INSERT_IMAGE_ACTION, new InsertImageAction(owner, tc));

        // One InsertLinkAction class covers file, web and custom links, told apart by
        // HyperlinkType and a string argument; server and local links use their own classes.
        put(INSERT_FILE_LINK_ACTION, new InsertLinkAction(owner, tc,
                HyperlinkType.FILE, "insertFileLink"));
        put(INSERT_WEB_LINK_ACTION, new InsertLinkAction(owner, tc,
                HyperlinkType.WEB, "insertHttpLink"));
        put(INSERT_SERVER_LINK_ACTION, new InsertServerLinkAction(owner, tc));
        put(INSERT_LOCAL_LINK_ACTION,
                new InsertInternalLinkAction(owner, tc));
        put(INSERT_CUSTOM_LINK_ACTION,
                new InsertLinkAction(owner, tc, HyperlinkType.CUSTOM,
                        "insertOtherLink"));
        
        put(LOCK_ELEMENT_ACTION, new ElementActions.EditLockElementAction(tc));
        
        // Undo, redo and several table, format and list commands use literal keys rather than
        // constants of EditorActionConstants.
        put("html-undo", new ActionWrapper("undo"));
        put("html-redo", new ActionWrapper("redo"));        
                
        put(COPY_ACTION, new ActionWrapper("copy"));
        put(CUT_ACTION, new ActionWrapper("cut"));
        put(PASTE_ACTION, new ActionWrapper("paste"));

        put("html-insert-table-row", new ActionWrapper("insertTableRow"));
        put("html-insert-table-column", new ActionWrapper("insertTableColumn"));
        put("html-remove-table-row", new ActionWrapper("removeTableRow"));
        put("html-remove-table-column", new ActionWrapper("removeTableColumn"));
        put("html-merge-table-cells", new ActionWrapper("mergeTableCells"));
        // Splitting cells needs the owner frame, unlike the other table commands, which are
        // wrappers.
        put(SPLIT_TABLE_CELLS_ACTION, new SplitTableCellsAction(
                owner, tc));
            
        put(BOLD_ACTION, new ActionWrapper("bold"));
        put(ITALIC_ACTION, new ActionWrapper("italic"));
        put("html-underline-action", new ActionWrapper("underline"));
        put("html-text-superscript", new ActionWrapper("superscript"));
        put("html-text-subscript", new ActionWrapper("subscript"));
        
        put("html-text-align-left", new ActionWrapper("alignLeft"));
        put("html-text-align-center", new ActionWrapper("alignCenter"));
        put("html-text-align-right", new ActionWrapper("alignRight"));
                
        put("html-insert-unnumbered-list", new ActionWrapper("unorderedList"));
        put("html-insert-numbered-list", new ActionWrapper("orderedList"));
        put("html-list-indent", new ActionWrapper("indentList"));
        put("html-list-unindent", new ActionWrapper("unindentList"));

        // The color actions are built without the frame or the container.
        put("html-text-foreground",
                new ColorActions.TextForegroundAction());
        put("html-text-background",
                new ColorActions.TextBackgroundAction());
        
        put(LONG_ELEMENT_VIEW_ACTION, new ActionWrapper("longElementView"));
        put(SHORT_ELEMENT_VIEW_ACTION, new ActionWrapper("shortElementView"));
        put(NO_ELEMENT_VIEW_ACTION, new ActionWrapper("noElementView"));
        put(ELEMENT_BACKGROUND_ACTION, new ActionWrapper("elementBackground"));
        
        // Find takes the owner frame as well as the container; find next takes only the container.
        put(FIND_ACTION, new FindActions.FindTextAction(owner, tc));
        put(FIND_NEXT_ACTION, new FindActions.FindNextAction(tc));
        
        put(EDIT_CURRENT_QUERY_ACTION, new EditCurrentQueryAction(owner, tc));
                
        /*
         * Font family and font size actions are wrappers without a target
         * action name.
         */
        put("html-font-family-action", new ActionWrapper());        
        put("html-font-size-action", new ActionWrapper());        
    }    
}
