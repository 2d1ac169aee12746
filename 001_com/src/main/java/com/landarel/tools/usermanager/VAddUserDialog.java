/*
 * Modal dialog that collects login, name and password for a new user or group and builds a User
 * from them. createComponents and createMainPanel build the fields and the table layout. The
 * constructors then remove the last-name row for a group. A document listener keeps OK enabled
 * only while login, password and confirmation are non-blank. okPressed checks that the two
 * passwords match, then builds the User with a hashed password and closes. getUser returns that
 * User, or null if the dialog was cancelled or never confirmed.
 */
package com.landarel.tools.usermanager;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.util.Inter;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.User;
import com.landarel.util.HashUtil;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VAddUserDialog extends OKCancelDialog
{
    /**
     * Titles are looked up once, when the class loads.
     */
    private static final String ADD_GROUP_TITLE
        = Inter.get("dialog.newUser.title.group");

    private static final String ADD_USER_TITLE
        = Inter.get("dialog.newUser.title.user");


    protected JTextField firstName;
    /**
     * True when adding a person, false when adding a group.
     */
    boolean isUser;
    protected JTextField lastName;
    JLabel lastNameLabel;
    protected JTextField loginTextField;
    JLabel nameLabel;
    JPanel panel;
    protected JPasswordField passwordConfirmationTextField;
    protected JPasswordField passwordTextField;


    /**
     * Static because it is called in the super(...) argument, before the instance is set up.
     */
    private static String getTitle(boolean isUser)
    {
        return isUser ? ADD_USER_TITLE : ADD_GROUP_TITLE;
    }


    protected User user = null;


    /**
     * Expects panel, lastName and lastNameLabel to exist once the superclass constructor returns.
     * For a group it drops the last-name row and relabels the first-name row as the name.
     */
    public VAddUserDialog(Dialog owner, boolean isUser)
    {
        super(owner, getTitle(isUser), true);

        this.isUser = isUser;
        if (!isUser)
        {
            panel.remove(lastName);
            panel.remove(lastNameLabel);

            nameLabel.setText(Inter.get("tools.usermanager.label.name"));
        }

        pack();
        setLocationRelativeTo(getParent());
    }


    public VAddUserDialog(Frame owner, boolean isUser)
    {
        super(owner, getTitle(isUser), true);

        this.isUser = isUser;
        if (!isUser)
        {
            panel.remove(lastName);
            panel.remove(lastNameLabel);

            nameLabel.setText(Inter.get("tools.usermanager.label.name"));
        }

        pack();
        setLocationRelativeTo(getParent());
    }


    /**
     * Only the non-blank rule is checked here; whether the two passwords match is left to
     * okPressed. First and last names are optional.
     */
    protected void checkTextField()
    {
        String pass = String.valueOf(passwordTextField.getPassword());
        String confirmPass = String.valueOf(passwordConfirmationTextField
            .getPassword());

        boolean flag = loginTextField.getText().trim().length() > 0
            && pass.trim().length() > 0
            && confirmPass.trim().length() > 0;
        okButton.setEnabled(flag);
    }


    protected void createComponents()
    {
        super.createComponents();

        loginTextField = new JTextField(20);
        firstName = new JTextField(20);
        lastName = new JTextField(20);
        passwordTextField = new JPasswordField(20);
        passwordConfirmationTextField = new JPasswordField(20);

        nameLabel =
            new JLabel(Inter.get("tools.usermanager.label.firstName"));

        lastNameLabel =
            new JLabel(Inter.get("tools.usermanager.label.lastName"));

    }

    protected JComponent createMainPanel()
    {
        // In TableLayout, -2 is PREFERRED and -1 is FILL. The columns are gap, label, gap,
        // stretching field, gap. The rows are five preferred-height rows between 5-pixel gaps, so
        // a group's emptied last-name row collapses to zero height.
        double[][] sizes = {{5, -2, 5, -1, 5},
                            {5, -2, 5, -2, 5, -2, 5, -2, 5, -2, 5}};
        TableLayout tableLayout = new TableLayout(sizes);

        panel = new JPanel(tableLayout);

        // Constraints read "column, row, horizontal, vertical": L is left, F is fill and C is
        // centre.
        panel.add(ComponentFactory.createJLabel(
            "tools.usermanager.label.login"), "1, 1, L, C");
        panel.add(loginTextField, "3, 1, F, C");
        
        panel.add(nameLabel, "1,3,L,C");
        panel.add(firstName, "3,3,F,C");

        panel.add(lastNameLabel, "1,5,L,C");
        panel.add(lastName, "3,5,F,C");

        panel.add(ComponentFactory.createJLabel(
            "tools.usermanager.label.password"), "1,7,L,C");
        panel.add(passwordTextField, "3, 7, F, C");

        panel.add(ComponentFactory.createJLabel(
            "changePasswordDialog.label.confirmPassword"), "1, 9, L, C");
        panel.add(passwordConfirmationTextField, "3, 9, F, C");

        return panel;
    }


    public User getUser()
    {
        return user;
    }


    public void okPressed()
    {
        char[] pass = passwordTextField.getPassword();
        char[] confirmPass = passwordConfirmationTextField.getPassword();
        boolean error = false;
        // The raw characters are compared without trimming, so "abc " and "abc" count as different
        // even though checkTextField trims.
        if (!Arrays.equals(pass, confirmPass))
        {
            error = true;
            GuiUtils.showErrorMessage(
                this,
                "tools.usermanager.message.passwordDoNotCoincide");
        }

        if (!error)
        {
            user = new User();
            user.setLogin(loginTextField.getText());
            // A user's description is "first|last" trimmed at both ends. For example, first " Ann
            // " and last "Lee " give "Ann|Lee"; an empty first name gives "|Lee".
            if(isUser)
            user.setDescription((firstName.getText().trim()+"|" + lastName.getText()).trim());
            else
                user.setDescription(firstName.getText().trim());
            // Only the digest of the password is stored on the User, never the typed characters.
            user.setPassword(HashUtil.digest(String.valueOf(pass)));
            user.setEnabled(Boolean.TRUE);
            user.setIsGroup(!isUser);

            // modalResult is set before close so the caller can tell confirmation from cancel.
            modalResult = MODAL_RESULT_OK;
            close();
        }

    }


    protected void prepareListeners()
    {
        super.prepareListeners();

        // A single listener instance serves every watched field, since each event just re-runs the
        // same check.
        DocumentListener documentListener = new TextFieldDocumentListener();

        loginTextField.getDocument().addDocumentListener(documentListener);
        passwordTextField.getDocument().addDocumentListener(documentListener);
        passwordConfirmationTextField.getDocument().addDocumentListener(
            documentListener);
        lastName.getDocument().addDocumentListener(
                		    documentListener);
        // Runs once up front so OK starts disabled while the required fields are empty.
        checkTextField();
    }

    /**
     * Maps all three document events to the same re-check of the required fields.
     */
    private class TextFieldDocumentListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent e)
        {
            checkTextField();
        }


        public void insertUpdate(DocumentEvent e)
        {
            checkTextField();
        }


        public void removeUpdate(DocumentEvent e)
        {
            checkTextField();
        }

    }

}
