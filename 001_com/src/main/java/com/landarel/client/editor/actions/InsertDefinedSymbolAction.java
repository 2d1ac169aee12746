/*
 * Inserts one character into the editor pane. The character code comes from the action's
 * "parameter" value.
 */
package com.landarel.client.editor.actions;

import com.landarel.editor.IPEditorKit;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.TextAction;

public class InsertDefinedSymbolAction extends TextAction {
    private static final String PARAMETER_KEY = "parameter";

    public InsertDefinedSymbolAction (String symbolCode) {
        super(symbolCode);
    }

    public void actionPerformed (ActionEvent e) {
        // The "parameter" value must be a decimal character code; e.g. "65" becomes 'A', and text
        // that is not a number makes parseInt throw NumberFormatException.
        Character ch = new Character((char)Integer.parseInt(getValue(PARAMETER_KEY).toString()));
        if (ch == null)
            throw new IllegalStateException("Symbol is not defined");

        // The event's text component must be a JEditorPane for this cast to succeed.
        IPEditorKit.insertSymbol((JEditorPane) getTextComponent(e), String.valueOf(ch));
    }
}
