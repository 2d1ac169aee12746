/*
 * Stand-in for Apple's Aqua look and feel (apple.laf, Apple JDKs only): a basic tabbed pane UI
 * that paints each tab through paintTabNormal/paintTabNormalFromRect, selects tabs through its
 * MouseHandler and lists all tabs in a popup (showFullPopup) when they do not fit.
 */
package apple.laf;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class AquaTabbedPaneUI extends BasicTabbedPaneUI {

    /** Selects the pressed tab. */
    protected static class MouseHandler extends MouseAdapter {
        private final AquaTabbedPaneUI ui;

        public MouseHandler(AquaTabbedPaneUI ui) {
            this.ui = ui;
        }

        public void mousePressed(MouseEvent e) {
            if (!ui.tabPane.isEnabled()) {
                return;
            }
            int index = ui.tabForCoordinate(ui.tabPane, e.getX(), e.getY());
            if (index >= 0 && ui.tabPane.isEnabledAt(index)) {
                ui.tabPane.setSelectedIndex(index);
            } else if (ui.fNeedsScrollTab && ui.fScrollTabRect.contains(e.getX(), e.getY())) {
                ui.showFullPopup();
            }
        }
    }

    /** True when the tabs do not fit and fScrollTabRect holds the tab that lists them all. */
    protected boolean fNeedsScrollTab;
    protected Rectangle fScrollTabRect = new Rectangle();

    protected MouseListener createMouseListener() {
        return new MouseHandler(this);
    }

    protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
            Rectangle iconRect, Rectangle textRect) {
        boolean selected = tabPane.getSelectedIndex() == tabIndex;
        paintTabNormal(g, tabPlacement, rects, tabIndex, iconRect, textRect, selected,
                selected && tabPane.hasFocus());
    }

    protected void paintTabNormal(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
            Rectangle iconRect, Rectangle textRect, boolean isSelected, boolean hasFocus) {
        paintTabNormalFromRect(g, tabPlacement, new Rectangle(rects[tabIndex]), tabIndex, iconRect,
                textRect, isSelected, hasFocus);
    }

    protected void paintTabNormalFromRect(Graphics g, int tabPlacement, Rectangle tabRect, int tabIndex,
            Rectangle iconRect, Rectangle textRect, boolean isSelected, boolean hasFocus) {
        paintTabBackground(g, tabPlacement, tabIndex, tabRect.x, tabRect.y, tabRect.width, tabRect.height, isSelected);
        paintTabBorder(g, tabPlacement, tabIndex, tabRect.x, tabRect.y, tabRect.width, tabRect.height, isSelected);
        String title = tabPane.getTitleAt(tabIndex);
        Font font = tabPane.getFont();
        FontMetrics metrics = tabPane.getFontMetrics(font);
        Icon icon = getIconForTab(tabIndex);
        layoutLabel(tabPlacement, metrics, tabIndex, title, icon, tabRect, iconRect, textRect, isSelected);
        paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
        paintIcon(g, tabPlacement, tabIndex, icon, iconRect, isSelected);
        if (hasFocus) {
            paintFocusIndicator(g, tabPlacement, rects, tabIndex, iconRect, textRect, isSelected);
        }
    }

    /** Shows a menu of all tabs under the scroll tab; choosing one selects it. */
    protected void showFullPopup() {
        JPopupMenu popup = new JPopupMenu();
        for (int i = 0; i < tabPane.getTabCount(); i++) {
            final int index = i;
            JMenuItem item = new JMenuItem(tabPane.getTitleAt(i), tabPane.getIconAt(i));
            item.setEnabled(tabPane.isEnabledAt(i));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tabPane.setSelectedIndex(index);
                }
            });
            popup.add(item);
        }
        popup.show(tabPane, fScrollTabRect.x, fScrollTabRect.y + fScrollTabRect.height);
    }
}
