package com.landarel.editor.model;

/**
 * Represents a TEXT node in DOM. It is implemented with TextNodeImpl.
 */
public class TextNode extends Node {

	private TextNodeImpl impl;

	public TextNode () {	
	}

	public TextNode (String content) {
		setImpl(new TextNodeStandaloneImpl (content));
	}

	public TextNodeImpl getImpl() {
		return impl;
	}

	public String getText() {
		return impl.getText();
	}

	public void setImpl(TextNodeImpl impl) {
		this.impl = impl;
	}
    
    public String toString() {
        return getText();
    }
}
