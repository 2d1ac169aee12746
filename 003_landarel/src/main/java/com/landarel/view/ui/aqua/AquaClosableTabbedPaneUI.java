/*
 * Swing tab UI for the Aqua look that draws a small close image near the right edge of tabs and
 * turns a click on it into a close event. The constructor loads a normal and a hover image. The
 * listeners added in installListeners choose which of them the field icon holds, record the
 * hovered tab in tabOverMouse and repaint, and paintTabNormal reads both fields to draw.
 * TabMouseHandler replaces the default mouse listener: a press inside the close rectangle does not
 * select the tab, and a release inside it calls fireCloseTabEvent on the VClosableTabbedPane.
 * ScrollableTabSupport tracks the leading visible tab of a viewport over a ScrollableTabPanel.
 */
package com.landarel.view.ui.aqua;

import apple.laf.AquaTabbedPaneUI;

import com.landarel.client.components.VClosableTabbedPane;
import com.landarel.client.images.Images;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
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
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;

public class AquaClosableTabbedPaneUI extends AquaTabbedPaneUI {

	protected JButton closeButton;
	/**
	 * Width and height in pixels of the close square, used both for the paint position and for hit
	 * testing in getCloseRectangle.
	 */
	private static final int SIZE = 12;

	protected Icon closeIconOver;
	protected Icon closeIcon;
	/**
	 * Image that paintCloseImage draws on the hovered tab; mouseMoved resets it to closeIcon on
	 * every move and switches it to closeIconOver only while the pointer is inside a close
	 * rectangle.
	 */
	protected Icon icon;

	protected JPopupMenu popupMenu;
	protected JMenuItem menuItem;

	private ScrollableTabSupport tabScroller;
	private MouseMotionAdapter hoverMotionListener;
	private MouseAdapter hoverExitListener;

	/**
	 * Index of the tab under the pointer as last recorded by the listeners, or -1 for none;
	 * paintTabNormal draws the image in icon on this tab.
	 */
	int tabOverMouse = -1;

	public AquaClosableTabbedPaneUI() {
		this.closeButton = new JButton();
		this.closeButton.setSize(SIZE, SIZE);
		// Both images are cast to ImageIcon when painted, so what Images.getIcon returns, and any
		// icon passed to the setters, must be an ImageIcon or painting throws ClassCastException.
		this.closeIconOver = Images.getIcon("closeTabOverImage");
		this.closeIcon = Images.getIcon("closeTabImage");
		this.icon = this.closeIcon;
		this.closeButton.setIcon(this.closeIconOver);

		this.popupMenu = new JPopupMenu();
		this.menuItem = new JMenuItem("Close");
	}

	/**
	 * Takes effect on the next mouse move, because icon keeps the old reference until mouseMoved
	 * reassigns it.
	 */
	public void setOverMouseIcon(final Icon icon) {
		this.closeIconOver = icon;
	}

	/**
	 * paintTabNormal reads closeIcon directly on each paint for the selected tab, but icon keeps
	 * the old image until the next mouse move or exit.
	 */
	public void setMouseIcon(final Icon icon) {
		this.closeIcon = icon;
	}

	/**
	 * Installs TabMouseHandler in place of the look's default handler so that presses and releases
	 * can be checked against the close rectangle.
	 */
	@Override
	protected MouseListener createMouseListener() {
		return new TabMouseHandler(this);
	}

	/**
	 * Linear scan of the tab rectangles from the superclass layout; returns the first tab that
	 * contains the point, or -1 when none does, including when rects is empty.
	 */
	public int getTabAtLocation(final int x, final int y) {
		for (int i = 0; i < this.rects.length; i++) {
			if (this.rects[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Paints the tab through the superclass, then overlays close images at one spot: the normal
	 * image on the selected tab, then the image in icon on the tab in tabOverMouse, which on a
	 * hovered selected tab is drawn over the first.
	 */
	protected void paintTabNormal(final Graphics g, final int tabPlacement,
			final Rectangle[] rects, final int tabIndex,
			final Rectangle iconBounds, final Rectangle textBounds,
			final boolean isSelected, final boolean isTabFocused) {

		super.paintTabNormal(g, tabPlacement, rects, tabIndex, iconBounds,
				textBounds, isSelected, isTabFocused);
		final Rectangle rect = rects[tabIndex];
		final int selectedIndex = this.tabPane.getSelectedIndex();

		final boolean isSelectedTab = selectedIndex == tabIndex;

		// These offsets must match getCloseRectangle or hover and clicks would not line up with
		// the drawn image. For a tab at x 100, width 80, y 0, height 22: dx is 100+80-12-5 = 163
		// and dy is 22/2-3 = 8.
		final int dx = rect.x + rect.width - SIZE - 5;
		final int dy = rect.y + rect.height / 2 - 3;

		if (isSelectedTab) {
			g.drawImage(((ImageIcon) this.closeIcon).getImage(), dx, dy, null);
		}
		if (this.tabOverMouse == tabIndex) {
			paintCloseImage(g, dx, dy);
		}

	}

	/**
	 * Moves the icon, text and tab rectangles 10 pixels left after the superclass has laid them
	 * out, which pairs with the 10 pixels calculateTabWidth adds to each tab.
	 */
	@Override
	protected void layoutLabel(final int tabPlacement,
			final FontMetrics metrics, final int tabIndex, final String title,
			final Icon icon, final Rectangle tabRect, final Rectangle iconRect,
			final Rectangle textRect, final boolean isSelected) {
		super.layoutLabel(tabPlacement, metrics, tabIndex, title, icon,
				tabRect, iconRect, textRect, isSelected);
		iconRect.x -= 10;
		textRect.x -= 10;
		tabRect.x -= 10;
	}

	@Override
	protected void paintTabNormalFromRect(final Graphics g,
			final int tabPlacement, final Rectangle tabRect,
			final int tabIndex, final Rectangle iconRect,
			final Rectangle textRect, final boolean isSelected,
			final boolean hasFocus) {
		super.paintTabNormalFromRect(g, tabPlacement, tabRect, tabIndex,
				iconRect, textRect, isSelected, hasFocus);

	}

	/**
	 * Draws whatever icon holds at this moment, so the hover state set by mouseMoved decides
	 * between the normal and the hover image.
	 */
	protected void paintCloseImage(final Graphics g, final int dx, final int dy) {
		g.drawImage(((ImageIcon) this.icon).getImage(), dx, dy, null);
	}

	@Override
	protected int calculateTabWidth(final int tabPlacement,
			final int tabIndex, final FontMetrics metrics) {
		// Each tab is 10 pixels wider than the look would make it; the close square is placed
		// inside this width, measured from the right edge.
		return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + 10;
	}

	/**
	 * Factory Swing reaches through the UI defaults; if building this UI throws anything, the
	 * trace is printed and the plain Aqua tab UI is returned, so the pane still gets a UI.
	 */
	public static ComponentUI createUI(final JComponent c) {
		try {
			return new AquaClosableTabbedPaneUI();
		} catch (final Throwable e) {
			e.printStackTrace();
			return new AquaTabbedPaneUI();
		}
	}

	@Override
	protected void installComponents() {
		super.installComponents();
		// Built only once, so installing components again on the same UI keeps the existing
		// viewport and panel.
		if (this.tabScroller == null) {
			this.tabScroller = new ScrollableTabSupport(this.tabPane
					.getTabPlacement());
		}
	}

	@Override
	protected void installListeners() {
		// Adds hover tracking on top of the superclass listeners; both listeners repaint so that
		// paintTabNormal sees the new icon and tabOverMouse.
		super.installListeners();
		this.hoverMotionListener = new MouseMotionAdapter() {
			@Override
			public void mouseMoved(final MouseEvent e) {
				// Reset first, so that moving off a close square restores the normal image; when
				// the pointer is over no tab the method returns without changing tabOverMouse or
				// repainting.
				AquaClosableTabbedPaneUI.this.icon = AquaClosableTabbedPaneUI.this.closeIcon;
				if (getTabAtLocation(e.getX(), e.getY()) == -1) {
					return;
				}
				// getTabAtLocation returned a valid index just above, so the index into rects is
				// in range.
				final Rectangle closeRect = getCloseRectangle(AquaClosableTabbedPaneUI.this.rects[getTabAtLocation(
						e.getX(), e.getY())]);
				if (closeRect.contains(e.getX(), e.getY())) {
					AquaClosableTabbedPaneUI.this.icon = AquaClosableTabbedPaneUI.this.closeIconOver;
				}
				AquaClosableTabbedPaneUI.this.tabOverMouse = getTabAtLocation(
						e.getX(), e.getY());
				AquaClosableTabbedPaneUI.this.tabPane.repaint();
			}
		};
		this.tabPane.addMouseMotionListener(this.hoverMotionListener);

		this.hoverExitListener = new MouseAdapter() {
			@Override
			public void mouseExited(final MouseEvent e) {

				// Restores the normal image and records the tab under the exit point;
				// TabMouseHandler.mouseExited also sets tabOverMouse to -1.
				AquaClosableTabbedPaneUI.this.icon = AquaClosableTabbedPaneUI.this.closeIcon;
				AquaClosableTabbedPaneUI.this.tabOverMouse = getTabAtLocation(
						e.getX(), e.getY());
				AquaClosableTabbedPaneUI.this.tabPane.invalidate();
				AquaClosableTabbedPaneUI.this.tabPane.repaint();
			}
		};
		this.tabPane.addMouseListener(this.hoverExitListener);
	}

	@Override
	protected void uninstallListeners() {
		this.tabPane.removeMouseMotionListener(this.hoverMotionListener);
		this.tabPane.removeMouseListener(this.hoverExitListener);
		super.uninstallListeners();
	}

	/**
	 * Focuses the visible tab component directly when it is focus traversable, otherwise through
	 * requestDefaultFocus when it is a JComponent; returns whether a request was made.
	 */
	boolean requestMyFocusForVisibleComponent() {
		Component visibleComponent = getVisibleComponent();
		if (visibleComponent.isFocusTraversable()) {
			visibleComponent.requestFocus();
			return true;
		} else if (visibleComponent instanceof JComponent) {
			if (((JComponent) visibleComponent).requestDefaultFocus()) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Hit area for a tab's close image: a SIZE by SIZE square 5 pixels in from the right edge, at
	 * the same offsets paintTabNormal uses for drawing.
	 */
	protected Rectangle getCloseRectangle(final Rectangle rect) {
		final int dx = rect.x + rect.width - SIZE - 5;
		final int dy = rect.y + rect.height / 2 - 3;
		return new Rectangle(dx, dy, SIZE, SIZE);
	}

	// Binary search for the tab closest to the given location along the tab run.
	private int getClosestTab(final int x, final int y) {
		int min = 0;
		// Searches only indexes that have both a rectangle and a tab, so rects and the tab count
		// disagreeing in length cannot cause an out-of-range read.
		int max = Math.min(this.rects.length, this.tabPane.getTabCount());
		final int tabCount = max;
		final int tabPlacement = this.tabPane.getTabPlacement();
		// Horizontal runs compare x with tab left and right edges; vertical runs compare y with
		// top and bottom edges.
		final boolean useX = tabPlacement == SwingConstants.TOP
				|| tabPlacement == SwingConstants.BOTTOM;
		final int want = (useX) ? x : y;

		while (min != max) {
			// Example with three tabs each 50 wide starting at x 0 and want 60: current is 1, its
			// range is 50 to 100, so tab 1 is returned.
			final int current = (max + min) / 2;
			int minLoc;
			int maxLoc;

			if (useX) {
				minLoc = this.rects[current].x;
				maxLoc = minLoc + this.rects[current].width;
			} else {
				minLoc = this.rects[current].y;
				maxLoc = minLoc + this.rects[current].height;
			}

			// Point lies before the current tab, so the upper bound shrinks; once the range is
			// empty the previous tab is returned, never below 0.
			if (want < minLoc) {
				max = current;
				if (min == max) {
					return Math.max(0, current - 1);
				}
			} else if (want < maxLoc) {
				return current;
			} else {
				min = current;
				if ((max - min) <= 1) {
					return Math.min(current + 1, tabCount - 1);
				}
			}
		}
		return min;
	}

	/**
	 * Viewport for the scrolled tab area, marked UIResource so Swing treats it as part of the UI
	 * rather than as user content.
	 */
	private static class ScrollableTabViewport extends JViewport implements
			UIResource {
		final AquaClosableTabbedPaneUI ui;

		public ScrollableTabViewport(final AquaClosableTabbedPaneUI ui) {
			this.ui = ui;
		}
	}

	/**
	 * Keeps leadingTabIndex, the first visible tab, in step with the viewport: scrollForward and
	 * scrollBackward step it by one through setLeadingTabIndex, and stateChanged recomputes it
	 * from the view position whenever the viewport changes.
	 */
	private class ScrollableTabSupport implements ChangeListener {
		public ScrollableTabViewport viewport;
		public ScrollableTabPanel tabPanel;
		public int leadingTabIndex;

		private Point tabViewPosition = new Point(0, 0);

		ScrollableTabSupport(final int tabPlacement) {
			this.viewport = new ScrollableTabViewport(AquaClosableTabbedPaneUI.this);
			this.tabPanel = new ScrollableTabPanel(AquaClosableTabbedPaneUI.this);
			this.viewport.setView(this.tabPanel);
			// Listening to the viewport makes stateChanged run on every scroll or resize of the
			// view.
			this.viewport.addChangeListener(this);
		}

		public void scrollForward(final int tabPlacement) {
			Dimension viewSize = this.viewport.getViewSize();
			final Rectangle viewRect = this.viewport.getViewRect();

			// Left or right placement measures vertical room, top or bottom horizontal room. For
			// view width 400, view x 250 and view width 150: 150 >= 400-250, so no scroll happens.
			if ((tabPlacement != SwingConstants.TOP)
					&& (tabPlacement != SwingConstants.BOTTOM)) {
				if (viewRect.height >= (viewSize.height - viewRect.y)) {
					return; // no room left to scroll
				}
			} else { // tabPlacement == TOP || tabPlacement == BOTTOM
				if (viewRect.width >= (viewSize.width - viewRect.x)) {
					return; // no room left to scroll
				}
			}

			setLeadingTabIndex(tabPlacement, this.leadingTabIndex + 1);
		}

		public void scrollBackward(final int tabPlacement) {
			// Already at the first tab; stepping back would give index -1.
			if (this.leadingTabIndex == 0) {
				return; // no room left to scroll
			}

			setLeadingTabIndex(tabPlacement, this.leadingTabIndex - 1);
		}

		public void setLeadingTabIndex(final int tabPlacement, final int index) {
			this.leadingTabIndex = index;
			Dimension viewSize = this.viewport.getViewSize();
			final Rectangle viewRect = this.viewport.getViewRect();

			// Tab 0 always scrolls to 0; other tabs scroll to their left edge in rects, so the
			// index must be below rects.length.
			this.tabViewPosition.x = this.leadingTabIndex == 0 ? 0
					: AquaClosableTabbedPaneUI.this.rects[this.leadingTabIndex].x;

			// Example: view width 500, position 420 and visible width 150 give 80 < 150, so the
			// extent shrinks to 80 wide.
			if ((viewSize.width - this.tabViewPosition.x) < viewRect.width) {
				// We've scrolled to the end, so adjust the viewport size
				// to ensure the view position remains pinned to the EAST
				final Dimension extentSize = new Dimension(viewSize.width
						- this.tabViewPosition.x, viewRect.height);
				this.viewport.setExtentSize(extentSize);
			}
			// A position change fires a change event, so stateChanged then recomputes
			// leadingTabIndex from the new position.
			this.viewport.setViewPosition(this.tabViewPosition);
		}

		@Override
		public void stateChanged(final ChangeEvent e) {
			// Derives the leading tab from the viewport's current position rather than trusting
			// the stored index.
			final JViewport viewport = (JViewport) e.getSource();
			final int tabPlacement = AquaClosableTabbedPaneUI.this.tabPane.getTabPlacement();
			final int tabCount = AquaClosableTabbedPaneUI.this.tabPane.getTabCount();
			final Rectangle vpRect = viewport.getBounds();
			viewport.getViewSize();
			final Rectangle viewRect = viewport.getViewRect();
			this.leadingTabIndex = AquaClosableTabbedPaneUI.this.getClosestTab(viewRect.x,
					viewRect.y);

			// If the tab isn't right aligned, adjust it.
			if (this.leadingTabIndex + 1 < tabCount) {
				// A leading tab that starts left of the view is partly hidden, so the next tab
				// counts as leading; the guard above keeps the result below the tab count.
				if (AquaClosableTabbedPaneUI.this.rects[this.leadingTabIndex].x < viewRect.x) {
					this.leadingTabIndex++;
				}
			}

			final Insets contentInsets = getContentBorderInsets(tabPlacement);

			// Repaints only the strip just below the viewport, as tall as the content border's top
			// inset.
			AquaClosableTabbedPaneUI.this.tabPane.repaint(vpRect.x, vpRect.y
					+ vpRect.height, vpRect.width, contentInsets.top);
		}

		@Override
		public String toString() {
			// Debug text listing view size, view rectangle, leading tab and view position, one per
			// line.
			return new String("viewport.viewSize=" +
					this.viewport.getViewSize() + "\n" +
					"viewport.viewRectangle=" + this.viewport.getViewRect() +
					"\n" + "leadingTabIndex=" + this.leadingTabIndex
					+ "\n" + "tabViewPosition=" +
							this.tabViewPosition);

		}
	}

	/**
	 * View of the scroll viewport; it has no layout manager and paints the whole tab area through
	 * the UI on each paint, using the pane's current placement and selection.
	 */
	private static class ScrollableTabPanel extends JPanel implements UIResource {

		final AquaClosableTabbedPaneUI ui;

		public ScrollableTabPanel(final AquaClosableTabbedPaneUI ui) {
			super();
			this.ui = ui;
			setLayout(null);
		}

		@Override
		public void paintComponent(final Graphics g) {
			super.paintComponent(g);
			this.ui.paintTabArea(g, this.ui.tabPane.getTabPlacement(),
					this.ui.tabPane.getSelectedIndex());
		}
	}

	/**
	 * Handles presses and releases itself: a press on a close square does not select the tab, and
	 * a release on one asks the pane to close that tab.
	 */
	static class TabMouseHandler extends MouseHandler {
		final AquaClosableTabbedPaneUI ui;

		TabMouseHandler(final AquaClosableTabbedPaneUI ui) {
			super(ui);
			this.ui = ui;
		}

		@Override
		public void mousePressed(final MouseEvent e) {
			// Control-click and middle-button presses are ignored on both press and release, so
			// they never select or close a tab.
			boolean isAlternateClick = (e.getModifiers() & InputEvent.CTRL_MASK) != 0
					|| e.getButton() == MouseEvent.BUTTON2;

			if (isAlternateClick) {
				return;
			}

			if (this.ui.getTabAtLocation(e.getX(), e.getY()) == -1) {
				// Off every tab, a press inside fScrollTabRect while fNeedsScrollTab is set calls
				// showFullPopup and stops there.
				if (this.ui.fNeedsScrollTab
						&& this.ui.fScrollTabRect.contains(e.getX(), e.getY())) {
					this.ui.showFullPopup();
					return;
				}
			} else {

				final Rectangle closeRect = this.ui
						.getCloseRectangle(this.ui.rects[this.ui.getTabAtLocation(
								e.getX(), e.getY())]);
				// A press on the close image must not select the tab, because the following
				// release is what closes it.
				if (closeRect.contains(e.getX(), e.getY())) {
					return;
				}
			}
			if (!this.ui.tabPane.isEnabled()) {
				return;
			}
			final int tabIndex = this.ui.getTabAtLocation(e.getX(), e.getY());
			if (tabIndex == -1) {
				return;
			}
			// Tabs that are disabled ignore presses even when the pane is enabled.
			if (tabIndex >= 0 && this.ui.tabPane.isEnabledAt(tabIndex)) {
				if (tabIndex == this.ui.tabPane.getSelectedIndex()) {
					// Clicking on selected tab gives focus to tabbedpane:
					if (this.ui.tabPane.isRequestFocusEnabled()) {
						this.ui.tabPane.requestFocus();
						// Repaints only this tab so that its focused look updates.
						this.ui.tabPane.repaint(this.ui.getTabBounds(this.ui.tabPane,
								tabIndex));
					}
				} else {
					// Clicking on unselected tab selects it.
					this.ui.tabPane.setSelectedIndex(tabIndex);
				}
			}
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			boolean isAlternateClick = (e.getModifiers() & InputEvent.CTRL_MASK) != 0
					|| e.getButton() == MouseEvent.BUTTON2;

			if (isAlternateClick) {
				return;
			}

			if (this.ui.getTabAtLocation(e.getX(), e.getY()) == -1) {
				return;
			}

			final Rectangle closeRect = this.ui
					.getCloseRectangle(this.ui.rects[this.ui.getTabAtLocation(e.getX(),
							e.getY())]);

			// Only the release position is checked; the cast requires the tab pane to be a
			// VClosableTabbedPane.
			if (closeRect.contains(e.getX(), e.getY())) {
				((VClosableTabbedPane) this.ui.tabPane).fireCloseTabEvent(e,
						this.ui.getTabAtLocation(e.getX(), e.getY()));
			}

		}

		@Override
		public void mouseExited(final MouseEvent e) {
			// Clears the hover tab without a repaint; the exit listener added in installListeners
			// does the repaint.
			this.ui.tabOverMouse = -1;
		}
	}

}
