/*
 * Stand-in for the Alloy look and feel library (com.incors.plaf.alloy), which cannot be had:
 * the Metal look painted with the colours and fonts of the given Alloy theme.
 */
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {

    public AlloyLookAndFeel(AlloyTheme theme) {
        setCurrentTheme(theme);
    }

    public String getName() {
        return "Alloy";
    }

    public String getID() {
        return "Alloy";
    }

    public String getDescription() {
        return "Alloy look and feel (Metal-based stand-in)";
    }
}
