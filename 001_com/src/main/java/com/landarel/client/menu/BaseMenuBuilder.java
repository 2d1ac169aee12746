/*
 * Assembles the main menu bar from Actions looked up in a shared ActionMap. Subclasses supply one
 * JMenu per top-level menu through the abstract build methods. buildMainMenu calls them in a fixed
 * order and caches the bar. Each top-level menu's own Action is stored back into the ActionMap
 * under a key such as "fileMenu". The item helpers insert entries with tooltips cleared.
 */
package com.landarel.client.menu;

import com.landarel.client.actions.ActionConstants;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.components.VCheckBoxMenuItem;
import com.landarel.client.components.VParameterMenu;
import com.landarel.client.components.VRadioMenuItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public abstract class BaseMenuBuilder implements ActionConstants
{
   /**
    * Listens to the enabled property of the sub menu items and
    * keeps the parent menu disabled when all of its subitems are disabled.
    */
   public static class MenuStatusTracker implements PropertyChangeListener
   {
      JMenu menu = null;
      /**
       * Listeners are attached only to the items present when the tracker is created; items added
       * to the menu later are not watched.
       */
      public MenuStatusTracker(JMenu menu)
      {
         this.menu = menu;

         for(int i = 0; i < menu.getItemCount(); i++)
         {
            menu.getItem(i).addPropertyChangeListener(
               "enabled", this);
         }
      }

      public void propertyChange(PropertyChangeEvent evt)
      {
         // The scan stops at the first enabled item. If none is found, the whole menu is disabled.
         boolean active = false;
         for(int i = 0; i < menu.getItemCount(); i++)
         {
            if(menu.getItem(i).isEnabled())
            {
               active = true;
               break;
            }
         }
         menu.setEnabled(active);
      }
   }

   protected ActionMap actionMap;
   private JMenuBar menuBar;

   /**
    * Static so that static nested helpers can use it. The current item count is the insert
    * position, so the item is appended.
    */
   public static JMenuItem addMenuItem(JMenu rootMenu, Action newAction)
   {
      return addMenuItemImpl(rootMenu, new JMenuItem(newAction), rootMenu.getItemCount());
   }

   private static JMenuItem addMenuItemImpl(JMenu rootMenu, JMenuItem item, int position)
   {
      // JMenuItem takes its tooltip from the Action's short description; clearing it keeps menu
      // entries without tooltips.
      item.setToolTipText(null);
      return rootMenu.insert(item, position);
   }

   public BaseMenuBuilder(ActionMap amap)
   {
      actionMap = amap;
   }

   protected JMenuItem addCheckMenuItem(JMenu rootMenu, Action newAction)
   {
      final JMenuItem item = new VCheckBoxMenuItem(newAction);
      return addMenuItemImpl(rootMenu, item, rootMenu.getItemCount());
   }

   protected void addMenu(JMenu rootMenu, JMenu newMenu)
   {
      rootMenu.add(newMenu);
   }

   private void addMenu(JMenuBar menuBar, String key, JMenu menu)
   {
      // Publishes the menu's Action under the given key so it can be reached through the
      // ActionMap. A menu with zero items is disabled; for example, the empty edit, format and
      // insert menus of DefaultMenuBuilder.
      actionMap.put(key, menu.getAction());
      menu.setEnabled(menu.getItemCount() > 0);
      ActionUtils.adjustEmptyIcons(menu);
      menuBar.add(menu);
   }

   protected JMenuItem addMenuItem(JMenu rootMenu, Action newAction, int position)
   {
      return addMenuItemImpl(rootMenu, new JMenuItem(newAction), position);
   }

   protected void addParamMenu(JMenu rootMenu, Action newAction, Object[] params, Object[] menuTexts)
   {
      // The parameter values are also stored on the Action under the key shown before the
      // VParameterMenu is built from them.
      newAction.putValue("available-values-paramter", params);
      VParameterMenu m = new VParameterMenu(newAction, params, menuTexts);
      rootMenu.add(m);
   }

   protected JMenuItem addRadioMenuItem(JMenu rootMenu, ButtonGroup bg, Action newAction)
   {
      JMenuItem item = new VRadioMenuItem(newAction);
      // The item is placed in the menu first and then joined to the group, which makes it mutually
      // exclusive with the group's other items.
      addMenuItemImpl(rootMenu, item, rootMenu.getItemCount());
      bg.add(item);
      return item;
   }

   protected void addSeparator(JMenu rootMenu)
   {
      rootMenu.addSeparator();
   }

   protected abstract JMenu buildEditMenu();
   protected abstract JMenu buildFavoritesMenu();
   protected abstract JMenu buildFileMenu();
   protected abstract JMenu buildFormatMenu();
   protected abstract JMenu buildHelpMenu();

   protected abstract JMenu buildInsertMenu();

   public JMenuBar buildMainMenu()
   {
      // the menu bar is built once and reused afterwards
      if (menuBar == null)
      {
         // Later calls return this same bar without calling the build methods again. The order of
         // the addMenu calls below fixes the left-to-right order on the bar.
         menuBar = new JMenuBar();

         addMenu(menuBar, "fileMenu", buildFileMenu());
         addMenu(menuBar, "editMenu", buildEditMenu());
         addMenu(menuBar, "insertMenu", buildInsertMenu());
         addMenu(menuBar, "formatMenu", buildFormatMenu());
         addMenu(menuBar, "viewMenu", buildViewMenu());
         addMenu(menuBar, "searchMenu", buildSearchMenu());
         addMenu(menuBar, "favoritesMenu", buildFavoritesMenu());
         addMenu(menuBar, "toolsMenu", buildToolsMenu());
         addMenu(menuBar, "helpMenu", buildHelpMenu());
      }

      return menuBar;
   }

   protected abstract JMenu buildSearchMenu();

   protected abstract JMenu buildToolsMenu();

   protected abstract JMenu buildViewMenu();

   protected JMenu createMenu(String actionName)
   {
      return createMenu(actionName, null);
   }

   protected JMenu createMenu(String actionName, Icon image)
   {
      // The menu is backed by an empty-named MenuAction that does nothing when fired.
      // configureAction is applied with actionName before the JMenu is built from the Action, so
      // the menu picks up the values it sets.
      Action action = new DefaultMenuBuilder.MenuAction(image);
      ActionUtils.configureAction(action, actionName);
      JMenu menu = new JMenu(action);
      menu.setToolTipText(null);
      return menu;
   }

   public ActionMap getActionMap()
   {
      return actionMap;
   }
}
