/*
 * Gives the template flow a view of a single TagNode. Attribute names, counts, translated names
 * and value checks come from the node's NodeSchema. Attribute values come from the node's own
 * attribute list, and the tag locale comes from the shared Inter instance.
 */
package com.landarel.editor.templates;

import com.landarel.client.util.Inter;
import com.landarel.editor.model.AttributeSchema;
import com.landarel.editor.model.TagNode;
import com.landarel.util.templates.FlowContext;

import java.util.Iterator;
import java.util.Locale;

public class ClientFlowContext extends FlowContext
{
	private TagNode currentNode;
	
	public ClientFlowContext(TagNode currentNode, boolean isNodeUsed, boolean ignoreHtml)
	{
		super(isNodeUsed, ignoreHtml);
		this.currentNode = currentNode;
	}

  public Iterator getAttributeNames()
	{
		return currentNode.getNodeSchema().getAttributeNames();
	}

  public String getAttributeTranslatedName(String name)
	{
		return currentNode.getNodeSchema().getAttributeTranslatedName(name);
	}

  /**
   * Reads from the node instance rather than the schema, so it reflects what is actually set on
   * this node.
   */
  public String getAttributeValue(String name)
	{
		return currentNode.getAttributeList().getAttribute(name);
	}

  public int getNodeSchemaAttributeCount()
	{
		return currentNode.getNodeSchema().getAttributeCount();
	}

  public String getNodeTranslatedName()
	{
		return currentNode.getTranslatedName();
	}

  public Locale getTagLocale()
	{
		return Inter.getInstance().getTagLocale();
	}

  /**
   * The result of getAttribute is dereferenced with no null check; hasNodeSchemaAttribute tells
   * whether the schema defines the name.
   */
  public String getTranslatedValue(String attrName, String attrValue, boolean shortName)
	{
		return currentNode.getNodeSchema().getAttribute(attrName).getTranslatedValue(attrValue, shortName);
	}

  public boolean hasNodeSchemaAttribute(String name)
	{
		return currentNode.getNodeSchema().hasAttribute(name);
	}

  protected boolean isAttributeValueEmpty(String attrValue)
	{
		return AttributeSchema.isValueEmpty(attrValue);
	}

  /**
   * Validation is delegated to the schema's attribute definition, so the same value can pass for
   * one tag and fail for another.
   */
  protected boolean isAttributeValueValid(String name, String value)
	{
		return currentNode.getNodeSchema().getAttribute(name).isValidValue(value);
	}
}
