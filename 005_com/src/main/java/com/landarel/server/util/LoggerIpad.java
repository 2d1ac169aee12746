/*
 * Wraps a log4j Logger and writes user actions as one pipe-delimited line each. The fixed-arity
 * info overloads pack their parameters into an array and call the array version. That version
 * joins the parameters with ":" and writes the line at INFO level. The error, debug and warn
 * methods pass their arguments straight to the logger.
 */
package com.landarel.server.util;

import com.landarel.entity.AbstractPersistentEntity;
import com.landarel.entity.User;

import org.apache.log4j.Logger;

/**
 *
 * A class that logs activity of users
 * All strings according to batabase that is formal structured has delimeter = "|"
 */
public class LoggerIpad {
	/**
	 * Assigned once in the constructor from the name given, so instances built with the same name
	 * share one log4j logger.
	 */
	private Logger logger = null;
	
	private static final String LD = "|"; // Line delimeter
	private static final String PD = ":"; // Param delimeter

	public LoggerIpad(String name){					
		logger = Logger.getLogger(name);		
	}
	/**logs activity of user. For this specific format user - loggedin user, action - action of the user, param - string which can be formated:
	 * 	smth:smth:NULL: or by default smth:<br>
	 *  example operations: 	Deleting pattern(s)<br>
	 * 	smth = uri:name:description;
	 * 
	 */
	public void info(User user, String action, Object param){
		this.info(user, action, new Object[]{param});
	}
	/**logs activity of user. For this specific format user - loggedin user, action - action of the user, param - string which can be formated:
	 * 	smth:smth:NULL: or by default smth:<br>
	 *  example operations: 	Creating attribute<br>
	 * 	smth = uri:prefix:lang:name:description;	 
	 * 
	 */
	public void info(User user, String action, Object param1, Object param2){
		this.info(user, action, new Object[]{param1,param2});		
	}
	/**logs activity of user. For this specific format user - loggedin user, action - action of the user, param - string which can be formated:
	 * 	smth:smth:NULL: or by default smth:<br>
	 *  example operations: 	Creating object from group<br>
	 * 	smth = uri:prefix:name:description;
	 * 
	 */
	public void info(User user, String action, Object param1, Object param2, Object param3){
		this.info(user, action, new Object[]{param1,param2,param3});
		
	}
	/**logs activity of user. For this specific format user - loggedin user, action - action of the user, params - objects joined with ":"
	 * general logging method
	 */
	public void info(User user, String action, Object[] params){
		// Every parameter is followed by ":", so the text always ends with ":" unless params is
		// empty. Persistent entities contribute toLogMessage() and nulls contribute "NULL". For
		// example, params {"x", null} give "x:NULL:".
		String paramstr="";
		for (int i = 0; i < params.length; i++) {
			if (params[i] != null) {
				if (params[i] instanceof AbstractPersistentEntity) {
					paramstr = paramstr
							+ ((AbstractPersistentEntity) params[i])
									.toLogMessage() + PD;
				} else {
					paramstr = paramstr +
							params[i].toString() + PD;
				}
			} else {
				paramstr = paramstr + "NULL" + PD;
			}
		}		
		// Writes "|login|action|params", for example "|admin|Deleting|x:NULL:". A null user throws
		// a NullPointerException here.
		logger.info(LD + user.getLogin() + LD +
				action + LD + paramstr);		
	}
	/**error message. description of ecxeptional situation
	 */
	public void error(Object arg, Throwable e){
		logger.error(arg,e);
	}
	public void error(Object arg) {
		logger.error(arg);
	}

	public void debug(Object arg) {
		logger.debug(arg);
	}

	public void warn(Object arg) {
		logger.warn(arg);
	}
	
}
