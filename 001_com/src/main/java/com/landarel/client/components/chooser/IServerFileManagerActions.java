/*
 * Groups common file actions and a popup menu; IFileAction adds updateState to Swing's Action.
 */
package com.landarel.client.components.chooser;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public interface IServerFileManagerActions {
	public interface IFileAction extends Action {
		public void updateState();
	}

	IFileAction[] getCommonActions();

	JPopupMenu getPopupMenu();

	void updateStates();

}
