/*
 * Callback contract for the change events fired by AbstractEntityService.fireEntityModified.
 */
package com.landarel.client.serverside.event;

import java.util.EventListener;

public interface IServerEntityListener extends EventListener {

	public void entityModified(ServerEntityModifiedEvent evt);
	
}
