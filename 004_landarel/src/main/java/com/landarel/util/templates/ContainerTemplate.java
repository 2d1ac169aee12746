package com.landarel.util.templates;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A template printing the templates it holds, in order. Named templates are containers.
 */
public class ContainerTemplate extends LeafTemplate {

	private List templates = new ArrayList();

	public void addTemplate(LeafTemplate template) {
		templates.add(template);
	}

	/**
	 * Prints the templates held.
	 */
	protected void printTemplates(StringBuffer str, FlowContext context) {
		for (Iterator i = templates.iterator(); i.hasNext();) {
			((LeafTemplate) i.next()).print(str, context);
		}
	}

	public void print(StringBuffer str, FlowContext context) {
		printTemplates(str, context);
	}

}
