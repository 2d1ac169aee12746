/*
 * Static Swing helpers shared across the client. They install the look and feel chosen in Config,
 * show localized confirm, warning, error and info dialogs, and move dialogs onto the event
 * dispatch thread when called from elsewhere. Most message methods return early while the static
 * showErrorsAndWarnings flag is off. The class also builds menus from trees of Action nodes,
 * stores and restores window bounds through Preferences, and fits windows to the screen. Other
 * helpers set cursors, size labels using static scratch rectangles that are reused on every call,
 * and run the database search dialog.
 */
package com.landarel.client.util.view;

import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.DefaultAlloyTheme;
import com.incors.plaf.alloy.themes.CustomFontTheme;
import com.incors.plaf.alloy.themes.acid.AcidTheme;
import com.incors.plaf.alloy.themes.bedouin.BedouinTheme;
import com.incors.plaf.alloy.themes.custom.CustomThemeFactory;
import com.incors.plaf.alloy.themes.glass.GlassTheme;
import com.landarel.client.ActionDataProvider;
import com.landarel.client.Client;
import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.dialogs.DatabaseSearchDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.Config;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.PreferenceConstants;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.search.SearchRequest;
import com.landarel.view.ui.alloy.AlloyLookAndFeel;
import com.landarel.view.ui.smoothmetal.SmoothMetallLookAndFeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.LookAndFeel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.text.BoxView;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.SystemUtils;

public class GuiUtils implements PreferenceConstants {

    /**
     * Mutable box that lets the anonymous Runnable in confirmInEDT pass the dialog answer back to
     * the waiting thread, since captured locals must be final.
     */
    private static class BooleanHolder {
        boolean value = false;

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean v) {
        value = v;
    }
}

    /**
     * Cursor used by stopWaitCursor to reset the glass pane; WAIT_CURSOR below is its counterpart
     * for startWaitCursor.
     */
    private static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    /**
     * iconRect, textRect, viewRect and size are scratch objects written by layoutLabel on each
     * call, so they only hold the last label's results.
     */
    private static final Rectangle iconRect = new Rectangle();

    /**
     * Light blue selection background that adjustDefaultColors installs for lists and, through
     * TABLE_SELECTION_BACKGROUND_COLOR, for tables.
     */
    public static final Color LIST_SELECTION_BACKGROUND_COLOR = new Color(192, 208, 255);

    public static final Color LIST_SELECTION_FOREGROUND_COLOR = Color.black;

    private static final Dimension size = new Dimension();

    public static final Color TABLE_SELECTION_BACKGROUND_COLOR = LIST_SELECTION_BACKGROUND_COLOR;

    public static final Color TABLE_SELECTION_FOREGROUND_COLOR = LIST_SELECTION_FOREGROUND_COLOR;

    private static final Rectangle textRect = new Rectangle();

    private static final Rectangle viewRect = new Rectangle();

    /**
     * Global switch read by most dialog methods; when false they return without showing anything.
     */
    private static boolean showErrorsAndWarnings = true;

    private static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    /**
     * Depth-first: a node with children becomes a JMenu built from its Action, and all its
     * children are added before that submenu is attached to the parent; a leaf becomes a plain
     * JMenuItem. Each node's user object must be an Action, or the cast fails.
     */
    private static void addRecursivelly(JMenu menu, DefaultMutableTreeNode node) {
        Action action = (Action) node.getUserObject();
        if (node.getChildCount() > 0) {
            JMenu childMenu = new JMenu(action);
            for (int i = 0; i < node.getChildCount(); i++)
                addRecursivelly(childMenu, (DefaultMutableTreeNode) node.getChildAt(i));
            menu.add(childMenu);
        } else {
            JMenuItem item = new JMenuItem(action);
            menu.add(item);
        }
    }

    /**
     * UIManager.put stores these in the developer defaults, which take precedence over the
     * installed look and feel's own selection colors.
     */
    private static void adjustDefaultColors() {
        UIManager.put("Table.selectionBackground", TABLE_SELECTION_BACKGROUND_COLOR);
        UIManager.put("Table.selectionForeground", TABLE_SELECTION_FOREGROUND_COLOR);
        UIManager.put("List.selectionBackground", LIST_SELECTION_BACKGROUND_COLOR);
        UIManager.put("List.selectionForeground", LIST_SELECTION_FOREGROUND_COLOR);
    }

    /**
     * Fills and returns the same menu that was passed in. With includeRoot false the root's
     * children go directly into sourceMenu; with true the root itself becomes one submenu (or one
     * item if it has no children) inside it.
     */
    public static JMenu buildMenu(JMenu sourceMenu, DefaultMutableTreeNode root, boolean includeRoot) {
        if (!includeRoot) {
            for (int i = 0; i < root.getChildCount(); i++)
                addRecursivelly(sourceMenu, (DefaultMutableTreeNode) root.getChildAt(i));
            return sourceMenu;
        }

        addRecursivelly(sourceMenu, root);
        return sourceMenu;
    }

    /**
     * Builds the font part from the configured font name and two sizes, then wraps it in the
     * chosen Alloy theme.
     */
    private static AlloyTheme configureAlloyTheme() {
        CustomFontTheme fontTheme = new CustomFontTheme(new String[] {
                Config.getFont() }, Config.getFontSize1(), Config.getFontSize2());

        AlloyTheme theme;
        String alloyThemeName = Config.getProperty("alloy.theme");
        // Named themes are matched ignoring case; any other value, such as "MyTheme", builds a
        // custom theme from the six configured colors. The "alloy.theme" property must exist,
        // since equalsIgnoreCase is called on it.
        if (alloyThemeName.equalsIgnoreCase("Glass")) theme = new GlassTheme(fontTheme);
        else if (alloyThemeName.equalsIgnoreCase("Acid")) theme = new AcidTheme(fontTheme);
        else if (alloyThemeName.equalsIgnoreCase("Default")) theme = new DefaultAlloyTheme(fontTheme);
        else if (alloyThemeName.equalsIgnoreCase("Bedouin")) theme = new BedouinTheme(fontTheme);
        else theme =
                     CustomThemeFactory.createTheme(Config.getColor("alloy.theme.primary.color"),
                                                    Config.getColor("alloy.theme.secondary.color"),
                                                    Config.getColor("alloy.theme.desktop.color"),
                                                    Config.getColor("alloy.theme.selection.color"),
                                                    Config.getColor("alloy.theme.rollover.color"),
                                                    Config.getColor("alloy.theme.highlight.color"),
                                                    fontTheme);
        return theme;
    }

    /**
     * Shortcut for a message that has no placeholders.
     */
    public static boolean confirm(Component owner, String msgKey) {
        return confirm(owner, msgKey, null);
    }

    public static boolean confirm(final Component owner, String msgKey, String[] params) {
        // With null params the localized text is shown as is; otherwise its {0}, {1}, …
        // placeholders are filled from params.
        String message = (params == null ? Inter.get(msgKey) : MessageFormat.format(Inter.get(msgKey), params));
        return confirmInEDT(owner, message);
    }

    /**
     * Runs on the calling thread; closing the dialog or choosing No both give false.
     */
    public static boolean confirmImpl(Component owner, String message) {
        String title = Inter.get("dialog.title.confirm");

        int answer = JOptionPane.showConfirmDialog(owner, message, title, JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) return true;
        return false;
    }
    /**
     * Unlike the warning helpers this waits for the answer: off the event thread, invokeAndWait
     * blocks the caller until the user responds.
     */
    private static boolean confirmInEDT(final Component owner, final String message) {
		if (SwingUtilities.isEventDispatchThread()) {
			return confirmImpl(owner, message);
		}

		try {
			final BooleanHolder h = new BooleanHolder();

			// The anonymous Runnable cannot assign a local, so the answer is carried out through
			// the holder.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					h.setValue(confirmImpl(owner, message));
				}
			});

			return h.getValue();
		} catch (Exception ex) {
			// An interruption or an exception thrown while showing the dialog is logged and
			// treated as a No.
			LogUtils.log(ex);
			return false;
		}
	}

    /**
     * Inserts the name into {0} of "confirm.alreadyExists" and asks on the calling thread; this
     * check ignores showErrorsAndWarnings.
     */
    public static boolean confirmOverwrite(Component owner, String name) {
        String title = Inter.get("dialog.title.confirm");
        String message = MessageFormat.format(Inter.get("confirm.alreadyExists"), new String[] { name });

        int answer = JOptionPane.showConfirmDialog(owner, message, title, JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) return true;
        return false;
    }

    /**
     * Modifies and returns the rectangle passed in: only its origin moves into screen coordinates,
     * width and height stay the same.
     */
    public static Rectangle convertRectangleToScreen(Rectangle rect, Component c) {
        Point p = new Point(rect.x, rect.y);
        SwingUtilities.convertPointToScreen(p, c);
        rect.setLocation(p);
        return rect;
    }

    /**
     * Walks up the parent chain until it finds an ActionDataProvider, returning null once the
     * chain ends. A popup menu's parent chain does not lead back to the component that opened it,
     * so the walk jumps to its invoker instead.
     */
    public static ActionDataProvider findActionDataProvider(Component c) {
        if (c == null) return null;

        if (c instanceof ActionDataProvider) {
            return (ActionDataProvider) c;
        } else if (c instanceof JPopupMenu) {
            return GuiUtils.findActionDataProvider(((JPopupMenu) c).getInvoker());
        } else {
            return GuiUtils.findActionDataProvider(c.getParent());
        }
    }

    /**
     * Looks only at the enclosing window, not at components between it and the given one as
     * findActionDataProvider does.
     */
    public static ActionDataProvider getActionDataProvider(Component component) {
        Window win = GuiUtils.getWindowForComponent(component);
        if (win instanceof ActionDataProvider) return (ActionDataProvider) win;
        return null;
    }

    /**
     * Matches the exact action class, so a subclass of actionClass does not count; returns -1 when
     * nothing matches. Separators give null items and are skipped.
     */
    public static int getActionPosition(JMenu menu, Class actionClass) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item == null || item.getAction() == null) continue;

            if (item.getAction().getClass() == actionClass) return i;
        }

        return -1;
    }

    /**
     * The component's window must be an ActionDataProvider, since the result of
     * getActionDataProvider is used without a null check.
     */
    public static JTextPane getCurrentTextPane(Component c) {
        return getCurrentTextPane(getActionDataProvider(c).getTabbedContainer());
    }

    public static JTextPane getCurrentTextPane(TabbedContainer tc) {
        TabComponent tab = tc.getCurrentTab();
        // The current tab is used directly if it is a text pane, else its wrapped component is
        // used if that is one; otherwise, including when there is no tab, the result is null.
        if (tab instanceof JTextPane) return (JTextPane) tab;
        else if (tab != null && tab.getComponent() instanceof JTextPane) return (JTextPane) tab.getComponent();
        return null;
    }

    /**
     * Null for a null event or for any source that is not a text component.
     */
    public static JTextComponent getTextComponent(ActionEvent e) {
        if (e != null && e.getSource() instanceof JTextComponent) return (JTextComponent) e.getSource();

        return null;
    }

    /**
     * A window returns itself; a component not yet placed in any window gives null.
     */
    public static Window getWindowForComponent(Component component) {
        if (component == null) return null;
        if (component instanceof Window) return (Window) component;
        return SwingUtilities.getWindowAncestor(component);
    }

    /**
     * True when the class name contains ".view.ui." past its first character, e.g.
     * com.landarel.view.ui.metal.MetalLookAndFeel, but not
     * javax.swing.plaf.metal.MetalLookAndFeel.
     */
    public static boolean isAdvancedLookAndFeel() {
        String lfClass = UIManager.getLookAndFeel().getClass().getName();
        if (lfClass.indexOf(".view.ui.") > 0) return true;
        return false;
    }

    public static void layoutLabel(Dimension containerSize, JLabel label) {
        // zero the size and positioning
        GuiUtils.iconRect.height = GuiUtils.iconRect.width = GuiUtils.iconRect.y = GuiUtils.iconRect.x = 0;
        // layoutCompoundLabel writes into these rectangles, so they are cleared before each
        // layout, and the whole container size becomes the available area.
        GuiUtils.textRect.height = GuiUtils.textRect.width = GuiUtils.textRect.y = GuiUtils.textRect.x = 0;
        viewRect.width = containerSize.width;
        viewRect.height = containerSize.height;

        // Swing keeps the rendered HTML view under the "html" client property. Its root box is
        // given the width left after the icon and gap, so wrapped text is measured against the
        // real space before the layout below.
        View view = (View) label.getClientProperty("html");
        if (view != null && view.getViewCount() > 0 && view.getView(0) instanceof BoxView) {
            // E.g. a 16-pixel icon with a 4-pixel gap in a 200-wide container leaves 180 for the
            // text.
            int decrement = (label.getIcon() != null) ? label.getIcon().getIconWidth() + label.getIconTextGap() : 0;
            ((BoxView) view.getView(0)).setSize(viewRect.width - decrement, viewRect.height);
        }

        SwingUtilities.layoutCompoundLabel(label, label.getFontMetrics(label.getFont()), label.getText(),
                                           label.getIcon(), label.getVerticalAlignment(),
                                           label.getHorizontalAlignment(), label.getVerticalTextPosition(),
                                           label.getHorizontalTextPosition(), viewRect, GuiUtils.iconRect,
                                           GuiUtils.textRect, label.getIconTextGap());
        // The gap is counted only when there is text. E.g. icon 16×16, gap 4, text 100×14 gives
        // width 120 and height 16; a border of 2 on each side makes it 124×20.
        GuiUtils.size.width = GuiUtils.textRect.width + GuiUtils.iconRect.width;
        if (GuiUtils.textRect.width > 0) GuiUtils.size.width += label.getIconTextGap();
        GuiUtils.size.height = Math.max(GuiUtils.textRect.height, GuiUtils.iconRect.height);
        if (label.getBorder() != null) {
            Insets borderInsets = label.getBorder().getBorderInsets(label);
            GuiUtils.size.width += borderInsets.right + borderInsets.left;
            GuiUtils.size.height += borderInsets.top + borderInsets.bottom;
        }
        label.setSize(GuiUtils.size);
    }

    /**
     * Reads the bounds written by storeWindow, using the same keys. Integer.MIN_VALUE marks a
     * missing position, and width and height fall back to the defaults.
     */
    public static void restoreWindow(Preferences prefs, Window win, int defaultWidth, int defaultHeight) {
        int x, y, width, height;

        x = prefs.getInt("x", Integer.MIN_VALUE);
        y = prefs.getInt("y", Integer.MIN_VALUE);
        width = prefs.getInt("w", defaultWidth);
        height = prefs.getInt("h", defaultHeight);

        // The size is set first, so centering in the else branch uses the final size.
        GuiUtils.setWindowSize(win, width, height);

        // Both coordinates must be stored; negative values, e.g. x = -8, are clamped to 0 so the
        // window stays on screen.
        if ((x != Integer.MIN_VALUE) && (y != Integer.MIN_VALUE)) {
            x = Math.max(x, 0);
            y = Math.max(y, 0);
            win.setLocation(x, y);
        } else {
            // With no saved position the window is centered over its owner, or on the screen when
            // it has none.
            win.setLocationRelativeTo(win.getOwner());
        }
    }

    private static String selectPlasticLookAndFeel(String lf) {
        String lfName;
        // Variants match ignoring case; any other name starting with "plastic" falls back to plain
        // PlasticLookAndFeel.
        if (lf.equalsIgnoreCase("plastic3D"))
            lfName = "com.jgoodies.plaf.plastic.Plastic3DLookAndFeel";
        else if (lf.equalsIgnoreCase("plasticXP"))
            lfName = "com.jgoodies.plaf.plastic.PlasticXPLookAndFeel";
        else if (lf.equalsIgnoreCase("plasticWindows"))
            lfName = "com.jgoodies.plaf.windows.ExtWindowsLookAndFeel";
        else
            lfName = "com.jgoodies.plaf.plastic.PlasticLookAndFeel";
        return lfName;
    }

    private static String selectSystemLookAndFeel() {
        String lfName;
        // Linux and Mac OS X get this application's own look and feel classes; every other
        // platform gets the JRE's system look and feel.
        if (SystemUtils.IS_OS_LINUX)
            lfName = "com.landarel.view.ui.metal.MetalLookAndFeel";
        else if (SystemUtils.IS_OS_MAC_OSX)
            lfName = "com.landarel.view.ui.aqua.AquaLookAndFeel";
        else // windows and others - system default
            lfName = UIManager.getSystemLookAndFeelClassName();
        return lfName;
    }

    /**
     * Off the event thread the change is queued with invokeLater, so the call returns before the
     * cursor actually changes; setWaitingCursor works the same way.
     */
    public static void setDefaultCursor(final Component c) {
		if (SwingUtilities.isEventDispatchThread()) {
			setDefaultCursorImpl(c);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setDefaultCursorImpl(c);
				}
			});
		}
	}

    private static void setDefaultCursorImpl(Component c) {
        c.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * will set the window position so it will be positioned under the location rectangle, within screen bounds
     * if the location is null, will center over parent
     */
    public static void setLocationOnScreen(Window window, Component parent, Rectangle location) {
        // Example with a 1280×1024 screen and a 300×200 window: a 20-high anchor at (100,700) puts
        // the window at y 720, because 700+20+200 = 920 fits under 1024-50 = 974. An anchor at y
        // 850 gives 1070, which does not fit, so the window goes above at 850-200 = 650.
        if (location == null) {
            window.setLocationRelativeTo(parent);
        } else {
            int width = window.getWidth();
            int height = window.getHeight();
            Dimension screenSize = window.getToolkit().getScreenSize();
            // Pixels kept free at the bottom of the screen when deciding whether the window fits
            // below the anchor.
            int taskBarHeight = 50;
            int x = location.x;
            if (x < 0)
                x = 0;
            else if (x + width > screenSize.width) x = screenSize.width - width;

            int y = location.y + location.height;
            // A window that would run past the right edge is shifted left so its right edge meets
            // the screen edge.
            if (y < 0)
                y = 0;
            else if (location.y + location.height + height > screenSize.height - taskBarHeight) y =
                    location.y - height;

            window.setLocation(x, y);
        }
    }

    /**
     * Reads "lookAndFeel" from Config, which must be present because it is compared without a null
     * check.
     */
    public static void setLookAndFeel() {
        try {
            String lf = Config.getProperty("lookAndFeel");
            // "best" becomes smoothmetal on Windows and the system look and feel elsewhere.
            if (lf.equalsIgnoreCase("best")) lf = (SystemUtils.IS_OS_WINDOWS ? "smoothmetal" : "system");

            LookAndFeel laf;
            // Alloy, Plastic and SmoothMetal keep their own selection colors; only the fallback
            // branch below installs the custom ones.
            if (lf.equalsIgnoreCase("alloy")) {
                laf = new AlloyLookAndFeel(configureAlloyTheme());
            } else if (lf.toLowerCase().startsWith("plastic")) {
                String lfName = selectPlasticLookAndFeel(lf);
                laf = (LookAndFeel) Class.forName(lfName).newInstance();
            } else if (lf.toLowerCase().startsWith("smoothmetal")) {
                laf = new SmoothMetallLookAndFeel();
            } else {
                String lfName = "com.landarel.view.ui.metal.MetalLookAndFeel";
                // Any name not matched above loads this application's Metal look and feel; only
                // "system" picks one per platform.
                if (lf.equalsIgnoreCase("system")) {
                    lfName = selectSystemLookAndFeel();
                }

                // The class is loaded by name through reflection, so a missing or wrong class
                // shows up as an exception caught below.
                laf = (LookAndFeel) Class.forName(lfName).newInstance();

                // adjust default selection colors
                GuiUtils.adjustDefaultColors();
            }

            UIManager.setLookAndFeel(laf);
        } catch (Exception e) {
            // On failure the stack trace is printed and the previously installed look and feel
            // stays in effect.
            e.printStackTrace();
        }

        // pass the client's classloader to the lookAndFeel defaults
        UIDefaults lookAndFeelDefaults = UIManager.getLookAndFeelDefaults();
		// Runs after the install, whether or not it succeeded. UIDefaults loads component UI
		// classes through its "ClassLoader" entry, so the client's loader can find the custom UI
		// classes.
		lookAndFeelDefaults.put("ClassLoader",Client.class.getClassLoader() );
    }

    public static void setWaitingCursor(final Component c) {
		if (SwingUtilities.isEventDispatchThread()) {
			setWaitingCursorImpl(c);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setWaitingCursorImpl(c);
				}
			});
		}
	}

    /**
     * Sets the cursor on the component itself; startWaitCursor instead covers the whole window
     * through the glass pane.
     */
    private static void setWaitingCursorImpl(Component c) {
        c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Caps the size at 95% of the default screen's width and 90% of its height. E.g. on 1920×1080,
     * a request for 2000×800 becomes 1824×800.
     */
    public static void setWindowSize(Window win, int w, int h) {
        DisplayMode displayMode =
                GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();

        int maxWidth = (int) Math.floor(displayMode.getWidth() * 0.95);
        int maxHeight = (int) Math.floor(displayMode.getHeight() * 0.9);
        int width = Math.min(w, maxWidth);
        int height = Math.min(h, maxHeight);

        win.setSize(width, height);
    }

    /**
     * Logging and the dialog both run later on the event thread. The dialog is owned by the
     * component's window and shows the exception's own message.
     */
    public static void showErrorMessage(final Component owner, final Exception ex) {
        if (!showErrorsAndWarnings) return;

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                LogUtils.log(ex);

                JOptionPane.showMessageDialog(GuiUtils.getWindowForComponent(owner), ex.getMessage(),
                                              Inter.get("dialog.title.error"), JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    public static void showErrorMessage(final Component owner, final String messageKey) {
        showErrorMessage(owner, messageKey, ArrayUtils.EMPTY_STRING_ARRAY);
    }

    /**
     * Formats on the calling thread; the flag is checked again in showPreparedErrorMessage.
     */
    public static void showErrorMessage(final Component owner, final String messageKey, final String[] params) {
        if (!showErrorsAndWarnings) return;

        String message = MessageFormat.format(Inter.get(messageKey), params);

        showPreparedErrorMessage(owner, message);
    }

    public static void showErrorMessage(final Component owner, final String messageKey, final String[] params,
                                        final Throwable t) {
        if (!showErrorsAndWarnings) return;
        
        // Logged on the calling thread before the dialog is queued.
        LogUtils.log(t);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String message = MessageFormat.format(Inter.get(messageKey), params);
                // The throwable's message is appended right after the formatted text, with nothing
                // added between them.
                if (t.getMessage() != null) message = message.concat(t.getMessage());

                JOptionPane.showMessageDialog(GuiUtils.getWindowForComponent(owner), message,
                                              Inter.get("dialog.title.error"), JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    public static void showErrorMessage(final Component owner, final String messageKey, final Throwable t) {
        // Logs even while dialogs are turned off, unlike the other error overloads.
        LogUtils.log(t);

        if (!showErrorsAndWarnings) return;

        if (!showErrorsAndWarnings) return;
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Resets the owner's cursor to the default before the dialog appears.
                GuiUtils.setDefaultCursorImpl(owner);

                String message = Inter.get(messageKey);
                // If the text has a {0} placeholder, the throwable's message fills it; otherwise
                // it is appended after a space, e.g. "Save failed" and "disk full" give "Save
                // failed disk full". Here the component itself, not its window, owns the dialog.
                if (message.indexOf("{0}") >= 0) {
                    message = MessageFormat.format(message, new String[] { t.getMessage() });
                } else {
                    message = message + " " + t.getMessage();
                }

                JOptionPane.showMessageDialog(owner, message, Inter.get("dialog.title.error"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    public static void showMessage(final Component owner, final String messageKey, final String titleKey) {
        showMessage(owner, messageKey, titleKey, ArrayUtils.EMPTY_STRING_ARRAY);
    }

    /**
     * Information dialog whose title and message both come from localization keys; params fill the
     * message placeholders.
     */
    public static void showMessage(final Component owner, final String messageKey, final String titleKey,
                                   final String[] params) {
        if (!showErrorsAndWarnings) return;

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String message = MessageFormat.format(Inter.get(messageKey), params);

                JOptionPane.showMessageDialog(GuiUtils.getWindowForComponent(owner), message, Inter.get(titleKey),
                                              JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }

    /**
     * The message is already localized and formatted; only the title is looked up.
     */
    public static void showPreparedErrorMessage(final Component owner, final String message) {
        if (!showErrorsAndWarnings) return;

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(GuiUtils.getWindowForComponent(owner), message,
                                              Inter.get("dialog.title.error"), JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Runs the search dialog on the calling thread and reads its result right after show()
     * returns.
     */
    public static void showSearchDialog(JFrame owner, TabbedContainer tabContainer, SearchRequest request,
                                        boolean openInNewTab) {
        String uri = null;
        // When the current tab is an editor, its URI preselects the file type, and that editor can
        // receive refreshed results.
        TabComponent tab = tabContainer.getCurrentTab();
        EditorTab editor = null;
        if (tab instanceof EditorTab) {
        	editor = (EditorTab)tab;
        	uri = editor.getUri();
        }
        DatabaseSearchDialog d = new DatabaseSearchDialog(owner);
        if (uri != null) {
            d.selectFileType(uri);
        }
        if (request != null) {
        	d.setSearchRequest(request);
        }
        
        d.show();
        // Results are used only if the dialog was not canceled and the login succeeds. Without
        // openInNewTab and with no current editor, nothing is searched.
        if (!d.wasCanceled()) {
            if (LoginPerformer.getInstance().login(owner)) {
                if (openInNewTab) {
                    PersistentUtils.doSearch(tabContainer, d.getSearchRequest());
                } else if (editor != null) {
                    PersistentUtils.refreshSearchResult(editor, d.getSearchRequest());
                }
            }
        }

        // Disposed after both the canceled and the completed path.
        d.dispose();
    }

    public static void showWarning(Component owner, String msgKey) {
        showWarning(owner, msgKey, null);
    }

    /**
     * With null params the raw localized text is used; otherwise placeholders are filled from
     * params.
     */
    public static void showWarning(final Component owner, String msgKey, String[] params) {
        if (!showErrorsAndWarnings) return;

        String message = (params == null ? Inter.get(msgKey) : MessageFormat.format(Inter.get(msgKey), params));

        showWarningInEDT(owner, message);
    }

    private static void showWarningImpl(Component owner, String message) {
        String title = Inter.get("dialog.title.warning");

        JOptionPane.showMessageDialog(owner, message, title, JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Ignores showErrorsAndWarnings and shows the dialog on the calling thread, without moving to
     * the event thread.
     */
    public static void showWarningInCurrentProcess(Component owner, String msgKey, String[] params) {
        String message = (params == null ? Inter.get(msgKey) : MessageFormat.format(Inter.get(msgKey), params));

        showWarningImpl(owner, message);
    }
    
    /**
     * Unlike confirmInEDT this uses invokeLater, so a caller off the event thread returns before
     * the warning is shown.
     */
    private static void showWarningInEDT(final Component owner, final String message) {
		if (SwingUtilities.isEventDispatchThread()) {
			showWarningImpl(owner, message);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showWarningImpl(owner, message);
				}
			});
		}
	}

    /**
     * The top-level ancestor must be a RootPaneContainer such as a JFrame or JDialog, or the cast
     * fails. Showing the glass pane with the wait cursor makes that cursor appear over the whole
     * window.
     */
    public static void startWaitCursor(JComponent component) {
        RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();

        root.getGlassPane().setCursor(WAIT_CURSOR);
        root.getGlassPane().setVisible(true);
    }

    /**
     * Reverses startWaitCursor by restoring the default cursor and hiding the glass pane.
     */
    public static void stopWaitCursor(JComponent component) {
        RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();

        root.getGlassPane().setCursor(DEFAULT_CURSOR);
        root.getGlassPane().setVisible(false);
    }

    /**
     * Writes position and size under the keys x, y, w and h that restoreWindow reads back.
     */
    public static void storeWindow(Preferences prefs, Window win) {
        prefs.putInt("x", win.getX());
        prefs.putInt("y", win.getY());
        prefs.putInt("w", win.getWidth());
        prefs.putInt("h", win.getHeight());
    }

    /*
     * @return Returns the showErrorsAndWarnings.
     */
    public static boolean isShowErrorsAndWarnings() {
        return showErrorsAndWarnings;
    }

    /**
     * @param showErrorsAndWarnings The showErrorsAndWarnings to set.
     */
    public static void setShowErrorsAndWarnings(boolean showErrorsAndWarnings) {
        // Turns off most dialogs from this class; confirm, confirmOverwrite and
        // showWarningInCurrentProcess still show theirs, and one error overload still logs.
        GuiUtils.showErrorsAndWarnings = showErrorsAndWarnings;
    }

}
