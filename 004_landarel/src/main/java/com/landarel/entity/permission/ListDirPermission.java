package com.landarel.entity.permission;

import com.landarel.entity.Permission;

/**
 * <p>Permission to list the content of a directory.</p>
 */
public class ListDirPermission extends Permission
{
	/** <p>Constructor.</p> */
	public ListDirPermission()
	{
		super();
	}

	/** <p>Constructor used by PermissionRegistry.</p> */
	public ListDirPermission(Long newId)
	{
		super(newId);
	}
}
