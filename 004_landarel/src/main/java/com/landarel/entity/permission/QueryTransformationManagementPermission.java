package com.landarel.entity.permission;

import com.landarel.entity.Permission;

/**
 * <p>Permission to create, change and delete query transformations.</p>
 */
public class QueryTransformationManagementPermission extends Permission
{
	/** <p>Constructor.</p> */
	public QueryTransformationManagementPermission()
	{
		super();
	}

	/** <p>Constructor used by PermissionRegistry.</p> */
	public QueryTransformationManagementPermission(Long newId)
	{
		super(newId);
	}
}
