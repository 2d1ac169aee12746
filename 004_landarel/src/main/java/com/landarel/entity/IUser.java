package com.landarel.entity;

/**
 * Interface that can be implemented by a User concrete subclass.
 */
public interface IUser extends IPersistentEntity
{
	String getDescription();

	Long getHomeDirId();
	
	String getLogin();

	boolean isEnabled();

	boolean isGroup();
}
