/*
 * Stand-in for the Alloy look and feel library (com.incors.plaf.alloy), which cannot be had:
 * its Bedouin theme.
 */
package com.incors.plaf.alloy.themes.bedouin;

import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.themes.CustomFontTheme;

import java.awt.Color;

public class BedouinTheme extends AlloyTheme {

    public BedouinTheme(CustomFontTheme fontTheme) {
        super("Bedouin", new Color(170, 128, 76), new Color(230, 220, 196), fontTheme);
    }
}
