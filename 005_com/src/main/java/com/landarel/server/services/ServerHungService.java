/*
 * Runs as a watchdog thread that periodically logs in to the local RMI server side as a dedicated
 * check user. When a login attempt times out, it looks up the server manager over RMI and asks it
 * to restart the server. The constructor fetches the check user's stored password once, creating
 * the user if absent. run then loops forever, sleeping, calling check and acting on its result.
 * The port field is filled by check from configuration and reused by run for the server manager
 * lookup.
 */
package com.landarel.server.services;

import com.landarel.entity.User;
import com.landarel.exception.ServerException;
import com.landarel.server.db.Sessions;
import com.landarel.server.servermanager.IServerManager;
import com.landarel.server.util.Config;
import com.landarel.server.util.LoggerIpad;
import com.landarel.services.IServerSideConstants;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.MUID;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * Periodically checks whether the server hangs
 * and asks the server manager to restart it if so.
 */
public class ServerHungService extends Thread {

	private static LoggerIpad logger = new LoggerIpad(ServerHungService.class.getName());
	
    /**
     * Pause between checks in milliseconds, read from check.time when run starts; it stays 0 if
     * that value cannot be read or parsed.
     */
    protected int checkTime;
    protected String port;
    /**
     * Stored password of __CHECK_USER as returned by getPasswordDigest, sent unchanged on every
     * login; null if that lookup failed.
     */
    protected String password;
    
    public ServerHungService(){
		String user = "__CHECK_USER";
		password = this.getPasswordDigest(user);
    }

	/**
	 * Returns false only when the login call fails with an UnmarshalException caused by a
	 * SocketTimeoutException; success and every other caught failure return true, so only a
	 * timeout counts as a hang. The finally block logs out whenever a remote stub was obtained,
	 * ignoring any error from that logout.
	 */
	private boolean check(){
		IServerSideRemote sideRemote = null;
		MUID muid = null;
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new RMISecurityManager());
		}
		try {
			port = Config.getProperty("rmi.port");
			String user = "__CHECK_USER";
			sideRemote = (IServerSideRemote) Naming.lookup("rmi://localhost:" + port + "/serverside");
			muid = sideRemote.login(user, this.password, IServerSideConstants.READ_ONLY_LOGIN_MODE);
			return true;
		} catch(UnmarshalException ue){
			if (!(ue.getCause() instanceof SocketTimeoutException)) return true;
			try {
				sideRemote.logout(muid);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			} catch (ServerException e1) {
				e1.printStackTrace();
			}
		}catch (MalformedURLException e) {
			e.printStackTrace();
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
			return true;
		} catch (NotBoundException e) {
			e.printStackTrace();
			return true;
		} catch (ServerException e) {
			try {
				sideRemote.logout(muid);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			} catch (ServerException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return true;
		} finally{
	    	try {
	    		if (sideRemote != null) sideRemote.logout(muid);
	    	}catch(RemoteException re){
	    	} catch (ServerException e) {
			}
		}
		return false;
	}
	
	public void run(){
		IServerManager serverManager;
		
		try {
			this.checkTime = new Integer(Config.getProperty("check.time")).intValue();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		while (true){
			try {
				sleep(checkTime);
				if (!this.check()){
					logger.error("Server hung. Try to restart server");
					
					// Reuses the port that the check call just made read from rmi.port.
					serverManager = (IServerManager) Naming.lookup("rmi://localhost:"+port+"/servermanager");
					serverManager.restart();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Looks the user up by login and returns its password field. If none exists, it creates one
	 * through UserService with login __CHECK_USER and password pass, closing the session first and
	 * reopening it to read the new row. Any exception yields null.
	 */
	public String getPasswordDigest(String login) {
		Session ses = null;
		try {
			ses = Sessions.openSession();
			List list = ses.find("from User as user where user.login = ?", login, Hibernate.STRING);
			if (list.size() == 0){
				IServerSideRemote sideRemote = null;
	    		sideRemote = (IServerSideRemote) Naming.lookup("rmi://localhost:"+port+"/serverside");
	    		User user = new User();
	    		user.setLogin("__CHECK_USER");
	    		user.setPassword("pass");
	    		user.setDescription("");
	    		user.setIsGroup(new Boolean(false));
	    		user.setEnabled(new Boolean(true));
	    		ses.close();
	    		UserService us = new UserService();
	    		us.createUser(user, new String[]{});
				ses = Sessions.openSession();
				list = ses.find("from User as user where user.login = ?", "__CHECK_USER", Hibernate.STRING);
			}
			User u = (User)list.get(0);
			return u.getPassword();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			if (ses != null) {
				try {
					ses.close();
				} catch (HibernateException e) {
					e.fillInStackTrace();
				}
				ses = null;
			}
		}
		return null;
	}
}
