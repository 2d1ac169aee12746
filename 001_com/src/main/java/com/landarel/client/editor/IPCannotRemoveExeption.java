/*
 * Location exception that reports a tag node which cannot be removed. It carries that node and an
 * error key, and passes a null message and offset 0 to BadLocationException.
 */
package com.landarel.client.editor;

import com.landarel.editor.model.TagNode;

import javax.swing.text.BadLocationException;

public class IPCannotRemoveExeption extends BadLocationException{
    
    private TagNode tagNode;
    private String errorKey;
    
    public IPCannotRemoveExeption(TagNode t, String key) {
        
        super(null , 0); 
        tagNode = t;
        errorKey = key;
        
    }


    public String getErrorKey() {
        return errorKey;
    }

    public TagNode getTagNode() {
        return tagNode;
    }

}
