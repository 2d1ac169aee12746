/*
 * Shows an action as a split button whose popup lists the other parameter values. Choosing one
 * stores it on the action under "action-paramter", updates the tooltip and then runs the action.
 * The constructor unwraps an ActionWrapper, so values are read from and written to the inner
 * action. The starting parameter comes from that key, or otherwise from the first array entry.
 * getPopup builds its items from the parallel parameters and descriptions arrays and leaves out
 * the active one.
 */
package com.landarel.client.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class VParameterComboButton extends VComboButton {

    private Action action;

    private class ItemClickedAction implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Stored before the action runs, so the action reads the newly chosen value.
            setParameter(e.getActionCommand());
            action.actionPerformed(e);
        }

    }

    private ActionListener actionListener = new ItemClickedAction();
    private Object activeParam;
    private Object[] descriptions;
    private Object[] parameters;

    public VParameterComboButton(Action a, Object[] parameters, Object[] descriptions) {
        mainButton.setAction(a);
        mainButton.setText(null);
        if (a instanceof ActionWrapper)
            this.action = ((ActionWrapper) a).getAction();
        else
            this.action = a;
        this.parameters = parameters;
        this.descriptions = descriptions;
        activeParam = action.getValue("action-paramter");
        if (activeParam != null)
            updateMainButton();
        else {
            // No stored value, so the first parameter is the default; an empty parameters array
            // throws ArrayIndexOutOfBoundsException here.
            setParameter(parameters[0]);
        }
    }

    protected AbstractButton createMainButton() {
        return new VButton(false) {

            public void setEnabled(boolean en) {
                super.setEnabled(en);
                // Keeps the arrow part enabled in step with the main button.
                comboButton.setEnabled(en);
            }

        };
    }

    protected JMenuItem createMenuItem(Object param, Object description) {
        JMenuItem item;
        if (description instanceof String) {
            item = new JMenuItem((String) description);
        } else if (description instanceof URL) {
            item = new JMenuItem(new ImageIcon((URL) description));
        } else
            return null;
        // The command is the toString form, so after a click activeParam holds a String rather
        // than the original object.
        item.setActionCommand(param.toString());
        return item;
    }

    protected JPopupMenu getPopup() {
        JPopupMenu result = new JPopupMenu();
        for (int i = 0; i < parameters.length; i++)
            if (!parameters[i].toString().equals(activeParam.toString())) {
                JMenuItem item = createMenuItem(parameters[i], descriptions[i]);
                if (item != null) {
                    item.addActionListener(actionListener);
                    result.add(item);
                }
            }
        return result;
    }

    protected void setParameter(Object parameter) {
        activeParam = parameter;
        action.putValue("action-paramter", activeParam);
        updateMainButton();
    }

    protected void updateMainButton() {
        mainButton.setToolTipText("<html>" + action.getValue("param-description") +
                "</html>");

    }

}
