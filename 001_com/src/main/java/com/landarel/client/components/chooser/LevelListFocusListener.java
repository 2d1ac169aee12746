/*
 * Focus listener on the list of one LevelPanel of a VServerFileManager. When the list gains focus,
 * it scrolls the manager's viewport back to its origin and records the list as the last focused
 * one. It then selects the first entry if nothing is selected, and has the owner refresh its
 * active folder and its actions.
 */
package com.landarel.client.components.chooser;

import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class LevelListFocusListener
	extends FocusAdapter
{
	final VServerFileManager.LevelPanel levelPanel;	
	
	/**
	 * Invoked when a component gains the keyboard focus.
	 */
	public void focusGained(FocusEvent e)
	{
		levelPanel.owner.scrollPane.getViewport().scrollRectToVisible(new Rectangle(0, 0, 0, 0));
		levelPanel.owner.lastFocusedList = levelPanel.list;
		if(levelPanel.list.getSelectedIndex() < 0 && levelPanel.list.getModel().getSize() > 0)
		{
			// Only a non-empty list with no selection gets its first entry selected, so an
			// existing selection is kept.
			levelPanel.list.setSelectedIndex(0);
		}
		levelPanel.owner.updateActiveFolder();
		levelPanel.owner.updateActions();
	}

	/**
	 * Invoked when a component loses the keyboard focus.
	 */
	public void focusLost(FocusEvent e)
	{
		// Losing focus records the list as well, so lastFocusedList still points to it while the
		// focus is in another component.
		levelPanel.owner.lastFocusedList = levelPanel.list;
	}

	
	LevelListFocusListener(VServerFileManager.LevelPanel levelpanel)
	{
		
		super();		
		levelPanel = levelpanel;
	}
}
