/*
 * Extends the standard Metal look and feel by mapping the ClosableTabbedPaneUI and EditorTabUI ids
 * to this package's Metal delegates in the UI class defaults table.
 */
package com.landarel.view.ui.metal;

import javax.swing.UIDefaults;

public class MetalLookAndFeel extends javax.swing.plaf.metal.MetalLookAndFeel {

	protected void initClassDefaults(UIDefaults table) {
        super.initClassDefaults(table);
        
        //  *** Component UIs ***
        Object[] uiDefaults = {
                "ClosableTabbedPaneUI",    "com.landarel.view.ui.metal.MetalClosableTabbedPaneUI",
                "EditorTabUI",    "com.landarel.view.ui.metal.MetalEditorTabUI",
        };
        table.putDefaults(uiDefaults);
    }
}
