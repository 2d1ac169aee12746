/*
 * Smooth-style counterpart of the Metal closable tab UI, using a smaller 8-pixel close image. Tabs
 * grow by only 5 pixels, and labels shift left. A motion listener keeps the hovered tab index and
 * the shared icon field up to date, paintTab draws from them, and the mouse handler selects tabs
 * on press and fires close events on the VClosableTabbedPane on release inside the close area. The
 * close image is drawn one pixel lower on the selected tab, so the hit area is one pixel taller
 * than the image.
 */
package com.landarel.view.ui.smoothmetal;

import com.landarel.client.components.VClosableTabbedPane;
import com.landarel.client.images.Images;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import smooth.windows.SmoothTabbedPaneUI;

public class SmoothMetallTabbedPaneUI extends SmoothTabbedPaneUI {
	private static final int SIZE = 8;

	static class TabMouseHandler extends BasicTabbedPaneUI.MouseHandler {
		final SmoothMetallTabbedPaneUI ui;

		TabMouseHandler(SmoothMetallTabbedPaneUI ui) {
			// MouseHandler is an inner class of BasicTabbedPaneUI, so it needs this
			// enclosing-instance constructor call.
			ui.super();
			this.ui = ui;
		}

		public void mouseExited(MouseEvent e) {
			ui.tabOverMouse = -1;
		}

		public void mousePressed(MouseEvent e) {
			// ctrl-clicks and middle-button clicks are ignored
			boolean mask = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
			if ((ui.getTabAtLocation(e.getX(), e.getY()) == -1) || mask || e.getButton() == MouseEvent.BUTTON2) {
				return;
			}
			Rectangle closeRect = ui.getCloseRectangle(ui.rects[ui.getTabAtLocation(e.getX(), e.getY())]);
			// A press on the close area leaves the selection unchanged.
			if (closeRect.contains(e.getX(), e.getY())) {
				return;
			}
			if (!ui.tabPane.isEnabled())
				return;

			int tabIndex = ui.getTabAtLocation(e.getX(), e.getY());
			if (tabIndex >= 0 && ui.tabPane.isEnabledAt(tabIndex)) {
				if (tabIndex == ui.tabPane.getSelectedIndex()) {
					if (ui.tabPane.isRequestFocusEnabled()) {
						ui.tabPane.requestFocus();
						ui.tabPane.repaint(ui.getTabBounds(ui.tabPane, tabIndex));
					}
				} else
					ui.tabPane.setSelectedIndex(tabIndex);
			}
		}

		public void mouseReleased(MouseEvent e) {
			boolean mask = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
			if ((ui.getTabAtLocation(e.getX(), e.getY()) == -1) || mask || e.getButton() == MouseEvent.BUTTON2) {
				return;
			}
			Rectangle closeRect = ui.getCloseRectangle(ui.rects[ui.getTabAtLocation(e.getX(), e.getY())]);
			// Closing depends only on where the release happens; the pane must be a
			// VClosableTabbedPane for the cast.
			if (closeRect.contains(e.getX(), e.getY())) {
				((VClosableTabbedPane) ui.tabPane).fireCloseTabEvent(e, ui.getTabAtLocation(e.getX(), e.getY()));
			}
		}

	}

	public static ComponentUI createUI(final JComponent c) {
		return new SmoothMetallTabbedPaneUI();
	}

	protected JButton closeButton;
	protected Icon closeIcon;
	protected Icon closeIconOver;
	protected Icon icon;
	/**
	 * Index of the hovered tab, or -1 when the pointer is over no tab.
	 */
	int tabOverMouse = -1;

	public SmoothMetallTabbedPaneUI() {
		super();

		closeButton = new JButton();
		closeButton.setSize(SIZE, SIZE);
		closeIcon = Images.getIcon("closeTabImageLittle");
		closeIconOver = Images.getIcon("closeTabOverImageLittle");

		icon = closeIcon;
	}

	protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
		// Adds 5 pixels, fewer than the 8-pixel close image, so the image partly shares space with
		// the shifted label.
		return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + 5;
	}

	protected MouseListener createMouseListener() {
		return new TabMouseHandler(this);
	}

	/**
	 * Example: tab at x=50, y=0, width=60 gives (99, 7, 8, 9), covering the image drawn at y=7 on
	 * unselected tabs and at y=8 on the selected one.
	 */
	protected Rectangle getCloseRectangle(Rectangle rect) {
		final int dx = rect.x + rect.width - 3;
		final int dy = rect.y + SIZE - 1;
		return new Rectangle(dx - SIZE, dy, SIZE, SIZE + 1);
	}

    public int getTabAtLocation(int x, int y) {
        // Returns the first tab rectangle from the last layout that contains the point, or -1.
        for(int i = 0; i < rects.length; i++) {
            if(rects[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

	protected void installListeners() {
		super.installListeners();
		tabPane.addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseMoved(MouseEvent e) {
				// Starts from the normal image each move and switches to the hover image only
				// inside the close area.
				icon = closeIcon;
				if ((getTabAtLocation(e.getX(), e.getY()) == -1)) {
					tabOverMouse = -1;
					tabPane.repaint();
					return;
				}
				Rectangle closeRect = getCloseRectangle(rects[getTabAtLocation(e.getX(), e.getY())]);
				if (closeRect.contains(e.getX(), e.getY())) {
					icon = closeIconOver;
				}
				tabOverMouse = getTabAtLocation(e.getX(), e.getY());
				tabPane.repaint();
			}
		});
		tabPane.addMouseListener(new MouseAdapter() {

			public void mouseExited(MouseEvent e) {
				icon = closeIcon;
				// Outside every tab this stores -1, clearing the hover highlight.
				tabOverMouse = getTabAtLocation(e.getX(), e.getY());
				tabPane.repaint();
			}
		});

	}
    protected void layoutLabel(int tabPlacement, FontMetrics metrics, int tabIndex, String title, Icon icon, Rectangle tabRect, Rectangle iconRect, Rectangle textRect, boolean
            isSelected) {
        super.layoutLabel(tabPlacement, metrics, tabIndex, title, icon, tabRect, iconRect, textRect, isSelected);
        textRect.x = textRect.x - 5;
        iconRect.x -= 5;
    }

	protected void paintCloseImage(Graphics g, int dx, int dy) {
		g.drawImage(((ImageIcon) icon).getImage(), dx, dy, null);
	}

	protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect) {
		super.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect);

		Rectangle rect = rects[tabIndex];
		// A tab without a computed rectangle gets no close image.
		if (rect == null)
			return;
		int selectedIndex = tabPane.getSelectedIndex();
		boolean isSelected = selectedIndex == tabIndex;
		int dx = rect.x + rect.width - SIZE - 3;
		// The selected tab's image sits one pixel lower than on other tabs.
		int dy = rect.y + (isSelected ? SIZE : SIZE - 1);
		if (isSelected) {
			// The selected tab always shows the normal image, overdrawn by the current icon when
			// it is also hovered.
			g.drawImage(((ImageIcon) closeIcon).getImage(), dx, dy, null);
		}
		if (tabOverMouse == tabIndex) {
			paintCloseImage(g, dx, dy);
		}

	}

	public void setIcon(Icon icon) {
		// The icon field keeps the previous image until the next mouse move resets it.
		this.closeIcon = icon;
	}

	public void setOverMouseIcon(Icon icon) {
		this.closeIconOver = icon;
	}
}
