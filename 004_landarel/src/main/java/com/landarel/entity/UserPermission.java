/*
 * Grants a permission to a target user on a given entity, carrying a Byte value. Equality uses the
 * permissionId, targetUserId and entityId triple and leaves value out, so two grants that differ
 * only in value are equal. The Permission and User objects are transient; their setters copy the
 * ids, which are what equality and toString use.
 */
package com.landarel.entity;

import com.landarel.util.CommonUtilities;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class UserPermission implements Serializable {

	private Long entityId;
    private transient Permission permission;
    private Long permissionId;
    private transient User targetUser;
    private Long targetUserId;
    private Byte value;

    public UserPermission() {
    }

    public UserPermission(Long permissionId, Long targetUserId, Long entityId, Byte value) {
        super();
        this.permissionId = permissionId;
        this.targetUserId = targetUserId;
        this.entityId = entityId;
        this.value = value;
    }

    public boolean equals(Object obj) {
        // Identity short-circuit; the instanceof test that follows also rejects null.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserPermission)) {
            return false;
        }
        UserPermission p = (UserPermission)obj;
        // All three ids must match, so entityId 7 versus 8 makes otherwise identical grants
        // unequal.
        return CommonUtilities.equalIds(this.permissionId, p.permissionId) &&
            CommonUtilities.equalIds(this.targetUserId, p.targetUserId) &&
            CommonUtilities.equalIds(this.entityId, p.entityId);
    }

    public int hashCode() {
        return CommonUtilities.hashCode(permissionId) ^ CommonUtilities.hashCode(targetUserId)
            ^ CommonUtilities.hashCode(entityId);
    }

    /**
     * @return the entityId
     */
    public Long getEntityId() {
        return entityId;
    }

    /**
     * @return the permission
     */
    public Permission getPermission() {
        return permission;
    }

    public Long getPermissionId() {
        return permissionId;
    }

    /**
     * @return the targetUser
     */
    public User getTargetUser() {
        return targetUser;
    }

    public Long getTargetUserId() {
        return targetUserId;
    }

    /**
     * @return the value
     */
    public Byte getValue() {
        return value;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    /**
     * @param permission the permission to set
     */
    public void setPermission( Permission permission) {
        // A null permission clears only the link, and permissionId keeps its old value.
        if (permission != null) {
            setPermissionId(permission.getId());
        }
        this.permission = permission;
    }

    public void setPermissionId(Long permissionId) {
        this.permissionId = permissionId;
    }

    /**
     * @param targetUser the targetUser to set
     */
    public void setTargetUser( User targetUser) {
        // As in setPermission, the target user's id is copied only when the user is non-null.
        if (targetUser != null) {
            setTargetUserId(targetUser.getId());
        }
        this.targetUser = targetUser;
    }

    public void setTargetUserId(Long targetUserId) {
        this.targetUserId = targetUserId;
    }

    /**
     * No range or meaning is checked here; any Byte, including null, is stored.
     */
    public void setValue(Byte value) {
        this.value = value;
    }

    public String toString() {
        // The permission is printed by its id under the label permission.
        ToStringBuilder tsg = new ToStringBuilder(this)
            .append("permission", permissionId)
            .append("targetUserId", targetUserId)
            .append("value", value)
            .append("entityId", entityId);
        return tsg.toString();
    }

    static final long serialVersionUID = -6028603971040585076L;

}
