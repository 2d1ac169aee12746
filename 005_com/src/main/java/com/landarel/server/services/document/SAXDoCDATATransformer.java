/*
 * A SAX handler that writes the parsed document back out as text, with the root element's content
 * held in one CDATA section. That section is closed before each nested element outside the format
 * namespace and reopened after it, while format-namespace tags stay inside the CDATA text.
 * Prefixes come from startPrefixMapping: either the parse supplies them, or, for an empty prefix,
 * they are looked up in the Schema table. startDocument must run first to create the buffer and
 * map. The root's tags are written in endDocument, after which getTransformedText returns the
 * result.
 */
package com.landarel.server.services.document;

import com.landarel.entity.Schema;
import com.landarel.exception.EntityNotFoundException;
import com.landarel.server.db.Sessions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.jdom.output.XMLOutputter;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXDoCDATATransformer extends DefaultHandler{

	/**
	 * The first prefix recorded for a URI is kept, and every tag this handler writes takes its
	 * prefix from here.
	 */
	Map uriMap; // URI => Prefix

	// data of the root element; its tags are written in endDocument
	private String rootElementURI;
	private String rootElementLocalName;
	private Map rootElementAttributes; // attribute (qName, value)

	private XMLOutputter xmlOutputter = new XMLOutputter();
	/**
	 * Count of open elements; the root raises it to 1, so a nested element's start sees a value
	 * above 0 and its end, after the decrement, still sees one.
	 */
	private int deep;
	private StringBuffer buf;

	public SAXDoCDATATransformer(){
		super();

	}

	/**
	 * Text is escaped for element content before being appended, so a "<" in the content is
	 * written as "&lt;".
	 */
	public void characters( char[] ch, int start, int length) throws SAXException{
		try{
			String text = new String(ch, start, length);
			text = xmlOutputter.escapeElementEntities(text);
			buf.append(text);
		}catch (RuntimeException e){
			e.printStackTrace();
			throw (e);
		}
	}

	/**
	 * Puts the declaration, the root open tag with its namespace declaration and sorted
	 * attributes, and "<![CDATA[" in front of the buffer, then adds "]]>" and the root close tag
	 * at the end.
	 */
	public void endDocument() throws SAXException{

		StringBuffer beginBuf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF8\"?>\r\n");
		// create prefix
		String rootPrefix = (String) uriMap.get(rootElementURI);

		// root element open tag with namespace declaration
		beginBuf.append("<" + rootPrefix + ":" + rootElementLocalName + " " + generateSchemaString(rootElementURI));

		// creates attributes
		Iterator iter = rootElementAttributes.keySet().iterator();
		while(iter.hasNext()){
			String attrName = (String) iter.next();
			String attrValue = (String) rootElementAttributes.get(attrName);
			beginBuf.append(" " + attrName + "=\"" + attrValue + "\"");
		}

		beginBuf.append("><![CDATA[");

		// insert at beginning
		buf.insert(0, beginBuf.toString());

		// append terminating tag
		buf.append("]]></" + rootPrefix + ":" + rootElementLocalName + ">\n");
	}

	/**
	 * Mirrors startElement for nested elements: it closes the CDATA section, writes the close tag,
	 * and reopens the section, except for format-namespace tags.
	 */
	public void endElement( String uri, String localName, String qName) throws SAXException{
		deep--;

		// handles only nested tegs
		if (deep > 0){
			boolean isSemanticTag = ! uri.equals("http://www.vendor.example/lab/format");

			// if close <format:> -> don't surround it with CDATA
			if (isSemanticTag){
				buf.append("]]>");
			}

			// create prefix
			String prefix = (String) uriMap.get(uri);
			buf.append("</" + prefix + ":" + localName + ">");

			if (isSemanticTag){
				buf.append("<![CDATA[");
			}
		}
	}

	/**
	 * Every nested open tag repeats its own namespace declaration, and its attribute values are
	 * escaped.
	 */
	private String generateOpenTeg( String localName, String uri, Attributes attrs){
		StringBuffer tagBuf = new StringBuffer();

		String prefix = (String) uriMap.get(uri);

		tagBuf.append("<" + prefix + ":" + localName + " " + generateSchemaString(uri));

		for (int i = 0; i < attrs.getLength(); i++){
			tagBuf.append(" " + attrs.getQName(i) + "=\"" + xmlOutputter.escapeAttributeEntities(attrs.getValue(i)) + "\"");
		}
		tagBuf.append(">");
		return tagBuf.toString();
	}

	/**
	 * A missing or empty prefix gives a default xmlns declaration; any other prefix gives
	 * xmlns:prefix.
	 */
	private String generateSchemaString( String uri){
		String prefix = (String) uriMap.get(uri);

		if ((prefix != null) && (prefix.length() == 0)){
			prefix = null;
		}

		String result = null;
		if (prefix == null){
			result = "xmlns=" + "\"" + uri + "\"";
		} else {
			result = "xmlns:" + prefix + "=\"" + uri + "\"";
		}
		return result;
	}

	/**
	 * The format namespace always maps to "format" without a query. Other URIs take the prefix of
	 * the first Schema row with that uri, or throw EntityNotFoundException if there is none; the
	 * session is closed in finally either way.
	 */
	private String getPrefixFromDB( String uri) throws HibernateException, EntityNotFoundException{
		if (uri.equals("http://www.vendor.example/lab/format")){
			return "format";
		}

		Session ses = null;
		try{
			ses = Sessions.openSession();
			String queryString = "from Schema as schema where schema.uri = ?";
			List list = ses.find(queryString, uri, Hibernate.STRING);
			if (list.size() == 0){
				throw EntityNotFoundException.createSchemaNotFound(uri);
			}
			Schema schema = (Schema) list.get(0);

			return schema.getPrefix();
		}finally{
			Sessions.closeSession(ses);
		}
	}

	public String getTransformedText(){
		return buf.toString();
	}

	public void startDocument() throws SAXException{
		buf = new StringBuffer();
		uriMap = new HashMap();
		deep = 0;
	}

	/**
	 * Example: a root holding text "a" and element x:b holding "c" comes out as
	 * "...<![CDATA[a]]><x:b xmlns:x=...><![CDATA[c]]></x:b><![CDATA[]]></root>".
	 */
	public void startElement( String uri, String localName, String qName, Attributes attributes) throws SAXException{
		if (deep == 0){ // root element is written in endDocument
			rootElementURI = uri;
			rootElementLocalName = localName;

			rootElementAttributes = new TreeMap();
			for (int i = 0; i < attributes.getLength(); i++){
				String attrName = attributes.getQName(i);
				String attrValue = xmlOutputter.escapeAttributeEntities(attributes.getValue(i));
				rootElementAttributes.put(attrName, attrValue);
			}
		} else {
			boolean isSemanticTag = ! uri.equals("http://www.vendor.example/lab/format");
			// < format:> -> don't surround it with CDATA
			if (isSemanticTag){ // close CDATA before the tag and reopen it after
				buf.append("]]>");
			}
			buf.append(generateOpenTeg(localName, uri, attributes));

			if (isSemanticTag){
				buf.append("<![CDATA[");
			}
		}
		deep++;
	}

	/**
	 * Keeps only the first mapping for each non-empty URI. An empty or null prefix is replaced by
	 * the database prefix, and lookup failures are wrapped in SAXException for doSurroundWithCDATA
	 * to unwrap.
	 */
	public void startPrefixMapping( String prefix, String uri) throws SAXException{
		if (uri.length() > 0){ // ignore empty schema URI
			if (uriMap.get(uri) == null){
				if (prefix == null){
					prefix = "";
				}
				if (prefix.length() == 0){
					try{
						prefix = getPrefixFromDB(uri);
					}catch (HibernateException ex){
						throw new SAXException(ex);
					}catch (EntityNotFoundException ex){
						throw new SAXException(ex);
					}
				}
				uriMap.put(uri, prefix);
			}
		}
	}

}
