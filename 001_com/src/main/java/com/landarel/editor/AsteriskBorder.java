/*
 * Border that leaves an empty strip on the right, icon size plus 2 pixels wide, and paints the
 * asterisk icon into the top-right corner of that strip.
 */
package com.landarel.editor;

import com.landarel.client.images.Images;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class AsteriskBorder extends EmptyBorder
{
    private static final Icon asteriskIcon = Images.getIcon("asterix");
    public static final int POINT_PAD = 2;
    public static final int POINT_SIZE = Math.max(asteriskIcon.getIconWidth(), asteriskIcon.getIconHeight());

    public AsteriskBorder()
    {
        super(0, 0, 0, 2 + POINT_SIZE);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        super.paintBorder(c, g, x, y, width, height);
        // With a 10-pixel icon and a width of 100, the icon lands at x 88, y 2.
        asteriskIcon.paintIcon(c, g, width - POINT_SIZE - POINT_PAD, POINT_PAD);
    }
}
