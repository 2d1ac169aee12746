package com.landarel.util.templates;

/**
 * Prints its templates only when the node's "used" flag equals its value.
 */
public class IsUsedTemplate extends ContainerTemplate {

	private boolean value;

	public IsUsedTemplate(boolean value) {
		this.value = value;
	}

	public void print(StringBuffer str, FlowContext context) {
		if (context.isNodeUsed() == value) {
			printTemplates(str, context);
		}
	}

}
