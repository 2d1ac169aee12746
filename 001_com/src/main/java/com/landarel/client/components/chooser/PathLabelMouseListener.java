/*
 * Click handler of a PathLabel: clears the selection of the list that follows the label's list,
 * when there is one, and moves the focus to the label's own list.
 */
package com.landarel.client.components.chooser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

final class PathLabelMouseListener
extends MouseAdapter
{

    final VServerFileManager.PathLabel pathLabel;

    public void mouseClicked(MouseEvent e)
    {
      JList nextList = this.pathLabel.owner.getNextList(this.pathLabel.list);
      if (nextList != null) {
        nextList.clearSelection();
      }
      this.pathLabel.list.requestFocus();
    }

    PathLabelMouseListener(VServerFileManager.PathLabel pathlabel)
    {
      super();
      this.pathLabel = pathlabel;
    }
}
