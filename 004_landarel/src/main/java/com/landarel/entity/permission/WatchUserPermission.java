package com.landarel.entity.permission;

import com.landarel.entity.Permission;

/**
 * <p>Permission to see another user and his shared files.</p>
 */
public class WatchUserPermission extends Permission
{
	/** <p>Constructor.</p> */
	public WatchUserPermission()
	{
		super();
	}

	/** <p>Constructor used by PermissionRegistry.</p> */
	public WatchUserPermission(Long newId)
	{
		super(newId);
	}
}
