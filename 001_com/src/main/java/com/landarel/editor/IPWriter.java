/*
 * Writes an IPDocument, or the range of one of its elements, as prefixed XML-style markup by
 * overriding VisualHTMLWriter's hooks for tags, text and attributes. In NORMAL_MODE every element
 * is written. In SKELETON_MODE a stack of semantic block elements decides whether nested tags and
 * text are written. In FRAGMENT_MODE elements reaching outside the range are dropped, except the
 * root. Character attributes become inline tags tracked in the tags/tagValues vectors, and
 * attributes are filtered and escaped. While text() runs, output() turns runs of spaces into
 * &nbsp; sequences, carrying space state between calls.
 */
package com.landarel.editor;

import com.landarel.client.util.AttributesConverter;
import com.landarel.editor.model.IPDocument;
import com.landarel.html.VisualHTMLWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

import org.apache.commons.lang.ArrayUtils;

public class IPWriter extends VisualHTMLWriter{

	/**
	 * Values for the mode argument of the constructors; startTag, endTag, emptyTag and text branch
	 * on them.
	 */
	public static final int FRAGMENT_MODE = 2;
	public static final int SKELETON_MODE = 1;
	public static final int NORMAL_MODE = 0;

	/**
	 * Filter mode read from the document: anything but NO_FILTER_CONTENT_MODE drops
	 * SERVICE_ATTRIBUTE_NAMES, and FILTER_SERVICE_ATTRS_WITHOUT_TAG_PERMISSIONS_MODE also drops
	 * "tag-permission".
	 */
	private int filterServiceAttr;
	/**
	 * Follows writingText, except that indent() clears it so indentation spaces stay plain.
	 */
	private boolean replaceSpacesOnNBSP = false;
	private boolean writingText = false;
	/**
	 * Holds only the document's default prefix, if it has one, and is handed to the HTML 3.2
	 * attribute conversion.
	 */
	private SimpleAttributeSet prefixSet = new SimpleAttributeSet();
	private IPDocument doc = null;
	/**
	 * Parallel with tagValues: index i is an inline tag that is currently open and the attribute
	 * value it was opened with, in opening order, so closing walks from the end.
	 */
	private Vector tags = new Vector(10);
	private Vector tagValues = new Vector(10);
	private Vector tagsToRemove = new Vector(10);
	private SimpleAttributeSet convAttrSet = new SimpleAttributeSet();
	private int mode;
	/**
	 * Used only in skeleton mode: one StackItem for each open semantic element, whose flag gates
	 * output for everything nested in it.
	 */
	private Stack stack = new Stack();
	private boolean writeCSS = false;
	/**
	 * A single space seen but not yet written; output() decides later whether it becomes ' ' or
	 * &nbsp;.
	 */
	private boolean lastSymbolWasSpace = false;
	private boolean lastSymbolWasNbsp = false;
	private static final char [] NBSP = "&nbsp;".toCharArray();
	private static final char [] SPACE = new char[]{' '};
	private static final char [] TAB = "&iptab;".toCharArray();
	/**
	 * Set only by the element constructor, so the superclass iterates just that element's subtree.
	 */
	private ElementIterator elementIt = null;

	private MutableAttributeSet convAttr = new SimpleAttributeSet();
	private boolean writeXmlHead;

    static final Object[] SERVICE_ATTRIBUTE_NAMES =
		new Object[] { "ipad_parent_id",
					   "ipad_modified",
					   "ipad_user_id",
					   "ipad_user_info",
					   "client_modified_attr",
					   "client_modified_text",
					   "tag-permission-description"};

    /**
     * Pairs a semantic element with whether its client_modified_text attribute was "true" when its
     * start tag was reached.
     */
    private class StackItem {
		private Element el;
		private boolean modified;
		public StackItem(Element el, boolean modified) {
			this.el = el;
			this.modified = modified;
		}

		public Element getElement() {
			return el;
		}

		public boolean isModified() {
			return modified;
		}
	}

	private boolean blockContent;

    /**
     * Uses the element's offsets as the range and suppresses the XML declaration, since the output
     * is part of a larger text.
     */
    public IPWriter(Writer w, Element el, int mode) {
		this(w, (IPDocument) el.getDocument(), el.getStartOffset(), el.getEndOffset() - el.getStartOffset(), mode);
		elementIt = new ElementIterator(el);
		writeXmlHead = false;
	}

	public IPWriter(Writer w, IPDocument doc, int mode) {
		this(w, doc, 0, doc.getLength(), mode);
	}

	/**
	 * The other constructors delegate here; the XML declaration is on by default.
	 */
	public IPWriter(Writer w, IPDocument doc, int pos, int len, int mode) {
		super(w, doc, pos, len);
		this.doc = doc;
		this.mode = mode;
		writeXmlHead = true;
		initializePrefixSet(doc);
		filterServiceAttr = doc.getFilterServiceAttributes();
	}

	/**
	 * Checks only for ' ', not tabs, within chars[start, start + length).
	 */
	private boolean charsContainSpace(char[] chars, int start, int length) {
		for(int i = start; i < start + length; i++){
			if(chars[i] == ' '){
				return true;
			}
		}
		return false;
	}

	protected void closeOutUnwantedEmbeddedTags(AttributeSet attr) throws IOException {
		tagsToRemove.removeAllElements();
        attr = convertToHTML(attr);
		HTML.Tag t;
		Object tValue;
		int firstIndex=-1;
		int size = tags.size();
		for (int i=size-1; i >= 0; i--) {
			t = (HTML.Tag)tags.elementAt(i);
			tValue = tagValues.elementAt(i);
			if (attr == null || noMatchForTagInAttributes(attr,t,tValue)) {
				firstIndex = i;
				tagsToRemove.addElement(t);
			}
		}

		if (firstIndex != -1) {
			String prefix=null;
			// True when every tag from firstIndex upward mismatched, so all of them are removed
			// without a lookup.
			boolean removeAll = ((size - firstIndex)==tagsToRemove.size());
			for (int i=size-1; i >= firstIndex; i--) {
				t = (HTML.Tag)tags.elementAt(i);
				tValue = tagValues.elementAt(i);
				if (tValue != null && tValue instanceof AttributeSet) {
					prefix = (String)((AttributeSet)tValue).getAttribute(IPStyleConstants.PREFIX_ATTRIBUTE);
					if(prefix==null){
						prefix = doc.getDefaultPrefix();
					}
				}
				if (removeAll || tagsToRemove.contains(t)) {
					tags.removeElementAt(i);
					tagValues.removeElementAt(i);
				}
				write('<');
			    write('/');
			    if (prefix != null && !prefix.equals("")) {
                	write(prefix+":");
        		}
				write(t.toString());
				write('>');
			}
			size = tags.size();
			// Reopens the survivors in their original order, with their stored attributes, so the
			// nesting stays as it was.
			for (int i=firstIndex; i < size; i++) {
				t = (HTML.Tag)tags.elementAt(i);
				tValue = tagValues.elementAt(i);
				if (tValue != null && tValue instanceof AttributeSet) {
					prefix = (String)((AttributeSet)tValue).getAttribute(IPStyleConstants.PREFIX_ATTRIBUTE);
					if(prefix==null){
						prefix = doc.getDefaultPrefix();
					}
				}
				write('<');
				if(prefix != null && !prefix.equals("")){
					write(prefix+":");
				}
				write(t.toString());
				Object o = tagValues.elementAt(i);
				if (o != null && o instanceof AttributeSet) {
					writeAttributes((AttributeSet)o);
				}
				write('>');
			}
		}
	}

	protected void comment(Element elem) throws BadLocationException, IOException {
		if(mode == SKELETON_MODE && blockContent){
			return;
		}
		super.comment(elem);
	}

	/**
	 * Escapes & > < and " as named entities, and writes any other char below 0x20 or above 0x7f as
	 * a decimal reference. For example, "a<é" becomes "a&lt;&#233;". Unchanged runs are copied in
	 * one append from last.
	 */
	private String convertToEntities(String str)
	{
	  char[] chars = str.toCharArray();
	  int start = 0;
	  int last = start;
	  int length = chars.length + start;
	  StringBuffer whitespaceBuffer = new StringBuffer();

	  for (int counter = start; counter < length; counter++)
	  {
		 switch (chars[counter])
		 {
			// code for these chars is less than 0x20
			case '\n':
			case '\t':
			case '\r':
					   break;

			 // The xml escape chars.
			 case '&':
					   if (counter > last)
					   {
						  whitespaceBuffer.append(chars, last, counter - last);
					   }

					   last = counter + 1;
					   whitespaceBuffer.append("&amp;");
					   break;

			 case '>':
					   if (counter > last)
					   {
						  whitespaceBuffer.append(chars, last, counter - last);
					   }

					   last = counter + 1;
					   whitespaceBuffer.append("&gt;");
					   break;

			 case '<':
					   if (counter > last)
					   {
						  whitespaceBuffer.append(chars, last, counter - last);
					   }

					   last = counter + 1;
					   whitespaceBuffer.append("&lt;");
					   break;

			 case '\"':
					   if (counter > last)
					   {
						  whitespaceBuffer.append(chars, last, counter - last);
					   }

					   last = counter + 1;
					   whitespaceBuffer.append("&quot;");
					   break;

			 default:
					   if ((chars[counter] < 0x20) || (chars[counter] > 0x7f))
					   {
						  if (counter > last)
						  {
							 whitespaceBuffer.append(chars, last, counter - last);
						  }

						  last = counter + 1;
						  whitespaceBuffer.append("&#");
						  whitespaceBuffer.append(String.valueOf((int)chars[counter]));
						  whitespaceBuffer.append(";");
					   }
					   break;
		  }
	   }

	   if (last < length)
	   {
		  whitespaceBuffer.append(chars, last, length - last);
	   }

	   return whitespaceBuffer.toString();
	}

    /**
     * convAttr is reused and cleared first; the copy returned keeps callers' results from being
     * altered by the next conversion.
     */
    private AttributeSet convertToHTML(AttributeSet from) {
        convAttr.removeAttributes(convAttr);
        if (writeCSS){
		    AttributesConverter.convertToHTML40(from, convAttr);
        }
        else {
            AttributesConverter.convertToHTML32(from, convAttr, doc.getStyleSheet(), prefixSet, null);
        }
	    return convAttr.copyAttributes();
    }

	/**
	 * Dispatches by tag name. IMG and BR/P use the element's own prefix attribute, with no default
	 * fallback, so a null prefix writes an unprefixed name. INPUT and SCRIPT write nothing.
	 */
	protected void emptyTag(Element elem) throws BadLocationException, IOException{
		if(mode == SKELETON_MODE) {
			StackItem item = (StackItem)stack.peek();
			if (!item.isModified()) {
				return;
			}
		}
		if (synthesizedElement(elem)){
			return;
		}
		AttributeSet attr = elem.getAttributes();
  	 	String	prefix = (String)attr.getAttribute(IPStyleConstants.PREFIX_ATTRIBUTE);
		if(matchNameAttribute(attr, HTML.Tag.IMG)){
			handleImageTag(elem, prefix);
		}
		else if(matchNameAttribute(attr, HTML.Tag.BR) ||
				matchNameAttribute(attr, HTML.Tag.P)) {
			handleLineBreakTag(elem, prefix);
		}
		else if(matchNameAttribute(attr, HTML.Tag.INPUT) ||
				matchNameAttribute(attr, HTML.Tag.SCRIPT)) {
			// input and script elements are not written
		}
		else if(matchNameAttribute(attr, HTML.Tag.CONTENT) ||
				matchNameAttribute(attr, HTML.Tag.COMMENT)) {
          super.emptyTag(elem);
		} else {
			prefix = getPrefix(elem);
			handleDefaultEmptyTag(elem, prefix);
		}
	}

	/**
	 * A semantic element's end tag is always written in skeleton mode and its stack entry is
	 * popped afterwards; non-semantic ones follow the top entry's flag.
	 */
	protected void endTag(Element elem) throws IOException {
		if (mode == SKELETON_MODE && !isSemanticElement(elem)) {
			if (!((StackItem)stack.peek()).isModified())return;
		} else if (mode == FRAGMENT_MODE) {
			// Elements crossing the range are skipped, but the root has no parent and is still
			// closed. Its name is replaced by two spaces so the output stays balanced.
			if (exceed(elem)) {
				if (elem.getParentElement() != null) {
					return;
				}
			}
		}

		AttributeSet attr = elem.getAttributes();
  	 	String	prefix = getPrefix(elem);
		// Inline tags opened inside the block are closed before its end tag.
		closeOutUnwantedEmbeddedTags(attr);
		indent();

		write('<');
	    write('/');
	    if(prefix != null && !prefix.equals("")){
        	write(prefix+":");
    	}
		if (mode == FRAGMENT_MODE && exceed(elem)) {
			write("  ");
		} else {
            write(elem.getName());
        }
		write('>');
		writeLineSeparator();
		if (mode == SKELETON_MODE && isSemanticElement(elem)) {
			stack.pop();
		}
	}

	/**
	 * getEndOffset() of an element is one past its last character, hence the -1. Example: with a
	 * writer range of 10 to 20, an element spanning 5 to 15 exceeds it.
	 */
	protected boolean exceed(Element elem) {
		if (elem.getStartOffset() < getStartOffset() || (elem.getEndOffset() - 1) > getEndOffset()) {
			return true;
		} else {
			return false;
		}
	}

	private void filterAttributes(AttributeSet set, MutableAttributeSet convertedAttrSet) {
		Enumeration names = set.getAttributeNames();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			// && binds tighter than ||, so IPStyleConstants keys are dropped in every filter mode,
			// while service names are dropped only when filtering is on.
			if (filterServiceAttr != IPDocument.NO_FILTER_CONTENT_MODE && ArrayUtils.contains(SERVICE_ATTRIBUTE_NAMES, name) ||
				name instanceof IPStyleConstants) {
				continue;
			}
			if ("tag-permission".equals(name)
				&& filterServiceAttr == IPDocument.FILTER_SERVICE_ATTRS_WITHOUT_TAG_PERMISSIONS_MODE) {
				continue;
			}
			considerAttribute(name, set, convertedAttrSet);
		}
	}

	protected void considerAttribute(Object name, AttributeSet set, MutableAttributeSet convertedAttrSet) {
		// The value is written as its toString(), escaped by convertToEntities.
		String attrStr = set.getAttribute(name).toString();
		if(attrStr != null){
			convertedAttrSet.addAttribute(name, convertToEntities(attrStr));
		}
	}

    protected ElementIterator getElementIterator() {
        if (elementIt != null) {
            return elementIt;
        }
        return super.getElementIterator();
    }

	public int getMode(){
		return mode;
	}

	/**
	 * Falls back to the document default, which may be empty; callers write a prefix only when it
	 * is non-empty.
	 */
	private String getPrefix(Element element) {
		String result = null;
		if(element instanceof IPDocument.IPBlockElement) {
			result = ((IPDocument.IPBlockElement)element).getPrefix();
		} else if (element instanceof IPDocument.IPLeafElement){
			result = ((IPDocument.IPLeafElement)element).getPrefix();
	    }

		if(result == null) {
			result = doc.getDefaultPrefix();
	    }
		return result;
	}

	protected boolean getWritingText(){
		return writingText;
	}

	/**
	 * Block-level empty tags go on their own indented line; TITLE is followed by the document's
	 * title property.
	 */
	private void handleDefaultEmptyTag(Element elem, String prefix) throws IOException{
		AttributeSet attr = elem.getAttributes();
		closeOutUnwantedEmbeddedTags(attr);
		writeEmbeddedTags(attr);
		boolean isBlock = isBlockTag(elem.getAttributes());
		if (isBlock) {
			writeLineSeparator();
			indent();
		}
		write('<');
		if (prefix != null && !prefix.equals("")) {
			write(prefix+":");
		}
		write(elem.getName());
		writeAttributes(attr);
		write("/>");
		if (matchNameAttribute(attr, HTML.Tag.TITLE)) {
			Document doc = elem.getDocument();
			String title = (String)doc.getProperty(Document.TitleProperty);
			write(title);
		} else if(isBlock){
			writeLineSeparator();
		}
	}

	/**
	 * Written as an explicit open and close pair rather than a self-closing tag.
	 */
	private void handleImageTag(Element elem, String prefix) throws IOException{
		AttributeSet attr = elem.getAttributes();
		closeOutUnwantedEmbeddedTags(attr);
		write('<');
		if(prefix != null && !prefix.equals("")){
			write(prefix+":");
		}
		write(elem.getName());
		writeAttributes(attr);
		write('>');
		write('<');
		write('/');
		if(prefix != null && !prefix.equals("")){
			write(prefix+":");
		}
		write(elem.getName());
		write('>');
	}

	private void handleLineBreakTag(Element elem, String prefix) throws IOException{
		write('<');
		if(prefix != null && !prefix.equals("")){
			write(prefix+":");
		}
		write(elem.getName());
		writeAttributes(elem.getAttributes());
		write('/');
		write('>');
	}

	/**
	 * Spaces written by super.indent() must not become &nbsp;, so replacement is off just for that
	 * call.
	 */
	protected void indent() throws IOException{
		replaceSpacesOnNBSP = false;
		super.indent();
		replaceSpacesOnNBSP = writingText;
	}

	private void initializePrefixSet(IPDocument doc) {
		String prefix = doc.getDefaultPrefix();
		if (prefix != null) {
			prefixSet.addAttribute(IPStyleConstants.PREFIX_ATTRIBUTE, prefix);
		}
	}

	private boolean isNodeModified(Element el) {
		if(isSemanticElement(el)) {
			if ("true".equals(el.getAttributes().getAttribute("client_modified_text"))) {
				return true;
			}
		}
		return false;
	}

    private boolean isSemanticElement(Element el) {
		if (el instanceof  IPDocument.IPBlockElement) {
			 if (((IPDocument.IPBlockElement)el).getNode().isSemantic()) {
				 return true;
			 }
		}
		return false;
	}

	/**
	 * True when attr lacks the tag or maps it to a different value; two null values count as a
	 * match.
	 */
	private boolean noMatchForTagInAttributes(AttributeSet attr, HTML.Tag t, Object tagValue) {
		if (attr != null && attr.isDefined(t)) {
		Object newValue = attr.getAttribute(t);
		return !((tagValue == null) ?
			 newValue == null :
				 (newValue != null && tagValue.equals(newValue)));
		}
		else {
			return true;
		}
	}

	 /**
	  * Leading spaces each become &nbsp; at once, and trailing spaces are counted and emitted as
	  * &nbsp; at the end. Inside, a lone space is deferred and written as ' ' before the next
	  * character. A second consecutive space emits two &nbsp; in its place, and further ones one
	  * each. Example "a   b": a, deferred, two &nbsp;, one &nbsp;, then b. A string of only spaces
	  * is consumed by the first loop.
	  */
	 protected void output(char[] chars, int start, int length) throws IOException {
		if(!replaceSpacesOnNBSP){
			super.output(chars, start, length);
			return;
		}
		int end = start + length;
		for(; start < end && chars[start] == ' '; start++){
			super.output(NBSP, 0, NBSP.length);
		} 

		int endNBSPCount = 0;
		for(; start < end && chars[end - 1] == ' '; end--){
			endNBSPCount++;
		} 
		
		for(int i = start; i < end; i++){
			if(chars[i] == ' '){
				if(lastSymbolWasSpace){
					super.output(NBSP, 0, NBSP.length);
					super.output(NBSP, 0, NBSP.length);
					lastSymbolWasSpace = false;
					lastSymbolWasNbsp = true;
				} else if(lastSymbolWasNbsp){
					super.output(NBSP, 0, NBSP.length);
				} else {
					lastSymbolWasSpace = true;
				}
			} else if(chars[i] == '\t'){
				writeSpaceIfNeeded();
				super.output(TAB, 0, TAB.length);
			}
			else{
				writeSpaceIfNeeded();
				lastSymbolWasNbsp = false;
				super.output(chars, i, 1);
			}
		}

		for (int i = 0; i < endNBSPCount; i++) {
			super.output(NBSP, 0, NBSP.length);
		}

		writeSpaceIfNeeded();
	}

	protected void selectContent(AttributeSet attr) throws IOException {
		if(mode == SKELETON_MODE && blockContent){
			return;
		}
		super.selectContent(attr);
	}

	protected void setWritingText(boolean writingText){
		this.writingText = writingText;
		this.replaceSpacesOnNBSP = writingText;
	}

	/**
	 * Skeleton mode pushes every semantic element and always writes it; non-semantic ones are
	 * written only under a modified entry, so a semantic element must already be on the stack.
	 */
	protected void startTag(Element elem) throws IOException, BadLocationException{
		if (synthesizedElement(elem)){
			return;
		}
		if (mode == SKELETON_MODE) {
			if (isSemanticElement(elem)) {
				stack.push(new StackItem(elem, isNodeModified(elem)));
			} else if (!((StackItem)stack.peek()).isModified()) {
				return;
			}
		} else if (mode == FRAGMENT_MODE) {
			if (exceed(elem)) {
				if (elem.getParentElement() != null) {
					return;
				}
			}
		}

		AttributeSet attr = elem.getAttributes();
		String prefix = getPrefix(elem);
		closeOutUnwantedEmbeddedTags(attr);
		indent();
		write('<');
		if (prefix != null && !prefix.equals("")) {
			write(prefix+":");
		}
		if (mode == FRAGMENT_MODE && exceed(elem)) {
			write("  ");
		} else {
            write(elem.getName());
        }
		writeAttributes(attr);
		write('>');
		writeLineSeparator();
	}

    /**
     * Elements marked with the string "true" as a start or end tag marker are treated as
     * synthesized and never written here.
     */
    protected boolean synthesizedElement(Element elem){
		Object endTagMarker;
		Object startTagMarker;
		endTagMarker = elem.getAttributes().getAttribute(IPStyleConstants.END_TAG_MARKER);
		startTagMarker = elem.getAttributes().getAttribute(IPStyleConstants.START_TAG_MARKER);
		if (!"true".equals(endTagMarker) &&
			!"true".equals(startTagMarker)) {
				return super.synthesizedElement(elem);
		}
		else {
			return true;
		}
    }

	/**
	 * Space replacement is active only while the superclass writes this element's text.
	 */
	protected void text(Element elem) throws BadLocationException, IOException {
		if (mode == SKELETON_MODE) {
			if (!((StackItem)stack.peek()).isModified()) {
				return;
			}
		}
		setWritingText(true);
		super.text(elem);
		setWritingText(false);
	}

	protected void textAreaContent(AttributeSet attr) throws BadLocationException, IOException {
		if(mode == SKELETON_MODE && blockContent){
			return;
		}
		super.textAreaContent(attr);
	}

	/**
	 * The declaration appears only for the whole-document constructors; the line separator is
	 * written either way.
	 */
	public void write() throws IOException, BadLocationException {
		if (writeXmlHead) {
			write("<?xml version=\"1.0\" encoding=\"UTF8\"?>");
		}
		writeLineSeparator();
		super.write();
	}

    protected void write(char[] chars, int startIndex, int length) throws IOException {
        boolean oldWrap = getCanWrapLines();
        // Line wrapping is allowed only for text chunks containing a space, and the previous
        // setting is restored afterwards.
        setCanWrapLines(getWritingText() && charsContainSpace(chars, startIndex, length));
        super.write(chars, startIndex, length);
        setCanWrapLines(oldWrap);
    }

    /**
     * convAttrSet is shared and cleared each call; only filtered, escaped attributes reach the
     * superclass.
     */
    protected void writeAttributes(AttributeSet attr) throws IOException {
		convAttrSet.removeAttributes(convAttrSet);
		filterAttributes(attr, convAttrSet);
		super.writeAttributes(convAttrSet);
	} 

	/**
	 * Opens an inline tag for each HTML.Tag key of the converted attributes that is not already
	 * open, except FORM. Each one is recorded in tags/tagValues for closeOutUnwantedEmbeddedTags
	 * to close later.
	 */
	protected void writeEmbeddedTags(AttributeSet inAttr) throws IOException {
		if(mode == SKELETON_MODE && blockContent){
			return;
		}
		AttributeSet attr = convertToHTML(inAttr);
		Enumeration names = attr.getAttributeNames();
		Object o;
		Object prefix = null;
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			if (name instanceof HTML.Tag) {
				HTML.Tag tag = (HTML.Tag)name;
				if(tag != HTML.Tag.FORM && !tags.contains(tag)) {
					o = attr.getAttribute(tag);
					if (o != null && o instanceof AttributeSet) {
						prefix = ((AttributeSet)o).getAttribute(IPStyleConstants.PREFIX_ATTRIBUTE);	
						if(prefix == null){
							prefix = doc.getDefaultPrefix();
						}	
					}
					write('<');
					if(prefix != null && !prefix.equals("")){
						write(prefix+":");
					}
					write(tag.toString());
					if (o != null && o instanceof AttributeSet) {
						writeAttributes((AttributeSet)o);
					}
					write('>');
					tags.addElement(tag);
					tagValues.addElement(o);
				}
			}
		}
	}

	protected void writeOption(Option option) throws IOException {
		if(mode == SKELETON_MODE && blockContent){
			return;
		}
		super.writeOption(option);
	}

	/**
	 * Writes the deferred single space as a plain ' ', if there is one.
	 */
	private void writeSpaceIfNeeded() throws IOException {
		if(lastSymbolWasSpace){
			super.output(SPACE, 0, SPACE.length);
			lastSymbolWasSpace = false;
		}
	}

}
