/*
 * Stand-in for the Alloy look and feel library (com.incors.plaf.alloy), which cannot be had:
 * builds a theme from the colours of the settings. The Metal-based stand-in paints with the
 * primary, secondary and selection colours; a missing colour falls back to the default theme's.
 */
package com.incors.plaf.alloy.themes.custom;

import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.themes.CustomFontTheme;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

public class CustomThemeFactory {

    private static class CustomTheme extends AlloyTheme {
        private final Color selection;

        CustomTheme(Color primary, Color secondary, Color selection, CustomFontTheme fontTheme) {
            super("Custom", primary, secondary, fontTheme);
            this.selection = selection;
        }

        public ColorUIResource getTextHighlightColor() {
            return selection != null ? new ColorUIResource(selection) : super.getTextHighlightColor();
        }
    }

    public static AlloyTheme createTheme(Color primary, Color secondary, Color desktop, Color selection,
            Color rollover, Color highlight, CustomFontTheme fontTheme) {
        return new CustomTheme(primary != null ? primary : new Color(102, 136, 187),
                secondary != null ? secondary : new Color(214, 214, 206), selection, fontTheme);
    }
}
