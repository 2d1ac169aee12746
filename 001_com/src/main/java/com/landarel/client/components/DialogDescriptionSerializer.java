/*
 * Parses XML into a DialogDescription. The root must be "dialog" with an integer width. Each
 * direct "page" child needs a non-empty key. Inside a page, "symbol" elements and "range" elements
 * (with "from" and "to" children) become Symbol and SymbolRange entries in document order. Every
 * structural error is raised as a JDOMException, so a malformed input yields no partial
 * description.
 */
package com.landarel.client.components;

import com.landarel.client.components.DialogDescription.PageDescription;
import com.landarel.client.components.DialogDescription.Symbol;
import com.landarel.client.components.DialogDescription.SymbolRange;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class DialogDescriptionSerializer {
	private static final String PAGE_ELEMENT = "page";	
	private static final String SYMBOL_ELEMENT = "symbol";	
	private static final String RANGE_ELEMENT = "range";
	private static final String FROM_SYMBOL_ELEMENT = "from";	
	private static final String TO_SYMBOL_ELEMENT = "to";	
	private static final String ROOT_ELEMENT = "dialog";
	private static final String WIDTH_ATTR = "width";
	private static final String PAGE_KEY_ATTR = "key";
	private static final String SYMBOL_CODE_ATTR = "code";
	private static final String SYMBOL_CHAR_ATTR = "char";
public static DialogDescription read (Reader reader) throws IOException, JDOMException {
	SAXBuilder builder = new SAXBuilder();
	// no external entities or DTDs are resolved
	builder.setFeature ("http://xml.org/sax/features/external-general-entities", false);
	builder.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
	builder.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	Document doc = builder.build(reader);
	Element rootElement = doc.getRootElement ();
	// Compares the root's local name only. Any other root fails before the width is read.
	if (!rootElement.getName ().equals (ROOT_ELEMENT)) {
		throw new JDOMException ("dialog is absent");
	}
	Attribute widthAttr = rootElement.getAttribute (WIDTH_ATTR);
	if (widthAttr == null) {
		throw new JDOMException ("Invalid width");
	}
	// The zero is never kept: the parse either assigns a value or throws.
	int dialogWidth = 0;
	try {
		dialogWidth = widthAttr.getIntValue ();
	} catch (DataConversionException exc) {
		throw new JDOMException ("Invalid width", exc);
	}
	DialogDescription dialogDescription = new DialogDescription (dialogWidth);
	// Only direct "page" children are read, in document order. Other root children are ignored,
	// and a dialog with no pages gives an empty page list.
	List pageElementList = rootElement.getChildren (PAGE_ELEMENT);
	List pageList = dialogDescription.getPageList ();
	for (int i = 0; i < pageElementList.size (); i++) {
		Element pageElement = (Element) pageElementList.get (i);
		PageDescription pageDescription = readPageDescription (pageElement);
		pageList.add (pageDescription);
	}
	return dialogDescription;
}
	private static PageDescription readPageDescription (Element pageElement) throws JDOMException {
		String pageKey = pageElement.getAttributeValue (PAGE_KEY_ATTR);
		// A missing or empty key rejects the whole read. Duplicate keys are not checked and become
		// separate pages.
		if (pageKey == null || pageKey.length () == 0) {
			throw new JDOMException ("Invalid page key");
		}
		PageDescription pageDescription = new PageDescription (pageKey);
		// Takes every child element and filters by name below, so unknown elements inside a page
		// are skipped silently.
		List symbolElementList = pageElement.getChildren ();
		List symbolList = pageDescription.getSymbolList ();
		for (int j = 0; j < symbolElementList.size (); j++) {
			Element symbolElement = (Element) symbolElementList.get (j);
			if (!symbolElement.getName ().equals (RANGE_ELEMENT) &&
					!symbolElement.getName ().equals (SYMBOL_ELEMENT)) {
				continue;
			}
			if (symbolElement.getName ().equals (SYMBOL_ELEMENT)) {
				Symbol symbol = readSymbol (symbolElement);
				symbolList.add (symbol);
			} else if (symbolElement.getName ().equals (RANGE_ELEMENT)) {
				// getChild takes the first matching child, so any extra "from" or "to" elements
				// are ignored.
				Element fromSymbolElement = symbolElement.getChild (FROM_SYMBOL_ELEMENT);
				Element toSymbolElement = symbolElement.getChild (TO_SYMBOL_ELEMENT);
				if (fromSymbolElement == null || toSymbolElement == null) {
					throw new JDOMException ("range" + "should contains from and to tags");
				}
				Symbol fromSymbol = readSymbol (fromSymbolElement);
				Symbol toSymbol = readSymbol (toSymbolElement);
				// No ordering check is made, so a range whose from code is above its to code is
				// stored as given.
				SymbolRange symbolRange = new SymbolRange (fromSymbol, toSymbol);
				symbolList.add (symbolRange);
			}
		}
		return pageDescription;
	}
	private static Symbol readSymbol (Element symbolElement) throws JDOMException {
		Attribute codeAttribute = symbolElement.getAttribute (SYMBOL_CODE_ATTR);
		Attribute charAttribute = symbolElement.getAttribute (SYMBOL_CHAR_ATTR);
		Symbol symbol;
		// When both attributes are present, code wins: code="65" char="x" gives code 65. Only the
		// first character of char is used, so "abc" gives 'a'.
		if (codeAttribute != null) {
			int code = 0;
			try {
				code = codeAttribute.getIntValue ();
			} catch (DataConversionException exc) {
				throw new JDOMException ("Invalid code of symbol");
			}
			symbol = new Symbol (code);
		} else if (charAttribute != null) {
			String symbolStr = charAttribute.getValue ();
			if (symbolStr.length () <= 0) {
				throw new JDOMException ("Invalid char of symbol");
			}
			char symbolChar = symbolStr.charAt (0);
			symbol = new Symbol (symbolChar);
		} else {
			throw new JDOMException ("Invalid symbol (fill code or char)");
		}
		return symbol;
	}
}
