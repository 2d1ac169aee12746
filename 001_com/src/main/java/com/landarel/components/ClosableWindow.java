package com.landarel.components;

import com.landarel.client.util.view.PopupWindowStack;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

/**
 * Util class to allow window closing with Esc key.
 */
public class ClosableWindow extends JWindow {
    public static final String CLOSE_DIALOG = "ESC";

    private static Window dateWindow;
    private Action closeDialogAction;
    
    private EventListener[] focusListeners = new EventListener[5];
    
    /**
     * true if cancel was choosen to leave window.
     */
    protected boolean wasCanceled = true;
    
    /**
     * Constructs a new window with a specified parent frame.
     *
     * @param owner The frame from which the window is displayed.
     */
    public ClosableWindow(Frame owner) {
        super(owner);
        prepare();
        prepareListeners();
    }
    
    /**
     * Constructs a new window with a specified parent window.
     *
     * @param owner The window from which the window is displayed.
     */
    public ClosableWindow(Window owner) {
        super(owner);
        prepare();
        prepareListeners();
    }
    
    /**
     * Stores this window in a window stack.
     * 
     * @see com.landarel.client.util.view.PopupWindowStack#pushWindow(ClosableWindow)
     */
    public void addNotify() {
        super.addNotify();
        PopupWindowStack.getInstance().pushWindow(this);
    }
    
    /**
     * This method determines if this window can be closed. By default it returns true.
     * @return true if window can be closed, otherwise false.
     */
    public boolean allowClose() {
        return true;
    }
    
    /**
     * Sets wasCanceled to true and closes this window.
     *
     */
    public void cancel() {
        wasCanceled = true;
        close();
    }
    
    /**
     * Close this dialog by disposing it. 
     */
    public void close() {
        dispose();
    }
    
    protected JRootPane createRootPane() {
        JRootPane rootPane = new JRootPane() {
            protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                Component comp = ClosableWindow.this.getFocusOwner();
                if (comp instanceof IActiveKeyHandler && ((IActiveKeyHandler) comp).handlesKey(ks)) {
                    return false;
                }
                return super.processKeyBinding(ks, e, condition, pressed);
            }
        };

        rootPane.getActionMap().put(CLOSE_DIALOG, getCloseDialogAction());
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_DIALOG);

        return rootPane;
    }
    
    public Action getCloseDialogAction() {
        if (closeDialogAction == null) {
            closeDialogAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    close();
                }
            };            
        }
        return closeDialogAction;
    }

    protected void prepare() {
    }
    
    /**
     * <code>prepareListeners</code> sets this frame's listeners. 
     */
    protected void prepareListeners() {
        addWindowFocusListener(new WindowFocusListener() {
            public void windowGainedFocus(WindowEvent e) {
                PopupWindowStack.getInstance().popWindowsAbove(ClosableWindow.this);
            }

            public void windowLostFocus(WindowEvent e) {
            }
        });
    }
    
    /**
     * <p>Check flag to state if window was canceled.
     * @return true if window was canceled.
     */
    public boolean wasCanceled() {
        return wasCanceled;
    }
}
