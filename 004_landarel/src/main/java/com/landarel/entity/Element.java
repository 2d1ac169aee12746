package com.landarel.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A document element, also called a node.
 */
public class Element extends AbstractPersistentEntity implements Comparable 
{

	private static final long serialVersionUID = 7086053664494600107L;

	/**
	 * Holds value of property attributesValues.
	 */
	private transient Set attributesValues;

	/**
	 * Holds value of property children.
	 */
	private transient Set children;

	/**
	 * Holds value of property document.
	 */
	private transient Document document;

	/**
	 * Holds value of property documentId.
	 */
	private Long documentId;

    /**
     * Holds value of property internalId.
     */
    private Long internalId;

	/**
	 * Holds value of property isRoot.
	 */
	private Boolean isRoot;

	/**
	 * Transient flag marking this element as a target.
	 */
	private transient boolean isTarget = false;

	/**
	 * Holds dates when this version was modified/created
	 */
	private Date modified;

	/**
	 * Holds value of integer specifying relative order of element amongst its siblings
	 */
	private Integer order;
	
	/**
	 * Holds value of property parent.
	 */
	private transient Element parent;

	/**
	 * Holds value of property parentId.
	 */
	private Long parentId;

	/**
	 * Holds value of property schemaElement.
	 */
	private transient SchemaElement schemaElement;

	/**
	 * Holds value of property schemaElementId.
	 */
	private Long schemaElementId;	
	
	/**
	 * Holds a detached list conatining the schemaPath components of all ancestors of this element starting from the root. 
	 * The schemaPath of an element is a sequence of schemaElementId numbers terminated by the schemaElementId associated 
	 * with this node.
	 */
	private List schemaPathList = null;

	/**
	 * Holds value of property text.
	 */
	private String text;

	/** Holds value of property user. */
	private transient User user;

	/** Holds value of property userId. */
	private Long userId;

	/**
	 * Creates a new instance of Element
	 */
	public Element() 
	{
		super();

	}
    
	/**
	 * Constructor.
	 * @param documentId
	 * @param schemaElementId
	 * @param isRoot
	 * @param text
	 * @param modified
	 * @param user
	 */
	public Element(Long documentId, Long schemaElementId, Boolean isRoot, String text, Date modified, User user)
	{
		super();
		this.documentId = documentId;
		this.schemaElementId = schemaElementId;
		this.isRoot = isRoot;
		this.text = text;
		this.modified = modified;
		this.user = user;
	}
	
	/**
	 * Constructor.
	 * @param documentId
	 * @param schemaElementId
	 * @param parentId
	 * @param isRoot
	 * @param text
	 * @param modified
	 * @param user
	 */
	public Element(Long documentId, Long schemaElementId, Long parentId, Boolean isRoot, String text, Date modified, User user)
	{
		super();
		this.documentId = documentId;
		this.schemaElementId = schemaElementId;
		this.parentId = parentId;
		this.isRoot = isRoot;
		this.text = text;
		this.modified = modified;
		this.user = user;
	}
	

	/**
	 * Compare element Ids of this element with the one held in the input object
	 *
	 * @param o
	 * @return integer determines order of the elements being compared
	 *
	 */
	public int compareTo(Object o) {
		Element rhs = (Element) o;
		return this.getId().compareTo(rhs.getId());
	}

	/**
	 * Getter for property attributesvalues.
	 * 
	 * @return Value of property attributesValues.
	 * 
	 */
	public Set getAttributesValues() {
		return attributesValues;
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
	 * Getter to obtain set of unsorted element siblings but those that conform to the schema of the current element ie. belong to this virtual tree
	 * @return
	 */
	public Set getChildrenAppropriateSchema() {
		throw new RuntimeException("not implemented");
	}

	/**
	 * Getter for property document.
	 * 
	 * @return Value of property document.
	 * 
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * Getter for property documentId.
	 * 
	 * @return Value of property documentId.
	 * 
	 */
	public Long getDocumentId() {
		return documentId;
	}

	/**
     * Getter for property internalId.
     * 
     * @return Value of property intrenalId.
     * 
     */
    public Long getInternalId() {
        return internalId;
    }

	/**
	 * Getter for property isRoot.
	 * 
	 * @return Value of property isRoot.
	 * 
	 */
	public Boolean getIsRoot() {
		return isRoot;
	}

	/**
	 * getModified
	 *
	 * @return dates when this element was modified/created
	 */
	public Date getModified() {
		return this.modified;
	}

	public Integer getOrder() {
		return order;
	}
	
	
	
	/**
	 * Getter for property parent.
	 * 
	 * @return Value of property parent.
	 * 
	 */
	public Element getParent() {
		return parent;
	}

	/**
	 * Returns the nearest ancestor that belongs to the same schema as this element, or null if none exists.
	 * @return
	 */
	public Element getParentAppropriateSchema() {
		Element aprParent = null;
		Long schemaId = getSchemaElement().getSchemaId();
		Element tempElement = this;
		do {
			tempElement = tempElement.getParent();
			if (tempElement == null) {
				return aprParent;
			}
		} while (tempElement.getSchemaElement().getSchemaId().equals(schemaId) == false);

		aprParent = tempElement;
		return aprParent;
	}

	/**
	 * Getter for property parentId.
	 * 
	 * @return Value of property parentId.
	 * 
	 */
	public Long getParentId() {
		return parentId;
	}

	/**
	 * Getter for property schemaElement.
	 * 
	 * @return Value of property schemaElement.
	 * 
	 */
	public SchemaElement getSchemaElement() {
		return schemaElement;
	}

	/**
	 * Getter for property SchemaElementId.
	 * 
	 * @return Value of property schemaElementId .
	 * 
	 */
	public Long getSchemaElementId() {
		return schemaElementId;
	}

	/**
	 * Returns a detached list of schemaElementId's relative to the current tree root schema element and ordered from root. Calculated as required and then stored as a transient property.
	 * @return List containing a sequence of schemaElementIds representing a coherent tree path relative to the first element.
	 */
	public List getSchemaPath() 
	{
		
		
		if (this.schemaPathList == null) {
			this.schemaPathList = new ArrayList();
			Element currentElement = this;
			while (currentElement != null) {
				if (this.getSchemaElement().getSchemaId().equals((currentElement.getSchemaElement().getSchemaId()))) {
					schemaPathList.add(0, currentElement.getSchemaElementId());
				}
				currentElement = currentElement.getParent();
			}
		}
		
		return this.schemaPathList;
	}

	/**
	 * Getter for property text.
	 * 
	 * @return Value of property text.
	 * 
	 */
	public String getText() {
		return text;
	}

	/**
	 * Method to set the schemaPathList to null so that it is generated on the next request.
	 */
	public void invalidateSchemaElementPath() 
	{
		this.schemaPathList = null;
	}

	/**
	 * isTarget
	 * 
	 * @return boolean
	 */
	public boolean isTarget() {
		return isTarget;
	}

	/**
	 * Setter for property attributesValues.
	 * 
	 * @param attributesValues
	 *            New value of property attributesValues.
	 * 
	 */
	public void setAttributesValues(Set attributesValues) {
		this.attributesValues = attributesValues;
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
	 * Setter for property document.
	 * 
	 * @param document
	 *            New value of property document.
	 * 
	 */
	public void setDocument(Document document) {
		if (null != document) {
			this.setDocumentId(document.getId());
		}
		this.document = document;
	}

	/**
	 * Setter for property documentId.
	 * 
	 * @param documentId
	 *            New value of property documentId.
	 * 
	 */
	public void setDocumentId(Long documentId) {
		this.documentId = documentId;
	}

	/**
	 * setInternalId
	 * 
	 * @param val
	 */
	public void setInternalId(Long val) {
		this.internalId = val;
	}

	/**
	 * Setter for property isRoot.
	 * 
	 * @param isRoot
	 *            New value of property isRoot.
	 * 
	 */
	public void setIsRoot(Boolean isRoot) {
		this.isRoot = isRoot;
	}



	/**
	 * setModified
	 * 
	 * @param val
	 */
	public void setModified(Date val) {
		this.modified = val;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder(Integer order) {
		this.order = order;
	}
	
	/**
	 * Setter for property parent.
	 * 
	 * @param parent
	 *            New value of property parent.
	 * 
	 */
	public void setParent(Element parent) {
		
		if (null != parent) {
			this.setParentId(parent.getId());
		}
		this.parent = parent;
	}

	/** Setter for property user. @param user New value of property user. */
	public void setUser(User user) {
		if (null != user) {
			this.setUserId(user.getId());
		}
		this.user = user;
	}

	/**
	 * Setter for property parentId.
	 * 
	 * @param parentId
	 *            New value of property parentId.
	 * 
	 */
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	/**
	 * Setter for property schemaElement.
	 * 
	 * @param schemaElement
	 *            New value of property schemaElement.
	 * 
	 */
	public void setSchemaElement(SchemaElement schemaElement) {
		if (null != schemaElement) {
			this.setSchemaElementId(schemaElement.getId());
		}
		this.schemaElement = schemaElement;
	}

	/**
	 * Setter for property schemaElementId.
	 * 
	 * @param schemaElementId
	 *            New value of property schemaElementId.
	 * 
	 */
	public void setSchemaElementId(Long schemaElementId) {
		this.schemaElementId = schemaElementId;
	}

	/**
	 * setTarget
	 * 
	 * @param val
	 */
	public void setTarget(boolean val) {
		this.isTarget = val;
	}

	/**
	 * Setter for property text.
	 * 
	 * @param text
	 *            New value of property text.
	 * 
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * toString
	 * 
	 * @return string
	 */
	public String toString() {
		return new ToStringBuilder(this)
				.append("id", this.getId())
				.append("documentId", this.getDocumentId())
				.append("schemaElementId", this.getSchemaElementId())
				.append("isRoot", this.getIsRoot())
			    .append("modified", this.getModified()).toString();
	}

	/**
	 * toLogString
	 * 
	 * @return String
	 */
	protected String toLogString() {
		return this.getSchemaElement().getCodeName();
	}

	/** Getter for property user. @return Value of property user. */
	public User getUser() {
		return this.user;
	}

	/** Getter for property userId. @return Value of property userId. */
	public Long getUserId() {
		return this.userId;
	}

	/** Setter for property userId. @param userId New value of property userId. */
	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
