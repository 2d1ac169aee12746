/*
 * Small fixed-size toggle button that keeps its selection in sync with its action. It shows its
 * border only while selected, while hovered when enabled, or after a mouse release. It listens for
 * "selected" and "action-state" changes on the inner action of an ActionWrapper, or otherwise on
 * the action itself. The overridden setSelected ties the border to the selection, so changes from
 * the action and direct calls both update it.
 */
package com.landarel.client.components;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JToggleButton;

public class VToggleButton extends JToggleButton implements PropertyChangeListener {

    public static final Dimension STD_SIZE = new Dimension(23, 22);

    public VToggleButton(Action a) {
        super(a);
        prepare();
        prepareListeners();
    }

    private Action getWrappedAction() {
        if (getAction() instanceof ActionWrapper)
            return ((ActionWrapper) getAction()).getAction();
        else
            return getAction();
    }

    protected void prepare() {
        setBorderPainted(false);
        setRequestFocusEnabled(false);
        setFocusPainted(false);
        // Clears the action's text so the button shows no label.
        setText("");
        setPreferredSize(STD_SIZE);
        setMinimumSize(STD_SIZE);
        setMaximumSize(STD_SIZE);
    }

    protected void prepareListeners() {
        addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
                if (isEnabled()) {
                    if (!isSelected()) {
                        setBorderPainted(true);
                    }
                }
            }

            // A selected button keeps its border when the pointer leaves.
            public void mouseExited(MouseEvent e) {
                if (!isSelected()) {
                    setBorderPainted(false);
                }
            }

            public void mouseReleased(MouseEvent e) {
                setBorderPainted(true);
            }

        });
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
        // Detaches from the previous inner action first, so the old action no longer drives this
        // button.
        if (getWrappedAction() != null)
            getWrappedAction().removePropertyChangeListener(this);
        super.setAction(a);
        getWrappedAction().addPropertyChangeListener(this);
    }

    public void setSelected(boolean value) {
        super.setSelected(value);
        // Mirrors the selection in the border, overriding whatever the hover listeners set.
        setBorderPainted(value);
    }

}
