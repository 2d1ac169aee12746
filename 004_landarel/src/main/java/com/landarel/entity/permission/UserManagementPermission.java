package com.landarel.entity.permission;

import com.landarel.entity.Permission;

/**
 * <p>Permission to manage users and groups.</p>
 */
public class UserManagementPermission extends Permission
{
	/** <p>Constructor.</p> */
	public UserManagementPermission()
	{
		super();
	}

	/** <p>Constructor used by PermissionRegistry.</p> */
	public UserManagementPermission(Long newId)
	{
		super(newId);
	}
}
