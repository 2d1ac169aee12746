/*
 * Fills in the concrete menus of the main bar from named Actions in the ActionMap. File, Help,
 * Search and the fixed part of Tools are populated once. Recent, Favorites, Toolbars and the
 * server part of Tools rebuild their items in a MenuListener on each selection. That way they
 * reflect the RecentList, the IPMenuProvider tree, the current toolbars and the server actions at
 * that moment. Edit, Format and Insert are returned with no items, so BaseMenuBuilder disables
 * them.
 */
package com.landarel.client.menu;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.actions.DynamicAction;
import com.landarel.client.components.VToolBarContainer;
import com.landarel.client.images.Images;
import com.landarel.client.util.Config;
import com.landarel.client.util.RecentList;
import com.landarel.client.util.RecentListItem;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.view.file.FilePresentationUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class DefaultMenuBuilder extends BaseMenuBuilder
{
   /**
    * Action behind top-level menus: it has an empty name and does nothing when fired; selecting
    * the menu only opens it.
    */
   public static class MenuAction extends AbstractAction
   {
      private static final String EMPTY_NAME = "";

      public MenuAction()
      {
         super(EMPTY_NAME);
      }

      public MenuAction(Icon image)
      {
         super(EMPTY_NAME, image);
      }

      public void actionPerformed(ActionEvent e)
      {
      }
   }

   /**
    * No-op MenuListener, so the anonymous listeners below override only menuSelected.
    */
   public static class MenuAdapter implements MenuListener
   {
      public void menuCanceled(MenuEvent e)
      {
      }

      public void menuDeselected(MenuEvent e)
      {
      }

      public void menuSelected(MenuEvent e)
      {
      }
   }

   /**
    * Creates the Recent submenu, whose entries are rebuilt from RecentList on every selection.
    */
   private static class RecentMenuBuilder
   {
      public static class ClearRecentMenuAction extends AbstractAction
      {
         final RecentMenuBuilder recentBuilder;

         public ClearRecentMenuAction(RecentMenuBuilder builder)
         {
            recentBuilder = builder;
            ActionUtils.configureAction(this, "clearRecent");
            // The enabled state is read only once, at creation. A fresh action is created on every
            // menu selection, so it matches the list size at that time.
            setEnabled(RecentList.getInstance().getSize() > 0);
         }

         @Override
         public void actionPerformed(ActionEvent e)
         {
            RecentList.getInstance().clearAndStore();
         }
      }

      public static class OpenRecentItemAction extends DynamicAction
      {
         private RecentListItem item;
         final RecentMenuBuilder recentBuilder;

         public OpenRecentItemAction(RecentMenuBuilder builder, RecentListItem recentItem)
         {
            recentBuilder = builder;
            this.item = recentItem;
            // The display name is the recent item's name. The doc, tag, file and query types get
            // their matching icons, and any other type keeps the empty icon.
            putValue(Action.NAME, recentItem.getName());
            Icon icon = Images.getEmptyIcon();
            if ("doc".equals(recentItem.getType()))
            {
               icon = FilePresentationUtils.DOCUMENT_ICON;
            }
            else if ("tag".equals(recentItem.getType()))
            {
               icon = FilePresentationUtils.NODE_ICON;
            }
            else if ("file".equals(recentItem.getType()))
            {
               icon = FilePresentationUtils.FILE_ICON;
            }
            else if ("query".equals(recentItem.getType()))
            {
               icon = FilePresentationUtils.QUERY_ICON;
            }

            putValue(Action.SMALL_ICON, icon);
         }

         protected void actionPerformedImpl(ActionDataProvider info)
         {
            // A file entry is opened as a local file using its displayed name. Every other type is
            // opened as a link from its type and id.
            String resourceName = getValue(Action.NAME).toString();
            TabbedContainer tc = info.getTabbedContainer();
            String type = item.getType();
            if ("file".equals(type))
            {
               PersistentUtils.openLocalFile(resourceName, tc);
            }
            else
            {
               PersistentUtils.openLink(tc, item.getType(), item.getId());
            }
         }
      }

      final DefaultMenuBuilder menuBuilder;

      private RecentMenuBuilder(DefaultMenuBuilder builder)
      {
         menuBuilder = builder;
      }

      public JMenu buildMenu()
      {
         final JMenu menu = menuBuilder.createMenu("recent", Images.getEmptyIcon());
         menu.addMenuListener(new MenuAdapter()
         {
            @Override
            public void menuSelected(MenuEvent e)
            {
               // Clearing first keeps entries from piling up across selections. With an empty
               // RecentList, the menu holds only the separator and a disabled clear item.
               menu.removeAll();
               RecentList rl = RecentList.getInstance();
               int count = rl.getSize();
               for (int i = 0; i < count; i++)
               {
                  addMenuItem(menu,
                     new OpenRecentItemAction(RecentMenuBuilder.this, rl.get(i)));
               }
               menuBuilder.addSeparator(menu);
               addMenuItem(menu, new ClearRecentMenuAction(RecentMenuBuilder.this));
            }
         });
         return menu;
      }
   }

   /**
    * Re-appends the actions supplied by ServerMenuBuildHelper to the end of the Tools menu each
    * time it opens.
    */
   public static class ServerToolsMenuBuilder extends MenuAdapter
   {
      private JMenu menu;

      public ServerToolsMenuBuilder(JMenu menu)
      {
         this.menu = menu;
      }

      @Override
      public void menuSelected(MenuEvent e)
      {
         // drop trailing separators and previously added online actions
         while (menu.getItem(menu.getItemCount() - 1) == null ||
            menu.getItem(menu.getItemCount() - 1).getAction().getValue(
               "online") == Boolean.TRUE)
         {
            // getItem returns null for a separator. For example, take options, separator, portal,
            // separator and two online actions: the two online items and the separator are
            // removed, and the loop stops at the portal item.
            menu.remove(menu.getItemCount() - 1);
         }

         Action[] serverActions = ServerMenuBuildHelper.getInstance().getServerMenuActions();

         // A null or empty array leaves only the fixed items, with no trailing separator added.
         if (serverActions == null || serverActions.length <= 0)
         {
            return;
         }

         menu.addSeparator();

         for (int i = 0; i < serverActions.length; i++)
         {
            addMenuItem(menu, serverActions[i]);
         }
      }
   }

   /**
    * An inner class, so it can call the enclosing builder's createMenu.
    */
   private class ToolbarMenuBuilder
   {
      public JMenu buildMenu()
      {
         final JMenu menu = createMenu("toolbars", Images.getEmptyIcon());
         menu.addMenuListener(new MenuAdapter()
         {
            @Override
            public void menuSelected(MenuEvent e)
            {
               menu.removeAll();
               // The provider is found from the menu's place in the component tree at selection
               // time. One checkbox per toolbar is listed, named after the toolbar and ticked when
               // it is visible.
               final VToolBarContainer container = GuiUtils.findActionDataProvider(menu).getToolBarContainer();
               for (int i = 0; i < container.getComponentCount(); i++)
               {
                  final JToolBar tb = container.getToolBar(i);
                  JCheckBoxMenuItem item = new JCheckBoxMenuItem(tb.getName());
                  item.addActionListener(new ActionListener()
                  {

                     public void actionPerformed(ActionEvent e)
                     {

                        // Flips the toolbar's own visibility rather than reading the checkbox.
                        // revalidate and repaint make the container lay out again.
                        tb.setVisible(!tb.isVisible());
                        container.revalidate();
                        container.repaint();
                     }
                  });
                  item.setSelected(tb.isVisible());
                  menu.add(item);
               }
            }
         });
         return menu;
      }
   }

   public DefaultMenuBuilder(ActionMap amap)
   {
      super(amap);
   }

   protected void addExternalTools(JMenu rootMenu)
   {
      // The schema manager item appears only when the schemaManagerPermission property is true,
      // defaulting to false. The portal item is added in every case.
      final boolean showSchemaManager = Config.getBooleanProperty("schemaManagerPermission", false);
      if (showSchemaManager)
      {
         addMenuItem(rootMenu, actionMap.get("schemaManagerAction"));
      }
      addMenuItem(rootMenu, actionMap.get("openPortal"));
   }

   protected JMenu buildEditMenu()
   {
      JMenu menu = createMenu("edit");
      return menu;
   }

   protected JMenu buildFavoritesMenu()
   {
      final JMenu rootMenu = createMenu("favoriteQueries");

      // Added at build time so the menu has items and is not disabled by BaseMenuBuilder. The
      // listener re-adds both after clearing.
      addMenuItem(rootMenu, actionMap.get("addToFavorites"));
      addMenuItem(rootMenu, actionMap.get("manageFavoritesAction"));

      rootMenu.addMenuListener(new MenuAdapter()
      {
         @Override
         public void menuSelected(MenuEvent e)
         {
            rootMenu.removeAll();
            addMenuItem(rootMenu, actionMap.get("addToFavorites"));
            addMenuItem(rootMenu, actionMap.get("manageFavoritesAction"));
            IPMenuProvider menuProvider = IPMenuProvider.getInstance();
            DefaultMutableTreeNode rootNode = menuProvider.getMenuModel();
            if (rootNode != null)
            {
               int childCount = rootNode.getChildCount();
               for (int i = 0; i < childCount; i++)
               {
                  // Each top-level child of the IPMenuProvider model gets a separator before it.
                  // The last argument is true for all but the last child; with three children it
                  // is true, true, false.
                  addSeparator(rootMenu);
                  DefaultMutableTreeNode child = (DefaultMutableTreeNode) rootNode.getChildAt(i);
                  GuiUtils.buildMenu(rootMenu, child, i < childCount - 1);
               }
            }
         }
      });

      return rootMenu;
   }

   protected JMenu buildFileMenu()
   {
      JMenu menu = createMenu("file");
      addMenuItem(menu, actionMap.get("loginAction"));
      addMenuItem(menu, actionMap.get("logoutAction"));
      addSeparator(menu);
      addMenuItem(menu, actionMap.get("newAction"));
      addMenuItem(menu, actionMap.get("openAction"));
      addMenuItem(menu, actionMap.get("share"));
      addMenuItem(menu, actionMap.get("saveConfidenceFile"));
      // The Recent submenu starts empty and is filled when selected.
      addMenu(menu, new RecentMenuBuilder(this).buildMenu());
      addSeparator(menu);
      addMenuItem(menu, actionMap.get("refreshFromServer"));
      addMenuItem(menu, actionMap.get("manageServerFiles"));
      addSeparator(menu);
      addMenuItem(menu, actionMap.get("closeTabAction"));
      addMenuItem(menu, actionMap.get("closeAllAction"));
      addSeparator(menu);
      addMenuItem(menu, actionMap.get("saveAction"));
      addMenuItem(menu, actionMap.get("saveAsAction"));
      addMenuItem(menu, actionMap.get("exportAction"));
      addSeparator(menu);
      addMenuItem(menu, actionMap.get("printAction"));
      addMenuItem(menu, actionMap.get("previewAction"));
      addSeparator(menu);
      addMenuItem(menu, actionMap.get("exitAction"));
      return menu;
   }

   protected JMenu buildFormatMenu()
   {
      JMenu menu = createMenu("format");
      return menu;
   }

   protected JMenu buildHelpMenu()
   {
      JMenu menu = createMenu("help");

      addMenuItem(menu, actionMap.get("helpAction"));
      addMenuItem(menu, actionMap.get("iPadForumAction"));
      addMenuItem(menu, actionMap.get("aboutAction"));
      return menu;
   }

   protected JMenu buildInsertMenu()
   {
      JMenu menu = createMenu("insert");
      return menu;
   }

   protected JMenu buildSearchMenu()
   {
      JMenu menu = createMenu("search");
      addMenuItem(menu, actionMap.get("searchOnServerAction"));
      return menu;
   }

   protected JMenu buildToolsMenu()
   {
      JMenu menu = createMenu("tools");
      addMenuItem(menu, actionMap.get("optionsAction"));
      addSeparator(menu);
      addExternalTools(menu);
      // The listener trims back to the fixed items added above, which end with the portal item.
      menu.addMenuListener(new ServerToolsMenuBuilder(menu));
      return menu;
   }

   protected JMenu buildViewMenu()
   {
      JMenu menu = createMenu("view");
      // View holds only the Toolbars submenu, which lists toolbars when opened.
      menu.add(new ToolbarMenuBuilder().buildMenu());
      return menu;
   }
}
