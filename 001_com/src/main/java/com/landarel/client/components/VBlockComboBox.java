package com.landarel.client.components;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * Base of the toolbar combo boxes (block format, font family, font size): keeps its preferred
 * size in a toolbar instead of taking up the free width.
 */
public class VBlockComboBox extends JComboBox {

    public VBlockComboBox() {
        super();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
}
