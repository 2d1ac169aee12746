/*
 * Holds a persistent entity and an int action code, given by the CREATED, UPDATED or DELETED
 * constants, for entity listeners. The event source is the object that fired it.
 */
package com.landarel.client.serverside.event;

import com.landarel.entity.IPersistentEntity;

import java.util.EventObject;

public class ServerEntityModifiedEvent extends EventObject {

	public static final int CREATED = 0;
	public static final int UPDATED = 1;
	public static final int DELETED = 2;
	
	private int action;
	private IPersistentEntity entity;

	public ServerEntityModifiedEvent(Object source, IPersistentEntity entity, int action){
		super(source);
		this.entity = entity;
		// The action is stored unchecked, so any int is accepted.
		this.action = action;
	}
	
	public int getAction(){
		return action;
	}
	
	public IPersistentEntity getEntity(){
		return entity;
	}	
	
}
