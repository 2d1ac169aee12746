package com.landarel.entity;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A lock held by a user on a document element, used as part of the optimistic locking mechanism.
 * Locks can form a hierarchy through their owner lock.
 */
public class ElementLock extends AbstractPersistentEntity implements Serializable  
{

	private static final long serialVersionUID = 8440918617240379227L;

	/**
	 * Holds value of property element.
	 */
	private transient Element element;

	/**
	 * Holds value of property elementId.
	 */
	private Long elementId;

	/**
	 * Holds value of property timeLocked.
	 */
	private Date timeLocked;

	/**
	 * Holds value of property user.
	 */
	private transient User user;

	/**
	 * Holds value of property userId.
	 */
	private Long userId;

	/**
	 * parent in a hierarchy of locks
	 */
	private Long ownerElementLockId; 
	private transient ElementLock ownerElementLock; 
	/**
	 * Getter for property element.
	 * 
	 * @return Value of property element.
	 * 
	 */
	public Element getElement() {
		return this.element;
	}

	/**
	 * Getter for property elementId.
	 * 
	 * @return Value of property elementId.
	 * 
	 */
	public Long getElementId() {
		return this.elementId;
	}

	/**
	 * Getter for property timeLocked.
	 * 
	 * @return Value of property timeLocked.
	 * 
	 */
	public Date getTimeLocked() {
		return this.timeLocked;
	}

	/**
	 * Getter for property user.
	 * 
	 * @return Value of property user.
	 * 
	 */
	public User getUser() {
		return this.user;
	}

	/**
	 * Getter for property userId.
	 * 
	 * @return Value of property userId.
	 * 
	 */
	public Long getUserId() {
		return this.userId;
	}

	public Long getOwnerElementLockId() 
	{
		return ownerElementLockId;
	}

	public ElementLock getOwnerElementLock() {
		return ownerElementLock;
	}
	/**
	 * Setter for property element.
	 * 
	 * @param element
	 *            New value of property element.
	 * 
	 */
	public void setElement(Element element) {
		this.element = element;
	}

	/**
	 * Setter for property elementId.
	 * 
	 * @param elementId
	 *            New value of property elementId.
	 * 
	 */
	public void setElementId(Long elementId) {
		this.elementId = elementId;
	}

	/**
	 * Setter for property timeLocked.
	 * 
	 * @param timeLocked
	 *            New value of property timeLocked.
	 * 
	 */
	public void setTimeLocked(Date timeLocked) {
		this.timeLocked = timeLocked;
	}

	/**
	 * Setter for property user.
	 * 
	 * @param user
	 *            New value of property user.
	 * 
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Setter for property userId.
	 * 
	 * @param userId
	 *            New value of property userId.
	 * 
	 */
	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setOwnerElementLockId(Long ownerElementLockId) {
		this.ownerElementLockId = ownerElementLockId;
	}
	
	public void setOwnerElementLock(ElementLock ownerElementLock) {
		this.ownerElementLock = ownerElementLock;
	}
	
	protected String toLogString() 
	{
		return this.toString();
	}

	public String toString() 
	{
		return new ToStringBuilder(this).append("elementId",
				this.getElementId()).append("userID", this.getUserId()).append("timeLocked", this.getTimeLocked()).append("ownerElementLockId",this.getOwnerElementLockId()).toString();
	}
}
