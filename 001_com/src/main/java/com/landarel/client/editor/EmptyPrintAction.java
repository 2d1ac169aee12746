/*
 * Holds the EditorTab it was created for; performing the action has no effect.
 */
package com.landarel.client.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Action that does nothing
    final class EmptyPrintAction extends AbstractAction
    {
        final EditorTab editorTab;
    
        EmptyPrintAction(EditorTab editor)
        {
            editorTab = editor;
        }
    
        public void actionPerformed(ActionEvent e) {}
    }
