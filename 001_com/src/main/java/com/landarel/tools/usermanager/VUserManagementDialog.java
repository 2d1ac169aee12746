/*
 * Shows a VUserManagementPanel inside an OK/Cancel dialog, with the buttons relabelled and ordered
 * as Close, Apply (the OK slot) and Revert (the Cancel slot). Apply and Revert are enabled only
 * while the panel holds edits. An "isUpdate" event turns them on, an "update" event sets them to
 * the panel's isUpdated(), and applying or reverting turns them off. Closing through the Close
 * button or the window's close box first replays a selection event on the users list. This lets
 * the panel's selection listener offer to save pending edits before the window goes away.
 */
package com.landarel.tools.usermanager;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.LoginService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.IUser;
import com.landarel.exception.LoginException;
import com.landarel.util.HashUtil;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;

/**
 * Dialog for the user management tool. Straightforward code.
 */
public class VUserManagementDialog extends OKCancelDialog
    implements PropertyChangeListener {

    /**
     * Demo entry point: it logs in through LoginService with a digested password and shows the
     * dialog; because the dialog is modal, show blocks until it closes, and then the process
     * exits.
     */
    public static void main(String[] args) throws LoginException, ServerSideException{
        GuiUtils.setLookAndFeel();
        String user = "admin";
        String password = "admin";
        LoginService.login(user, HashUtil.digest(password), true);
        JFrame frame = new JFrame(Inter.get("tools.usermanager.title"));

        final VUserManagementDialog m = new VUserManagementDialog(frame, "asda", true);

        m.pack();
        m.show();
        System.exit(0);
    }

    private static IUser[] data;

    protected JButton closeButton;

    public VUserManagementDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    /**
     * The base class's cancel slot gets a revert label.
     */
    protected JButton createCancelButton(){
        return ComponentFactory.createJButton("button.revert");
    }

    protected JButton createCloseButton(){
        return ComponentFactory.createJButton("button.close");
    }

    protected void createComponents() {

        // To guarantee the ordering of the buttons when they are passed to the OK/Cancel panel
        closeButton = createCloseButton();

        super.createComponents();        
    }

    protected JComponent createMainPanel(){
        return new VUserManagementPanel();
    }

    protected JButton createOKButton(){
        return ComponentFactory.createJButton("button.apply");
    }

    /**
     * The order of this array sets the order of the buttons: close, apply, revert.
     */
    protected AbstractButton[] getButtons() {
        return new AbstractButton[]{closeButton, okButton, cancelButton};
    }

    /**
     * Each call returns a new action that reloads the selected user into the data panels, which
     * discards edits, and then disables Apply and Revert.
     */
    public Action getCloseDialogAction(){
        Action action = new AbstractAction(){

            public void actionPerformed(ActionEvent e){
                getUserManagementPanel().revertUpdates();
                updateButtons(false);
            }
        };
        return action;
    }

    final VUserManagementPanel getUserManagementPanel(){
        return (VUserManagementPanel) mainPanel;
    }

    /**
     * The event's first and last index are both the current selection, so the panel's listener
     * treats the same user as selected and runs its check-and-apply step.
     */
    private void notifyClosing(){
        // Send a selection event for the current index so that pending edits are handled
        JList usersList = ((VUserManagementPanel)mainPanel).getUsersList();
        ListSelectionEvent event = new ListSelectionEvent(
                                            this,
                                            usersList.getSelectedIndex(),
                                            usersList.getSelectedIndex(),
                                            false);

        // The listeners are called directly, so the selection itself never changes.
        for(int i=0; i < usersList.getListSelectionListeners().length; i++){
            usersList.getListSelectionListeners()[i].valueChanged(event);
        }
    }

    /**
     * Unlike a plain OK, this applies the edits and disables the buttons without calling super, so
     * the dialog stays open.
     */
    protected void okPressed(){

        getUserManagementPanel().applyUpdates();
        updateButtons(false);
    }

    protected void prepareListeners(){
        super.prepareListeners();

        // Apply and Revert start disabled until the panel reports a change.
        updateButtons(false);
        // The panel fires "isUpdate" from contentChanged; any such event enables both buttons.
        mainPanel.addPropertyChangeListener("isUpdate", this);

        closeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                notifyClosing();
                close();
            }
        });

        // Recomputing from isUpdated lets the buttons turn off again when edits are undone.
        getUserManagementPanel().addPropertyChangeListener("update", new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt) {
                updateButtons(getUserManagementPanel().isUpdated());
            }
        });

        // Without this mask, processWindowEvent would not receive the window events it needs to
        // catch closing.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    /**
     * A close from the window decoration checks pending edits before the base class handles the
     * close.
     */
    protected void processWindowEvent(WindowEvent e) {
        if(e.getID() == WindowEvent.WINDOW_CLOSING){
            notifyClosing();
        }

        super.processWindowEvent(e);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        updateButtons(true);
    }

    final void updateButtons(boolean f){
        okButton.setEnabled(f);
        cancelButton.setEnabled(f);
    }

}
