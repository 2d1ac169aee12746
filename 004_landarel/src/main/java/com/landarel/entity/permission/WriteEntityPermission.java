package com.landarel.entity.permission;

import com.landarel.entity.Permission;

/**
 * <p>Permission to change an entity (a directory or a document).</p>
 */
public class WriteEntityPermission extends Permission
{
	/** <p>Constructor.</p> */
	public WriteEntityPermission()
	{
		super();
	}

	/** <p>Constructor used by PermissionRegistry.</p> */
	public WriteEntityPermission(Long newId)
	{
		super(newId);
	}
}
