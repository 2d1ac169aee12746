/*
 * Component listener that asks the owning editor tab to lay out its content again, starting from
 * the tab's top-left view, whenever the watched component is shown or hidden.
 */
package com.landarel.client.editor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

// Updates the content layout when the component is shown or hidden
final class ScrollBarVisibilityListener extends ComponentAdapter
    {
        final EditorTab editorTab;
    
        ScrollBarVisibilityListener(EditorTab editor)
        {
            editorTab = editor;
        }
    
        public void componentHidden(ComponentEvent e)
        {
            // The same relayout runs on hide and on show; resizes are left to the adapter's empty
            // default here.
            editorTab.updateContentLayout(editorTab.getTopLeftView());
        }
    
        public void componentShown(ComponentEvent e)
        {
            editorTab.updateContentLayout(editorTab.getTopLeftView());
        }
    }
