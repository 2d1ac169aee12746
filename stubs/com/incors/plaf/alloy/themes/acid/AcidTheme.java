/*
 * Stand-in for the Alloy look and feel library (com.incors.plaf.alloy), which cannot be had:
 * its Acid theme.
 */
package com.incors.plaf.alloy.themes.acid;

import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.themes.CustomFontTheme;

import java.awt.Color;

public class AcidTheme extends AlloyTheme {

    public AcidTheme(CustomFontTheme fontTheme) {
        super("Acid", new Color(122, 170, 60), new Color(226, 230, 214), fontTheme);
    }
}
