/*
 * Keeps a node's children in its own list, together with its namespace URI and prefix. The copy
 * constructor takes over the children of another NodeImpl and converts them in place. Each TagNode
 * child gets a NodeStandaloneImpl built from its old impl, which recurses down the subtree, and
 * each TextNode child gets a TextNodeStandaloneImpl holding its text; namespace URI and prefix are
 * not copied.
 */
package com.landarel.editor.model;

import java.util.ArrayList;
import java.util.List;

public class NodeStandaloneImpl implements NodeImpl {

  private List children;
  private String namespaceURI;
  /**
   * This is a parent node
   */
  private Node node;
  private String prefix;

  public NodeStandaloneImpl() {
    children = new ArrayList();
  }

  /**
   * Any child that is not a TagNode is cast to TextNode, so only those two kinds may appear. The
   * child nodes are shared with the source, which therefore sees the converted impls too.
   */
  public NodeStandaloneImpl(NodeImpl impl) {
    int size = impl.getChildrenCount();
    children = new ArrayList(size);

    for (int i = 0; i < size; i++) {
      Node child = impl.getChild(i);
      if (child instanceof TagNode) {
        TagNode tagNode = (TagNode) child;
        NodeImpl childImpl = tagNode.getNodeImpl();

        if (! (childImpl instanceof NodeStandaloneImpl)) {
          tagNode.setNodeImpl(new NodeStandaloneImpl(childImpl));
        }
      } else {
        TextNode textNode = (TextNode) child;
        TextNodeImpl childImpl = textNode.getImpl();

        if (! (childImpl instanceof TextNodeStandaloneImpl)) {
          textNode.setImpl(new TextNodeStandaloneImpl(childImpl.getText()));
        }
      }

      children.add(child);
    }
  }

  public void addChild(Node child) {
    checkImpl(child);
    children.add(child);
  }

  public void addChild(Node child, int index) {
    checkImpl(child);
    children.add(index, child);
  }

  /**
   * Rejects a TagNode whose impl is not standalone; TextNodes are not checked, and removeChild by
   * index skips this check.
   */
  private void checkImpl(Node node) {
    if (node instanceof TagNode) {
      TagNode child = (TagNode) node;
      if (! (child.getNodeImpl() instanceof NodeStandaloneImpl)) {
        throw new IllegalArgumentException("Cant` add/remove node with NodeDocumentImpl to/from NodeStandaloneImpl");
      }
    }
  }

  public Node getChild(int index) {
    return (Node) children.get(index);
  }

  public int getChildIndex(Node child) {
    return children.indexOf(child);
  }

  /**
   * Returns the internal list itself, not a copy.
   */
  public List getChildren() {
    return children;
  }

  public int getChildrenCount() {
    return children.size();
  }

  public String getNamespaceURI() {
    return namespaceURI;
  }

  public Node getNode() {
    return node;
  }

  public String getPrefix() {
    return prefix;
  }

  public void removeChild(int index) {
    children.remove(index);
  }

  public void removeChild(Node child) {
    checkImpl(child);
    children.remove(child);
  }

  public void setNamespaceURI(String namespaceUri) {
    this.namespaceURI = namespaceUri;
  }

  public void setNode(Node node) {
    this.node = node;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

}
