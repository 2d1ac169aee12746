package com.landarel.client.actions;

import com.landarel.client.components.ComponentConfigurator;
import com.landarel.client.images.Images;
import com.landarel.client.util.Inter;
import com.landarel.editor.model.TagNode;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Configures actions from their key. The GUI bundle gives the name under the
 * key itself ('&amp;' marks the mnemonic), the tool tip under
 * <i>key</i>.toolTip (the name when absent) and the accelerator under
 * <i>key</i>.accelerator (a KeyStroke text such as "control S"); the image
 * names give the icon under the key.
 */
public class ActionUtils {
    private static final String TOOL_TIP_SUFFIX = ".toolTip";
    private static final String ACCELERATOR_SUFFIX = ".accelerator";

    private ActionUtils() {
    }

    public static void configureAction(Action action, String key) {
        configureAction(action, key, Inter.get(key));
    }

    /**
     * The name of the action is formatted with the translated name of the tag
     * node as parameter {0}.
     */
    public static void configureAction(Action action, String key, TagNode node) {
        String text = Inter.get(key);
        if (node != null) {
            text = MessageFormat.format(text, new Object[] { node.getTranslatedName() });
        }
        configureAction(action, key, text);
    }

    private static void configureAction(Action action, String key, String text) {
        ComponentConfigurator.TextAndMnemonic tm = ComponentConfigurator.getTextAndMnemonic(text);
        action.putValue(Action.NAME, tm.getText());
        if (tm.getMnemonic() != 0) {
            action.putValue(Action.MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase((char) tm.getMnemonic())));
        }
        action.putValue(Action.SHORT_DESCRIPTION, Inter.get(key + TOOL_TIP_SUFFIX, tm.getText()));

        String accelerator = Inter.get(key + ACCELERATOR_SUFFIX, null);
        if (accelerator != null) {
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
        }

        Icon icon = getIcon(key);
        if (icon != null) {
            action.putValue(Action.SMALL_ICON, icon);
        }
    }

    private static Icon getIcon(String key) {
        ResourceBundle images = Inter.getInstance().getImgBundle();
        if (images.containsKey(key)) {
            return Images.getIcon(key);
        }
        return null;
    }

    /**
     * @return a menu with the name, mnemonic and icon of the key
     */
    public static JMenu createMenu(String key) {
        JMenu menu = new JMenu();
        ComponentConfigurator.setTextAndMnemonic(menu, Inter.get(key));
        Icon icon = getIcon(key);
        menu.setIcon(icon != null ? icon : Images.getEmptyIcon());
        return menu;
    }

    /**
     * Gives the items of the menu that have no icon the empty icon, so that
     * the texts of all items line up.
     */
    public static void adjustEmptyIcons(JMenu menu) {
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            Component c = menu.getMenuComponent(i);
            if (c instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) c;
                if (item.getIcon() == null) {
                    item.setIcon(Images.getEmptyIcon());
                }
            }
        }
    }
}
