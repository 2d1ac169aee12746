/*
 * Radio menu item that mirrors its action's selection. It listens to the action for a "selected"
 * Boolean, or for an "action-state" of "selected" or "unselected", which also re-enables it.
 * setAction moves the listener from the old action to the new one and copies the new action's
 * current "selected" value.
 */
package com.landarel.client.components;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

public class VRadioMenuItem extends JRadioButtonMenuItem implements PropertyChangeListener {

    public VRadioMenuItem(Action a) {
        super(a);
    }

    public void propertyChange(PropertyChangeEvent e) {
        if ("selected".equals(e.getPropertyName())) {
            Boolean value = (Boolean) e.getNewValue();
            setSelected(value != null && value.booleanValue());
        } else if ("action-state".equals(e.getPropertyName())) {
            if ("selected".equals(e.getNewValue())) {
                setSelected(true);
                setEnabled(true);
            } else if ("unselected".equals(e.getNewValue())) {
                setSelected(false);
                setEnabled(true);
            }
        }
    }

    public void setAction(Action a) {
        if (getAction() != null)
            getAction().removePropertyChangeListener(this);
        super.setAction(a);
        // A missing value counts as unselected.
        Boolean selected = (Boolean) a.getValue("selected");
        setSelected(selected != null && selected.booleanValue());
        getAction().addPropertyChangeListener(this);
    }

}
