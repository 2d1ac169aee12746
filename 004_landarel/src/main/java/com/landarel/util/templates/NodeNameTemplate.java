/*
 * Writes the node's translated name from the flow context with its first letter upper-cased in the
 * tag's locale.
 */
package com.landarel.util.templates;

import java.util.Locale;

/**
 * Represents a template for the name of the field.
 * 
 */
public class NodeNameTemplate extends LeafTemplate {
	protected static String firstLetterUpperCase(String nodeName, Locale locale) {
		// Names shorter than two characters are upper-cased whole, so "" stays "" and "x" becomes
		// "X"; longer names change only their first letter, so "title" becomes "Title".
		return (nodeName.length() < 2) ? nodeName.toUpperCase(locale) : nodeName.substring(0, 1).toUpperCase(locale) +
				nodeName.substring(1);
	}

	public void print(StringBuffer str, FlowContext context) {
		String nodeName = context.getNodeTranslatedName();
		String upperCaseFirstLetter = firstLetterUpperCase(nodeName, context.getTagLocale());
		str.append(upperCaseFirstLetter);
	}

}
