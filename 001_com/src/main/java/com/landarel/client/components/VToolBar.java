/*
 * Toolbar with an optional localized name looked up by key; vertical orientation requests are
 * ignored, so it stays horizontal.
 */
package com.landarel.client.components;

import com.landarel.client.util.Inter;

import javax.swing.JToolBar;

public class VToolBar extends JToolBar {

    public VToolBar() {
        super();
    }

    public VToolBar(String nameKey) {
        super(Inter.get("toolbar.name." + nameKey));
    }

    public void setOrientation(int orientation) {
        if (orientation != VERTICAL)
            super.setOrientation(orientation);
    }

}
