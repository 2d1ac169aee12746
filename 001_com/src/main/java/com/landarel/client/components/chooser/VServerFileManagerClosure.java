package com.landarel.client.components.chooser;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

final class VServerFileManagerClosure
	implements ListSelectionListener 
{
	final VServerFileManager.LevelPanel levelPanel;
	public void valueChanged(ListSelectionEvent e)
	{
		if(e.getValueIsAdjusting())
		{
			return;
		}
		levelPanel.fileManager.model.getUpdateTask().cancel();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)levelPanel.list.getSelectedValue();
		if(node != null && levelPanel.fileManager.canShowSubLevel(node))
		{
			levelPanel.fileManager.model.update(node);
		} else
		{
			levelPanel.fileManager.removeLevelsFrom(levelPanel.fileManager.levelPanels.indexOf(levelPanel) + 1);
		}
		levelPanel.fileManager.activePanel = levelPanel;
		levelPanel.fileManager.updateSelectedValue();
	}

	
	VServerFileManagerClosure(VServerFileManager.LevelPanel levelpanel)
	{
		
		super();
		
		levelPanel = levelpanel;
	}
}
