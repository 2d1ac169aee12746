/*
 * Fills a newly added TagNode with the children its schema marks as auto-inserted into it. make
 * selects the schema children whose auto-insert parents include the node's tag name, sorts them by
 * position and appends one new node for each. Every new node goes through nodeAdded again, so its
 * own auto-inserted children are created too.
 */
package com.landarel.editor.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class NodesAutoAdder {

  private static class AutoInsertedNodesComparator implements Comparator {

    private final String parentName;

    public AutoInsertedNodesComparator(String parentName) {
      this.parentName = parentName;
    }

    /**
     * Sorts ascending by the position set for this parent; each compared schema must have one,
     * which getAutoInsertList ensures.
     */
    public int compare(Object o1, Object o2) {
      int pos1 = ((NodeSchema)o1).getAutoInsertedPosition(parentName);
      int pos2 = ((NodeSchema)o2).getAutoInsertedPosition(parentName);
      return pos1 - pos2;
    }
  }

  private static void addNode(TagNode node, NodeSchema childSchema, IPDocument doc) {
    TagNode child = NodeFactory.createNode(childSchema.getName(), childSchema.getNamespaceURI());
    // The new child is appended after any children the node already has.
    node.addChild(child);
    nodeAdded(child, doc);
  }

  /**
   * Keeps the schema's child order, and Collections.sort is stable, so children with equal
   * positions stay in that order.
   */
  private static List getAutoInsertList( List children, String parentName ) {
    List autoInsertList = new ArrayList();

    Iterator i = children.iterator();
    while( i.hasNext() ) {
      NodeSchema child = (NodeSchema) i.next();
      if( child.isAutoInserted(parentName)) { 
        autoInsertList.add( child );
      }
    }
    return autoInsertList;
  }

  private static void make( TagNode node, IPDocument doc) {
    NodeSchema nodeSchema = node.getNodeSchema();
    String parentName = nodeSchema.getName();

    List autoInsertList = getAutoInsertList(nodeSchema.getChildren(), parentName);
    if( autoInsertList.size() > 0 ) { 
      Collections.sort(autoInsertList, new AutoInsertedNodesComparator(parentName));
      for(int i=0; i<autoInsertList.size(); i++) {
        NodeSchema child = (NodeSchema) autoInsertList.get(i);
        addNode( node, child, doc);
      }
    }
  }
  
  public static void nodeAdded(TagNode node, IPDocument doc) {
    make(node, doc);
  }

  private NodesAutoAdder() {
  }

}
