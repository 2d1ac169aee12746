package com.landarel.util.templates;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The state of one template run over one node: whether the node is used, whether HTML is left
 * out, and the attribute (and attribute list) the templates are working on. Subclasses answer the
 * questions about the node and its schema.
 */
public abstract class FlowContext {

	/** Attribute mode: any value */
	public static final int ANY_MODE = 0;

	/** Attribute mode: a value that is not empty */
	public static final int NOT_EMPTY_MODE = 1;

	/** Attribute mode: an empty value */
	public static final int EMPTY_MODE = 2;

	/** Attribute mode: a value the schema doesn't accept */
	public static final int INCORRECT_MODE = 3;

	/** Attribute mode: a value the schema accepts */
	public static final int CORRECT_MODE = 4;

	private boolean nodeUsed;

	private boolean ignoreHtml;

	/** Name of the attribute the templates are working on */
	private String currentAttributeName;

	/** Attribute names chosen by the enclosing attribute list, or null */
	private List attributeList;

	/** Mode of the enclosing attribute list */
	private int attributeListMode = ANY_MODE;

	/** Number of items (attributes) printed so far at the current level, for separators */
	private int itemCount;

	/**
	 * Creates new FlowContext.
	 * 
	 * @param nodeUsed
	 *            flag showing if the node is used
	 * @param ignoreHtml
	 *            flag showing if html should be left out
	 */
	public FlowContext(boolean nodeUsed, boolean ignoreHtml) {
		this.nodeUsed = nodeUsed;
		this.ignoreHtml = ignoreHtml;
	}

	public abstract Iterator getAttributeNames();

	public abstract String getAttributeTranslatedName(String name);

	public abstract String getAttributeValue(String name);

	public abstract int getNodeSchemaAttributeCount();

	public abstract String getNodeTranslatedName();

	public abstract Locale getTagLocale();

	public abstract String getTranslatedValue(String attrName, String attrValue, boolean shortValue);

	public abstract boolean hasNodeSchemaAttribute(String name);

	protected abstract boolean isAttributeValueEmpty(String attrValue);

	protected abstract boolean isAttributeValueValid(String name, String value);

	public boolean isNodeUsed() {
		return nodeUsed;
	}

	public boolean isIgnoreHtml() {
		return ignoreHtml;
	}

	public String getCurrentAttributeName() {
		return currentAttributeName;
	}

	public String getCurrentAttributeValue() {
		return (currentAttributeName == null) ? null : getAttributeValue(currentAttributeName);
	}

	void setCurrentAttributeName(String name) {
		this.currentAttributeName = name;
	}

	List getAttributeList() {
		return attributeList;
	}

	int getAttributeListMode() {
		return attributeListMode;
	}

	void setAttributeList(List attributeList, int mode) {
		this.attributeList = attributeList;
		this.attributeListMode = mode;
	}

	int getItemCount() {
		return itemCount;
	}

	void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	/**
	 * Tells if the node's schema has the attribute and its value is of the mode.
	 * 
	 * @param name
	 *            attribute name
	 * @param mode
	 *            one of the modes: any, not-empty, empty, incorrect, correct
	 * @return true if the attribute matches
	 */
	public boolean isAttributeInMode(String name, int mode) {
		if (name == null || !hasNodeSchemaAttribute(name))
			return false;
		String value = getAttributeValue(name);
		switch (mode) {
		case ANY_MODE:
			return true;
		case NOT_EMPTY_MODE:
			return !isAttributeValueEmpty(value);
		case EMPTY_MODE:
			return isAttributeValueEmpty(value);
		case INCORRECT_MODE:
			return !isAttributeValueValid(name, value);
		case CORRECT_MODE:
			return isAttributeValueValid(name, value);
		default:
			return false;
		}
	}

	/**
	 * Releases the state of the template run; subclasses holding more release it too.
	 */
	public void freeResources() {
		currentAttributeName = null;
		attributeList = null;
	}
}
