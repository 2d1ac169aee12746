/*
 * Selection listener on a LevelPanel list. Once the selection settles, it cancels the model's
 * pending update task. It then either loads the sub-level of the selected node, or removes every
 * level panel after this one when nothing is selected or the node cannot show a sub-level. Finally
 * it makes this panel the active one.
 */
package com.landarel.client.components.chooser;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

final class LevelListSelectionListener
	implements ListSelectionListener 
{
	final VServerFileManager.LevelPanel levelPanel;
	public void valueChanged(ListSelectionEvent e)
	{
		// Events fired while the selection is still changing are skipped, so the model is updated
		// once per final selection.
		if(e.getValueIsAdjusting())
		{
			return;
		}
		levelPanel.owner.model.getUpdateTask().cancel();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)levelPanel.list.getSelectedValue();
		if(node != null && levelPanel.owner.canShowSubLevel(node))
		{
			levelPanel.owner.model.update(node);
		} else
		{
			// The panel right after this one is the first removed; for a panel at index 2, panels
			// from index 3 on are removed.
			levelPanel.owner.removeLevelsFrom(levelPanel.owner.levelPanels.indexOf(levelPanel) + 1);
		}
		levelPanel.owner.activePanel = levelPanel;
		levelPanel.owner.updateSelectedValue();
	}

	
	LevelListSelectionListener(VServerFileManager.LevelPanel levelpanel)
	{
		
		super();
		
		levelPanel = levelpanel;
	}
}
