/*
 * Extends SmoothLookAndFeel by mapping the ClosableTabbedPaneUI and EditorTabUI ids to the
 * delegates in this package, layered over the defaults the parent class installs.
 */
package com.landarel.view.ui.smoothmetal;

import javax.swing.UIDefaults;

import smooth.windows.SmoothLookAndFeel;

public class SmoothMetallLookAndFeel extends SmoothLookAndFeel {

	protected void initClassDefaults(UIDefaults table) {
        super.initClassDefaults(table);
        
        //  *** Component UIs ***
        Object[] uiDefaults = {
                "ClosableTabbedPaneUI",    "com.landarel.view.ui.smoothmetal.SmoothMetallTabbedPaneUI",
                "EditorTabUI",    "com.landarel.view.ui.smoothmetal.SmoothMetalEditorTabUI",
        };
        table.putDefaults(uiDefaults);
    }
}
