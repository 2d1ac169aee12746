/*
 * Applies tag descriptions read from a file to the NodeSchema entries of an existing
 * name-to-schema map. The static entry point wraps that map in a parser and hands it to the
 * inherited reader.
 */
package com.landarel.editor.model.xml;

import com.landarel.editor.model.NodeSchema;
import com.landarel.util.xml.TagDescriptionParser;

import java.io.IOException;
import java.util.Map;

import org.jdom.JDOMException;

public class LocalTagDesciptionParser extends TagDescriptionParser
{
	public static void readTagDescriptions(String fileName, String uri, Map nodeMap) throws IOException, JDOMException
	{
		TagDescriptionParser.readTagDescriptions(fileName, uri, new LocalTagDesciptionParser(nodeMap));
	}

	public LocalTagDesciptionParser(Map elementMap)
	{
		super(elementMap);
	}

	protected void setTagDescription(String tagName, Integer tagType, Integer viewType, String style)
	{
		// Tags with no schema in the map are reported on standard output and skipped, so one
		// unknown tag does not stop the rest.
		NodeSchema nodeSchema = (NodeSchema)elementMap.get(tagName);
		if(nodeSchema!=null)
			nodeSchema.setTagDescription(tagType, viewType, style);
		else
			System.out.println("No schema for tag: " + tagName);
	}
}
