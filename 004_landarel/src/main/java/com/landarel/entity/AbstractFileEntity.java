package com.landarel.entity;

import com.landarel.util.CommonUtilities;

import org.apache.commons.lang.builder.ToStringBuilder;

//////////////////////////////////////////////////////////////////////
/** <p>AbstractFileEntity.java.</p>
	<p>An abstract entity that holds information about a file.</p>
 */
public abstract class AbstractFileEntity extends AbstractOwnedEntity implements IFileEntity
{
	protected String name;
	protected transient Dir parentDir;
	protected Long parentDirId;

	//////////////////////
	/** <p>Constructor.</p>
	 */
	public AbstractFileEntity()
	{
		super();
	}

	//////////////////////
	/** <p>Constructor.</p>
		@param id
		@param userId
		@param dirId
		@param name
	 */
	public AbstractFileEntity(Long id, Long userId, Long dirId, String name)
	{
		super(id,userId);
		this.parentDirId = dirId;
		setName(name);
	}

	//////////////////////
	/** <p>Get the maximum length of the name</p>
		@return int
	 */
	abstract protected int getMaxNameLen();

	//////////////////////
	/** <p>Get the name of the file.</p>
		@return String
	 */
	public String getName()
	{
		return name;
	}

	//////////////////////
	/** <p>Get the parent directory of the file.</p>
		@return Dir
	 */
	public Dir getParentDir()
	{
		return parentDir;
	}

	//////////////////////
	/** <p>Get the identifier of the parent directory of the file.</p>
		@return Long
	 */
	public Long getParentDirId()
	{
		return parentDirId;
	}

	//////////////////////
	/** <p>Set the name of the file.</p>
		@param val
	 */
	public void setName(String val)
	{
		CommonUtilities.checkMaxSize(val, getMaxNameLen(), "" + this.getClass().getName() + ".name");

		if (null != val)
		{
			val = val.trim();
		}
		name = val;
	}

	//////////////////////
	/** <p>Set the parent directory of the file.</p>
		@param val
	 */
	public void setParentDir(Dir val)
	{
		if (null != val)
		{
			setParentDirId(val.getId());
		}
		this.parentDir = val;
	}

	//////////////////////
	/** <p>Set the identifier of the parent directory of the file.</p>
		@param val
	 */
	public void setParentDirId(Long val)
	{
		this.parentDirId = val;
	}

	//////////////////////
	/** <p>Get a string representation of the file.</p>
		@return String
	 */
	public String toString()
	{
		return new ToStringBuilder(this).append("id",id).append("userId",userId).append("parentId",parentDirId).append("name",name).toString();
	}

	//////////////////////
	/** <p>Get a string for the log file.</p>
		@return String
	 */
	protected String toLogString()
	{
		return getName();
	}
}
