/*
 * Applies tag description data to SchemaElement objects that the schema parser has already
 * created, matching tags by code name through the shared element map.
 */
package com.landarel.server.util;

import com.landarel.entity.SchemaElement;
import com.landarel.util.xml.TagDescriptionParser;

import java.io.IOException;
import java.util.Map;

import org.jdom.JDOMException;

/**
 * Parse iTMS and store it into Schema Elements.
 *
 */
public class ServerTagDescriptionParser  extends TagDescriptionParser
{
  /**
   * Read and parse tag descriptions form file and store it into elements.
   * @see com.landarel.util.xml.TagDescriptionParser
   * @param fileName file name for descriptions
   * @param elementMap map code name<->Schema Element
   * @throws IOException
   * @throws JDOMException
   */
	static public void readTagDescriptions(String fileName, 
					Map elementMap) throws IOException, JDOMException	{
			// Passes null as the second argument, and a new instance bound to elementMap as the
			// callback that receives each tag description.
			TagDescriptionParser.readTagDescriptions(fileName, null, new ServerTagDescriptionParser(elementMap));
	}
	
	public ServerTagDescriptionParser(Map elementMap)
	{
		super(elementMap);
	}
	
	protected void setTagDescription(
					String tagName, Integer tagType, 
					Integer viewType, String style)	{
		SchemaElement element = (SchemaElement) elementMap.get(tagName);
		if (element != null)
		{
			element.setType(tagType);
			element.setViewType(viewType);
			// A missing style is stored as an empty string.
			element.setStyle(((style!=null)?style:""));
		}else
		{
			// Unknown tags are reported on standard output and skipped, so the remaining
			// descriptions are still applied.
			System.out.println("No schema for tag: "+tagName);
		}
	}
}
