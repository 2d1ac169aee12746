package com.landarel.util.templates;

import java.util.Iterator;

/**
 * Prints its templates once for each attribute of the enclosing attribute list (all the node's
 * attributes when there is none) whose value is of the loop's mode, with that attribute as the
 * current one. A loop without a mode of its own takes the list's mode.
 */
public class AttrLoopTemplate extends ContainerTemplate {

	private int mode;

	public AttrLoopTemplate(int mode) {
		this.mode = mode;
	}

	public void print(StringBuffer str, FlowContext context) {
		int loopMode = mode;
		Iterator names;
		if (context.getAttributeList() != null) {
			names = context.getAttributeList().iterator();
			if (loopMode < 0)
				loopMode = context.getAttributeListMode();
		} else {
			names = context.getAttributeNames();
			if (loopMode < 0)
				loopMode = FlowContext.ANY_MODE;
		}
		String previousName = context.getCurrentAttributeName();
		int previousCount = context.getItemCount();
		context.setItemCount(0);
		while (names.hasNext()) {
			String name = (String) names.next();
			if (context.isAttributeInMode(name, loopMode)) {
				context.setCurrentAttributeName(name);
				printTemplates(str, context);
				context.setItemCount(context.getItemCount() + 1);
			}
		}
		boolean printed = context.getItemCount() > 0;
		context.setItemCount(previousCount + (printed ? 1 : 0));
		context.setCurrentAttributeName(previousName);
	}

}
