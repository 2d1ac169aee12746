package com.landarel.client.util.serverside;

import com.landarel.client.dialogs.LoginDialog;
import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.cache.ServerUserPermissionCache;
import com.landarel.client.serverside.services.LoginService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.exception.DuplicateLoginException;
import com.landarel.util.HashUtil;
import com.landarel.util.MUID;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.rmi.server.RMISocketFactory;

import javax.swing.SwingUtilities;

/**
 * Performs users login and logout to the iPad service.
 * This class is singleton.
 */
public class LoginPerformer {
	static class LoginThread extends Thread {
		private LoginDialog dialog;
		
		public LoginThread(LoginPerformer loginPerformer, LoginDialog dialog) {
			super();
			this.loginPerformer = loginPerformer;
			this.dialog = dialog;
			dialog.setLoginThread(this);
		}

		private void disposeDialog(final LoginDialog dialog) {
			SwingUtilities.invokeLater(new Runnable() {
				/**
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					dialog.dispose();
				}
			});
		}

		/**
		 * Performs login attempt; if the user is already logged in,
		 * the login is forced.
		 * 
		 * @param login
		 * @param passwordHash
		 */
		private MUID doLogin(String login, String passwordHash) {
			try {
				return loginImpl(login, passwordHash);
			} catch (DuplicateLoginException ex) {
				return forcedLoginImpl(login, passwordHash);
			}
		}

		/**
		 * Performs forced login to the server
		 * 
		 * @param login
		 * @param passwordHash
		 * @return id of login session.
		 */
		private MUID forcedLoginImpl(String login, String passwordHash) {
			try {
				return LoginService.login(login, passwordHash, true);
			} catch (Exception ex) {
				LogUtils.log(ex);
				return null;
			}
		}

		/**
		 * Performs login to the server
		 * 
		 * @param login
		 * @param passwordHash
		 */
		private MUID loginImpl(String login, String passwordHash) throws DuplicateLoginException {
			try {
				return LoginService.login(login, passwordHash, false);
			} catch (DuplicateLoginException e) {
				throw e;
			} catch (Exception ex) {
				LogUtils.log(ex);
				return null;
			}
		}
		
		/**
		 * @see java.lang.Thread#run()
		 */
		public void run() {
			MUID loginSessionId;
			String login = dialog.getLogin();
			boolean savePassword = dialog.isSavePassword();
			String password = dialog.isFakePassword() ? LoginPerformer.EMPTY_PASSWORD_MASK : new String(dialog.getPassword());
			String passwordHash = dialog.isFakePassword()
				? loginPerformer.loginInfo.getPasswordHash()
				: HashUtil.digest(password);
			
			if (!savePassword && loginPerformer.loginInfo != null) {
				LoginInfo.reset();
			}
			
			LogUtils.getLogger().info(
					"Try to connect to the server using " + RMISocketFactory.getSocketFactory().getClass()); //$NON-NLS-1$
			
			/* try to login to the iPad service */
			LogUtils.getLogger().info(
					"Login to the server by URL: " + ServerKeeper.getServerUrl()  //$NON-NLS-1$
							+ " as " + login); //$NON-NLS-1$
			
			loginSessionId = doLogin(login, passwordHash);
			if (loginSessionId == null) {
				showError(dialog);
				return;
			}
			
			try {
				// create new session
				Session.createSession(loginSessionId);
				
				// check interruption
				if (isInterrupted()) {
					loginPerformer.logout();
					return;
				}
				
				/* initialize cache */
				ServerUserCache.initialize(LoginService.whoAmI(), passwordHash);

				// check interruption
				if (isInterrupted()) {
					loginPerformer.logout();
					return;
				}
				
				/* initialize permission registry cache */
				if (PermissionRegistry.getRegisteredPermissions().length == 0) {
					LoginService.initializePermissionRegistry();
				}
				
				// check interruption
				if (isInterrupted()) {
					loginPerformer.logout();
					return;
				}

				/* initialize permission cache */
				ServerUserPermissionCache.initialize();

				// check interruption
				if (isInterrupted()) {
					loginPerformer.logout();
					return;
				}
				
				dialog.setCancelEnabled(false);

				OnlineStatusManager.getInstance().setOnline(true);
			} catch (ServerSideException ex) {
				loginPerformer.logout();
				showError(dialog);
				return;
			}
			
			loginPerformer.lastLogin = login;
			if (savePassword) {
				loginPerformer.saveLoginInfo(login, passwordHash);
			}

			disposeDialog(dialog);
		}

		private void showError(final LoginDialog dialog) {
			SwingUtilities.invokeLater(new Runnable() {
				/**
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					dialog.setErrorMessage(Inter.get("dialog.login.error.cannotLogin")); //$NON-NLS-1$
				}
			});
		}

		private void showMessage(final LoginDialog dialog, final String msgKey) {
			SwingUtilities.invokeLater(new Runnable() {
				/**
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					dialog.setMessage(Inter.get(msgKey));
				}
			});
		}

		final LoginPerformer loginPerformer;
	}
	private static LoginPerformer Instance;
	private static final String PASSWORD_MASK = "*****"; //$NON-NLS-1$
	private static final String EMPTY_PASSWORD_MASK = ""; //$NON-NLS-1$
	
	private static final int LOGOUT_TIMEOUT = 2500;
	
	/**
	 * Returns single instance of login performer 
	 */
	public static LoginPerformer getInstance() {
		if (Instance == null) {
			Instance = new LoginPerformer();
		}
		return Instance;
	}
	
	private LoginInfo loginInfo;
	
	/** login which was performed last time */
	private String lastLogin;
		
	private LoginPerformer() {
		super();
	}

	/**
	 * Factory method. Creates instance of login dialog of 
	 * the passed parent instance.
	 * 
	 * @param parent
	 *            parent frame or window
	 */
	protected LoginDialog createLoginDialog(Window parent) {
		LoginDialog dialog;
		if (parent instanceof Frame) {
			dialog = new LoginDialog((Frame) parent);
		} else if (parent instanceof Dialog) {
			dialog = new LoginDialog((Dialog) parent);
		} else {
			dialog = new LoginDialog((Frame) null);
		}
		return dialog;
	}
	
	/**
	 * Returns login which was performed last time.
	 */
	public String getLastLogin() {
		return lastLogin;
	}
	
	/**
	 * Loads login information from file
	 */
	private LoginInfo loadLoginInfo() {
		try {
			return LoginInfo.load();
		} catch (IOException ex) {
			LogUtils.getLogger().error("Loding password file", ex); //$NON-NLS-1$
			return null;
		}
	}
	
	/**
	 * Performs synchronous login to the server. Shows do dialog box for
	 * entering of username and password.
	 */
	public boolean login(Window parent) {
		return login(parent, true);
	}

	/**
	 * Performs synchronous login to the server. Shows modal dialog box for
	 * entering of username and password.
	 * @param parent parent window
	 * @param autoLoginEnabled
	 */
	public boolean login(Window parent, boolean autoLoginEnabled) {
		if (OnlineStatusManager.getInstance().isOnline()) {
			return true;
		}
		
		LoginDialog loginDialog = createLoginDialog(parent);

		setupLoginDialog(loginDialog);
		loginDialog.setAutoLogin(autoLoginEnabled);
		loginDialog.show();

		return OnlineStatusManager.getInstance().isOnline();
	}
	
	/**
	 * Logout from iPad service
	 */
	public void logout() {
		Thread logoutThread = new Thread() {
			public void run() {
				try {
					LogUtils.getLogger().info("Logout..."); //$NON-NLS-1$
					LoginService.logout();
				} catch (Exception ex) {
					LogUtils.log(ex);
				} finally {
					setOnline(false);
				}
			}
		};
		logoutThread.start();
		
		try {
			logoutThread.join(LOGOUT_TIMEOUT);
		} catch (InterruptedException e) {
			LogUtils.log(e);
		}
	}
	
	private void saveLoginInfo(String login, String passwordHash) {
		try {
			LoginInfo.save(login, passwordHash);
		} catch (IOException e) {
			LogUtils.getLogger().error("Saving password file", e); //$NON-NLS-1$
		}
	}
	
	public void setLastLogin(String login) {
		this.lastLogin = login;
	}
	
	
	/**
	 * Sets online status of iPad.
	 *
	 * @param online
	 */
	final void setOnline(final boolean online) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				OnlineStatusManager.getInstance().setOnline(online);
			}
		});
	}
	
	/** Set ups the login dialog before showing */
	protected void setupLoginDialog(final LoginDialog loginDialog) {
		loginDialog.setLoginAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LoginThread loginThread = new LoginThread(LoginPerformer.this, loginDialog);
				loginThread.start();
			}
		});

		this.loginInfo = loadLoginInfo();
		String login = loginInfo != null ? loginInfo.getLogin() : lastLogin;
		String password = loginInfo != null ? PASSWORD_MASK : EMPTY_PASSWORD_MASK;
		loginDialog.setLogin(login);
		loginDialog.setPassword(password);
		loginDialog.setSavePassword(true);
	}
}
