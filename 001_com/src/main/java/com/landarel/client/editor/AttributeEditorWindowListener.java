/*
 * A window listener bound to one AttributeEditor whose focus-gained and focus-lost handlers do
 * nothing; other window events keep WindowAdapter's empty defaults.
 */
package com.landarel.client.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class AttributeEditorWindowListener extends WindowAdapter {
    
    final AttributeEditor editor;
    
    AttributeEditorWindowListener(AttributeEditor editor) {
        this.editor = editor;
    }
    
    public void windowGainedFocus(WindowEvent e) {
    }

    public void windowLostFocus(WindowEvent e) {
    }
}
