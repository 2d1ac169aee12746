package com.landarel.entity;

import com.landarel.util.CommonUtilities;

import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Holds possible values for an Attribute that have been defined in the schema.
 * For example if the attribute is colour these might be: 0:red, 1:blue, 2:green.
 */
public class PossibleAttributeValue extends AbstractPersistentEntity 
{

	private static final long serialVersionUID = 7086053664494600109L;
    public static final int MAX_SIZE_TEXT = 255;
    public static final int MAX_SIZE_DESCRIPTION = 255;
    
    /**Holds value of property description.*/
    private String description;
    

	/**
	 * Holds value of property attribute.
	 */
	private transient SchemaAttribute attribute;

	/**
	 * Holds value of property attributeId.
	 */
	private Long attributeId;

	/**
	 * Holds value of property attributeValues.
	 */
	private transient Set attributeValues;

	/**
	 * Holds value of property isDefault.
	 */
	private Boolean isDefault;

	/**
	 * Holds value of property isFree.
	 */
	private Boolean isFree;

	/**
	 * Holds value of property text.
	 */
	private String text;

	/**
	 * Creates a new instance of PossibleAttributeValue
	 */
	public PossibleAttributeValue() {
	}
	
	
	
	/**
	 * 
	 * @param attributeId
	 * @param text
	 * @param isFree
	 * @param isDefault
	 * @param description
	 */
	public PossibleAttributeValue(Long attributeId, String text, Boolean isFree, Boolean isDefault, String description) {
		
		this.attributeId = attributeId;
		this.isFree = isFree;
		this.isDefault = isDefault;
		this.setText(text);
		this.setDescription(description);
	}
	
	

	/**
	 * Getter for property attribute.
	 * 
	 * @return Value of property attribute.
	 * 
	 */
	public SchemaAttribute getAttribute() {
		return attribute;
	}

	/**
	 * Getter for property attributeId.
	 * 
	 * @return Value of property attributeId.
	 * 
	 */
	public Long getAttributeId() {
		return attributeId;
	}

	/**
	 * Getter for property attributeValues.
	 * 
	 * @return Value of property attributeValues.
	 * 
	 */
	public Set getAttributeValues() {
		return attributeValues;
	}

    
    
    /**Getter for property description.
     * @return Value of property description.
     */
    public String getDescription() {
        return description;
    }
    
	/**
	 * Getter for property isDefault.
	 * 
	 * @return Value of property isDefault.
	 * 
	 */
	public Boolean getIsDefault() {
		return isDefault;
	}

	/**
	 * Getter for property isFree.
	 * 
	 * @return Value of property isFree.
	 * 
	 */
	public Boolean getIsFree() {
		return isFree;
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
	 * Setter for property attribute.
	 * 
	 * @param attribute
	 *            New value of property attribute.
	 * 
	 */
	public void setAttribute(SchemaAttribute attribute) 
	{
		if (null != attribute) 
		{
			this.setAttributeId(attribute.getId());
		}
		this.attribute = attribute;
	}

	/**
	 * Setter for property attributeId.
	 * 
	 * @param attributeId
	 *            New value of property attributeId.
	 * 
	 */
	public void setAttributeId(Long attributeId) {
		this.attributeId = attributeId;
	}

	/**
	 * Setter for property attributeValues.
	 * 
	 * @param attributeValues
	 *            New value of property attributeValues.
	 * 
	 */
	public void setAttributeValues(Set attributeValues) {
		this.attributeValues = attributeValues;
	}
    
    
    /**Setter for property description.
     * @param vDescription New value of property description.
     */
    public void setDescription(String vDescription) 
    {
		CommonUtilities.checkMaxSize(vDescription, PossibleAttributeValue.MAX_SIZE_DESCRIPTION, "PossibleAttributeValue.description");
    	if (null != vDescription) {
    		vDescription = vDescription.trim();
    	}
        this.description = vDescription;
    }
    
    

	/**
	 * Setter for property isDefault.
	 * 
	 * @param isDefault
	 *            New value of property isDefault.
	 * 
	 */
	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * Setter for property isFree.
	 * 
	 * @param isFree
	 *            New value of property isFree.
	 * 
	 */
	public void setIsFree(Boolean isFree) {
		this.isFree = isFree;
	}

	/**
	 * Setter for property text.
	 * 
	 * @param text
	 *            New value of property text.
	 * 
	 */
	public void setText(String text) {
		CommonUtilities.checkMaxSize(text, PossibleAttributeValue.MAX_SIZE_TEXT, "PossibleAttributeValue.text");
       	if (null != text) {
    		text = text.trim();
    	}
		this.text = text;
	}

	public String toString() {
		return new ToStringBuilder(this).append("id", this.getId()).append(
				"attributeId", this.getAttributeId()).append("text",
				this.getText()).append("isFree", this.getIsFree()).append(
				"isDefault", this.getIsDefault()).append("description", this.getDescription()).toString();
	}
}
