package com.landarel.util.templates;

/**
 * A template printing a part of a node's text.
 */
public abstract class LeafTemplate {

	/**
	 * Prints the template for the node of the context.
	 * 
	 * @param str
	 *            StringBuffer to print template in
	 * @param context
	 *            FlowContext for which template should be printed
	 */
	public abstract void print(StringBuffer str, FlowContext context);

}
