package com.landarel.components;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * This class is used to make dialogs closable with Esc key and maintain settings. 
 */
public class ClosableDialog extends JDialog {
    /**
     * <code>ClosingHandler</code> resets the modal result of the dialog when it is closed.
     */
    private static class ClosingHandler extends WindowAdapter {
        final ClosableDialog dialog;

        private ClosingHandler(ClosableDialog dialog) {
            this.dialog = dialog;
        }
        
        public void windowClosed(WindowEvent e) {
            dialog.close(e);
        }
    }

    /**
     * <code>ResizeListener</code> makes correct resizing of windows and prevents resizing
     * over allowed minimum size.
     */
    private static class ResizeListener extends ComponentAdapter {

        final ClosableDialog dialog;

        private ResizeListener(ClosableDialog dialog) {
            this.dialog = dialog;
        }

        public void componentResized(ComponentEvent e) {
            Dimension currentSize = dialog.getSize();
            if (currentSize.width < dialog.minSize.width ||
                currentSize.height < dialog.minSize.height) {

                int width = (currentSize.width < dialog.minSize.width) ?
                        dialog.minSize.width :
                        currentSize.width;

                int height = (currentSize.height < dialog.minSize.height) ?
                        dialog.minSize.height :
                        currentSize.height;

                dialog.setSize(new Dimension(width, height));
            }
        }                            
    }

    public static final String CLOSE_DIALOG = "ESC";

    public static final int MODAL_RESULT_CANCEL = 0;
    public static final int MODAL_RESULT_NONE = -1;
    /**
     * Stores a result of closing the dialog.
     */
    public int modalResult = MODAL_RESULT_NONE;
    protected boolean needResizeLimit;

    protected Preferences prefs;

    private Action closeDialogAction;
    private Dimension minSize;
    private ComponentAdapter resizeListener;

    public ClosableDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);

        // Preferences are stored per dialog title under this class's package node.
        prefs = Preferences.userNodeForPackage(ClosableDialog.class).node(title);
        
        prepare();
        prepareListeners();

        restoreSettings();
    }

    public ClosableDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);

        // Preferences are stored per dialog title under this class's package node.
        prefs = Preferences.userNodeForPackage(ClosableDialog.class).node(title);
        
        prepare();
        prepareListeners();

        restoreSettings();
    }

    /**
     * Cancels this dialog, sets its <code>modalResult</code> to <code>MODAL_RESULT_CANCEL</code>.
     */
    protected void cancel() {
        modalResult = MODAL_RESULT_CANCEL;
        close();
    }
    
    /**
     * Stores preceding this method calling settings and disposes this dialog.
     */
    public void close() {
        storeSettings();
        dispose();
    }

    /**
     * This function is called when the dialog is closing.  
     */
    protected void close(WindowEvent e) {
        modalResult = MODAL_RESULT_NONE;
    }

    protected JRootPane createRootPane() {
        JRootPane rootPane = new JRootPane() {
            protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                Component comp = ClosableDialog.this.getFocusOwner();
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

    /**
     * Returns modal result of this dialog. 
     * @return modalResult of this dialog.
     */
    public int getModalResult() {
        return modalResult;
    }

    /**
     * We have to override this function to remove <code>ResizeListener</code> as listener.
     */
    public void hide() {
        if (needResizeLimit) {
            removeComponentListener(resizeListener);
        }
        super.hide();
    }

    public void pack() {
        super.pack();
        updateMinimumSize();
    }

    /**
     * This function is used to prepare this dialog before its initialization.
     * Usually this function is called by a constructor and can be redefined.
     */
    protected void prepare() {
        needResizeLimit = true;
    }

    /**
     * This method defines listeners for this dialog.
     * It is called in the constructor of the class.
     * By default it adds a handler to the closing event.
     *
     * This function can be redefined.
     */
    protected void prepareListeners() {
        addWindowStateListener(new ClosingHandler(this));
    }
    
    /**
     * This function restores settings of this frame.
     * Usually it is called by a constructor and can be redefined.
     */
    protected void restoreSettings() {
        /* NO ACTION */
    }

    public void setMinSize(Dimension minSize) {
        this.minSize = minSize;
    }
    
    public void show() {
        modalResult = MODAL_RESULT_NONE;
        if (needResizeLimit) {
            if (minSize == null) {
                minSize = getSize();
            }
            
            resizeListener = new ResizeListener(this);
            addComponentListener(resizeListener);
        }

        super.show();
    }
    
    /**
     * This function stores settings of this frame.
     * Usually it is called when the dialog is closed and can be redefined.
     */
    protected void storeSettings() {
        /* NO ACTION */
    }

    public void updateMinimumSize() {
        if (!needResizeLimit) {
            getRootPane().setMinimumSize(getRootPane().getSize());
        } else {
            minSize = getSize();
        }
    }

    /**
     * Returns <code>true</code> if this dialog was canceled.
     * @return <code>true</code> if this dialog was canceled.
     */
    public boolean wasCanceled() {
        return modalResult <= MODAL_RESULT_CANCEL;
    }
}
