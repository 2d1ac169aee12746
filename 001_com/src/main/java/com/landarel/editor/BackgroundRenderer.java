package com.landarel.editor;

import java.awt.Color;

import javax.swing.UIManager;

public interface BackgroundRenderer extends TagViewRenderer
{
    /** Indicates whether the renderer should paint its background. */
    public boolean getNoBackground();
    public void setNoBackground(boolean noBackground);
    public static final Color SELECTION_COLOR = UIManager.getColor("TextPane.selectionBackground");
}
