package com.landarel.entity.permission;

import com.landarel.entity.Permission;

/**
 * <p>Permission to read an entity (a directory or a document).</p>
 */
public class ReadEntityPermission extends Permission
{
	/** <p>Constructor.</p> */
	public ReadEntityPermission()
	{
		super();
	}

	/** <p>Constructor used by PermissionRegistry.</p> */
	public ReadEntityPermission(Long newId)
	{
		super(newId);
	}
}
