package com.landarel.util.templates;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Chooses the node's attributes of its mode, only those included (all when the include list is
 * empty) and not excluded, and prints its templates when there is at least one; an attribute loop
 * inside goes over the chosen attributes.
 */
public class AttributeListTemplate extends ContainerTemplate {

	private int mode;

	private List includeList;

	private List excludeList;

	public AttributeListTemplate(int mode, List includeList, List excludeList) {
		this.mode = mode;
		this.includeList = includeList;
		this.excludeList = excludeList;
	}

	public void print(StringBuffer str, FlowContext context) {
		Iterator names = includeList.isEmpty() ? context.getAttributeNames() : includeList.iterator();
		List chosen = new ArrayList();
		while (names.hasNext()) {
			String name = (String) names.next();
			if (!excludeList.contains(name) && context.isAttributeInMode(name, mode)) {
				chosen.add(name);
			}
		}
		if (chosen.isEmpty())
			return;
		List previousList = context.getAttributeList();
		int previousMode = context.getAttributeListMode();
		context.setAttributeList(chosen, mode);
		printTemplates(str, context);
		context.setAttributeList(previousList, previousMode);
	}

}
