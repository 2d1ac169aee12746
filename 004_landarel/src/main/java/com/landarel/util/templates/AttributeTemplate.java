package com.landarel.util.templates;

/**
 * Prints its templates for the named attribute when the node's schema has it and its value is of
 * the template's mode (any, not-empty, empty, incorrect, correct); the attribute is the current
 * one while they print.
 */
public class AttributeTemplate extends ContainerTemplate {

	private String name;

	private int mode;

	public AttributeTemplate(String name, int mode) {
		this.name = name;
		this.mode = mode;
	}

	public void print(StringBuffer str, FlowContext context) {
		if (context.isAttributeInMode(name, mode)) {
			String previous = context.getCurrentAttributeName();
			context.setCurrentAttributeName(name);
			printTemplates(str, context);
			context.setCurrentAttributeName(previous);
			context.setItemCount(context.getItemCount() + 1);
		}
	}

}
