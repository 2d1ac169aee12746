package com.landarel.entity;

/**
 * Interface for entities that hold the identifier of the user that owns the entity.
 * Note that your entity can still implement IOwnedEntity if it is an entity that does not have an owner.
 * Just return null if getUserId is called.
 */
public interface IOwnedEntity extends IPersistentEntity
{
	/////////////////////
	/** <p>Get the identifier of the user that owns the entity.</p>
		@return Long
	 */
	Long getUserId();
}
