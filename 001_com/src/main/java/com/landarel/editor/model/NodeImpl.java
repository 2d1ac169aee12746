/*
 * Storage behind a node: its children plus its namespace URI and prefix. Children can be added at
 * the end or at an index and removed by index or by node; NodeStandaloneImpl keeps them in a plain
 * list.
 */
package com.landarel.editor.model;

import java.util.List;

/**
 * A node implementation can be changed to modify behavior
 * of the node.
 */
public interface NodeImpl {

  public abstract void addChild(Node child);

  public abstract void addChild(Node child, int index);

  public abstract Node getChild(int index);

  public abstract int getChildIndex(Node child);

  public abstract List getChildren();

  public abstract int getChildrenCount();

  public abstract String getNamespaceURI();

  public abstract String getPrefix();

  public abstract void removeChild(int index);

  public abstract void removeChild(Node child);

  public abstract void setNamespaceURI(String namespaceUri);

  public abstract void setPrefix(String prefix);

}
