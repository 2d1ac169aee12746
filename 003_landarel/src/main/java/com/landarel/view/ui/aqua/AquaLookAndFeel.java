/*
 * Aqua look and feel that adds the ClosableTabbedPaneUI and EditorTabUI class mappings on top of
 * the superclass defaults, so components with those UI class IDs get these UIs.
 */
package com.landarel.view.ui.aqua;

import javax.swing.UIDefaults;

public class AquaLookAndFeel extends apple.laf.AquaLookAndFeel {

	@Override
	protected void initClassDefaults(final UIDefaults table) {
		super.initClassDefaults(table);
		final Object[] uiDefaults = {
				"ClosableTabbedPaneUI",
				"com.landarel.view.ui.aqua.AquaClosableTabbedPaneUI",
				"EditorTabUI", "com.landarel.view.ui.aqua.AquaEditorTabUI" };
		table.putDefaults(uiDefaults);
	}

}
