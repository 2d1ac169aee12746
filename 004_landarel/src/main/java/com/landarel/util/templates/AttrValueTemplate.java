/*
 * Writes the current attribute's value, as translated by the flow context, into the output buffer.
 * The first letter can optionally be upper-cased in the tag's locale. The short flag is only
 * passed on to the translation lookup, and a null translation writes nothing at all.
 */
package com.landarel.util.templates;

import java.util.Locale;

/**
 * Represents a template for the value of the attribute
 */
public class AttrValueTemplate extends LeafTemplate {
	/** Set for short attribute value */
	private boolean shortValue;

	/** Set if first letter of the attribute value should be capitalized */
	private boolean firstLetterIsCapital = false;

	/**
	 * Creates new AttrValueTemplate.
	 * 
	 * @param shortValue
	 *            set for short attribute value
	 * @param firstLetterIsCapital
	 *            set if first letter of the value should be capitalized
	 */
	public AttrValueTemplate(boolean shortValue, boolean firstLetterIsCapital) {
		this.shortValue = shortValue;
		this.firstLetterIsCapital = firstLetterIsCapital;
	}

	/**
	 * Prints the string specified by current FlowContext for this template
	 * 
	 * @param str
	 *            StringBuffer to print template in
	 * @param context
	 *            FlowContext for which template should be printed
	 */
	public void print(StringBuffer str, FlowContext context) {
		String attrName = context.getCurrentAttributeName();
		String attrValue = context.getCurrentAttributeValue();
		// The attribute name, the raw value and the short flag all go to the context together; a
		// null result skips both the capitalisation and the append.
		String translatedAttrValue = context.getTranslatedValue(attrName, attrValue, shortValue);
		if (translatedAttrValue != null) {
			if (firstLetterIsCapital && translatedAttrValue.length() > 0) {
				Locale tagLocale = context.getTagLocale();
				// Only the first character is case-mapped with the tag locale and the rest is kept
				// as is, so "red" becomes "Red"; substring(0, 1) needs the value to be non-empty
				// here.
				translatedAttrValue = translatedAttrValue.substring(0, 1).toUpperCase(tagLocale)
						+ translatedAttrValue.substring(1);
			}
			str.append(translatedAttrValue);
		}
	}

}
