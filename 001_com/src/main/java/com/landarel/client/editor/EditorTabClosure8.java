package com.landarel.client.editor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
     * Updates the content layout of the editor tab when it is resized.
     */
    final class EditorTabClosure8 extends ComponentAdapter
    {
        final EditorTab editorTab;
    
        EditorTabClosure8(EditorTab editor)
        {
            editorTab = editor;
        }
    
        public void componentResized(ComponentEvent e)
        {
            editorTab.updateContentLayoutIfResized();
        }
    }
