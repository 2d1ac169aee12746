/*
 * Returns the given message unchanged after logging it at debug level.
 */
package com.landarel.server.services;

import org.apache.log4j.Logger;

public class EchoService {

	private static Logger logger = Logger.getLogger(UserService.class.getName());

	public String echo(String msg) {   
		logger.debug("EchoService: " + msg);
		return msg;
	}

}
