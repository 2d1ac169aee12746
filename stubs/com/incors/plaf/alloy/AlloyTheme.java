/*
 * Stand-in for the Alloy look and feel library (com.incors.plaf.alloy), which cannot be had.
 * A theme is a Metal theme built from a primary and a secondary colour and the fonts of a
 * CustomFontTheme.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.themes.CustomFontTheme;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public abstract class AlloyTheme extends DefaultMetalTheme {

    private final String name;
    private final Color primary;
    private final Color secondary;
    private final CustomFontTheme fontTheme;

    protected AlloyTheme(String name, Color primary, Color secondary, CustomFontTheme fontTheme) {
        this.name = name;
        this.primary = primary;
        this.secondary = secondary;
        this.fontTheme = fontTheme;
    }

    public String getName() {
        return name;
    }

    private static ColorUIResource mix(Color c, Color with, double part) {
        return new ColorUIResource((int) (c.getRed() * (1 - part) + with.getRed() * part),
                (int) (c.getGreen() * (1 - part) + with.getGreen() * part),
                (int) (c.getBlue() * (1 - part) + with.getBlue() * part));
    }

    protected ColorUIResource getPrimary1() {
        return mix(primary, Color.black, 0.3);
    }

    protected ColorUIResource getPrimary2() {
        return new ColorUIResource(primary);
    }

    protected ColorUIResource getPrimary3() {
        return mix(primary, Color.white, 0.5);
    }

    protected ColorUIResource getSecondary1() {
        return mix(secondary, Color.black, 0.4);
    }

    protected ColorUIResource getSecondary2() {
        return mix(secondary, Color.black, 0.15);
    }

    protected ColorUIResource getSecondary3() {
        return new ColorUIResource(secondary);
    }

    private FontUIResource font(FontUIResource metalFont, boolean small) {
        return fontTheme == null ? metalFont : fontTheme.getFont(metalFont.getStyle(), small);
    }

    public FontUIResource getControlTextFont() {
        return font(super.getControlTextFont(), false);
    }

    public FontUIResource getMenuTextFont() {
        return font(super.getMenuTextFont(), false);
    }

    public FontUIResource getSystemTextFont() {
        return font(super.getSystemTextFont(), false);
    }

    public FontUIResource getUserTextFont() {
        return font(super.getUserTextFont(), false);
    }

    public FontUIResource getWindowTitleFont() {
        return font(super.getWindowTitleFont(), false);
    }

    public FontUIResource getSubTextFont() {
        return font(super.getSubTextFont(), true);
    }
}
