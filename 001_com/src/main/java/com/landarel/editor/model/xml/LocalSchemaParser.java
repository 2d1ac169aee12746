/*
 * Builds NodeSchema objects from a schema file by giving the inherited SchemaParser a handler
 * whose callbacks write back into this parser. Each element definition becomes one NodeSchema,
 * stored by name in a shared map. Children are linked to parents by looking their names up in that
 * map, and attributes become AttributeSchema objects together with their allowed values. The
 * handler reads the namespace URI when it creates nodes, so parseSchema stores it before parsing
 * starts.
 */
package com.landarel.editor.model.xml;

import com.landarel.client.util.LogUtils;
import com.landarel.editor.model.AttributeSchema;
import com.landarel.editor.model.NodeSchema;
import com.landarel.util.xml.SchemaHandler;
import com.landarel.util.xml.SchemaParser;

import java.util.HashMap;

public class LocalSchemaParser extends SchemaParser
{
	private String namespaceURI;
	private HashMap elementMap;
	private NodeSchema rootNode;
	
	private static class LocalSchemaHandler extends SchemaHandler
	{
		private final LocalSchemaParser parser;
		
		private LocalSchemaHandler(LocalSchemaParser parser)
		{
			this.parser = parser;
		}
		
		protected void addAtributeValue(Object attrSchema, String value)
		{
			((AttributeSchema)attrSchema).addValue(value);
		}
		
		protected Object addAttribute(String name, String type, boolean required, String defaultValue, Object parentSchema)
		{
			NodeSchema ns = (NodeSchema)parentSchema;
			AttributeSchema as = new AttributeSchema(name, type, required, ns);
			if(defaultValue != null)
			{
				as.setDefaultValue(defaultValue);
			}
			ns.addAttribute(as);
			return as;
		}
		
		protected Object addChild(String elementName, Object parentSchema, int minOccurs, int maxOccurs)
		{
			// The child comes from the element map, so a name with no created element gives null
			// here. When parentSchema is null, the element is returned without being linked, and
			// minOccurs is never used.
			NodeSchema currentElement = (NodeSchema)parser.elementMap.get(elementName);
			if(parentSchema != null)
			{
				((NodeSchema)parentSchema).addChild(currentElement, maxOccurs);
			}
			return currentElement;
		}
		
		protected void createElement(String name, boolean abtract)
		{
			NodeSchema node = new NodeSchema(name, parser.namespaceURI);
			// the first non-abstract element becomes the root
			if(parser.rootNode == null && !abtract)
			{
				parser.rootNode = node;
				parser.rootNode.becomeRoot();				
			}
			parser.elementMap.put(name, node);
		}
	}
	

	public LocalSchemaParser()
	{
		super();
    setHandler(new LocalSchemaHandler(this));
		elementMap = new HashMap();
	}
	
	public NodeSchema getRootNode()
	{
		return rootNode;
	}
	
	/**
	 * The element map is returned even when parsing throws, because the exception is only logged;
	 * the caller then gets whatever elements were created before the failure.
	 */
	public HashMap parseSchema(String schemaFileName, String namespaceURI)
	{
		this.namespaceURI = namespaceURI;
		
		try
		{
			parseSchema(getFReader(schemaFileName));
		}
		catch(Exception ex)
		{
			LogUtils.log(ex);
		}
		return elementMap;
	}
}
