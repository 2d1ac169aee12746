/*
 * Tab pane UI for the Alloy look and feel that reserves a small close area at the right of each
 * tab. A custom mouse handler selects tabs on press outside that area and fires the pane's close
 * event on release inside it. A motion listener tracks the hovered tab in tabOverMouse and
 * switches the shared icon to the hover image over a close area. paintTab draws the close image on
 * the selected tab and the hovered tab. Tabs are widened by 5 pixels and their label shifted left
 * by 5 to make room.
 */
package com.landarel.view.ui.alloy;

import com.incors.plaf.alloy.AlloyTabbedPaneUI;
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

public class AlloyClosableTabbedPaneUI extends AlloyTabbedPaneUI {
	/**
	 * Replaces the base press handling so that a press on the close area does not select the tab.
	 */
	static class TabMouseHandler extends BasicTabbedPaneUI.MouseHandler {
		final AlloyClosableTabbedPaneUI ui;

		TabMouseHandler(final AlloyClosableTabbedPaneUI ui) {
			// MouseHandler is an inner class of BasicTabbedPaneUI, so its constructor needs an
			// enclosing instance given this way.
			ui.super();
			this.ui = ui;
		}

		@Override
		public void mouseExited(final MouseEvent e) {
			ui.tabOverMouse = -1;
		}

		@Override
		public void mousePressed(final MouseEvent e) {
			// Ctrl-clicks, middle-button clicks and clicks outside any tab are ignored.
			final boolean mask = ((e.getModifiers() & InputEvent.CTRL_MASK) != 0);
			if (ui.getTabAtLocation(e.getX(), e.getY()) == -1 || mask
					|| e.getButton() == MouseEvent.BUTTON2) return;
			final Rectangle closeRect = ui.getCloseRectangle(ui.rects[ui.getTabAtLocation(e
					.getX(), e.getY())]);
			if (!closeRect.contains(e.getX(), e.getY())) {
				if (!ui.tabPane.isEnabled()) {
					return;
				}
				final int tabIndex = ui.getTabAtLocation(e.getX(), e.getY());
				if (tabIndex >= 0 && ui.tabPane.isEnabledAt(tabIndex)) {
					// A press on the tab that is already selected only takes focus and repaints
					// that tab.
					if (tabIndex == ui.tabPane.getSelectedIndex()) {
						if (ui.tabPane.isRequestFocusEnabled()) {
							ui.tabPane.requestFocus();
							ui.tabPane.repaint(ui.getTabBounds(ui.tabPane,
									tabIndex));
						}
					}
					else ui.tabPane.setSelectedIndex(tabIndex);
				}
			}
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			final boolean mask = ((e.getModifiers() & InputEvent.CTRL_MASK) != 0);
			if (ui.getTabAtLocation(e.getX(), e.getY()) == -1 || mask
					|| e.getButton() == MouseEvent.BUTTON2) return;
			final Rectangle closeRect = ui.getCloseRectangle(ui.rects[ui.getTabAtLocation(e
					.getX(), e.getY())]);
			// Closing happens on release, so the release must land inside the close area of the
			// tab under the pointer.
			if (closeRect.contains(e.getX(), e.getY())) ((VClosableTabbedPane) ui.tabPane)
					.fireCloseTabEvent(e, ui.getTabAtLocation(e.getX(), e.getY()));
		}
	}

	/**
	 * Width and height in pixels of the close hit area.
	 */
	private static final int SIZE = 12;

	@SuppressWarnings("unused")
	public static ComponentUI createUI(final JComponent c) {
		return new AlloyClosableTabbedPaneUI();
	}

	protected JButton closeButton;
	protected Icon closeIcon, closeIconOver;

	protected Icon icon;

	/**
	 * Index of the tab under the pointer, or -1 for none.
	 */
	int tabOverMouse = -1;

	public AlloyClosableTabbedPaneUI() {
		closeButton = new JButton();
		closeButton.setSize(SIZE, SIZE);
		closeIcon = Images.getIcon("closeTabImage");
		closeIconOver = Images.getIcon("closeTabOverImage");
		icon = closeIcon;
	}

	@Override
	protected int calculateTabWidth(final int tabPlacement, final int tabIndex,
			final FontMetrics metrics) {
		// Adds 5 pixels to each tab's width to make room for the close image.
		return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + 5;

	}

	/**
	 * @see javax.swing.plaf.basic.BasicTabbedPaneUI#createMouseListener()
	 */
	@Override
	protected MouseListener createMouseListener() {
		return new TabMouseHandler(this);
	}

	protected Rectangle getCloseRectangle(final Rectangle rect) {
		// Anchored at the tab's right edge, 3 pixels below its top. For a tab at x=100, y=0,
		// width=80 this gives a 12-by-12 area at (168, 3).
		final int dx = rect.x + rect.width;
		final int dy = rect.y + 3;
		return new Rectangle(dx - SIZE, dy, SIZE, SIZE);
	}

	/**
	 * Scans the tab rectangles from the last layout and returns the first that holds the point.
	 */
	public int getTabAtLocation(final int x, final int y) {
		for (int i = 0; i < rects.length; i++) {
			if (rects[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void installListeners() {
		super.installListeners();
		tabPane.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(final MouseEvent e) {
				// Each move resets the shared icon; it becomes the hover image only while the
				// pointer is inside a close area.
				icon = closeIcon;
				if (getTabAtLocation(e.getX(), e.getY()) == -1) {
					tabOverMouse = -1;
					tabPane.repaint();
					return;
				}

				final Rectangle closeRect = getCloseRectangle(rects[getTabAtLocation(e
						.getX(), e.getY())]);
				if (closeRect.contains(e.getX(), e.getY())) icon = closeIconOver;

				tabOverMouse = getTabAtLocation(e.getX(), e.getY());
				tabPane.repaint();
			}
		});

		tabPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(final MouseEvent e) {
				icon = closeIcon;
				// The hovered index is taken from the exit point, which gives -1 when that point
				// is outside every tab.
				tabOverMouse = getTabAtLocation(e.getX(), e.getY());
				tabPane.repaint();
			}
		});
	}

	@Override
	protected void layoutLabel(final int tabPlacement,
			final FontMetrics metrics, final int tabIndex, final String title,
			final Icon icon, final Rectangle tabRect, final Rectangle iconRect,
			final Rectangle textRect, final boolean isSelected) {
		super.layoutLabel(tabPlacement, metrics, tabIndex, title, icon,
				tabRect, iconRect, textRect, isSelected);
		// Shifts the text and icon left by 5 pixels, offsetting the extra width added in
		// calculateTabWidth.
		textRect.x -= 5;
		iconRect.x -= 5;
	}

	protected void paintCloseImage(final Graphics g, final int dx, final int dy) {
		// The current icon must be an ImageIcon, or this cast throws ClassCastException.
		g.drawImage(((ImageIcon) icon).getImage(), dx, dy, null);
	}

	@Override
	protected void paintTab(final Graphics g, final int tabPlacement,
			final Rectangle[] rects, final int tabIndex,
			final Rectangle iconRect, final Rectangle textRect) {
		super.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect);

		final Rectangle rect = rects[tabIndex];
		if (rect == null) return;

		final int selectedIndex = tabPane.getSelectedIndex();
		final boolean isSelected = selectedIndex == tabIndex;

		// Draw position: for a tab at x=100, y=0, width=80 this is (165, 8) when selected and
		// (165, 7) otherwise.
		final int dx = rect.x + rect.width - SIZE - 3;
		final int dy = rect.y + (isSelected ? 8 : 7);

		if (isSelected) {
			// The selected tab always shows the plain image; a hovered tab then gets the current
			// icon drawn over it.
			g.drawImage(((ImageIcon) closeIcon).getImage(), dx, dy, null);
		}

		if (tabOverMouse == tabIndex) {
			paintCloseImage(g, dx, dy);
		}
	}

	public void setIcon(final Icon icon) {
		// Changes only the plain image; the icon being drawn picks it up on the next mouse move or
		// exit.
		closeIcon = icon;
	}

	public void setOverMouseIcon(final Icon icon) {
		closeIconOver = icon;
	}
}
