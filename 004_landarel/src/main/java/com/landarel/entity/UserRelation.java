/*
 * Links a parent User to a child User, identified by the (parentId, childId) pair in both equals
 * and hashCode. Unlike the other relation types here, the User fields are not transient, so
 * default serialization includes them.
 */
package com.landarel.entity;

import com.landarel.util.CommonUtilities;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class UserRelation implements Serializable {
	private User child;
    private Long childId;
    private User parent;
    private Long parentId;

    public UserRelation() {
    }

    public UserRelation(Long parentId, Long childId) {
        this.childId = childId;
        this.parentId = parentId;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof UserRelation)) {
            return false;
        }
        UserRelation other = (UserRelation)obj;
        return CommonUtilities.equalIds(this.parentId, other.parentId) &&
            CommonUtilities.equalIds(this.childId, other.childId);
    }

    public User getChild() {
        return child;
    }

    public Long getChildId() {
        return childId;
    }

    public User getParent() {
        return parent;
    }

    public Long getParentId() {
        return parentId;
    }

    public int hashCode() {
        // The child id goes in first, as in SchemaElementRelation, so parent 3 and child 2 give
        // 23350.
        return new HashCodeBuilder()
            .append(getChildId())
            .append(getParentId())
            .toHashCode();
    }

    public boolean sameParent(UserRelation another) {
        // This relation's parentId must be non-null, since equals is called on it; a null on the
        // other side simply yields false.
        return getParentId().equals(another.getParentId());
    }

    public void setChild( User child) {
        // The id is copied only for a non-null user, so setChild(null) leaves childId as it was,
        // and setParent follows the same rule.
        if (child != null) {
            setChildId(child.getId());
        }
        this.child = child;
    }

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    public void setParent(User parent) {
        if (parent != null) {
            setParentId(parent.getId());
        }
        this.parent = parent;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String toString() {
        ToStringBuilder tsg = new ToStringBuilder(this)
            .append("childId", getChildId())
            .append("parentId", getParentId());
        return tsg.toString();
    }

    static final long serialVersionUID = -1370765744647066530L;
}
