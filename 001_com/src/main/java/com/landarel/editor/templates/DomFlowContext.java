/*
 * Gives the template flow a view of one JDOM Element. The schema is looked up once, in the
 * constructor, by the element's name and namespace URI. Attribute metadata then comes from that
 * schema, while attribute values are read directly from the element.
 */
package com.landarel.editor.templates;

import com.landarel.client.util.Inter;
import com.landarel.editor.model.AttributeSchema;
import com.landarel.editor.model.NodeFactory;
import com.landarel.editor.model.NodeSchema;
import com.landarel.util.templates.FlowContext;

import java.util.Iterator;
import java.util.Locale;

import org.jdom.Element;

public class DomFlowContext extends FlowContext
{
	private Element element;
	private NodeSchema schema;
	
	public DomFlowContext(Element element, boolean isNodeUsed, boolean ignoreHtml)
	{
		super(isNodeUsed, ignoreHtml);
		this.element = element;
		// Resolving the schema here makes construction fail with IllegalStateException when none
		// exists. Because of that, every method below can use schema without a null check.
		this.schema = NodeFactory.getNodeSchema(element.getName(), element.getNamespaceURI());
		if (schema == null)
		{
			throw new IllegalStateException("Schema was not found for name " + element.getName() + 
						" and URI " + element.getNamespaceURI());
		}
	}

  public Iterator getAttributeNames()
	{
		return schema.getAttributeNames();
	}

  public String getAttributeTranslatedName(String name)
	{
		return schema.getAttributeTranslatedName(name);
	}

  public String getAttributeValue(String name)
	{
		// JDOM returns null when the element lacks the attribute; no schema default is filled in.
		return element.getAttributeValue(name);
	}

  public int getNodeSchemaAttributeCount()
	{
		return schema.getAttributeCount();
	}

  public String getNodeTranslatedName()
	{
		return schema.getTranslatedName();
	}

  public Locale getTagLocale()
	{
		return Inter.getInstance().getTagLocale();
	}

  public String getTranslatedValue(String attrName, String attrValue, boolean shortName)
	{
		// The result of getAttribute is dereferenced with no null check, so the name should be one
		// that hasNodeSchemaAttribute accepts.
		return schema.getAttribute(attrName).getTranslatedValue(attrValue, shortName);
	}

  public boolean hasNodeSchemaAttribute(String name)
	{
		return schema.hasAttribute(name);
	}

  protected boolean isAttributeValueEmpty(String attrValue)
	{
		return AttributeSchema.isValueEmpty(attrValue);
	}

  protected boolean isAttributeValueValid(String name, String value)
	{
		return schema.getAttribute(name).isValidValue(value);
	}
}
