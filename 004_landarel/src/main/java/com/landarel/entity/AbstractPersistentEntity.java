package com.landarel.entity;

import com.landarel.util.CommonUtilities;

import java.io.Serializable;

/**
 * An entity that is persisted in the database.
 */
public abstract class AbstractPersistentEntity implements IPersistentEntity, Serializable
{
	protected static final String LD = ","; //log delimiter
	protected Long id;    // identifier field

	/////////////////////
	/**
	 Constructor.
	 */
	public AbstractPersistentEntity()
	{
	}

	/////////////////////
	/**
	 Constructor.
	 @param val the identifier that identifies the entity
	 */
	public AbstractPersistentEntity(Long val)
	{
		id = val;
	}

	/////////////////////
	/**
	 Compare two objects to see if they are equal.
	 Two objects are equal when their classes are identical and their identifiers are the same.
	 @param obj
	 @return boolean
	 */
	public boolean equals(Object obj)
	{
		boolean ret = false;
		if (null != obj && this.getClass() == obj.getClass())
		{
			AbstractPersistentEntity fpr = (AbstractPersistentEntity) obj;
			ret = CommonUtilities.equalIds(id,fpr.id);
		}
		return ret;
	}

	/////////////////////
	/**
	 Get the identifier that identifies the entity.
	 @return Long
	 */
	public Long getId()
	{
		return id;
	}

	/////////////////////
	/**
	 Get the hashcode for the entity.
	 The hashcode is for the identifier.
	 So entities with the same identifier will have the same hashcode (even if they are entities of different dto classes!).
	 @return int
	 */
	public int hashCode()
	{
		return CommonUtilities.hashCode(id);
	}

	/////////////////////
	/**
	 Set the identifier that identifies the entity.
	 @param val Long
	 */
	public void setId(Long val)
	{
		this.id = val;
	}

	/////////////////////
	/**
	 Get a string that represents the object in writing in the log file.
	 @return String
	 */
	public String toLogMessage()
	{
		return id + LD + toLogString();
	}

	/////////////////////
	/**
	 Get a string that represents precisely what must be represented in the log.
	 @return String
	 */
	protected String toLogString()
	{
		return getClass().getName();
	}
}
