package com.landarel.entity;

/**
 * An entity that belongs to a user.
 */
public abstract class AbstractOwnedEntity extends AbstractPersistentEntity implements IOwnedEntity
{
	protected transient User user;
	protected Long userId;

	/////////////////////
	/**
	 Constructor.
	 */
	public AbstractOwnedEntity()
	{
		super();
	}

	/////////////////////
	/**
	 Constructor.
	 @param id the identifier that identifies the entity
	 @param userId the identifier of the user that owns the entity (null if no owner)
	 */
	public AbstractOwnedEntity(Long id, Long userId)
	{
		super(id);
		this.userId = userId;
	}

	/////////////////////
	/**
	 Get the user that owns the entity.
	 @return User
	 */
	public User getUser()
	{
		return user;
	}

	/////////////////////
	/**
	 Get the identifier of the user that owns the entity.
	 @return Long
	 */
	public Long getUserId()
	{
		return userId;
	}

	/////////////////////
	/**
	 Set the user that owns the entity.
	 @param val User
	 */
	public void setUser(User val)
	{
		if (null != val)
		{
			setUserId(val.getId());
		}
		this.user = val;
	}

	/////////////////////
	/**
	 Set the identifier of the user that owns the entity.
	 @param val
	 */
	public void setUserId(Long val)
	{
		this.userId = val;
	}
}
