package com.landarel.util.templates;

/**
 * Prints the translated name of the current attribute.
 */
public class AttrNameTemplate extends LeafTemplate {

	public void print(StringBuffer str, FlowContext context) {
		String name = context.getCurrentAttributeName();
		if (name != null) {
			String translatedName = context.getAttributeTranslatedName(name);
			if (translatedName != null) {
				str.append(translatedName);
			}
		}
	}

}
