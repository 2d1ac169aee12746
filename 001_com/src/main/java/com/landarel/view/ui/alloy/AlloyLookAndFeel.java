/*
 * Extends the Alloy look and feel so that two custom component UI IDs map to this package's
 * delegate classes.
 */
package com.landarel.view.ui.alloy;

import com.incors.plaf.alloy.AlloyTheme;

import javax.swing.UIDefaults;

public class AlloyLookAndFeel extends com.incors.plaf.alloy.AlloyLookAndFeel {
	public AlloyLookAndFeel(final AlloyTheme theme) {
		super(theme);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.incors.plaf.alloy.AlloyLookAndFeel#initClassDefaults(javax.swing
	 * .UIDefaults)
	 */
	@Override
	protected void initClassDefaults(final UIDefaults table) {
		super.initClassDefaults(table);
		// Pairs of UI class ID and delegate class name; Swing loads each named class and calls its
		// static createUI.
		final Object[] uiDefaults = { "ClosableTabbedPaneUI",
				"com.landarel.view.ui.alloy.AlloyClosableTabbedPaneUI", "EditorTabUI",
				"com.landarel.view.ui.alloy.AlloyEditorTabUI" };
		table.putDefaults(uiDefaults);
	}
}
