/*
 * On each resize of a PathPanel, sets the panel's maximum label width once and then has the panel
 * update its size.
 */
package com.landarel.client.components.chooser;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class PathPanelResizeListener
extends ComponentAdapter
{

    final VServerFileManager.PathPanel pathPanel;

    public void componentResized(ComponentEvent e)
    {
      // the maximal label width is computed only once, on the first resize
      if (this.pathPanel.maxLabelWidth == -1) {
        // The space left for labels is the panel width minus the arrow label's preferred width and
        // the left and right border insets; for example, 400 minus 20 minus 5 and 5 gives 370. A
        // value of -1 means the width is not set yet.
        this.pathPanel.maxLabelWidth = (this.pathPanel.getWidth() - VServerFileManager.ARROW_LABEL.getPreferredSize().width - this.pathPanel.borderInsets.left - this.pathPanel.borderInsets.right);
      }
      this.pathPanel.updateSize();
    }

    PathPanelResizeListener(VServerFileManager.PathPanel pathpanel)
    {
      super();
      this.pathPanel = pathpanel;
    }
}
