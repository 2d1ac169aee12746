package com.landarel.util.xml;

import com.landarel.util.MFileReader;
import com.landarel.util.MReader;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Reads an XML schema (XSD) through a {@link SchemaHandler} in two namespace-aware SAX passes:
 * the first creates the elements, the second (on a fresh reader from {@link MReader#resetM()})
 * adds their children, attributes and attribute values, when every element is already known.
 */
public abstract class SchemaParser
{
	private SchemaHandler handler;

	public SchemaParser()
	{
		super();
	}

	protected void setHandler(SchemaHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * Create a reader for the schema file.
	 * @param schemaFileName schema file name
	 * @return input reader
	 * @throws IOException
	 */
	protected MReader getFReader(String schemaFileName) throws IOException
	{
		return new MFileReader(schemaFileName);
	}

	/**
	 * Parse the schema read by the reader: elements first, then their content.
	 * @param reader a reader that is also a java.io.Reader
	 * @throws Exception if the schema can't be read or parsed
	 */
	public void parseSchema(MReader reader) throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);

		handler.setAddChildren(false);
		parse(factory.newSAXParser(), reader);

		handler.setAddChildren(true);
		parse(factory.newSAXParser(), reader.resetM());
	}

	private void parse(SAXParser parser, MReader reader) throws Exception
	{
		Reader in = (Reader) reader;
		try {
			parser.parse(new InputSource(in), handler);
		} finally {
			in.close();
		}
	}
}
