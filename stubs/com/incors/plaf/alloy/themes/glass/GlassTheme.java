/*
 * Stand-in for the Alloy look and feel library (com.incors.plaf.alloy), which cannot be had:
 * its Glass theme.
 */
package com.incors.plaf.alloy.themes.glass;

import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.themes.CustomFontTheme;

import java.awt.Color;

public class GlassTheme extends AlloyTheme {

    public GlassTheme(CustomFontTheme fontTheme) {
        super("Glass", new Color(92, 148, 212), new Color(226, 232, 240), fontTheme);
    }
}
