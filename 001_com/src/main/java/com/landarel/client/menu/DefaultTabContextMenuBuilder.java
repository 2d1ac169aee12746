/*
 * Builds a tab popup with close and tab-navigation actions for any owner. The refresh, share and
 * save entries are added only when the owner is an EditorTab. The context argument is not used.
 */
package com.landarel.client.menu;

import com.landarel.client.actions.ActionConstants;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.editor.EditorTab;

import java.awt.Component;

import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class DefaultTabContextMenuBuilder implements IContextMenuBuilder, ActionConstants
{
   public JPopupMenu build(Component owner, Object context, ActionMap actionMap)
   {
      // Items go into a temporary JMenu, which adjustEmptyIcons accepts. Only that JMenu's popup
      // menu is returned to the caller.
      JMenu menu = new JMenu();
      menu.add(actionMap.get("closeTabAction"));
      menu.add(actionMap.get("closeAllExceptCurrent"));
      menu.add(actionMap.get("closeAllAction"));
      menu.addSeparator();
      menu.add(actionMap.get("selectNextTabAction"));
      menu.add(actionMap.get("selectPrevTabAction"));

      if (owner instanceof EditorTab)
      {
         menu.addSeparator();
         menu.add(actionMap.get("refreshFromServer"));
         menu.add(actionMap.get("share"));
         menu.add(actionMap.get("saveConfidenceFile"));
      }

      ActionUtils.adjustEmptyIcons(menu);
      return menu.getPopupMenu();
   }
}
