/*
 * Adapts a namespace-aware SAX parser to the Swing HTMLEditorKit.Parser contract. parse stores the
 * caller's ParserCallback and runs the reader through one reusable ParserHandler, which turns SAX
 * events into handleStartTag, handleEndTag, handleSimpleTag and handleText calls on that callback.
 * Element names are looked up with HTML4.getTag, and unmatched names become HTML.UnknownTag.
 * Character data is buffered between element boundaries and flushed, with whitespace collapsed and
 * "&nbsp;" and "&iptab;" sequences replaced, before each start or end tag is reported. The handler
 * and callback are shared instance state, which is why parse is synchronized.
 */
package com.landarel.editor;

import com.landarel.html.HTML4;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses text fragments with a SAXParser while exposing the
 * HTMLEditorKit.Parser interface.
 */
public class SAXParserDelegator extends HTMLEditorKit.Parser {

	/**
	 * Holds per-parse state across SAX events: pending text in buffer, prefix mappings waiting for
	 * the next element in uriMap, and the delegator whose callback field receives every event.
	 */
	static class ParserHandler extends DefaultHandler {
		private StringBuffer buffer;
		private HTML.Tag lastTag;

		private final char[] NBSP;

		private final char SPACE;

		private final char[] TAB;

		private HashMap uriMap;

		private boolean uriMapping;

		final SAXParserDelegator parserDelegator;

		ParserHandler(SAXParserDelegator delegator) {
			super();
			parserDelegator = delegator;
			buffer = new StringBuffer();
			NBSP = "&nbsp;".toCharArray();
			SPACE = ' ';
			TAB = "&iptab;".toCharArray();
			uriMapping = false;
		}

		public void characters(char[] ch, int start, int length)
			throws SAXException {
			// One text run can arrive in several chunks, so chunks are only accumulated here and
			// sent as a whole at the next element boundary.
			buffer.append(ch, start, length);
		}

		public void endDocument() throws SAXException {
		}

		public void endElement(String uri, String localName, String qName)
			throws SAXException {
			HTML.Tag t = HTML4.getTag(localName);
			// Text gathered before this end tag lies inside the element, so it must reach the
			// callback before handleEndTag.
			handleBuffer(t);
			lastTag = t;
			if (t == null) {
				// this tag hasn't been found in HTML4 list either
				t = new HTML.UnknownTag(localName);
			}
			// Any HTML.UnknownTag, including names HTML4 does not know, gets a simple tag with
			// END_TAG_MARKER just before its end tag, mirroring the START_TAG_MARKER simple tag
			// sent after its start tag.
			if (t instanceof HTML.UnknownTag) {
				MutableAttributeSet nAttr = new SimpleAttributeSet();
				nAttr.addAttribute(IPStyleConstants.END_TAG_MARKER, "true");
				parserDelegator.callback.handleSimpleTag(
					t,
					nAttr,
					-1);
			}
			parserDelegator.callback.handleEndTag(t, -1);
		}

		/**
		 * These handlers only print to standard error and do not throw, so a recoverable error
		 * does not stop the parse.
		 */
		public void error(SAXParseException e) throws SAXException {
			System.err.println(
				"***** Error: " +
					e.getMessage());

		}

		public void fatalError(SAXParseException e) throws SAXException {
			System.err.println(
				"***** Fatal Error: " +
					e.getMessage());
		}

		/**
		 * Always calls handleText, even for an empty or all-whitespace buffer, in which case a
		 * zero-length array is passed; the buffer is emptied afterwards so text is never sent
		 * twice.
		 */
		private void handleBuffer(HTML.Tag tag) {
			boolean trim = true;
			char[] bufferToHandle = preProcessBuffer(buffer, trim);
			// pass handled content to text processor
			parserDelegator.callback.handleText(
				bufferToHandle,
				-1);
			buffer.delete(0, buffer.length());
		}

		/**
		 * Example with trim true: "  a&nbsp;&nbsp;b \n c  " drops the outer spaces, turns each
		 * "&nbsp;" into a space, keeps the space after b and skips "\n " as part of that run,
		 * giving "a  b c".
		 */
		private char[] preProcessBuffer(StringBuffer buf, boolean trim) {
			// stores result of preprocessing
			final StringBuffer result = new StringBuffer();
			// index for the loop along buf
			int index = 0;
			int len = buf.length();
			boolean lastSpace = false;
			// runs of whitespace characters are collapsed to their first character
			char firstChar = 0;
			char lastChar = 0;
			// Trailing whitespace is excluded by shrinking len, leaving lastChar as the first
			// character of that run; the next loop leaves firstChar as the last leading whitespace
			// character. Both matter only when trim is false.
			while (len > 0 && Character.isWhitespace(buf.charAt(len - 1))) {
				--len;
				lastChar = buf.charAt(len);
			}
			while (index < len && Character.isWhitespace(buf.charAt(index))) {
				firstChar = buf.charAt(index++);
			}
			if (!trim && firstChar == SPACE) {
				result.append(firstChar);
			}
			char[] nbspTestBuffer = new char[NBSP.length];
			char[] tabTestBuffer = new char[TAB.length];
			while (index < len) {
				// handle separate chars
				if (index <= len - NBSP.length) {
					buf.getChars(
						index,
						index + nbspTestBuffer.length,
						nbspTestBuffer,
						0);
					if (Arrays.equals(nbspTestBuffer, NBSP)) {
						result.append(SPACE);
						index += NBSP.length;
						// Setting lastSpace drops a real whitespace right after "&nbsp;", but
						// consecutive "&nbsp;" sequences each still yield a space.
						lastSpace = true;
						continue;
					}
				}
				if (index <= len - TAB.length) {
					buf.getChars(
						index,
						index + tabTestBuffer.length,
						tabTestBuffer,
						0);
					// A tab sequence leaves lastSpace unchanged, so whitespace after it is kept or
					// dropped according to what came before.
					if (Arrays.equals(tabTestBuffer, TAB)) {
						result.append("\t");
						index += TAB.length;
						continue;
					}
				}
				char c = buf.charAt(index);
				if (!Character.isWhitespace(c)) {
					result.append(c);
					lastSpace = false;
				} else {
					// so character is whitespace	
					if (!lastSpace) {
						// keep only the first whitespace character of a run
						result.append(c);
						lastSpace = true;
					}
				}
				index++;
			} // while

			// when not trimming, preserve the trailing space
			if (!trim && lastChar == SPACE) {
				result.append(lastChar);
			}

			return result.toString().toCharArray();
		}

		public InputSource resolveEntity(String arg0, String arg1)
			throws SAXException {
			// Non-SAX exceptions, such as the IOException DefaultHandler may declare, are wrapped
			// so this method keeps the narrower throws clause.
			try {
				return super.resolveEntity(arg0, arg1);
			} catch (SAXException e) {
				throw e;
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}

		public void startDocument() throws SAXException {
			// A fresh map per document; startPrefixMapping depends on it existing, and SAX
			// delivers startDocument first.
			uriMap = new HashMap();
		}

		public void startElement(
			String uri,
			String localName,
			String qName,
			Attributes attributes)
			throws SAXException {
			HTML.Tag t = HTML4.getTag(localName);
			// When HTML4 knows the tag, attribute names are mapped to HTML keys and unknown ones
			// are dropped; otherwise the raw local names are kept.
			final boolean htmlConvert = t != null;
			handleBuffer(t);
			lastTag = t;
			MutableAttributeSet mAttrs =
				parserDelegator.getAttributeSet(attributes, htmlConvert);

			// Mappings declared on this element become "xmlns:prefix" attributes, e.g. a default
			// namespace gives the key "xmlns:"; the flag is cleared so later elements do not
			// repeat them.
			if (uriMapping) {
				for (Iterator iter = uriMap.entrySet().iterator();
					iter.hasNext();
					) {
					Map.Entry element = (Map.Entry) iter.next();
					mAttrs.addAttribute(
						"xmlns:" +
							element.getKey(),
						element.getValue());
				}
				uriMapping = false;
			}

			// add mapping of prefix to the tag name, if presented
			final int pref_delim = qName.indexOf(":");
			// For qName "ip:para" PREFIX_ATTRIBUTE is set to "ip"; an unprefixed name adds
			// nothing.
			if (pref_delim != -1) {
				mAttrs.addAttribute(
					IPStyleConstants.PREFIX_ATTRIBUTE,
					qName.substring(0, pref_delim));
			}

			if (t == null) {
				// this tag hasn't been found in HTML4 list either
				t = new HTML.UnknownTag(localName);
			}
			parserDelegator.callback.handleStartTag(
				t,
				mAttrs,
				-1);
			if (t instanceof HTML.UnknownTag) {
				MutableAttributeSet nAttr = new SimpleAttributeSet();
				nAttr.addAttribute(IPStyleConstants.START_TAG_MARKER, "true");
				parserDelegator.callback.handleSimpleTag(
					t,
					nAttr,
					-1);
			}
		}

		public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
			// mappings collected before an element are added to its attributes
			if (!uriMapping) {
				// The first mapping after an element has consumed the map clears the old entries;
				// later mappings for the same element accumulate, and a repeated prefix overwrites
				// its URI.
				uriMap.clear();
			}
			uriMap.put(prefix, uri);
			uriMapping = true;
		}

		public void warning(SAXParseException e) throws SAXException {
			System.err.println(
				"*****Warning: "
					+ e.getMessage());
		}
	}

	private static final boolean DEBUG = false;

	HTMLEditorKit.ParserCallback callback;
	SAXParserFactory factory;
	SAXParser parser;
	// documentHandler is the handler to accept TP SAX parses callbacks
	ParserHandler handler;

	public SAXParserDelegator()
		throws ParserConfigurationException, SAXException {
		super();
		// Namespace awareness is needed for localName and startPrefixMapping to be filled; the
		// three features switch off external entities and external DTD loading, and an unsupported
		// feature makes setFeature throw out of this constructor.
		factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature(
			"http://xml.org/sax/features/external-general-entities",
			false);
		factory.setFeature(
			"http://xml.org/sax/features/external-parameter-entities",
			false);
		factory.setFeature(
			"http://apache.org/xml/features/nonvalidating/load-external-dtd",
			false);
		parser = factory.newSAXParser();
		handler = new ParserHandler(this);
		
	}

	private MutableAttributeSet getAttributeSet(
		Attributes attrs,
		boolean htmlConvert) {
		SimpleAttributeSet set = new SimpleAttributeSet();
		int k = attrs.getLength();
		// Keys are tried with HTML.getAttributeKey first, then HTML4.getAttributeKey, and local
		// names are used, so attribute prefixes are not kept.
		for (int i = 0; i < k; i++) {
			final String attrName = attrs.getLocalName(i);
			if (htmlConvert) {
				if (HTML.getAttributeKey(attrName) != null) {
					set.addAttribute(
						HTML.getAttributeKey(attrName),
						attrs.getValue(i));
				} else if (HTML4.getAttributeKey(attrName) != null) {
					set.addAttribute(
						HTML4.getAttributeKey(attrName),
						attrs.getValue(i));
				}
			} else {
				set.addAttribute(attrName, attrs.getValue(i));
			}
		}

		return set;
	}

	/**
	 * Parses an IP text fragment.
	 * 
	 * This method is synchronized to prevent simulteneous access
	 * to the same instance of a class. It is needed to synchronize
	 * access to handler and callback which are used as parse callbacks. 
	 */
	public synchronized void parse(
		Reader r,
		HTMLEditorKit.ParserCallback cb,
		boolean ignoreCharSet)
		throws IOException {
		// Must be set before parsing because the handler reads parserDelegator.callback on every
		// event.
		callback = cb;
		InputSource source = new InputSource(r);
		try {
			parser.parse(source, handler);
		} catch (SAXException e) {
			// The SAXException is reported as an IOException carrying only its message, to fit the
			// parse signature.
			throw new IOException(e.getMessage());
		}
	}
}
