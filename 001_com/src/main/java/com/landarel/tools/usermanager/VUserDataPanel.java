/*
 * Shows and edits one user or group account: a read-only login, a description split into first and
 * second name (or a single name for a group), an enabled flag, parent groups, child members for
 * groups, and two permission checkboxes. setUser loads the account and its relatives from
 * ServerUserCache while ignoreFlag mutes change events. After that, every user edit fires an
 * "update" property change through contentChanged. isUpdated compares the form with the cached
 * copy, and applyUpdates writes the account, its relations, the permission editors and paired
 * WatchUserPermission records. setUser must run before isUpdated can report a change, and before
 * getEditedUser or applyUpdates are used.
 */
package com.landarel.tools.usermanager;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.dialogs.VChangePasswordDialog;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.PermissionService;
import com.landarel.client.util.Config;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.IUser;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.entity.permission.QueryTransformationManagementPermission;
import com.landarel.entity.permission.UserManagementPermission;
import com.landarel.entity.permission.WatchUserPermission;
import com.landarel.util.HashUtil;
import com.landarel.view.permission.edit.CheckPermissionEditor;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class VUserDataPanel extends JPanel implements LayoutConstants, IEditUserDataPanel {
    /**
     * Adds parents or children through VAddRelativesDialog. The candidates are all cached users
     * except the edited one and those already listed; only groups are offered as parents.
     */
    static class AddDependeciesAction extends AbstractAction {
        /**
         * True for the parents list, which restricts candidates to groups; false for the children
         * list, which accepts any user.
         */
        private boolean isParents;
        final VUserDataPanel dataPanel;

        public AddDependeciesAction(VUserDataPanel panel, boolean isParents) {
            this.dataPanel = panel;
            ActionUtils.configureAction(this, "addItem");
            putValue(Action.SMALL_ICON, null);
            this.isParents = isParents;
        }

        public void actionPerformed(ActionEvent e) {
            // The cast requires the panel to sit inside a java.awt.Dialog; under any other window
            // type it throws ClassCastException.
            Dialog parentDialog = (Dialog) SwingUtilities.getWindowAncestor(dataPanel);
            String title;
            if (isParents) {
                title = Inter.get("dialog.addUsers.title.parents");
            } else {
                title = Inter.get("dialog.addUsers.title.children");
            }
            VAddRelativesDialog dlg = new VAddRelativesDialog(parentDialog, title);
            try {
                IUser[] allUsers = ServerUserCache.getInstance().getAllUsers();
                List usersToShowList = new ArrayList();
                for (int i = 0; i < allUsers.length; i++) {
                    // Example with group A, user B and edited user C: the parents dialog offers
                    // only A, and the children dialog offers A and B.
                    if (!allUsers[i].equals(dataPanel.user)) {
                        if (!isParents || allUsers[i].isGroup()) {
                            usersToShowList.add(allUsers[i]);
                        }
                    }
                }
                // removeAll relies on IUser.equals, so a listed relative is hidden only when it
                // compares equal to the cached instance.
                if (dataPanel.user.isGroup()) {
                    // remove users already listed as children of this group
                    usersToShowList.removeAll(Arrays.asList(dataPanel.childrenPanel.getEditedUsers()));
                }
                // remove all parents associated with this user
                usersToShowList.removeAll(Arrays.asList(dataPanel.parentsPanel.getEditedUsers()));

                IUser[] usersToShow = (IUser[]) usersToShowList.toArray(new IUser[usersToShowList.size()]);
                dlg.userListModel.setUsers(usersToShow);
                dlg.show();
                // does user click cancel?
                if (!dlg.wasCanceled()) {
                    // no, user clicks ok
                    VUserListPanel panel = isParents ? dataPanel.parentsPanel : dataPanel.childrenPanel;
                    // Assumes the list panel's model is a UserListModel; each selected user is
                    // appended to it one by one.
                    UserListModel model = (UserListModel) panel.getUsersList().getModel();
                    IUser[] users = dlg.getSelectedUsers();
                    for (int i = 0; i < users.length; i++) {
                        model.addUser(users[i]);
                    }
                    if (isParents) {
                        // Holds only the batch from the latest parent addition; later batches
                        // replace it.
                        dataPanel.addingParentUser = users;
                    }
                    dataPanel.contentChanged();
                }
            } catch (ServerSideException ex) {
                // A cache failure is only logged, so the dialog is never shown and the lists stay
                // unchanged.
                LogUtils.log(ex);
            }
        }
    }

    /**
     * Opens the password dialog owned by the panel's window and, on confirm, sends only
     * HashUtil.digest of the new password for the edited user.
     */
    private static class ChangePasswordAction extends AbstractAction {
        final VUserDataPanel dataPanel;

        public ChangePasswordAction(VUserDataPanel panel) {
            this.dataPanel = panel;
            ActionUtils.configureAction(this, "changePassword");
        }

        public void actionPerformed(ActionEvent e) {
            Window win = GuiUtils.getWindowForComponent(dataPanel);
            VChangePasswordDialog dlg = null;
            // Any owner that is not a JDialog is cast to JFrame, so the panel must live in one of
            // the two.
            if (win instanceof JDialog) {
                dlg = new VChangePasswordDialog((JDialog) win);
            } else {
                dlg = new VChangePasswordDialog((JFrame) win);
            }
            dlg.show();
            if (!dlg.wasCanceled()) {
                try {
                    String newPassword = dlg.getNewPassword();
                    ServerUserCache.getInstance().changePassword(dataPanel.user, HashUtil.digest(newPassword));
                    GuiUtils.showMessage(dataPanel, "dialog.changepassword.message.ok", "dialog.title.info");
                } catch (ServerSideException ex) {
                    GuiUtils.showErrorMessage(dataPanel, ex);
                }
            }
        }

    }

    /**
     * Orders users by getId for areUserListsEqual; every element must be a User, or the casts
     * throw ClassCastException.
     */
    public static class UserIdComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            User p1 = (User) o1;
            User p2 = (User) o2;
            return p1.getId().compareTo(p2.getId());
        }
    }

    /**
     * Stateless, so one shared instance serves every panel.
     */
    private static Comparator userIdComparator = new UserIdComparator();

    /**
     * Written only by AddDependeciesAction when parents are added.
     */
    private IUser[] addingParentUser;
    private JButton changePasswordButton;
    private VUserListPanel childrenPanel;
    private JCheckBox enabledCheckBox;

    private JLabel firstNameLabel = ComponentFactory.createJLabel("tools.usermanager.label.firstName");

    /**
     * True only while setUser fills fields and lists, so its programmatic changes do not fire
     * "update".
     */
    private boolean ignoreFlag = false;

    private JLabel lastNameLabel = ComponentFactory.createJLabel("tools.usermanager.label.lastName");
    private JTextField loginField;

    /**
     * LONG_NAME_SIZE and SHORT_NAME_SIZE share nameField's preferred height, with widths 380 and
     * 140; relayoutNamePanel picks one depending on whether the user is a group.
     */
    private final Dimension LONG_NAME_SIZE;
    private JTextField nameField;
    private JLabel nameLabel = ComponentFactory.createJLabel("tools.usermanager.label.name");
    private JPanel panel;
    private VUserListPanel parentsPanel;
    private JTextField secondNameField;
    private final Dimension SHORT_NAME_SIZE;
    private CheckPermissionEditor transformationManagementCheckEditor;
    /**
     * Null until setUser; getEditedUser writes form values into this same object.
     */
    private User user;
    private CheckPermissionEditor userManagementCheckEditor;

    /**
     * createComponents must run first, because the heights below are read from nameField. prepare
     * must precede prepareListeners, which attaches to the list panels and editors that prepare
     * creates.
     */
    public VUserDataPanel() {
        createComponents();
        int height = nameField.getPreferredSize().height;
        SHORT_NAME_SIZE = new Dimension(140, height);
        LONG_NAME_SIZE = new Dimension(380, height);
        secondNameField.setPreferredSize(SHORT_NAME_SIZE);
        prepare();
        prepareListeners();
    }

    /**
     * Any insert, removal or attribute change in the field's document counts as an edit.
     */
    private void addContentChangedListener(JTextField field) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                contentChanged();
            }

            public void insertUpdate(DocumentEvent e) {
                contentChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                contentChanged();
            }
        });
    }

    public void setVisibleForEnableCheckBox(boolean visible) {
    }

    /**
     * Shows or hides the transformation-management permission checkbox.
     */
    public void setVisibleForTransformationCheckBox(boolean visible) {
        transformationManagementCheckEditor.getEditorComponent().setVisible(visible);
    }

    public void setVisibleForChangePasswordButton(boolean visible) {
        changePasswordButton.setVisible(visible);
    }

    /**
     * Any add, removal or change in the list's model counts as an edit; the listener is bound to
     * the model present at call time.
     */
    private void addContnetChangedListener(VUserListPanel panel) {
        ListDataListener listener = new ListDataListener() {

            public void contentsChanged(ListDataEvent e) {
                contentChanged();
            }

            public void intervalAdded(ListDataEvent e) {
                contentChanged();
            }

            public void intervalRemoved(ListDataEvent e) {
                contentChanged();
            }
        };
        panel.getUsersList().getModel().addListDataListener(listener);
    }

    /**
     * Order: save the account fields, save parent ids, apply both permission editors, write parent
     * watch records, then, for groups, save child ids and write child watch records. Failures in
     * updateUser or the identifier setters propagate and skip later steps, while a
     * PermissionService failure is shown and the method continues.
     */
    public User applyUpdates() throws Exception {
        User editedUser = getEditedUser();
        ServerUserCache.getInstance().updateUser(editedUser);
        // Ids keep the list order; an empty parent list sends an empty array.
        Long[] parentIds = getUserIds(getEditedParents());
        ServerUserCache.getInstance().setParentIdentifiers(editedUser, parentIds);
        transformationManagementCheckEditor.apply();
        userManagementCheckEditor.apply();

        IUser[] edtParents = getEditedParents();

        List permissionsToApplyList = new ArrayList();
        UserPermission[] permissionsToApply;

        // For each parent, records target = edited user and entity = parent. The reverse pair is
        // added unless the parent's login is a special group name. isUserVisible is always true,
        // so every value is 1. Example: parents G1 and special group S give three records, namely
        // (user, G1), (G1, user) and (user, S).
        for (int i = 0; i < edtParents.length; i++) {
            boolean isUserVisible = true;
            UserPermission p = new UserPermission();
            p.setTargetUserId(user.getId());
            p.setEntityId(edtParents[i].getId());
            int value = isUserVisible ? 1 : 0;
            p.setValue(new Byte((byte) value));
            p.setPermission(PermissionRegistry.getPermission(WatchUserPermission.class));
            permissionsToApplyList.add(p);

            // Arrays.binarySearch gives a meaningful result only if getSpecialGroupNames is sorted
            // in natural String order; a negative result means the login was not found.
            if ((Arrays.binarySearch(Config.getSpecialGroupNames(), edtParents[i].getLogin()) < 0)) {
                p = new UserPermission();
                p.setTargetUserId(edtParents[i].getId());
                p.setEntityId(user.getId());
                value = isUserVisible ? 1 : 0;
                p.setValue(new Byte((byte) value));
                p.setPermission(PermissionRegistry.getPermission(WatchUserPermission.class));
                permissionsToApplyList.add(p);
            }
        }

        // toArray with a correctly sized typed array yields the UserPermission[] the service
        // takes.
        permissionsToApply = (UserPermission[]) permissionsToApplyList
                .toArray(new UserPermission[permissionsToApplyList.size()]);

        permissionsToApply = (UserPermission[]) permissionsToApplyList.toArray(new UserPermission[permissionsToApplyList
                .size()]);

        try {
            // A failure here is shown to the user but does not stop the child updates below.
            PermissionService.setUserPermissions(permissionsToApply, 1);
        } catch (ServerSideException ex) {
        	GuiUtils.showErrorMessage(this, ex);
        }

        if (editedUser.isGroup()) {
            // childrenIds comes from one call to getEditedChildren and the loop bound from
            // another, so both calls must return the same users in the same order.
            Long[] childrenIds = getUserIds(getEditedChildren());
            ServerUserCache.getInstance().setChildrenIdentifiers(editedUser, childrenIds);

            IUser[] edtChild = getEditedChildren();
            permissionsToApplyList = new ArrayList();

            for (int i = 0; i < edtChild.length; i++) {
                boolean isUserVisible = true;
                int value = isUserVisible ? 1 : 0;

                // This test is on the edited group's own login, not the child's. For a special
                // group, only the child-to-group record is written.
                if ((Arrays.binarySearch(Config.getSpecialGroupNames(), user.getLogin()) < 0)) {
                    UserPermission p = new UserPermission();
                    p.setTargetUserId(user.getId());
                    p.setEntityId(childrenIds[i]);
                    p.setValue(new Byte((byte) value));
                    p.setPermission(PermissionRegistry.getPermission(WatchUserPermission.class));
                    permissionsToApplyList.add(p);
                }

                UserPermission p = new UserPermission();
                p.setTargetUserId(childrenIds[i]);
                p.setEntityId(user.getId());
                value = isUserVisible ? 1 : 0;
                p.setValue(new Byte((byte) value));

                p.setPermission(PermissionRegistry.getPermission(WatchUserPermission.class));
                permissionsToApplyList.add(p);
            }

            permissionsToApply = (UserPermission[]) permissionsToApplyList
                    .toArray(new UserPermission[permissionsToApplyList.size()]);
            permissionsToApply = (UserPermission[]) permissionsToApplyList.toArray(new UserPermission[permissionsToApplyList
                    .size()]);
            try {
                PermissionService.setUserPermissions(permissionsToApply, 1);
            } catch (ServerSideException ex) {
            	GuiUtils.showErrorMessage(this, ex);
            }
        }

        // editedUser is the same object as user, now holding the form values, and it is returned
        // to the caller.
        user = editedUser;

        return user;
    }

    /**
     * Treats '|' as a space and trims, so a stored "Ann|" equals a form value "Ann". Both
     * arguments must be non-null.
     */
    private boolean areDescriptionsEqual(String s1, String s2) {
        s1 = s1.replace('|', ' ').trim();
        s2 = s2.replace('|', ' ').trim();
        return s1.equals(s2);
    }

    /**
     * Order-insensitive comparison: both arrays are sorted in place by id, then compared element
     * by element with equals.
     */
    private boolean areUserListsEqual(IUser[] u1, IUser[] u2) {
        Arrays.sort(u1, userIdComparator);
        Arrays.sort(u2, userIdComparator);
        return Arrays.equals(u1, u2);
    }

    /**
     * PropertyChangeSupport fires even when old and new values are both null, so each call
     * notifies listeners unless ignoreFlag is set.
     */
    protected void contentChanged() {
        if (!ignoreFlag) {
            firePropertyChange("update", null, null);
        }
    }

    protected void createComponents() {
        // Sized to 13 columns; the field is made read-only in prepare.
        loginField = new JTextField(13);
        nameField = new JTextField();
        secondNameField = new JTextField();
        enabledCheckBox = ComponentFactory.createJCheckBox("tools.usermanager.checkbox.enable");
        Action changePasswordAction = new ChangePasswordAction(this);
        changePasswordButton = new JButton(changePasswordAction);
    }

    protected JPanel createHorizontalPanel() {
        return new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    }

    /**
     * In TableLayout, -1 means FILL and -2 means PREFERRED: label, stretching field, label and
     * field columns are separated by 5-pixel gaps.
     */
    protected JPanel createNamePanel() {
        double[][] sizes = { { 5, -2, 5, -1, 5, -2, 5, -2, 5 }, { -1 } };
        JPanel panel = new JPanel();
        panel.setLayout(new TableLayout(sizes));
        return panel;
    }

    protected JPanel createTopPanel() {
        // Row 0 holds login, enabled and password controls; row 2 is left for the name fields
        // placed by relayoutNamePanel.
        double[][] sizes = { { 5, -2, 5, -1, 5, -2, 5, -2, 5 }, { -2, 5, -2 } };
        JPanel panel = new JPanel();
        panel.setLayout(new TableLayout(sizes));

        // Constraints read "column,row,horizontal,vertical" alignment, where F is full and C is
        // center.
        panel.add(ComponentFactory.createJLabel("tools.usermanager.label.login"), "1,0,F,C");
        panel.add(loginField, "3,0,F,C");
        panel.add(enabledCheckBox, "5,0,F,C");
        enabledCheckBox.setVisible(false);
        panel.add(changePasswordButton, "7,0,F,C");

        return panel;
    }

    /**
     * The description stores a person as "first|second" and a group as a name that may end in '|'.
     * Examples: "Ann|Lee" gives "Ann" and "Lee", and "a|b|c" splits at the first '|' into "a" and
     * "b|c". A group stored as "Sales|" shows as "Sales".
     */
    private void fillNamePanel(boolean shouldRelayout) {
        if (user.isGroup()) {
            String desc = user.getDescription();
            if (desc.endsWith("|")) {
                desc = desc.substring(0, desc.length() - 1);
            }
            nameField.setText(desc);
        } else {
            int separatorPos = user.getDescription().indexOf('|');
            if (separatorPos >= 0) {
                nameField.setText(user.getDescription().substring(0, separatorPos));
                secondNameField.setText(user.getDescription().substring(separatorPos + 1));
            } else {
                nameField.setText(user.getDescription());
                secondNameField.setText("");
            }
        }
        // Re-laying out is needed only when the label set changes, which is on first load or when
        // switching between person and group.
        if (shouldRelayout) {
            relayoutNamePanel();
        }
    }

    public JComponent getComponent() {
        return this;
    }

    /**
     * Inverse of fillNamePanel: a person always gets a '|' separator, so an empty second name
     * gives "Ann|", and a group gets the trimmed name alone.
     */
    private String getDescription() {
        String result = nameField.getText().trim();
        if (!user.isGroup()) {
            result += '|' + secondNameField.getText().trim();
        }
        return result;
    }

    public IUser[] getEditedChildren() {
        return childrenPanel.getEditedUsers();
    }

    public IUser[] getEditedParents() {
        return parentsPanel.getEditedUsers();
    }

    /**
     * Requires setUser first. The login is written back unchanged; only description and enabled
     * come from the form.
     */
    public User getEditedUser() {
        user.setLogin(user.getLogin());
        user.setDescription(getDescription());
        user.setEnabled(enabledCheckBox.isSelected());

        return user;
    }

    public String getTitleKey() {
        return "tools.usermanager.tab.details";
    }

    private Long[] getUserIds(IUser[] users) {
        Long[] result = new Long[users.length];
        for (int i = 0; i < users.length; i++) {
            result[i] = users[i].getId();
        }
        return result;
    }

    /**
     * Counts entries in the children list model whether or not the children panel is visible.
     */
    public boolean hasUserChildren() {
        if (this.childrenPanel.getUsersList().getModel().getSize() > 0) {

            return true;
        }
        return false;
    }

    /**
     * Returns false when no user is loaded, the cache lookup throws, or the id is not found.
     * Checks then run in order: enabled flag, permission editors, description, parents, and
     * children for groups; the first difference decides. Example: same flag, untouched editors,
     * equal descriptions and parents listed in another order give false for a person.
     */
    public boolean isUpdated() {
        if (user == null) {
            return false;
        }

        IUser persistentUser = null;
        try {
            persistentUser = ServerUserCache.getInstance().getUserById(user.getId());
        } catch (Exception e) {
            return false;
        }

        if (persistentUser == null) {
            return false;
        }

        boolean result = false;
        if (persistentUser.isEnabled() != enabledCheckBox.isSelected()) {
            result = true;
        } else {
            if (userManagementCheckEditor.isEdited() || transformationManagementCheckEditor.isEdited()) {
                return true;
            }
            if (!areDescriptionsEqual(persistentUser.getDescription(), getDescription())) {
                result = true;
            } else {
                try {
                    if (!areUserListsEqual(ServerUserCache.getInstance().getParents(persistentUser), parentsPanel
                            .getEditedUsers())) {
                        result = true;
                    } else {
                        if (user.isGroup()) {
                            result = !areUserListsEqual(ServerUserCache.getInstance().getChildren(persistentUser),
                                    childrenPanel.getEditedUsers());
                        }
                    }
                } catch (ServerSideException ex) {
                    LogUtils.log(ex);
                    // When relatives cannot be fetched, the form is treated as changed.
                    result = true;
                }
            }
        }

        return result;
    }

    protected void prepare() {
        // One FILL column; rows 0, 2, 4 and 6 hold the top panel, relatives, and the two
        // permission editors, with 5-pixel gaps between them.
        double[][] sizes = { { -1 }, { -2, 5, -2, 5, -2, 5, -2 } };
        setLayout(new TableLayout(sizes));

        loginField.setEnabled(false);
        panel = createTopPanel();

        parentsPanel = new VUserListPanel();
        parentsPanel.setAddButtonAction(new AddDependeciesAction(this, true));
        
        childrenPanel = new VUserListPanel();
        childrenPanel.setTitle(Inter.get("tools.usermanager.panel.children"));
        childrenPanel.setAddButtonAction(new AddDependeciesAction(this, false));

        // A 2x1 GridLayout gives parents and children equal height; setUser hides the children
        // panel for non-groups.
        JPanel relativesPanel = new JPanel(new GridLayout(2, 1));
        relativesPanel.add(parentsPanel);
        relativesPanel.add(childrenPanel);

        add(panel, "0,0,F,C");
        add(relativesPanel, "0,2,F,C");

        userManagementCheckEditor = new CheckPermissionEditor();
        transformationManagementCheckEditor = new CheckPermissionEditor();
        // Each editor is bound to its permission class before its label key is set.
        transformationManagementCheckEditor.initialize(QueryTransformationManagementPermission.class);
        userManagementCheckEditor.initialize(UserManagementPermission.class);
        transformationManagementCheckEditor.setDescriptionKey("tools.permissionmanager.button.transformationManagement");
        userManagementCheckEditor.setDescriptionKey("tools.permissionmanager.button.userManagement");

        add(userManagementCheckEditor.getEditorComponent(), "0,4,F,C");
        add(transformationManagementCheckEditor.getEditorComponent(), "0,6,F,C");

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    /**
     * Permission editors' components are cast to JCheckBox, so CheckPermissionEditor must supply a
     * JCheckBox for this to work.
     */
    protected void prepareListeners() {
        addContentChangedListener(nameField);
        addContentChangedListener(secondNameField);
        addContnetChangedListener(parentsPanel);
        addContnetChangedListener(childrenPanel);
        enabledCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                contentChanged();
            }
        });
        ((JCheckBox) userManagementCheckEditor.getEditorComponent()).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                contentChanged();
            }
        });
        ((JCheckBox) transformationManagementCheckEditor.getEditorComponent()).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                contentChanged();
            }
        });
    }

    /**
     * Removing a component that is not in the panel has no effect, so both branches can safely
     * strip the other layout's parts. A group name spans columns 3 to 7 ("3,2,7,2") at the long
     * width; a person gets separate first and second fields at the short width. revalidate and
     * repaint make the swap visible.
     */
    private void relayoutNamePanel() {
        if (user.isGroup()) {
            panel.remove(firstNameLabel);
            panel.remove(nameField);
            panel.remove(lastNameLabel);
            panel.remove(secondNameField);

            panel.add(nameLabel, "1,2,F,C");
            panel.add(nameField, "3,2,7,2");
            nameField.setPreferredSize(LONG_NAME_SIZE);
        } else {
            panel.remove(nameLabel);
            panel.remove(nameField);

            panel.add(firstNameLabel, "1,2,F,C");
            panel.add(nameField, "3,2,F,C");
            nameField.setPreferredSize(SHORT_NAME_SIZE);
            panel.add(lastNameLabel, "5,2,F,C");
            panel.add(secondNameField, "7,2,F,C");
        }
        panel.revalidate();
        panel.repaint();
    }

    /**
     * ignoreFlag wraps the whole load so programmatic changes fire no "update"; the editors get
     * the new user before the lists are reloaded.
     */
    public void setUser(User user) {
        ignoreFlag = true;
        IUser oldUser = this.user;
        this.user = user;
        userManagementCheckEditor.setCurrentUser(user);
        transformationManagementCheckEditor.setCurrentUser(user);

        boolean group = user.isGroup();
        childrenPanel.setVisible(group);

        loginField.setText(user.getLogin());
        enabledCheckBox.setSelected(user.isEnabled());
        parentsPanel.getUsersList().clearSelection();
        childrenPanel.getUsersList().clearSelection();
        // Example: the previous user was a person and the new one is a group, so relayout runs;
        // two persons in a row skip it.
        fillNamePanel((oldUser == null) || group != oldUser.isGroup());

        try {
            parentsPanel.setUsers(ServerUserCache.getInstance().getParents(user));
            if (group) {
                childrenPanel.setUsers(ServerUserCache.getInstance().getChildren(user));
            }
        } catch (ServerSideException e) {
        	// A cache failure is shown but the flag is still reset below, leaving the panel
        	// editable.
        	GuiUtils.showErrorMessage(this, e);
        }
        ignoreFlag = false;
    }
}
