package com.landarel.client.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Panel above the tabs holding the toolbars of the main window, one child per toolbar.
 */
public class VToolBarContainer extends JPanel {

    public VToolBarContainer() {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
    }

    /**
     * The height of every row that the toolbars wrap into at the container's width
     * (FlowLayout's own preferred size is that of one row).
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        Insets insets = getInsets();
        int width = getWidth() - insets.left - insets.right;
        if (width <= 0) {
            return size;
        }
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                if (x > 0 && x + d.width > width) {
                    height += rowHeight;
                    x = 0;
                    rowHeight = 0;
                }
                x += d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
        }
        size.height = height + rowHeight + insets.top + insets.bottom;
        return size;
    }

    /**
     * Adds the toolbars built for the tab type tabClass (null when no tab is open).
     * The builders keep their toolbars, so a toolbar hidden from View > Toolbars stays hidden.
     */
    public void addToolBars(JToolBar[] toolBars, Class tabClass) {
        for (int i = 0; i < toolBars.length; i++) {
            add(toolBars[i]);
        }
        revalidate();
        repaint();
    }

    /**
     * @return the toolbars whose name starts with prefix, in their order
     */
    public JToolBar[] findToolBarGroup(String prefix) {
        List result = new ArrayList();
        for (int i = 0; i < getComponentCount(); i++) {
            JToolBar tb = getToolBar(i);
            if (tb.getName() != null && tb.getName().startsWith(prefix)) {
                result.add(tb);
            }
        }
        return (JToolBar[]) result.toArray(new JToolBar[result.size()]);
    }

    public JToolBar getToolBar(int index) {
        return (JToolBar) getComponent(index);
    }

    /**
     * Puts newToolBars where the first of oldToolBars stood (at the end when there was none)
     * and removes oldToolBars.
     */
    public void updateToolBars(JToolBar[] oldToolBars, JToolBar[] newToolBars) {
        int index = getComponentCount();
        for (int i = 0; i < oldToolBars.length; i++) {
            int pos = getComponentZOrder(oldToolBars[i]);
            if (pos >= 0) {
                index = Math.min(index, pos);
                remove(oldToolBars[i]);
            }
        }
        index = Math.min(index, getComponentCount());
        for (int i = 0; i < newToolBars.length; i++) {
            add(newToolBars[i], index + i);
        }
        revalidate();
        repaint();
    }
}
