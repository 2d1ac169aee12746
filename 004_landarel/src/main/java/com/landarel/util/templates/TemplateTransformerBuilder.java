/*
 * Parses an XML template file with SAX into trees of template objects and hands the resulting
 * open-tag and close-tag maps to a transformer the subclass creates. The handler keeps a stack:
 * startElement pushes a new template for each known element, and endElement pops it and adds it to
 * the container below it, so nesting in the file becomes nesting of templates. Node templates are
 * registered under each of their names in the open or close map. Named templates are kept aside
 * and added by reference to any later parent that calls them.
 */
package com.landarel.util.templates;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An object builder creating {@link TemplateTransformer} for a specified XML
 * file.
 * 
 */
public abstract class TemplateTransformerBuilder {

	/** Type of the template file processed */
	public static final int CONTENT_TEMPLATE = 0;

	/** Type of the template file processed */
	public static final int STRUCTURE_TEMPLATE = 1;

	/**
	 * XML Handler to process the specified XML tags.
	 * 
	 */
	private static class XMLHandler extends DefaultHandler {

		/**
		 * These names are compared with localName, not qName.
		 */
		private static final String NODE_TEMPLATE = "nodeTemplate";

		private static final String NAMED_TEMPLATE = "namedTemplate";

		private static final String CALL_TEMPLATE = "callTemplate";

		private static final String IS_USED_TEMPLATE = "isUsed";

		private static final String NODE_NAME_TEMPLATE = "nodeName";

		private static final String ATTRIBUTE_TEMPLATE = "attribute";

		private static final String ATTR_NAME_TEMPLATE = "attrName";

		private static final String ATTR_VALUE_TEMPLATE = "attrValue";

		private static final String ATTR_LOOP_TEMPLATE = "attrLoop";

		private static final String SEPARATOR_TEMPLATE = "separator";

		private static final String TEXT_TEMPLATE = "text";

		private static final String HTML_TEMPLATE = "html";

		private static final String ATTR_LIST_TEMPLATE = "attrList";

		private static final String TEMPLATE_LIST = "templateList";

		/** Hash Map with templates for the open tags */
		private HashMap openTemplateMap;

		/** Hash Map with templates for the close tags */
		private HashMap closeTemplateMap;

		/** Stack used while building templates */
		private Stack templateStack = new Stack();

		/** Hash Map with the named templates */
		private HashMap namedTemplateMap = new HashMap();

		/**
		 * The maps belong to the caller and are filled in place as node templates close.
		 */
		public XMLHandler(HashMap openTemplateMap, HashMap closeTemplateMap) {
			this.openTemplateMap = openTemplateMap;
			this.closeTemplateMap = closeTemplateMap;
		}

		/**
		 * SAX may deliver one run of text in several calls, so each piece is appended to the open
		 * text template; characters that arrive while any other template is on top are dropped.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			String text = new String(ch, start, length);
			if (templateStack.size() > 0 && templateStack.peek() instanceof TextTemplate) {
				TextTemplate t = (TextTemplate) templateStack.peek();
				t.appendText(text);
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (localName.equals(NODE_TEMPLATE)) {
				// The node template is complete here. It goes into the close map when isCloser is
				// set and into the open map otherwise, and it is stored once per name so all its
				// names share one instance; a later template with the same name replaces the
				// earlier entry.
				NodeTemplate t = (NodeTemplate) templateStack.pop();
				HashMap templateMap = t.isCloser() ? closeTemplateMap : openTemplateMap;
				for (Iterator i = t.getNameIterator(); i.hasNext();) {
					String name = (String) i.next();
					templateMap.put(name, t);
				}
			} else if (localName.equals(NAMED_TEMPLATE)) {
				// A named template is only popped; it stays reachable through namedTemplateMap for
				// callTemplate and never enters either output map.
				templateStack.pop();
			} else if (localName.equals(CALL_TEMPLATE) || localName.equals(TEMPLATE_LIST)) {
				// process nothing
			} else {
				// This pop relies on startElement having pushed a template for the element, and
				// the template underneath must be a container, such as a node or named template,
				// to receive it.
				LeafTemplate t = (LeafTemplate) templateStack.pop();
				ContainerTemplate parent = (ContainerTemplate) templateStack.peek();
				parent.addTemplate(t);
			}
		}

		private List parseAttrNameList(String nameList) {
			List includeList;
			if (nameList == null || nameList.length() == 0) {
				includeList = Collections.EMPTY_LIST;
			} else {
				includeList = new ArrayList();
				// Names are split on whitespace and commas without producing empty tokens, so "id,
				// name  type" gives [id, name, type]; a null or empty string gives the shared
				// immutable empty list.
				StringTokenizer tokenizer = new StringTokenizer(nameList, " \t\n\r\f,");
				while (tokenizer.hasMoreTokens()) {
					String name = tokenizer.nextToken();
					includeList.add(name);
				}
			}
			return includeList;
		}

		/**
		 * Parses the given string to get a mode.
		 * 
		 * @param value
		 *            value to convert to a mode
		 * @param defaultMode
		 *            mode to return for undefined values
		 * @return int value of mode converted from the string
		 */
		private int parseMode(String value, int defaultMode) {
			// Unknown or missing strings fall back to defaultMode. Callers pass 0 for attribute
			// and attrList but -1 for attrLoop, so an attrLoop without a valid mode gets a value
			// that no string maps to.
			final int result;
			if (value == null) {
				result = defaultMode;
			} else if (value.equals("any")) {
				result = 0;
			} else if (value.equals("empty")) {
				result = 2;
			} else if (value.equals("not-empty")) {
				result = 1;
			} else if (value.equals("incorrect")) {
				result = 3;
			} else if (value.equals("correct")) {
				result = 4;
			} else {
				result = defaultMode;
			}
			return result;
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (localName.equals(NAMED_TEMPLATE)) {
				String name = attributes.getValue("name");
				ContainerTemplate t = new ContainerTemplate();
				// The container is registered before its children are parsed, so it must appear
				// before any callTemplate that uses it; a later namedTemplate with the same name
				// replaces the entry for subsequent calls only.
				namedTemplateMap.put(name, t);
				templateStack.push(t);
			} else if (localName.equals(NODE_TEMPLATE)) {
				String names = attributes.getValue("names");
				// Boolean.valueOf gives false for a missing attribute, so a node template without
				// isCloser is an open-tag template.
				boolean isCloser = Boolean.valueOf(attributes.getValue("isCloser")).booleanValue();
				NodeTemplate t = new NodeTemplate(names, isCloser);
				templateStack.push(t);
			} else if (localName.equals(CALL_TEMPLATE)) {
				// Nothing is pushed for a call, and endElement skips this element to match. An
				// unknown name is ignored, and a known one is added by reference, so every caller
				// shares the same container.
				String name = attributes.getValue("name");
				if (namedTemplateMap.containsKey(name)) {
					ContainerTemplate t = (ContainerTemplate) namedTemplateMap.get(name);
					ContainerTemplate parent = (ContainerTemplate) templateStack.peek();
					parent.addTemplate(t);
				}
			} else if (localName.equals(IS_USED_TEMPLATE)) {
				String valueStr = attributes.getValue("value");
				// Unlike the other flags, a missing value here defaults to true.
				boolean value = (valueStr != null) ? Boolean.valueOf(valueStr).booleanValue() : true;
				IsUsedTemplate t = new IsUsedTemplate(value);
				templateStack.push(t);
			} else if (localName.equals(NODE_NAME_TEMPLATE)) {
				NodeNameTemplate t = new NodeNameTemplate();
				templateStack.push(t);
			} else if (localName.equals(ATTRIBUTE_TEMPLATE)) {
				String name = attributes.getValue("name");
				int mode = parseMode(attributes.getValue("mode"), 0);
				AttributeTemplate t = new AttributeTemplate(name, mode);
				templateStack.push(t);
			} else if (localName.equals(ATTR_NAME_TEMPLATE)) {
				AttrNameTemplate t = new AttrNameTemplate();
				templateStack.push(t);
			} else if (localName.equals(ATTR_VALUE_TEMPLATE)) {
				// Missing short or firstCapital attributes read as false.
				boolean shortValue = Boolean.valueOf(attributes.getValue("short")).booleanValue();
				boolean firstLetterCapital = Boolean.valueOf(attributes.getValue("firstCapital")).booleanValue();
				AttrValueTemplate t = new AttrValueTemplate(shortValue, firstLetterCapital);
				templateStack.push(t);
			} else if (localName.equals(TEXT_TEMPLATE)) {
				TextTemplate t = new TextTemplate();
				templateStack.push(t);
			} else if (localName.equals(HTML_TEMPLATE)) {
				HtmlTemplate t = new HtmlTemplate();
				templateStack.push(t);
			} else if (localName.equals(ATTR_LIST_TEMPLATE)) {
				int mode = parseMode(attributes.getValue("mode"), 0);
				List includeList = parseAttrNameList(attributes.getValue("include"));
				List excludeList = parseAttrNameList(attributes.getValue("exclude"));
				AttributeListTemplate t = new AttributeListTemplate(mode, includeList, excludeList);
				templateStack.push(t);
			} else if (localName.equals(ATTR_LOOP_TEMPLATE)) {
				int mode = parseMode(attributes.getValue("mode"), -1);
				AttrLoopTemplate t = new AttrLoopTemplate(mode);
				templateStack.push(t);
			} else if (localName.equals(SEPARATOR_TEMPLATE)) {
				SeparatorTemplate t = new SeparatorTemplate();
				templateStack.push(t);
			}
		}

	}

	/**
	 * Create transformer for the particular kind of the template file.
	 * 
	 * @param openTemplateMap
	 *            Hash Map with templates for the open tags
	 * @param closeTemplateMap
	 *            Hash Map with templates for the close tags
	 * 
	 * @return {@link TemplateTransformer} to transform nodes
	 */
	protected abstract TemplateTransformer createTransformer(HashMap openTemplateMap, HashMap closeTemplateMap);

	/**
	 * Create transformer for the specified template file.
	 * 
	 * @param templatesFileName
	 *            name of the templates files containing templates to build a
	 *            TemplateTransformer
	 * 
	 * @return {@link TemplateTransformer} to transform nodes
	 */
	protected TemplateTransformer createTransformerInternally(String templatesFileName) throws Exception {
		HashMap openTemplateMap = new HashMap();
		HashMap closeTemplateMap = new HashMap();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill in localName, which the handler compares
		// against.
		factory.setNamespaceAware(true);
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		XMLReader xmlReader = parser.getXMLReader();
		XMLHandler handler = new XMLHandler(openTemplateMap, closeTemplateMap);
		xmlReader.setContentHandler(handler);
		// The handler also serves as error handler, DTD handler and entity resolver, keeping
		// DefaultHandler's behaviour for each.
		xmlReader.setErrorHandler(handler);
		xmlReader.setDTDHandler(handler);
		xmlReader.setEntityResolver(handler);
		Reader reader = new BufferedReader(getReader(templatesFileName));
		try {
			InputSource inputSource = new InputSource(reader);
			// Parsing fills the two maps through the handler before the subclass builds the
			// transformer from them.
			xmlReader.parse(inputSource);
		} finally {
			reader.close();
		}

		return createTransformer(openTemplateMap, closeTemplateMap);
	}

	/**
	 * Returns Reader to read content from the specified file name.
	 * 
	 * @param templatesFileName
	 *            name of the templates file to get reader for
	 * @return a {@link Reader} to read content from the templates file
	 */
	protected Reader getReader(String templatesFileName) throws IOException {
		// Subclasses can override this to read templates from a source other than the file system.
		return new FileReader(templatesFileName);
	}

}
