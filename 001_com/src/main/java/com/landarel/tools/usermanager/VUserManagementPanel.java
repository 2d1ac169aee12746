/*
 * Builds the user management view: a toolbar with two add actions and a delete action, a
 * single-selection list of every user in ServerUserCache, and the edit data panels, the first of
 * which fills the centre. When the selection changes, the listener first offers to apply unsaved
 * edits and then loads the selected user into every data panel. ignoreFlag is set while the
 * selection is changed in code, so contentChanged stays silent. Each data panel's "update" event
 * is re-fired as this panel's own "update" event. applyUpdates writes through every data panel,
 * re-reads the user from the cache and reselects it in the list.
 */
package com.landarel.tools.usermanager;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.components.DialogToolbar;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.cache.ServerUserPermissionCache;
import com.landarel.client.serverside.services.LoginService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.IUser;
import com.landarel.entity.User;
import com.landarel.exception.LoginException;
import com.landarel.util.CommonUtilities;
import com.landarel.util.HashUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Aggregator panel for whatever views are necessary to provide the
 * functionality required for the user management module. It will produce
 * lots of "isUpdate" property change events, so clients must be
 * careful to only subscribe to its "update" property change events.
 */
public class VUserManagementPanel extends JPanel {

	/**
	 * Also serves as the minimum size, since the constructor copies the preferred size into it.
	 */
	private static final Dimension PREF_SIZE = new Dimension(640, 550);

    /**
     * Demo entry point that logs in and shows the panel in a frame.
     */
    public static void main(String[] args) throws RemoteException, LoginException, ServerSideException {
		JFrame frame = new JFrame("asdasd");
		LoginService.login("admin", HashUtil.digest("admin"), true);
		VUserManagementPanel m = new VUserManagementPanel();
        frame.getContentPane().add(m);
		frame.pack();
		frame.show();
    }

    private Action addAction;
    private Action addGroupAction;
    private IEditUserDataPanel[] dataPanels;
    private Action deleteAction;

    /**
     * True while a selection change or an add or delete runs; contentChanged fires nothing while
     * it is set.
     */
    private boolean ignoreFlag = false;
    private DialogToolbar toolbar;

    private JList userList;
    private UserListModel userListModel;

    public VUserManagementPanel(){
        setLayout(new BorderLayout());

        prepare();
        prepareListeners();

        // Selecting the first row fires the selection listener, which loads that user into the
        // data panels; an empty list ignores the out-of-range index and stays unselected.
        userList.setSelectedIndex(0);
        setMinimumSize(getPreferredSize());
    }

    /**
     * Each data panel applies its edits in array order, and the first exception stops the rest and
     * is shown in an error dialog; the user is then re-read by id so the list holds the cache's
     * updated object.
     */
    public void applyUpdates(){

        try{
            for(int i=0; i<dataPanels.length; i++){
                dataPanels[i].applyUpdates();
            }

            // Take the updated user from the cache
            IUser updatedUser = ServerUserCache.getInstance().getUserById(getSelectedUser().getId());

            // Update model and reselect the user
            int newIndex = userListModel.updateUser(updatedUser);
            // Reselecting at the index the model reports fires the selection listener, which
            // reloads the data panels.
            userList.setSelectedIndex(newIndex);
        }
        catch(Exception ex){
            GuiUtils.showErrorMessage(this, ex);
        }
    }

    /**
     * Applies only when some panel holds edits and the user confirms; contentChanged then fires
     * "isUpdate" unless ignoreFlag is set, as it is inside the selection listener.
     */
    private void checkUpdatedAndApply(){
        if(isUpdated() && confirmApplyUpdates()){
            applyUpdates();
            contentChanged();
        }
    }

    private boolean confirmApplyUpdates(){
        // "Group" or "User" fills the parameter of the confirmation message.
        final String param = getSelectedUser().isGroup()? "Group": "User";
        return GuiUtils.confirm(getParent(), "tools.usermanager.panel.querysave", new String[]{param});
    }

    protected void contentChanged(){
        if(!ignoreFlag){
            // The old and new values (1 and 2) differ, so the event always fires.
            firePropertyChange("isUpdate", 1, 2);
        }
    }

    /**
     * The two AddAction instances differ only in their flag, which selects the action's
     * configuration key and is passed on to VAddUserDialog.
     */
    protected DialogToolbar createToolbar(){

        // Commands: Delete, Add
        addGroupAction = new AddAction(this, true);
        addAction = new AddAction(this, false);
        deleteAction = new DeleteAction(this);
        DialogToolbar toolbar = new DialogToolbar();
        toolbar.addSeparator(new Dimension(5,5));
        toolbar.add(addAction, true);
        toolbar.add(addGroupAction, true);
        toolbar.add(deleteAction, true);
        toolbar.adjustButtonWidths();
        return toolbar;
    }

    /**
     * Uses userListModel, so createUserModel must run first, as prepare does.
     */
    protected JList createUserList(){
        JList userList = new JList();
        userList.setModel(userListModel);
        userList.setFixedCellHeight(20);
        userList.setCellRenderer(new UserRenderer());
        userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return userList;
    }

    /**
     * If the cache throws, the error is logged and shown, and an empty model is returned so the
     * view still builds.
     */
    protected UserListModel createUserModel(){
        UserListModel model = new UserListModel();
        try {
            model.setUsers(ServerUserCache.getInstance().getAllUsers());
        } catch (ServerSideException ex) {
            LogUtils.log(ex);
            GuiUtils.showErrorMessage(this, ex);
        }
        return model;
    }

    /**
     * @return  The selected user or null
     */
    private User getSelectedUser(){
        return (User) userList.getSelectedValue();
    }

    public UserListModel getUserListModel(){
        return userListModel;
    }

    public JList getUsersList(){
        return userList;
    }

    /**
     * Passes the same user, possibly null, to every data panel.
     */
    private void initializeDataPanels(User user){
        for(int i=0; i<dataPanels.length; i++){
            dataPanels[i].setUser(user);
        }
    }

    /**
     * @return  true if there's at least one updated component in the view
     */
    public boolean isUpdated(){
        for(int i=0; i<dataPanels.length; i++){
            if(dataPanels[i].isUpdated()){
                return true;
            }
        }
        return false;
    }

    protected void prepare(){
        userListModel = createUserModel();
        toolbar = createToolbar();
        userList = createUserList();
        JScrollPane spUsersList = new JScrollPane(userList);

        VUserDataPanel userDataPanel = new VUserDataPanel();
        // The password, enable and transformation controls are shown only to admins.
        boolean isAdmin = ServerUserCache.getInstance().isAdmin();
        userDataPanel.setVisibleForChangePasswordButton(isAdmin);
        userDataPanel.setVisibleForEnableCheckBox(isAdmin);
        userDataPanel.setVisibleForTransformationCheckBox(isAdmin);

        // The loops over this array work for any number of data panels.
        dataPanels = new IEditUserDataPanel[]{
                            userDataPanel,
                        };

        JTabbedPane pane = new JTabbedPane();
        for(int i=0; i<dataPanels.length; i++){
            dataPanels[i].getComponent().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            pane.addTab(Inter.get(dataPanels[i].getTitleKey()), dataPanels[i].getComponent());
        }

        JPanel toolbarContainer = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolbarContainer.add(toolbar);
        add(toolbarContainer, BorderLayout.NORTH);
        add(spUsersList, BorderLayout.WEST);

        // The first data panel takes the scroll pane's border in place of the empty border from
        // the loop, so the two areas match.
        dataPanels[0].getComponent().setBorder(spUsersList.getBorder());
        add(dataPanels[0].getComponent(), BorderLayout.CENTER);
        setPreferredSize(PREF_SIZE);
    }

    protected void prepareListeners(){
        userList.addListSelectionListener(
            new ListSelectionListener(){
                public void valueChanged(ListSelectionEvent e) {
                    // Events fired while the user is still dragging are skipped; only the final
                    // one is handled.
                    if(e.getValueIsAdjusting()){
                        return;
                    }

                    // Avoid loops
                    ignoreFlag = true;
                    // If the selection was cleared, the row at the event's last index is selected
                    // again, so a user stays selected.
                    if(userList.getSelectedIndex() == -1){
                        userList.setSelectedIndex(e.getLastIndex());
                    }

                    User user = getSelectedUser();
                    int userIndex = (e.getLastIndex() == userList.getSelectedIndex())? e.getFirstIndex(): e.getLastIndex();
                    // Pending edits must be checked before initializeDataPanels overwrites the
                    // panels with the newly selected user; the reverse order would lose them.
                    checkUpdatedAndApply();
                    initializeDataPanels(user);
                    // Cleared here, which also ends the suppression that the add and delete
                    // actions start.
                    ignoreFlag = false;
                }
            }
        );

        // With null old and new values, firePropertyChange does not treat them as equal, so every
        // forwarded "update" reaches the listeners.
        PropertyChangeListener updateListener = new PropertyChangeListener(){

            public void propertyChange(PropertyChangeEvent evt) {
                firePropertyChange("update", null, null);
            }
        };

        for(int i=0; i<dataPanels.length; i++){
            dataPanels[i].getComponent().addPropertyChangeListener("update", updateListener);
        }
    }

    /**
     * Reloads the selected user into the panels, discarding their edits.
     */
    public void revertUpdates(){
        initializeDataPanels(getSelectedUser());
    }


    private static class AddAction extends AbstractAction{

        final VUserManagementPanel panel;
		private boolean isUser;

		public AddAction(VUserManagementPanel panel, boolean isUser){
            this.panel = panel;
            this.isUser = isUser;
            ActionUtils.configureAction(this, isUser? "userManager.addUser" : "userManager.addGroup");
        }

		public void actionPerformed(ActionEvent e) {

			// Offers to save the current user's pending edits before the add dialog opens.
			panel.checkUpdatedAndApply();
			
			// The cast requires the panel to sit inside a Dialog window, such as
			// VUserManagementDialog.
			Dialog parentDialog = (Dialog) SwingUtilities.getWindowAncestor(panel);
			VAddUserDialog addUserDialog = new VAddUserDialog(parentDialog, isUser);
			addUserDialog.setLocationRelativeTo(parentDialog);
			addUserDialog.show();

			if (!addUserDialog.wasCanceled()) {
				try {
					// Create the user in the cache and put it under the "researchers" group
					User user = ServerUserCache.getInstance().createUser(addUserDialog
							.getUser());
					// A linear search by login: the first user whose login matches becomes the
					// parent, and if none matches the new user gets no parent.
					IUser[] users = ServerUserCache.getInstance().getAllUsers();
					IUser research = null;
					for(int i = 0; i< users.length; i++ ){
						if(users[i].getLogin().equals("researchers")){
							research = users[i];
							break;
						}
					}
					if(research != null){
						ServerUserCache.getInstance().setParentIdentifiers(user, new Long[]{research.getId()});
					}
					
					// Set before the selection change so contentChanged stays silent; the
					// selection listener clears it again.
					panel.ignoreFlag = true;
					// addUser returns the row of the new user, which is then selected and loaded
					// into the panels.
					int newIndex = panel.userListModel.addUser(user);
					panel.userList.setSelectedIndex(newIndex);
				} catch (ServerSideException ex) {
					GuiUtils.showErrorMessage(parentDialog, ex);
				}
			}
		}
	}

    private static class DeleteAction extends AbstractAction{

        final VUserManagementPanel panel;

        public DeleteAction(VUserManagementPanel panel){
            this.panel = panel;
            ActionUtils.configureAction(this, "userManager.delete");
        }

        public void actionPerformed(ActionEvent e) {

            int index = panel.userList.getSelectedIndex();
            // With no selection, there is nothing to delete.
            if(index == -1){
                return;
            }

            User userToRemove = (User) panel.userListModel.getElementAt(index);

            String msgKey = userToRemove.isGroup()? "confirm.removeGroup" : "confirm.removeUser";

            if(GuiUtils.confirm(panel, msgKey, new String[]{CommonUtilities.getUserTitle(userToRemove)})){

                try {
                    // The user is deleted in the server cache, then unregistered from the
                    // permission cache, and only then removed from the list; if either cache call
                    // throws, the list stays unchanged.
                    ServerUserCache.getInstance().deleteUser(userToRemove);
                    ServerUserPermissionCache.getInstance().unregister(userToRemove);

                    // Remove the user from list
                    panel.userListModel.deleteUser(userToRemove);

                    panel.ignoreFlag = true;
                    // Selection index must be relocated
                    if(index >= panel.userListModel.getSize()){
                        index --;
                    }
                    panel.userList.setSelectedIndex(index);

                    if(index >= 0){
                        // Reloads the data panels for whichever user now sits at that index.
                        panel.initializeDataPanels(panel.getSelectedUser());
                    }
                } catch (ServerSideException ex) {
                    GuiUtils.showErrorMessage(panel, ex);
                }
            }
        }
    }
}
