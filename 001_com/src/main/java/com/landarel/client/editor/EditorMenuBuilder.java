/*
 * Builds the editor's menus on top of the default menu builder. Each build method takes the base
 * menu and appends actions looked up by name in the action map, with separators, check items,
 * radio groups and submenus. The tools menu is instead created empty and depends on the
 * "enableTransformMenu" flag and a ServerToolsMenuBuilder menu listener. The insert-link submenu
 * is wrapped in a status tracker kept in a field.
 */
package com.landarel.client.editor;

import com.landarel.client.menu.BaseMenuBuilder;
import com.landarel.client.menu.DefaultMenuBuilder;
import com.landarel.client.util.Config;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;

/**
 * Editor Menu Builder
 */
public class EditorMenuBuilder extends DefaultMenuBuilder implements EditorActionConstants {
	
    /**
     * Wraps the insert-link submenu; replaced each time buildInsertLinkMenu runs.
     */
    private BaseMenuBuilder.MenuStatusTracker insertLinkMenuStatusTracker;
	
    public EditorMenuBuilder(ActionMap amap) {
        super(amap);
    }

    protected JMenu buildEditMenu()
    {
        // Lock, undo and redo, clipboard items and the table submenu are added after the base edit
        // items.
        JMenu menu = super.buildEditMenu();
        
        addMenuItem(menu, actionMap.get("lockElement"));
        
        addMenuItem(menu, actionMap.get("html-undo"));
        addMenuItem(menu, actionMap.get("html-redo"));
        addSeparator(menu);
        
        addMenuItem(menu, actionMap.get("copy-to-clipboard"));
        addMenuItem(menu, actionMap.get("cut-to-clipboard"));
        addMenuItem(menu, actionMap.get("paste-from-clipboard"));
        addSeparator(menu);
        
        addMenu(menu, buildTableMenu());
        
        return menu;
    }

    protected JMenu buildFormatMenu()
    {
        JMenu menu = super.buildFormatMenu();
        
        addCheckMenuItem(menu, actionMap.get("html-bold-action"));
        addCheckMenuItem(menu, actionMap.get("html-italic-action"));
        addCheckMenuItem(menu, actionMap.get("html-underline-action"));
        addSeparator(menu);
        addCheckMenuItem(menu, actionMap.get("html-text-superscript"));
        addCheckMenuItem(menu, actionMap.get("html-text-subscript"));
        addSeparator(menu);
        
        // A new ButtonGroup per build keeps the three alignment items mutually exclusive within
        // this menu.
        ButtonGroup bGroup = new ButtonGroup();
        addRadioMenuItem(menu, bGroup, actionMap.get("html-text-align-left"));
        addRadioMenuItem(menu, bGroup, actionMap.get("html-text-align-center"));
        addRadioMenuItem(menu, bGroup, actionMap.get("html-text-align-right"));
        addSeparator(menu);
        
        // The list menus take their parameters and captions from the ListManager singleton.
        ListManager lm = ListManager.getInstance();
        
        addParamMenu(menu, actionMap.get("html-insert-unnumbered-list"),
                lm.getUnorderedListImagePaths(),
                lm.getUnorderedListImagePaths());
        addParamMenu(menu, actionMap.get("html-insert-numbered-list"),
                lm.getOrderedListParameters(),
                lm.getOrderedListDescriptions());
        addMenuItem(menu, actionMap.get("html-list-indent"));
        addMenuItem(menu, actionMap.get("html-list-unindent"));
        
        addSeparator(menu);
        addMenuItem(menu, actionMap.get("html-text-foreground"));
        addMenuItem(menu, actionMap.get("html-text-background"));
        
        return menu;
    }

    private JMenu buildInsertLinkMenu()
    {
        JMenu menu = createMenu("insertLink");
        
        addMenuItem(menu, actionMap.get("html-insert-file-link"));
        addMenuItem(menu, actionMap.get("html-insert-web-link"));
        addMenuItem(menu, actionMap.get("html-insert-local-link"));
        addMenuItem(menu, actionMap.get("html-insert-server-link"));
        addMenuItem(menu, actionMap.get("html-insert-custom-link"));
        
        // The tracker is built after all five link items are added, so it sees the complete
        // submenu.
        insertLinkMenuStatusTracker = new BaseMenuBuilder.MenuStatusTracker(menu);
        
        return menu;
    }
    
    protected JMenu buildInsertMenu()
    {
        JMenu menu = super.buildInsertMenu();
        addMenuItem(menu, actionMap.get("insertSymbolAction"));
        addMenuItem(menu, actionMap.get("html-insert-table"));
        addMenuItem(menu, actionMap.get("html-insert-image"));
        addMenu(menu, buildInsertLinkMenu());
        return menu;
    }

    protected JMenu buildSearchMenu()
    {
        JMenu menu = super.buildSearchMenu();
        
        // Items are placed by position in the base search menu: find at 0, a separator at index 2
        // and editCurrentQuery at 5, so these positions depend on what the base builder already
        // put there.
        addMenuItem(menu, actionMap.get("findAction"), 0);
        menu.insertSeparator(2);
        addMenuItem(menu, actionMap.get("editCurrentQuery"), 5);
        
        return menu;
    }
    
    private JMenu buildTableMenu()
    {
        JMenu menu = createMenu("table");
        
        addMenuItem(menu, actionMap.get("html-insert-table-row"));
        addMenuItem(menu, actionMap.get("html-insert-table-column"));
        addSeparator(menu);
        addMenuItem(menu, actionMap.get("html-remove-table-row"));
        addMenuItem(menu, actionMap.get("html-remove-table-column"));
        addSeparator(menu);
        addMenuItem(menu, actionMap.get("html-merge-table-cells"));
        addMenuItem(menu, actionMap.get("html-split-table-cells"));
        
        return menu;
    }
    
    protected JMenu buildToolsMenu()
    {
        // Unlike the other menus, the tools menu does not start from the base builder's version.
        JMenu menu = createMenu("tools");
        
        addMenuItem(menu, actionMap.get("optionsAction"));
        addSeparator(menu);

        // The transform item appears only when the config flag is true; it defaults to false.
        boolean showTransform =  Config.getBooleanProperty("enableTransformMenu", false); 
        if(showTransform) {
            addMenuItem(menu, actionMap.get("tarnsformAction"));
            addSeparator(menu);
        }

        addMenuItem(menu, actionMap.get("spellCheckAction"));
        addCheckMenuItem(menu, actionMap.get("autoSpellCheckAction"));
        addSeparator(menu);
         
        addExternalTools(menu);
        // ServerToolsMenuBuilder listens to this menu's events and is attached after the external
        // tools are added.
        menu.addMenuListener(new ServerToolsMenuBuilder(menu));
        return menu;
    }

    protected JMenu buildViewMenu() 
    {
        JMenu menu = super.buildViewMenu();
        
        addSeparator(menu);
        
        // Edit, short and no view are radio items in one group, so only one can be selected at a
        // time.
        ButtonGroup bGroup = new ButtonGroup();
        addRadioMenuItem(menu, bGroup, actionMap.get("editViewAction"));
        addRadioMenuItem(menu, bGroup, actionMap.get("shortViewAction"));
        addRadioMenuItem(menu, bGroup, actionMap.get("noViewAction"));
        
        addSeparator(menu);
        addCheckMenuItem(menu, actionMap.get("elementBackgroundAction"));       
        
        return menu;
    }
    
}
