package com.landarel.client.util.view;

import com.landarel.components.ClosableWindow;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;

/**
 * <code>PopupWindowStack</code> is used to store opened pop-up windows.
 */
public class PopupWindowStack {
    private static class WindowRemover extends MouseAdapter implements MouseWheelListener {
        final PopupWindowStack stack;

        private WindowRemover(PopupWindowStack stack) {
            this.stack = stack;
        }
        
        public void mousePressed(MouseEvent e) {
            removeWindows();
        }
        
        public void mouseWheelMoved(MouseWheelEvent e) {
            removeWindows();
        }
        
        private void removeWindows() {
            while (!stack.isEmpty() && stack.peekWindow().allowClose()) {
                stack.popWindow();
            }
        }
    }

    private static PopupWindowStack Instance;

    public static PopupWindowStack getInstance() {
        if (Instance == null) {
            Instance = new PopupWindowStack();
        }
        return Instance;
    }

    private WindowRemover windowRemover = new WindowRemover(this);
    private List windows = new ArrayList();

    private PopupWindowStack() {}

    /**
     * Sets this <code>windowRemover</code> (or <code>WindowRemover</code>) as a listener of any <code>MouseEvent</code>
     * on a given <code>Container</code> and all <code>Components</code> into it and a listener of any
     * <code>MouseWheelEvent</code> too if the <code>Container</code> is a <code>JScrollPane</code>.
     *
     * @param c <code>Container</code> that is binded.
     */
    public void bind(Container c) {
        // Make this listener as a generic listener.
        c.addMouseListener(windowRemover);
        if (c instanceof JScrollPane) {
            c.addMouseWheelListener(windowRemover);
        }

        // Iterate throw the components
        for (int i = 0; i < c.getComponentCount(); i++) {
            if (c.getComponent(i) instanceof Container) {
                // If a component is a container, then call this method recursively
                bind((Container) c.getComponent(i));
            } else {
                // Otherwise, set this listener
                c.getComponent(i).addMouseListener(windowRemover);
            }
        }
    }

    /**
     * Clears this <code>PopupWindowStack</code> (disposes of all windows).
     *
     */
    public void clear() {
        while (!windows.isEmpty()) {
            popWindow();
        }
    }

    /**
     * Returns the zero-based position where a given window is on the stack. The bottom window has position zero, the
     * next window above it has position one, and so on.
     *
     * @param w <code>ClosableWindow</code> that is to be found.
     * @return the position of the given window, or -1 if it is not on the stack.
     */
    public int indexOf(ClosableWindow w) {
        return windows.indexOf(w);
    }

    /**
     * Returns true if this <code>PopupWindowStack</code> contains no windows.
     *
     * @return true if window stack contains no windows.
     */
    public boolean isEmpty() {
        return windows.isEmpty();
    }

    /**
     * Looks at the top window of this <code>PopupWindowStack</code> without removing it from the stack.
     *
     * @return the window on the top of the stack.
     */
    public ClosableWindow peekWindow() {
        return (ClosableWindow) windows.get(windows.size() - 1);
    }

    /**
     * Removes the top window on the stack from it.
     *
     */
    public void popWindow() {
        if (!isEmpty()) {
            Window w = peekWindow();
            w.dispose();
            if (!w.isVisible()) {
                windows.remove(w);
            }
        }
    }

    /**
     * Removes all windows above a given window.
     *
     * @param w window over which all windows must be removed.
     * @see #popWindow()
     */
    public void popWindowsAbove(ClosableWindow w) {
        int index = indexOf(w);
        if (index < 0) {
            return;
        }
        while (windows.size() - 1 > index) {
            popWindow();
        }
    }

    /**
     * Pushes a given window to the top of this <code>PopupWindowStack</code>.
     *
     * @param w <code>ClosableWindow</code> to be pushed.
     */
    public void pushWindow(ClosableWindow w) {
        if (!windows.contains(w)) {
            windows.add(w);
        }
    }

    /**
     * Convert this <code>PopupWindowStack</code> to a presentation string.
     *
     * @return string that presents this stack.
     */
    public String toString() {
        return windows.toString();
    }

    /**
     * Removes this <code>WindowRemover</code> from the given <code>Container</code> listeners.
     *
     * @param c <code>Container</code> to be unb binded.
     * @see #bind(Container)
     */
    public void unbind(Container c) {
        // Remove this listener
        c.removeMouseListener(windowRemover);
        // If the container is a scroll pane, then remove this listener from its mouse wheel listeners list.
        if (c instanceof JScrollPane) {
            c.removeMouseWheelListener(windowRemover);
        }

        // Iterate throw components of the container
        for (int i = 0; i < c.getComponentCount(); i++) {
            if (c.getComponent(i) instanceof Container) {
                // if a component is a container, then call this method recursively
                unbind((Container) c.getComponent(i));
            } else {
                // otherwise we remove this handler from a component listeners.
                c.getComponent(i).removeMouseListener(windowRemover);
            }
        }
    }
}
