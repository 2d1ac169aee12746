package com.landarel.entity;

public class Permission extends AbstractPersistentEntity
{
	private static final int MAX_SIZE_CLASS_NAME = 255;

	private String className;
	private String entityClassName;

	//////////////////////
	/**
	 * <p>Constructor.</p>
	 */
	public Permission()
	{
		super();
	}

	//////////////////////
	/**
	 * <p>Constructor.</p>
	 */
	public Permission(Long newId)
	{
		super(newId);
	}

	//////////////////////
	/**
	 * <p>Get the class name of the permission.</p>
	 * @return String
	 */
	public String getClassName()
	{
		return className;
	}

	//////////////////////
	/**
	 * <p>Get the entity class that is protected by this permission, or null if it is not set or cannot be loaded.</p>
	 * @return Class
	 */
	public Class getEntityClass()
	{
		Class entityClass = null;
		if (null != entityClassName)
		{
			try
			{
				entityClass = Class.forName(entityClassName);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return entityClass;
	}

	//////////////////////
	/**
	 * <p>Get the name of the entity class that is protected by this permission.</p>
	 * @return String
	 */
	public String getEntityClassName()
	{
		return entityClassName;
	}

	//////////////////////
	/**
	 * <p>Set the class name of the permission.</p>
	 * @param val
	 */
	public void setClassName(String val)
	{
		className = val;
	}

	//////////////////////
	/**
	 * <p>Set the name of the entity class that is protected by this permission entity.</p>
	 * @param val
	 */
	public void setEntityClassName(String val)
	{
		entityClassName = val;
	}

	//////////////////////
	/**
	 * <p>Return a string representation of the permission.</p>
	 * @return String
	 */
	public String toString()
	{
		return "[" + id + LD + className + LD + entityClassName + "]";
	}
}
