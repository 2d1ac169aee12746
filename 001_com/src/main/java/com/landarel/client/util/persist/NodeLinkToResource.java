/*
 * Binds a document node to one of its attribute names so that the attribute can be read and
 * rewritten. A TagNode has the value set directly in its attribute list. A TextNode has it set on
 * its backing leaf element through the owning IPDocument.
 */
package com.landarel.client.util.persist;

import com.landarel.client.editor.NodeUtils;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;
import com.landarel.editor.model.TextNode;

import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public class NodeLinkToResource {
    private Object attributeName;
    private Node   node;

    public NodeLinkToResource(Node node, Object attributeName) {
        this.node          = node;
        this.attributeName = attributeName;
    }

    public Object getAttributeName() {
        return attributeName;
    }

    public String getAttributeValue() {
        return NodeUtils.getAttributeValue(node, attributeName);
    }

    public Node getNode() {
        return node;
    }

    /**
     * Returns the backing leaf element only for text nodes; every other node type yields null.
     */
    private Element getElement() {
        if (node instanceof TextNode) {
            return (IPDocument.IPLeafElement)((TextNode)node).getImpl();
        }
        return null;
    }

    public Object getTagName() {
        return NodeUtils.getTagName(node);
    }

    private void setAttribute(TagNode node, String value) {
        // The attribute name is cast to String here, so for tag nodes it must be a String; the
        // text-node path accepts any key object.
        node.getAttributeList().setAttribute((String)attributeName, value);
    }

    private void setAttribute(TextNode node, String value) {
        Object attrName;
        Object newValue;

        // a link keeps its attributes as a set stored under the A tag
        if (NodeUtils.getTagName(node) == HTML.Tag.A) {
            attrName = HTML.Tag.A;

            SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet(NodeUtils.getAttributeSet(node));
            simpleAttributeSet.addAttribute(attributeName, value);
            newValue = simpleAttributeSet;
        } else {
            attrName = attributeName;
            newValue = value;
        }

        IPDocument.IPLeafElement element = (IPDocument.IPLeafElement)node.getImpl();
        IPDocument document  = (IPDocument)element.getDocument();
        // The change goes through the document's setElementAttribute rather than through the
        // element itself.
        document.setElementAttribute(element, attrName, newValue);
    }

    /**
     * A node that is neither a TagNode nor a TextNode is left unchanged without any error.
     */
    public void setAttributeValue(String value) {
        if (node instanceof TagNode) {
            setAttribute((TagNode)node, value);
        }
        else if (node instanceof TextNode) {
            setAttribute((TextNode)node, value);
        }
    }
}
