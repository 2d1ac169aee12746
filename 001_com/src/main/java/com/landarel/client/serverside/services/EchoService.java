/*
 * Refreshes the session by echoing a string to the server and making the MUID it returns the new
 * Session. When there is no session UID it returns null without contacting the server.
 */
package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.exception.ServerException;
import com.landarel.util.MUID;

import java.rmi.RemoteException;

public class EchoService {

	public static MUID echo(final String bstring) throws ServerSideException {

		try {
			MUID guid = Session.getUID();
			if (guid == null) {
				return null;
			} else {
				MUID guid1 = ServerKeeper.getServerSide().echo(bstring,
						Session.getUID());
				// Later service calls use guid1 from Session.getUID() rather than the old UID.
				Session.createSession(guid1);
				return guid1;
			}
		} catch (ServerException ex) {
			throw ServerSideException.create("error.noResponse", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.noResponse");
		}

	}

	private EchoService() {
		super();
	}

}
