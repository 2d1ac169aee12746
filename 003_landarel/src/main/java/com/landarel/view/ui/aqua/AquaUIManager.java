/*
 * Maps ClosableTabbedPaneUI to the Aqua closable tab UI in the current UIManager defaults.
 */
package com.landarel.view.ui.aqua;

import javax.swing.UIManager;

public class AquaUIManager {

	public static void register() {
		UIManager.put("ClosableTabbedPaneUI",
				"com.landarel.view.ui.aqua.AquaClosableTabbedPaneUI");
	}
}
