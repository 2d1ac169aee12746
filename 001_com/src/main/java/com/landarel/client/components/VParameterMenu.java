/*
 * Builds a submenu for an action, with one item per parameter whose description is a String or
 * URL. Clicking an item stores its command String on the action under "action-paramter" and then
 * runs the action. No active parameter is tracked, so every usable item stays listed.
 */
package com.landarel.client.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class VParameterMenu extends JMenu {

    private Action action;

    private class ItemClickedAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            setParameter(e.getActionCommand());
            action.actionPerformed(e);
        }

    }

    private ActionListener actionListener = new ItemClickedAction();

    public VParameterMenu(Action a, Object[] parameters, Object[] descriptions) {
        super(a);
        setToolTipText(null);
        // Values go to the inner action of an ActionWrapper, which is the action each item click
        // invokes.
        if (a instanceof ActionWrapper)
            this.action = ((ActionWrapper) a).getAction();
        else
            this.action = a;
        fill(parameters, descriptions);
    }

    protected JMenuItem createMenuItem(Object param, Object description) {
        JMenuItem item;
        if (description instanceof String) {
            item = new JMenuItem((String) description);
        } else if (description instanceof URL) {
            item = new JMenuItem(new ImageIcon((URL) description));
        } else
            return null;
        item.setActionCommand(param.toString());
        return item;
    }

    /**
     * descriptions must be at least as long as parameters; entries whose description is neither a
     * String nor a URL are skipped.
     */
    protected void fill(Object[] parameters, Object[] descriptions) {
        for (int i = 0; i < parameters.length; i++) {
            JMenuItem item = createMenuItem(parameters[i], descriptions[i]);
            if (item != null) {
                item.addActionListener(actionListener);
                add(item);
            }
        }
    }

    protected void setParameter(Object parameter) {
        action.putValue("action-paramter", parameter);
    }

}
