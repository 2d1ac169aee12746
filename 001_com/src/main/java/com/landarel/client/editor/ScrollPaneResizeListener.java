package com.landarel.client.editor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
     * Updates the content layout of the editor tab when it is resized.
     */
    final class ScrollPaneResizeListener extends ComponentAdapter
    {
        final EditorTab editorTab;
    
        ScrollPaneResizeListener(EditorTab editor)
        {
            editorTab = editor;
        }
    
        public void componentResized(ComponentEvent e)
        {
            editorTab.updateContentLayoutIfResized();
        }
    }
