package com.landarel.util.templates;

/**
 * Prints its templates only when HTML is wanted, so plain-text output leaves them out.
 */
public class HtmlTemplate extends ContainerTemplate {

	public void print(StringBuffer str, FlowContext context) {
		if (!context.isIgnoreHtml()) {
			printTemplates(str, context);
		}
	}

}
