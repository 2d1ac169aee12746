package com.landarel.entity;

import java.util.Iterator;
import java.util.Set;

/**
 * A concrete instantiation of a document schema.
 */
public class Document extends AbstractFileEntity 
{

	private static final long serialVersionUID = 7086053664494600105L;
	/**
	 * Holds value of property attachments.
	 */
	private transient Set attachments;

	public static final int MAX_SIZE_NAME = 255;

	/**
	 * Holds value of property elements.
	 */
	private transient Set elements;
    
	private Long rootElementId;
    
    /**
     * holds schema definition with URI if document is a concrete instantiation of a particular schema
     */
    private String typeUri;
    

	/**
	 * Creates a new instance of Document
	 */
	public Document() 
	{
		super();
	}

	/** Creates a new instance of Document */
	public Document(Long userId, Long parentDirId, String name) {
		this.userId = userId;
		this.parentDirId = parentDirId;
		this.setName(name);
	}

	
	
	/**
	 * Getter for property attachments.
	 * 
	 * @return Value of property attachments.
	 * 
	 */
	public Set getAttachments() {
		return attachments;
	}

	/**
	 * Getter for property elements.
	 * 
	 * @return Value of property elements.
	 * 
	 */
	public Set getElements() {
		return elements;
	}

	/**
	 * Getter for property id.
	 * 
	 * @return Value of property id.
	 * 
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Get the maximum length of the name.
	 * 
	 * @return the maximum length of the name.
	 * 
	 */
	protected int getMaxNameLen() {
		return MAX_SIZE_NAME;
	}

	/**
	 * Getter for the root document element.
	 * 
	 * @return Value of the root document element.
	 * 
	 */
	public Element getRoot() {
		Iterator iElements = this.getElements().iterator();
		while (iElements.hasNext()) {
			Element next = (Element) iElements.next();
			if (next.getIsRoot() == true) {
				return next;
			}
		}
		// Should never reach here!
		throw new RuntimeException("root element not found");
	}
    
    /**
     * Getter for property rootElementId.
     *
     * @return Value of property rootElementId.
     *
     */
    public Long getRootElementId() {
        return rootElementId;
    }
    
    
    /**
     holds schema definition with URI if document is a concrete instantiation of a particular schema
     * @return 
     */
    public String getTypeUri() {
        return typeUri;
    }
	

	/**
	 * Setter for property attachments.
	 * 
	 * @param attachments
	 *            New value of property attachments.
	 * 
	 */
	public void setAttachments(Set attachments) {
		this.attachments = attachments;
	}

	/**
	 * Setter for property elements.
	 * 
	 * @param elements
	 *            New value of property elements.
	 * 
	 */
	public void setElements(Set elements) {
		this.elements = elements;
	}

	/**
	 * Setter for property id.
	 * 
	 * @param id
	 *            New value of property id.
	 * 
	 */
	public void setId(Long id) {
		this.id = id;
	}

    
    /**
     * Setter for property rootElementId.
     *
     * @param val New value of property rootElementId.
     *
     */
    public void setRootElementId(Long val) {
        rootElementId = val;
    }
    
    
    /**
     holds schema definition with URI if document is a concrete instantiation of a particular schema
     * @param val 
     */
    public void setTypeUri(String val) {
        typeUri = val;
    }
}
