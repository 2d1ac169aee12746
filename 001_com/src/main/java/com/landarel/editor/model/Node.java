/*
 * Base of the model tree, holding only the TagNode that contains this node.
 */
package com.landarel.editor.model;

public abstract class Node {
	private TagNode parent;
	
	public TagNode getParent() {
		return parent;
	}
	
	public void setParent(TagNode parent) {
		this.parent = parent;
	} 
}
