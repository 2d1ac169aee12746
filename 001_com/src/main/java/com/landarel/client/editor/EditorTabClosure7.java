package com.landarel.client.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Action that does nothing
    final class EditorTabClosure7 extends AbstractAction
    {
        final EditorTab editorTab;
    
        EditorTabClosure7(EditorTab editor)
        {
            editorTab = editor;
        }
    
        public void actionPerformed(ActionEvent e) {}
    }
