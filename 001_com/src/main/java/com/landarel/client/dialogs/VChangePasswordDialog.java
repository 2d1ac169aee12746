/*
 * Modal dialog that asks for a new password twice. A document listener on both fields keeps OK
 * enabled only while both are non-empty, and okPressed accepts only when the two entries match
 * character for character.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.util.Inter;

import info.clearthought.layout.TableLayout;

import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VChangePasswordDialog extends OKCancelDialog {

  protected static final int TEXT_FIELD_LENGTH = 20;

  private static final String TITLE = Inter.get("dialog.changepassword.title");

  protected JPasswordField confirmPasswordTextField;

  protected JPasswordField newPasswordTextField;

  public VChangePasswordDialog(JDialog owner) {
    super(owner, TITLE, true);
    pack();
    setLocationRelativeTo(getOwner());
  }

  public VChangePasswordDialog(JFrame owner) {
    super(owner, TITLE, true);
    pack();
    setLocationRelativeTo(getOwner());
  }

  /**
   * Enables OK only when both fields hold at least one character; whether they match is checked
   * later, in okPressed.
   */
  protected void checkTextField() {
    String newPass = getNewPassword();
    String confirmPass = String.valueOf(confirmPasswordTextField.getPassword());
    okButton.setEnabled(newPass.length() > 0 && confirmPass.length() > 0);
  }

  protected void createComponents() {
    super.createComponents();
    // The fields are built here so that createMainPanel and prepareListeners, which use them, find
    // them set.
    newPasswordTextField = new JPasswordField(TEXT_FIELD_LENGTH);
    confirmPasswordTextField = new JPasswordField(TEXT_FIELD_LENGTH);
  }

  protected JComponent createMainPanel() {
    JPanel panel = new JPanel();

    // TableLayout sizes: -1 is FILL and -2 is PREFERRED, so 5-pixel gaps surround a
    // preferred-width label column and a field column that takes the remaining width.
    final double[][] sizes = {{5, -2, 5, -1, 5}, // Columns
                              {5, -2, 5, -2, 5}}; // Rows
    TableLayout tableLayout = new TableLayout(sizes);
    panel.setLayout(tableLayout);

    panel.add(ComponentFactory.createJLabel("changePasswordDialog.label.newPassword"), "1, 1, L, C");
    panel.add(newPasswordTextField, "3, 1, F, C");

    panel.add(ComponentFactory.createJLabel("changePasswordDialog.label.confirmPassword"), "1, 3, L, C");
    panel.add(confirmPasswordTextField, "3, 3, F, C");

    return panel;
  }

  public String getNewPassword() {
    return String.valueOf(newPasswordTextField.getPassword());
  }

  protected void okPressed() {
    char[] pass = newPasswordTextField.getPassword();
    char[] confirmPass = confirmPasswordTextField.getPassword();
    // Arrays.equals compares the raw characters, so two empty entries would count as equal; in
    // practice they cannot reach here, because OK stays disabled while either field is empty.
    if (Arrays.equals(pass, confirmPass)) {
      modalResult = MODAL_RESULT_OK;
      close();
    } else {
      // On a mismatch the dialog stays open with the entries kept, and modalResult is left
      // unchanged.
      JOptionPane.showMessageDialog(this, Inter.get("tools.usermanager.passwordDoNotCoincide"), "",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  protected void prepareListeners() {
    super.prepareListeners();
    DocumentListener documentListener = new TextFieldDocumentListener();
    newPasswordTextField.getDocument().addDocumentListener(documentListener);
    confirmPasswordTextField.getDocument().addDocumentListener(documentListener);

    // Runs once after the listeners are attached, so OK starts disabled while both fields are
    // empty.
    checkTextField();
  }

  private class TextFieldDocumentListener implements DocumentListener {
    public void changedUpdate(DocumentEvent e) {
      checkTextField();
    }

    public void insertUpdate(DocumentEvent e) {
      checkTextField();
    }

    public void removeUpdate(DocumentEvent e) {
      checkTextField();
    }
  }
}
