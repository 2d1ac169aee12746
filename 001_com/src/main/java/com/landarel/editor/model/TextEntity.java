package com.landarel.editor.model;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * Base class for hyperlink and image wrapper.
 * For simplicity all interface methods of this class simply duplicate
 * functionality of Element interface and are implemented to pass calls 
 * directly to the source element.
 * Class has methods to return Document Tree Node (TagNode), that contains
 * this TextEntity, and IPadDocument that contains that Tree Node.
 */
public class TextEntity implements Element
{
	protected Element source;

	public TextEntity(Element source) {
		this.source = source;
	}
    
	public AttributeSet getAttributes() {
		return source.getAttributes();
	}
    
	public Document getDocument() {
		return source.getDocument();
	}
    
	public Element getElement(int index) {
		return source.getElement(index);
	}
    
	public int getElementCount() {
		return source.getElementCount();
	}
    
	public int getElementIndex(int offset) {
		return source.getElementIndex(offset);
	}
    
	public int getEndOffset() {
		return source.getEndOffset();
	}

	/**
	 * Returns the Ipad document which contain this element
	 */
    public IPDocument getIPadDocument() {
        return (IPDocument)source.getDocument();
    }
    
	public String getName() {
		return source.getName();
	}
    
	public Element getParentElement() {
		return source.getParentElement();
	}
	
	/**
	 * Returns the source element wrapped by this entity.
	 */
	public Element getSource() {
	    return source;
	}
    
	/**
	 * Returns offset in document for this entity.
	 * With getEndOffset allows to get its position.
	 */
	public int getStartOffset() {
	    return source.getStartOffset();
	}
    
	/**
	 * Returns a Document Tree Node that this TextEntity belongs to.
	 */
    public TagNode getTagNode() {
        return getIPadDocument().getSemanticNodeAtPosition(source.getStartOffset());
    }
	
	public boolean isLeaf() {
		return source.isLeaf();
	}
}
