/*
 * Builds JDOM trees from stored document elements loaded through a Hibernate session, writes them
 * out as text, and rewrites XML strings by wrapping content in CDATA or masking format tags. The
 * generate and populate methods load an entity, copy it under a temporary virtual_root element,
 * then detach and return that element's single child. addSkeletRecursion copies the whole child
 * tree, addElementRecursion rebuilds mixed content from delimiter-split text, and addChildren
 * copies one level. Every node comes from createJDOMElementWithoutChildrenAndText, which adds
 * sorted stored attributes plus id, modification-time and internal-id attributes. maskFormatTegs
 * and unMaskFormatTegs swap format-tag brackets for marker strings and back.
 */
package com.landarel.server.services.document;

import com.landarel.entity.Attribute;
import com.landarel.exception.ServerException;
import com.landarel.services.IServerSideConstants;
import com.landarel.util.CommonUtilities;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.log4j.Logger;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class DocumentHelper{

	private static Logger logger = Logger.getLogger("Document");
	/**
	 * Marker strings that maskFormatTegs writes in place of the "<" and ">" of format tags, and
	 * that unMaskFormatTegs turns back into brackets.
	 */
	public static final String MASK_OPEN_STRING = "[--IPAD_SYS_MASK-";
	public static final String MASK_CLOSE_STRING = "-IPAD_SYS_MASK--]";
	/**
	 * Per-instance formatter for the ipad_modified attribute, in the pattern the client reads it with.
	 */
	public final SimpleDateFormat dateFormat = new SimpleDateFormat(IServerSideConstants.DATE_TIME_STRING_PATTERN);

	public DocumentHelper(){
	}

	/**
	 * Parses the input with a SAX reader that drives a SAXDoCDATATransformer and returns that
	 * handler's rebuilt text. External general and parameter entities are switched off, and any
	 * entity that is still resolved reads as empty input.
	 */
	public static String doSurroundWithCDATA( String inputXml) throws SAXException, ServerException, IOException{
		SAXDoCDATATransformer transformer = new SAXDoCDATATransformer();
		XMLReader parser = XMLReaderFactory.createXMLReader();
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setEntityResolver(new EntityResolver(){
			public InputSource resolveEntity( String publicId, String systemId){
				return new InputSource(new StringReader(""));
			}
		});
		parser.setContentHandler(transformer);

		StringReader stringReader = new StringReader(inputXml);
		InputSource inputSource = new InputSource(stringReader);

		// The handler reports database problems wrapped in SAXException; when the wrapped cause is
		// a ServerException it is rethrown as that type, and any other SAX error passes through
		// unchanged.
		try{
			parser.parse(inputSource);

		}catch (SAXException ex){
			if (ex.getException() instanceof ServerException){
				throw (ServerException)ex.getException();
			} else {
				throw ex;
			}
		}
		String result = transformer.getTransformedText();
		return result;
	}

	/**
	 * Appends a copy of element under jdomParent and a copy of each direct child under that copy.
	 * Grandchildren and text are not copied, which gives populateJDOMNode its one-level view.
	 */
	public void addChildren(Element jdomParent, com.landarel.entity.Element element){
		Element jdomElement = createJDOMElementWithoutChildrenAndText(element);
		Element jdomChild = null;

		jdomParent.addContent(jdomElement);

		Iterator iter = element.getChildren().iterator();
		while(iter.hasNext()){ // copy children
			com.landarel.entity.Element child = (com.landarel.entity.Element) iter.next();
			jdomChild = createJDOMElementWithoutChildrenAndText(child);
			jdomElement.addContent(jdomChild);
		}

	}

	/**
	 * Rebuilds element's mixed content from its text, which holds literal segments and child
	 * references separated by IPAD_SYS_DELIMITER. Children are indexed by id so the text decides
	 * both which children appear and in what order; children the text never names are left out.
	 * Example: "Hi IPAD_SYS_DELIMITERIPAD_ID_PREFIX42IPAD_SYS_DELIMITER bye" gives CDATA "Hi ",
	 * then child 42's subtree, then CDATA " bye".
	 */
	public void addElementRecursion(Element jdomParent, com.landarel.entity.Element element){
		Element jdomElement = createJDOMElementWithoutChildrenAndText(element);

		jdomParent.addContent(jdomElement);

		Iterator iter = element.getChildren().iterator();
		HashMap childrenMap = new HashMap(element.getChildren().size());

		while(iter.hasNext()){
			com.landarel.entity.Element child = (com.landarel.entity.Element) iter.next();
			childrenMap.put(child.getId(), child);
		}

		String text = element.getText();
		// Adjacent delimiters, or a delimiter at the start, produce empty segments, which the loop
		// skips.
		String[] stringElements = text.split("IPAD_SYS_DELIMITER");

		for (int i = 0; i < stringElements.length; i++){
			String stringElement = stringElements[i];
			if (stringElement.length() == 0){
				continue;
			}

			int index = stringElement.indexOf("IPAD_ID_PREFIX");
			if (index == 0){ // it is child
				// The rest of the segment must be a decimal long, or parseLong throws
				// NumberFormatException.
				String idStr = stringElement.substring("IPAD_ID_PREFIX".length(),	stringElement.length());
				Long childId = new Long(Long.parseLong(idStr));
				com.landarel.entity.Element child = (com.landarel.entity.Element) childrenMap.get(childId);
				// A referenced id that is not among getChildren is logged and dropped from the
				// output.
				if (child != null){
					addElementRecursion(jdomElement, child);
				} else {
					logger.error("Child element " + childId + " for element " + element.getId() + " was not found!");
				}
			} else { // it is just a text string
				CDATA jdomText = new CDATA(stringElement);
				jdomElement.addContent(jdomText);
			}
		}
	}

	/**
	 * Copies element and its whole subtree in getChildren order, with attributes but no text, so
	 * generateJDOMSkeletForDocumentId gets structure only.
	 */
	public void addSkeletRecursion(Element jdomParent, com.landarel.entity.Element element, String level){
		Element jdomElement = createJDOMElementWithoutChildrenAndText(element);

		jdomParent.addContent(jdomElement);

		Iterator iter = element.getChildren().iterator();
		while(iter.hasNext()){
			com.landarel.entity.Element child = (com.landarel.entity.Element) iter.next();
			addSkeletRecursion(jdomElement, child, level + "\t");
		}
	}

	public static String unDoSurroundWithCDATA( String inputXml){
		UnDoCDATATransformer transformer = new UnDoCDATATransformer();

		return transformer.transform(inputXml);
	}

	/**
	 * Replaces every occurrence of textToFind, searching backwards from the end so that each edit
	 * lies after the next search point and cannot shift it. Example: replace("ab", "X", "abab")
	 * matches at 2 to give "abX", then at 0 to give "XX".
	 */
	private static String replace( String textToFind, String textToPaste, String textSource){
		StringBuffer buf = new StringBuffer(textSource);
		int index = buf.length() - 1;
		while((index >= 0)){
			int foundIndex = buf.lastIndexOf(textToFind, index);
			index = foundIndex - 1;
			if (foundIndex == -1){
				break;
			}
			buf.replace(foundIndex, foundIndex + textToFind.length(), textToPaste);
		}
		return buf.toString();
	}

	/**
	 * For each occurrence of tegFormatFull, scanning from the end, swaps the first ">" after it
	 * for MASK_CLOSE_STRING and then its leading "<" for MASK_OPEN_STRING. The close bracket is
	 * replaced first because it lies after foundIndex, so foundIndex stays valid. Example:
	 * "<format:b>x" becomes MASK_OPEN_STRING + "format:b" + MASK_CLOSE_STRING + "x".
	 */
	private static String maskTeg( String tegFormatFull, String text){
		StringBuffer buf = new StringBuffer(text);
		int index = buf.length() - 1;
		while((index >= 0)){
			int foundIndex = buf.lastIndexOf(tegFormatFull, index);
			index = foundIndex - 1;
			if (foundIndex == -1){
				break; // end of while
			}
			// A tag start with no ">" after it aborts the whole masking with a RuntimeException.
			int indexCloseBrace = buf.indexOf(">", foundIndex);
			if (indexCloseBrace != -1){
				buf.replace(indexCloseBrace, indexCloseBrace + 1, DocumentHelper.MASK_CLOSE_STRING);
			} else {
				throw new RuntimeException("can not find close brace");
			}
			buf.replace(foundIndex, foundIndex + 1, DocumentHelper.MASK_OPEN_STRING);
		}
		return buf.toString();
	}

	/**
	 * "</format:" never contains "<format:", so each pass touches a different set of tags.
	 */
	public static String maskFormatTegs( String xml){
		String tegFormatOpen = "<format:";
		String tegFormatClose = "</format:";

		String text = xml;
		text = maskTeg(tegFormatOpen, text);
		text = maskTeg(tegFormatClose, text);

		return text;
	}

	/**
	 * Writes jDoc without indentation, with the UTF8 encoding label and the escape strategy from
	 * CommonUtilities. On IOException it logs the error and returns null.
	 */
	public static String outputXML( Document jDoc){
		try{
			final StringWriter strWriter = new StringWriter();
			// compact format: no indentation is added
			Format format = Format.getCompactFormat();
			format.setEncoding("UTF8");
			format.setEscapeStrategy(CommonUtilities.getForceEscapeStrategy());

			XMLOutputter xmlOutputter = new XMLOutputter(format);
			xmlOutputter.output(jDoc, strWriter);
			return strWriter.getBuffer().toString();
		}catch (IOException e){
			logger.error("outputXML: ", e);
		}
		return null;
	}

	/**
	 * Collects each stored attribute's code name and value in a TreeMap, so attributes are set in
	 * name order and a repeated name keeps the last value read. The value is the free text when
	 * the possible value is marked free, and otherwise the possible value's own text.
	 */
	private void copyAttributes(Element jdomElementTo, com.landarel.entity.Element elementFrom){
		Iterator iter = null;
		TreeMap treeMap = new TreeMap();

		iter = elementFrom.getAttributesValues().iterator();
		while(iter.hasNext()){
			Attribute attributeValue = (Attribute) iter.next();
			String attrName = attributeValue.getAttribute().getCodeName();
			String attrValueStr;
			if (attributeValue.getPossibleAttributeValue().getIsFree()){
				attrValueStr = attributeValue.getFreeText();
			} else {
				attrValueStr = attributeValue.getPossibleAttributeValue().getText();
			}
			treeMap.put(attrName, attrValueStr);
		}

		iter = treeMap.keySet().iterator();
		while(iter.hasNext()){
			String attrName = (String) iter.next();
			String attrValueStr = (String) treeMap.get(attrName);
			jdomElementTo.setAttribute(attrName, attrValueStr);
		}
	}

	/**
	 * The element takes its name from the schema element's code name and its prefix and URI from
	 * that element's schema. The ipad_* attributes are set after copyAttributes, so they override
	 * any stored attribute of the same name; ipad_internal_id is added only when an internal id
	 * exists.
	 */
	public Element createJDOMElementWithoutChildrenAndText( com.landarel.entity.Element element){
		String name = element.getSchemaElement().getCodeName();

		String uri = element.getSchemaElement().getSchema().getUri();

		String prefix = element.getSchemaElement().getSchema().getPrefix();

		Element jdomElement = new Element(name, prefix, uri);

		copyAttributes(jdomElement, element);
		jdomElement.setAttribute("ipad_id", element.getId().toString());
		jdomElement.setAttribute("ipad_modified", dateFormat.format(element.getModified()));
		if (element.getInternalId() != null){
			jdomElement.setAttribute("ipad_internal_id", element.getInternalId().toString());
		}
		return jdomElement;
	}

	/**
	 * Loads the Document by id and returns a detached copy of its root's full tree, with
	 * attributes but no text.
	 */
	public Element generateJDOMSkeletForDocumentId( Long id, Session ses) throws Exception{

		Element resultElement = null;
		com.landarel.entity.Document document = null;
		com.landarel.entity.Element element = null;

		document = (com.landarel.entity.Document) ses.load(com.landarel.entity.Document.class, id);
		element = document.getRoot();
		// The add methods need a parent to append to. The copy lands as child 0 and is then
		// detached, so the caller gets an element with no parent.
		Element virtualRoot = new Element("virtual_root");
		addSkeletRecursion(virtualRoot, element, "\n");

		resultElement = (Element) virtualRoot.getChildren().get(0);

		resultElement = (Element) resultElement.detach();

		return resultElement;
	}

	/**
	 * Loads the element by id and returns a detached copy with the mixed content built by
	 * addElementRecursion. A HibernateException is logged and rethrown.
	 */
	public Element generateJDOMTreeForElementId( Long id, Session ses) throws Exception{

		Element resultElement = null;
		com.landarel.entity.Element element = null;
		try{

			element = (com.landarel.entity.Element) ses.load(com.landarel.entity.Element.class, id);
			Element virtualRoot = new Element("virtual_root");
			addElementRecursion(virtualRoot, element);

			resultElement = (Element) virtualRoot.getChildren().get(0);

			resultElement = (Element) resultElement.detach();

		}catch (HibernateException e){
			logger.error("close session error", e);
			throw e;
		}

		return resultElement;
	}

	/**
	 * Takes the same load, copy and detach path as generateJDOMTreeForElementId, but the result
	 * holds only the element and its direct children.
	 */
	public Element populateJDOMNode( Long id, Session ses) throws Exception{

		Element resultElement = null;
		com.landarel.entity.Element element = null;
		try{

			element = (com.landarel.entity.Element) ses.load(com.landarel.entity.Element.class, id);
			Element virtualRoot = new Element("virtual_root");
			addChildren(virtualRoot, element);

			resultElement = (Element) virtualRoot.getChildren().get(0);

			resultElement = (Element) resultElement.detach();

		}catch (HibernateException e){
			logger.error("close session error", e);
			throw e;
		}

		return resultElement;
	}

	/**
	 * Queries elements whose documentId is doc's id and whose isRoot is 1. Exactly one match is
	 * required; any other count is logged and raises a RuntimeException.
	 */
	public com.landarel.entity.Element getRoot(com.landarel.entity.Document doc, Session ses) throws HibernateException{
		com.landarel.entity.Element root = null;

		String queryStr = "from Element as element where element.documentId = ? and element.isRoot = 1";
		List lst = ses.find(queryStr, doc.getId(), Hibernate.LONG);

		if (lst.size() == 1){
			root = (com.landarel.entity.Element) lst.get(0);
		} else {
			logger.error("getRoot: # " + lst.size());
			throw new RuntimeException("root element not found ");
		}

		return root;
	}

	/**
	 * Turns every mask marker back into a bracket, including markers that were already in the
	 * input before any masking.
	 */
	public static String unMaskFormatTegs( String xml){
		String text = xml;
		text = replace(DocumentHelper.MASK_OPEN_STRING, "<", text);
		text = replace(DocumentHelper.MASK_CLOSE_STRING, ">", text);

		return text;
	}

}
