package com.landarel.client.util.serverside;

import com.landarel.client.util.Config;
import com.landarel.client.util.Inter;
import com.landarel.client.util.Resources;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Class that loads and stores login information
 * to some file.
 */
public class LoginInfo {
	private static final String PASSWORD_FILE_LOCATION = Resources.correctFileName(Config.getProperty("password.file.location"));
	
	
	/**
	 * Loads login information from file.
	 * @return login info, <code>null</code> is not login information is contained in password file
	 * @throws IOException
	 */
	public static LoginInfo load() throws IOException {
		LoginInfo loginInfo = null;
		if (new File(PASSWORD_FILE_LOCATION).exists()) {
			BufferedReader reader = new BufferedReader(new FileReader(PASSWORD_FILE_LOCATION));
			try {
			
			String loginAndPassword;
			reader.readLine();				// skip first line (comment)
			loginAndPassword = reader.readLine();		// second line - login and password
			
			StringTokenizer st = new StringTokenizer(loginAndPassword, " ");
			String login = st.hasMoreTokens() ? st.nextToken() : null;
			String passwordHash = st.hasMoreTokens() ? st.nextToken() : null;
			
			if (login != null && passwordHash != null) {
				loginInfo = new LoginInfo(login, passwordHash);
			}
			} finally {
				reader.close();
			}
		}
		return loginInfo;
	}

	/**
	 * Deletes file with login info that was saved.
	 */
	public static void reset() {
		new File(PASSWORD_FILE_LOCATION).delete();
	}
	
	/**
	 * Saves login information.
	 * @param login
	 * @param passwordHash
	 */
	public static void save(String login, String passwordHash) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(PASSWORD_FILE_LOCATION));
		try {
		writer.write("# Password file for iPad, " + Inter.getDateFormatter().formatLocalized(new Date())); //$NON-NLS-1$
		writer.newLine();
		writer.write(login);
		writer.write(" "); //$NON-NLS-1$
		writer.write(passwordHash);
		} finally {
			writer.close();
		}
	}
	
	private String login;
	private String passwordHash;
	
	private LoginInfo(String login, String passwordHash) {
		super();
		this.login = login;
		this.passwordHash = passwordHash;
	}
	
	/**
	 * Returns login depicted by the info object.
	 * @return login
	 */
	public String getLogin() {
		return this.login;
	}
	
	/**
	 * Returns digest of password depicted by the info object
	 */
	public String getPasswordHash() {
		return this.passwordHash;
	}
}
