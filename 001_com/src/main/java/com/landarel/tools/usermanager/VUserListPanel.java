/*
 * Builds a Swing panel with a title, a scrollable multi-selection list of users backed by a
 * UserListModel, and a column holding an add and a remove button. Construction runs prepare and
 * then prepareListeners, because the listener is attached to the list that prepare creates. The
 * remove button is enabled only while the list has a selection, and updateButtons re-checks this
 * on every selection change. The remove button's own action deletes every selected user from the
 * model. The add button has no action until the client supplies one, and getEditedUsers reads back
 * what the model currently holds.
 */
package com.landarel.tools.usermanager;

import com.landarel.client.components.LayoutConstants;
import com.landarel.client.util.Inter;
import com.landarel.entity.IUser;
import com.landarel.entity.User;

import info.clearthought.layout.TableLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that displays a list of users with buttons for adding and
 * removing entries, under a title that the client application can set.
 */
public class VUserListPanel extends JPanel implements LayoutConstants {

    /**
     * Specifies the height of the cell used to render
     * a single user in the display, in pixels.
     */
    public final static int LIST_CELL_HEIGHT = 20;

    /**
     * Specifies the width of the users' list, in pixels.
     */
    public final static int LIST_WIDTH = 220;

    private JLabel title;
    private JList userList;
    public UserListModel userListModel;
    private JButton addButton;
    private JButton removeButton;
    private IUser[] users;

    protected void prepare(){

        // Setup layout and controls
        double[][] sizes = {{-2, 5, -2}, {-2, -1}};
        setLayout(new TableLayout(sizes));
        title = new JLabel(Inter.get("tools.usermanager.panel.belongsTo"));

        addButton = new JButton();
        // The remove button takes its label from the action's name.
        removeButton = new JButton(new RemoveButtonAction(this));

        userListModel = new UserListModel();

        userList = new JList(userListModel);
        userList.setFixedCellHeight(LIST_CELL_HEIGHT);
        userList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        userList.setCellRenderer(new UserRenderer());
        // Setting the minimum, preferred and maximum to the same size fixes the list area at
        // LIST_WIDTH by 160 pixels, which is 8 rows of LIST_CELL_HEIGHT (8 * 20).
        Dimension size = new Dimension(LIST_WIDTH, 160);
        JScrollPane sp = new JScrollPane(userList);
        sp.setMinimumSize(size);
        sp.setPreferredSize(size);
        sp.setMaximumSize(size);

        // A 2x1 grid with 5-pixel gaps gives both buttons the same size.
        JPanel buttonsPanel = new JPanel(new GridLayout(2,1,5,5));
        buttonsPanel.add(addButton);
        buttonsPanel.add(removeButton);

        // Layout controls
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Constraints are "column,row,horizontal,vertical": the title and the list share column 0,
        // and the buttons go in column 2, past the gap, pinned to the top.
        add(title, "0,0,F,C");
        add(sp, "0,1,F,C");
        add(buttonsPanel, "2,1,F,TOP");
        // Sets the initial remove state: the new list has no selection, so the button starts
        // disabled.
        updateButtons();
    }

    protected void prepareListeners(){
        userList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
    }


    /**
     * Demo entry point that shows an empty panel in a frame.
     */
    public static void main(String arg[]){
        final JFrame frame = new JFrame();
        Container content = frame.getContentPane();
        VUserListPanel u = new VUserListPanel();
        content.add(u, "Center");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.show();
    }

    public VUserListPanel(){
        prepare();
        prepareListeners();
    }

    /**
     * A null array leaves the list empty, because setUsers ignores null.
     */
    public VUserListPanel(IUser[] users){
        this();
        setUsers(users);
    }

    public AbstractButton getAddButton(){
        return this.addButton;
    }

    /**
     * Copies the model's elements into a new array in display order, so an empty model yields an
     * empty array; every element must be an IUser for the cast to succeed.
     */
    public IUser[] getEditedUsers(){

        IUser[] result = new IUser[userListModel.getSize()];
        for(int i=0; i< result.length; i++){
            result[i] = (IUser) userListModel.getElementAt(i);
        }
        return result;
    }

    public AbstractButton getRemoveButton(){
        return this.removeButton;
    }

    public String getRemoveButtonText(){
        return this.removeButton.getText();
    }

    public String getTitle(){
        return title.getText();
    }

    public JList getUsersList(){
        return userList;
    }

    public void setAddButtonAction(Action a){
        addButton.setAction(a);
    }

    public void setAddButtonText(String text){
        addButton.setText(text);
    }

    /**
     * Passes the flag on to the list, both buttons and the title.
     */
    public void setEnabled(boolean enabled){
        userList.setEnabled(enabled);
        addButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        title.setEnabled(enabled);
    }

    public void setRemoveButtonAction(Action a){
        removeButton.setAction(a);
    }

    public void setTitle(String title){
        this.title.setText(title);
    }

    /**
     * A null argument is ignored and the previous contents stay.
     */
    public void setUsers(IUser[] users){
        if(users != null){
            this.users = users;
            userListModel.setUsers(users);
        }
    }

    private void updateButtons(){
        // getSelectedIndex returns -1 when nothing is selected.
        removeButton.setEnabled(userList.getSelectedIndex() != -1);
    }

    /**
     * Keeps a reference to the owning panel so it can read the panel's list and update its model.
     */
    static class RemoveButtonAction extends AbstractAction{

        final VUserListPanel panel;

        public RemoveButtonAction(VUserListPanel panel){
            super(Inter.get("tools.schemamanager.button.remove"));
            this.panel = panel;
        }

        public void actionPerformed(ActionEvent e){
            // Returns every selected value across all intervals; each one is cast to User, so the
            // list must contain User instances.
            Object[] removeUsers = panel.userList.getSelectedValues();

            for(int i=0; i<removeUsers.length; i++){
                panel.userListModel.deleteUser((User) removeUsers[i]);
            }

            // The selection is cleared after the deletion, and the action disables itself, which
            // greys out the button bound to it.
            panel.userList.clearSelection();
            setEnabled(false);
        }

    }
}
