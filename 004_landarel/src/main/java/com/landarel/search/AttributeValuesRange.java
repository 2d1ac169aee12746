/*
 * Holds an attribute id with start and end values, both as strings. With no setters, only the
 * constructor fixes them; the no-argument one leaves all three null.
 */
package com.landarel.search;

import java.io.Serializable;

public class AttributeValuesRange implements Serializable {
	
	private Long attributeId;
	
	private String endValue;
	
	private String startValue; 
	
	public AttributeValuesRange() {		
	}
	
	public AttributeValuesRange(Long attributeId, String startValue, String endValue) {
		this.attributeId = attributeId;
		this.startValue = startValue;
		this.endValue = endValue;
	}

	public Long getAttributeId() {
		return attributeId;
	}

	public String getEndValue() {
		return endValue;
	}

	public String getStartValue() {
		return startValue;
	}
}
