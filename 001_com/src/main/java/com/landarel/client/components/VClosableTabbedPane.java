/*
 * A tabbed pane whose fireCloseTabEvent removes the tab at the given index, whatever the mouse
 * event. Under the advanced look and feel it asks UIManager for the delegate registered as
 * ClosableTabbedPaneUI.
 */
package com.landarel.client.components;

import com.landarel.client.util.view.GuiUtils;

import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

public class VClosableTabbedPane extends JTabbedPane {
	private static final String uiClassID = "ClosableTabbedPaneUI";
	
	public VClosableTabbedPane() {
	}

	public VClosableTabbedPane(int tabPlacement) {
		super(tabPlacement);
	}

	public VClosableTabbedPane(int tabPlacement, int tabLayoutPolicy) {
		super(tabPlacement, tabLayoutPolicy);
	}

	/**
	 * Removes the tab at the given index.
	 */
	public void fireCloseTabEvent(MouseEvent e, int overTabIndex) {
		remove(overTabIndex);
		
	}

	public String getUIClassID() {
		if (GuiUtils.isAdvancedLookAndFeel()) {
			return uiClassID;
		} 
		return super.getUIClassID();
	}



	
}
