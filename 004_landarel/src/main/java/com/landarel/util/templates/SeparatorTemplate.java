package com.landarel.util.templates;

/**
 * Prints its templates only between items: when an attribute has been printed before it in the
 * same loop (or node template), so a list gets no leading separator.
 */
public class SeparatorTemplate extends ContainerTemplate {

	public void print(StringBuffer str, FlowContext context) {
		if (context.getItemCount() > 0) {
			printTemplates(str, context);
		}
	}

}
