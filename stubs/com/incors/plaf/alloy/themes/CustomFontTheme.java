/*
 * Stand-in for the Alloy look and feel library (com.incors.plaf.alloy), which cannot be had:
 * the fonts of a theme, the first installed of the given families in a normal and a small size.
 */
package com.incors.plaf.alloy.themes;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;

import javax.swing.plaf.FontUIResource;

public class CustomFontTheme {

    private final String family;
    private final int size;
    private final int smallSize;

    public CustomFontTheme(String[] families, int size, int smallSize) {
        List installed = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames());
        String found = "Dialog";
        for (int i = families.length - 1; i >= 0; i--) {
            if (families[i] != null && installed.contains(families[i])) {
                found = families[i];
            }
        }
        this.family = found;
        this.size = size;
        this.smallSize = smallSize;
    }

    public FontUIResource getFont(int style, boolean small) {
        return new FontUIResource(family, style, small ? smallSize : size);
    }
}
