package com.landarel.editor.model;

/**
* Defines a text node implementation. The implementation could be a standalone
* or backed by an XML DOM Tree. See NodeImpl for further details
*
* @see NodeImpl
*/

public interface TextNodeImpl {

    public abstract String getText();


}
