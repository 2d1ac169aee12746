package galrovel.awt;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Small AWT helpers of the print code.
 */
public class SEToolkit {

    /**
     * @return the frame that holds the component (through the owners of its dialogs), or the
     * shared root frame of the dialogs when it lies in none
     */
    public static Frame getFrame(Component component) {
        return JOptionPane.getFrameForComponent(component);
    }
}
