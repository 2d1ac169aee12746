package com.landarel.entity;

import com.landarel.exception.TooLongStringException;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A possible attribute of a document element.
 * Appears as an attribute in the document.
 */
public class Attribute implements Serializable {


	private static final long serialVersionUID = 7086053664494600103L;

	/**
	 * Holds value of property attribute.
	 */
	private transient SchemaAttribute attribute;

	/**
	 * Holds value of property attributeId.
	 */
	private Long attributeId;

	/**
	 * Holds value of property element.
	 */
	private transient Element element;

	/**
	 * Holds value of property elementId.
	 */
	private Long elementId;

	public static final int MAX_SIZE_FREE_TEXT = 255;

	/**
	 * Holds free text used when PossibleAttributeValue contains IsFree = TRUE.
	 */
	private String freeText;

	/**
	 * Holds value of property possibleAttributeValue.
	 */
	private transient PossibleAttributeValue possibleAttributeValue;

	/**
	 * Holds value of property possibleAttributeValueId.
	 */
	private Long possibleAttributeValueId;

	/**
	 * Creates a new instance of Attribute
	 */
	public Attribute() {
	}
	
	/**
	 *
	 * @param attributeId
	 * @param elementId
	 * @param possibleAttributeValueId
	 * @param freeText
	 */
	public Attribute(Long attributeId, Long elementId, Long possibleAttributeValueId, String freeText) {
		
		// Check max size of freeText
		checkMaxSizeFreeText(freeText);
		
		
		this.attributeId = attributeId;
		this.elementId = elementId;
		this.possibleAttributeValueId = possibleAttributeValueId;
		this.freeText = freeText.trim();
        
		
	}
	
	
	/**
	 * Check if the input string exceedes the maximum size
	 * @param freeText
	 */
	private void checkMaxSizeFreeText(String freeText) {
		if(freeText != null && freeText.length() > Attribute.MAX_SIZE_FREE_TEXT){
			throw new TooLongStringException("AttributeValue.freeText", freeText.length(), Attribute.MAX_SIZE_FREE_TEXT);
		}
	}
	

	public boolean equals(Object other) {
		if (!(other instanceof Attribute)) {
			return false;
		}
		Attribute castOther = (Attribute) other;
		return new EqualsBuilder().append(this.getAttributeId(),
				castOther.getAttributeId()).append(this.getElementId(),
				castOther.getElementId()).isEquals();
	}

	/**
	 * Getter for property attribute.
	 * 
	 * @return Value of property attribute.
	 */
	public SchemaAttribute getAttribute() {
		return attribute;
	}

	/**
	 * Getter for property attributeId.
	 * 
	 * @return Value of property attributeId.
	 */
	public Long getAttributeId() {
		return attributeId;
	}

	/**
	 * Getter for property element.
	 * 
	 * @return Value of property element.
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * Getter for property elementId.
	 * 
	 * @return Value of property elementId.
	 */
	public Long getElementId() {
		return elementId;
	}

	/**
	 * Getter for property freeText.
	 * 
	 * @return Value of property freeText.
	 */
	public String getFreeText() {
		return freeText;
	}

	/**
	 * Getter for property possibleAttributeValue.
	 * 
	 * @return Value of property possibleAttributeValue.
	 */
	public PossibleAttributeValue getPossibleAttributeValue() {
		return possibleAttributeValue;
	}

	/**
	 * Getter for property possibleAttributeValueId.
	 * 
	 * @return Value of property possibleAttributeValueId.
	 */
	public Long getPossibleAttributeValueId() {
		return possibleAttributeValueId;
	}
	
	public int hashCode() {
		return new HashCodeBuilder().append(this.getAttributeId()).append(
				this.getElementId()).toHashCode();
	}

	/**
	 * Setter for property attribute.
	 * 
	 * @param attribute
	 *            New value of property attribute.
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
	 */
	public void setAttributeId(Long attributeId) 
	{
		this.attributeId = attributeId;
	}

	/**
	 * Setter for property element.
	 * 
	 * @param element
	 *            New value of property element.
	 */
	public void setElement(Element element) {
		if (null != element) {
			this.setElementId(element.getId());
		}
		this.element = element;
	}

	/**
	 * Setter for property elementId.
	 * 
	 * @param elementId
	 *            New value of property elementId.
	 */
	public void setElementId(Long elementId) {
		this.elementId = elementId;
	}

	/**
	 * Setter for property freeText.
	 * 
	 * @param freeText
	 *            New value of property freeText.
	 */
	public void setFreeText(String freeText) {
		
		// Check max size of freeText
		checkMaxSizeFreeText(freeText); 
		
		
		if (null != freeText) {
			freeText = freeText.trim();
		}
		this.freeText = freeText;
	}

	/**
	 * Setter for property possibleAttributeValue.
	 * 
	 * @param possibleAttributeValue
	 *            New value of property possibleAttributeValue.
	 */
	public void setPossibleAttributeValue(PossibleAttributeValue possibleAttributeValue) {
		if (null != possibleAttributeValue) {
			this.setPossibleAttributeValueId(possibleAttributeValue.getId());
		}
		this.possibleAttributeValue = possibleAttributeValue;
	}

	/**
	 * Setter for property PossibleAttributeValueId.
	 * 
	 * @param possibleAttributeValueId
	 *            New value of property possibleAttributeValueId.
	 */
	public void setPossibleAttributeValueId(Long possibleAttributeValueId) {
		this.possibleAttributeValueId = possibleAttributeValueId;
	}

	public String toString() {
		return new ToStringBuilder(this).append("attributeId",
				this.getAttributeId()).append("elementId", this.getElementId())
				.append("possibleAttributeValueId ",
						this.getPossibleAttributeValueId()).append("freeText",
						this.getFreeText()).toString();
	}

}
