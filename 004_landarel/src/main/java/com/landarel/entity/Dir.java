package com.landarel.entity;

import java.util.Set;

public class Dir extends AbstractFileEntity {

	private static final long serialVersionUID = 7086053664494600104L;
	/**
	 * CHILDREN
	 */
	private transient Set children;

	public static final int MAX_SIZE_NAME = 255;

	/**
	 * DOCUMENTS
	 */
	private transient Set documents;
	
	/**
	 * QUERIES
	 */
	private transient Set queries;

	/**
	 * Constructor
	 */
	public Dir() {
		super();
	}

	/** Creates a new instance of Dir */
	public Dir(Long parentId, String name, Long userId) {
		super(null, userId, parentId, name);
	}


	/**
	 * Getter for property children.
	 * 
	 * @return Value of property children.
	 * 
	 */
	public Set getChildren() {
		return children;
	}

	/**
	 * Getter for property documents.
	 * 
	 * @return Value of property documents.
	 * 
	 */
	public Set getDocuments() {
		return documents;
	}

	/**
	 * Get the maximum length of the name.
	 * 
	 * @return the maximum length of the name.
	 */
	protected int getMaxNameLen() {
		return MAX_SIZE_NAME;
	}


	/**
	 * Getter for property queries.
	 * 
	 * @return Value of property queries.
	 * 
	 */
	public Set getQueries() {
		return queries;
	}

	/**
	 * Setter for property children.
	 * 
	 * @param children
	 *            New value of property children.
	 * 
	 */
	public void setChildren(Set children) {
		this.children = children;
	}

	/**
	 * Setter for property documents.
	 * 
	 * @param documents
	 *            New value of property documents.
	 * 
	 */
	public void setDocuments(Set documents) {
		this.documents = documents;
	}


	/**
	 * Setter for property queries.
	 * 
	 * @param userQueries
	 *            New value of property userQueries.
	 * 
	 */
	public void setQueries(Set userQueries) {
		this.queries = userQueries;
	}

}
