/*
 * Reads tag names and attribute values from model nodes of either kind. A TagNode answers from its
 * own name and attribute list, while a TextNode answers from the Swing attribute set of its
 * backing leaf element. Nodes of any other type give null.
 */
package com.landarel.client.editor;

import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;
import com.landarel.editor.model.TextNode;

import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class NodeUtils {
	
	/**
	 * Text inside a link keeps its anchor attributes as a nested set under HTML.Tag.A. For such
	 * nodes that nested set is returned instead of the leaf's own attributes.
	 */
	public static AttributeSet getAttributeSet(TextNode tag){
		IPDocument.IPLeafElement leafElement = (IPDocument.IPLeafElement)tag.getImpl();
        if (getTagName(tag) == HTML.Tag.A) {
        	return (AttributeSet)leafElement.getAttributes().getAttribute(HTML.Tag.A);
        } else {
        	return leafElement.getAttributes();
        }
	}
	
	public static String getAttributeValue(Node tag, Object attributeName){
        if (tag instanceof TagNode) {
            return getAttributeValue((TagNode) tag, attributeName);
        }else if (tag instanceof TextNode) {
            return getAttributeValue((TextNode) tag, attributeName);
        }
        return null;
	}

    private static String getAttributeValue(TagNode node, Object attributeName) {
        return node.getAttributeList().getAttribute((String)attributeName);
    }

    private static String getAttributeValue(TextNode node, Object attributeName) {
        return (String)getAttributeSet(node).getAttribute(attributeName);
    }

    public static Object getTagName(Node tag) {
        if (tag instanceof TagNode) {
            return getTagName((TagNode) tag);
        }else if (tag instanceof TextNode) {
            return getTagName((TextNode) tag);
        }
        return null;
    }

    private static Object getTagName(TagNode node) {
        return node.getName();
    }


    /**
     * An A attribute marks the text as link content, so the method reports A ahead of the
     * element's own name attribute. A node without a leaf element gives null.
     */
    private static Object getTagName(TextNode node) {
        if (node.getImpl() instanceof IPDocument.IPLeafElement) {
            IPDocument.IPLeafElement leafElement = (IPDocument.IPLeafElement)node.getImpl();
            AttributeSet as = leafElement.getAttributes();
            return as.isDefined(HTML.Tag.A) ? HTML.Tag.A: as.getAttribute(StyleConstants.NameAttribute);
        }
        return null;
    }

    /**
     * Depth-first search that returns the first TagNode with the given id, checking each node
     * before its children. Text children are skipped, and null means no node matched.
     */
    public static TagNode findNode(long assignedNodeId, TagNode rootNode) {
        if( rootNode.getId()==assignedNodeId )
            return rootNode;

        List children = rootNode.getChildren();
        for (int i = 0; i < children.size(); ++i) {
            if(children.get(i) instanceof TagNode && findNode(assignedNodeId, (TagNode)children.get(i))!=null )
                return findNode(assignedNodeId, (TagNode)children.get(i));
        }
        return null;
    }

}
