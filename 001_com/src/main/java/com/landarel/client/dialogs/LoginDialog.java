/*
 * Collects a user name and password for a login that runs elsewhere. Pressing Login, or showing
 * the dialog with autoLogin on, calls login(). login() checks both fields, disables the inputs,
 * starts the waiting label and fires the action set by setLoginAction. The caller reports failure
 * through setErrorMessage, which re-enables the inputs. A thread registered through setLoginThread
 * is interrupted by both close paths.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.components.WaitingLabel;
import com.landarel.client.util.Inter;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

public class LoginDialog extends OKCancelDialog {
	private static final String TITLE = Inter.get("dialog.title.login");

	boolean autoLogin;
	/**
	 * Set through setSavePassword and cleared by the first edit to either field. Fill the password
	 * before calling setSavePassword(true), because a later setPassword or setLogin resets it.
	 */
	private boolean isFakePassword;

	private ActionListener loginAction;

	private JTextField loginField;

	private Thread loginThread;

	private JPasswordField passwordField;

	private JCheckBox savePasswordCheckBox;

	private WaitingLabel waitingLabel;

	public LoginDialog(Dialog owner) {
		super(owner, TITLE, true);
		pack();
		setLocationRelativeTo(getOwner());
	}

	public LoginDialog(Frame owner) {
		super(owner, TITLE, true);
		pack();
		setLocationRelativeTo(getOwner());
	}

	public void close() {
		// Signals a registered login thread before the dialog closes; the window-event close path
		// does the same.
		if (loginThread != null) {
			loginThread.interrupt();
		}
		super.close();
	}

	protected void close(WindowEvent e) {
		if (loginThread != null) {
			loginThread.interrupt();
		}
		super.close(e);
	}

	protected JComponent createMainPanel() {
		JComponent panel = super.createMainPanel();

		JLabel loginLabel = ComponentFactory.createJLabel("dialog.login.label.userName");
		JLabel passwordLabel = ComponentFactory.createJLabel("dialog.login.label.password");

		loginField = new JTextField(10);
		passwordField = new JPasswordField();
		savePasswordCheckBox = ComponentFactory.createJCheckBox("dialog.login.button.rememberPassword");
		savePasswordCheckBox.setSelected(true);
		waitingLabel = new WaitingLabel();

		double[][] sizes =
			{
				{ TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }
			};

		panel.setLayout(new TableLayout(sizes));

		panel.add(loginLabel, "0,0,F,C");
		panel.add(passwordLabel, "0,2,F,C");
		panel.add(loginField, "2,0,F,C");
		panel.add(passwordField, "2,2,F,C");
		panel.add(savePasswordCheckBox, "2,4,F,C");
		panel.add(waitingLabel, "0,6,2,1");

		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		return panel;
	}

	protected JButton createOKButton() {
		return ComponentFactory.createJButton("dialog.login.button.login");
	}

	public void dispose() {
		waitingLabel.stopWaiting(null);
		setComponentsEnabled(true);
		super.dispose();
	}

	public String getErrorMessage() {
		// Returns whatever the waiting label shows: the last error after setErrorMessage, or the
		// progress message while a login runs.
		return waitingLabel.getText();
	}

	public String getLogin() {
		return loginField.getText();
	}

	public char[] getPassword() {
		return passwordField.getPassword();
	}

	public boolean isFakePassword() {
		return isFakePassword;
	}

	public boolean isSavePassword() {
		return savePasswordCheckBox.isSelected();
	}

	protected void login() {
		// The user name must contain a non-space character and the password must be non-empty;
		// otherwise nothing happens.
		if (getPassword().length == 0 || getLogin().trim().length() == 0) {
			return;
		}

		// The OK result is set before the action runs, so it is already in place if the action
		// closes the dialog.
		modalResult = MODAL_RESULT_OK;

		setComponentsEnabled(false);

		waitingLabel.startWaiting(Inter.get("dialog.login.msg.login"));

		if (loginAction != null) {
			// The event source is this dialog, so the action can reach its getters.
			loginAction.actionPerformed(new ActionEvent(this, 0, null));
		}
	}

	protected void okPressed() {
		login();
	}

	protected void prepareListeners() {
		super.prepareListeners();

		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				// Auto-login fires only when both fields already hold text, as the enabled OK
				// button shows.
				if (okButton.isEnabled() && autoLogin) {
					login();
				}
			}
		});

		DocumentListener docListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				clearPasswordFieldIfNeeded(e);
				updateLoginButton();
			}

			private void clearPasswordFieldIfNeeded(DocumentEvent e) {
				if (isFakePassword) {
					// Editing the login replaces the remembered password
					if (e.getDocument() != passwordField.getDocument()) {
						// Edits made in the password field itself are skipped here, so typing a
						// new password keeps what was typed.
						passwordField.setText("");
					}
					isFakePassword = false;
				}
			}

			public void insertUpdate(DocumentEvent e) {
				clearPasswordFieldIfNeeded(e);
				updateLoginButton();
			}

			public void removeUpdate(DocumentEvent e) {
				clearPasswordFieldIfNeeded(e);
				updateLoginButton();
			}
		};
		loginField.getDocument().addDocumentListener(docListener);
		passwordField.getDocument().addDocumentListener(docListener);
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setCancelEnabled(boolean en) {
		getCloseDialogAction().setEnabled(en);
		cancelButton.setEnabled(en);
	}

	/**
	 * Enabling leaves the OK button to updateLoginButton's field check; disabling always turns it
	 * off.
	 */
	private void setComponentsEnabled(boolean value) {
		loginField.setEnabled(value);
		passwordField.setEnabled(value);
		savePasswordCheckBox.setEnabled(value);

		if (value) {
			updateLoginButton();
		} else {
			okButton.setEnabled(value);
		}
	}

	public void setErrorMessage(String msg) {
		waitingLabel.stopWaiting(msg);
		setComponentsEnabled(true);
		// Packs again because the error text can make the waiting label wider or taller.
		pack();
		updateMinimumSize();
	}

	public void setLogin(String login) {
		loginField.setText(login);
	}

	public void setLoginAction(ActionListener actionListener) {
		loginAction = actionListener;
	}

	public void setLoginThread(Thread loginThread) {
		this.loginThread = loginThread;
	}

	public void setMessage(String msg) {
		waitingLabel.setText(msg);
	}

	public void setPassword(String password) {
		passwordField.setText(password);
	}

	public void setSavePassword(boolean savePassword) {
		this.isFakePassword = savePassword;
		savePasswordCheckBox.setSelected(savePassword);
	}

	public void show() {
		String login = loginField.getText();
		// Focus goes to the user name when it is blank, otherwise to the password.
		if (login == null || login.trim().length() <= 0) {
			loginField.requestFocus();
		} else {
			passwordField.requestFocus();
		}

		setCancelEnabled(true);
		setComponentsEnabled(true);
		super.show();
	}

	private void updateLoginButton() {
		// Checks only for empty text, without trimming. Once enabled, OK becomes the root pane's
		// default button, so Enter triggers it.
		boolean enabled = !StringUtils.isEmpty(loginField.getText()) && !StringUtils.isEmpty(String.valueOf(passwordField.getPassword()));
		okButton.setEnabled(enabled);
		if (enabled)
			getRootPane().setDefaultButton(okButton);
	}
}
