/*
 * Keeps a set of SelectableActions mutually exclusive by listening for property changes on each
 * member. When one member reports SELECTED turning true, every other member that is selected is
 * set to false.
 */
package com.landarel.client.actions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Group of selectable actions of which one at most is selected: selecting an
 * action deselects the others.
 */
public class ActionGroup implements PropertyChangeListener {
    private List actions = new ArrayList();

    public void add(SelectableAction action) {
        actions.add(action);
        action.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        // Only a change to true starts the pass, so any false events that the deselections below
        // may fire are ignored and the pass does not recurse.
        if (SelectableAction.SELECTED.equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue())) {
            for (int i = 0; i < actions.size(); i++) {
                SelectableAction a = (SelectableAction) actions.get(i);
                if (a != e.getSource() && a.isSelected()) {
                    a.setSelected(false);
                }
            }
        }
    }
}
