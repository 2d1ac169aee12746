/*
 * Stand-in for the Alloy look and feel library (com.incors.plaf.alloy), which cannot be had:
 * its default theme, blue on grey.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.themes.CustomFontTheme;

import java.awt.Color;

public class DefaultAlloyTheme extends AlloyTheme {

    public DefaultAlloyTheme(CustomFontTheme fontTheme) {
        super("Default", new Color(102, 136, 187), new Color(214, 214, 206), fontTheme);
    }
}
