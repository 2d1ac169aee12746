package com.landarel.entity;

/**
 * Interface that must be implemented by all the entities that are persisted in the database.
 * Besides implementing this interface, you should extend AbstractPersistentEntity as well.
 * Each entity has an id field holding the numeric unique identifier assigned to each entity instance.
 */
public interface IPersistentEntity
{
	/////////////////////
	/**
	 * Get the identifier that identifies each instantiation of the entity.
	 * @return Long
	 */
	Long getId();
}
