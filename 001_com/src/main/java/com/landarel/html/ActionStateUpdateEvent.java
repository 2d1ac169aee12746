package com.landarel.html;

import java.util.EventObject;

import javax.swing.text.JTextComponent;

/**
 * Event fired by the editor kit's state tracker after the actions have been
 * updated for a caret position.
 */
@SuppressWarnings("serial")
public class ActionStateUpdateEvent extends EventObject {

    private final int dot;
    private final int mark;
    private final transient JTextComponent textPane;

    public ActionStateUpdateEvent(Object source, int dot, int mark, JTextComponent textPane) {
        super(source);
        this.dot = dot;
        this.mark = mark;
        this.textPane = textPane;
    }

    public int getDot() {
        return dot;
    }

    public int getMark() {
        return mark;
    }

    public JTextComponent getTextPane() {
        return textPane;
    }
}
