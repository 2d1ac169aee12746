/*
 * Creates TagNodes and looks up schema data in LocalSchemasRegistry. Static fields initialize in
 * textual order: the default namespace prefix and URI are read from Config first, then creating
 * Instance runs LocalSchemaLoader. As a result the registry is filled before any static method of
 * this class runs. createNode finds or adds the NodeSchema for a tag name in its namespace's node
 * map, while the other methods only read the registry.
 */
package com.landarel.editor.model;

import com.landarel.client.util.Config;
import com.landarel.client.util.LogUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NodeFactory {

  public static TagNode createNode(String name, String namespaceURI) {

    if (namespaceURI ==null || namespaceURI.length()==0) {
      namespaceURI = DEFAULT_NAMESPACE_URI;
    }

    SchemaInfo schemaInfo = getSchemaInfo(namespaceURI);

    // For an unregistered namespace a throwaway SchemaInfo with an empty node map is built and
    // never registered, so each call creates a new NodeSchema. Only the default URI gets the
    // configured prefix; any other gets an empty one.
    if (schemaInfo == null) {
      String defaultPrefix = "";
      if (namespaceURI.equals(DEFAULT_NAMESPACE_URI)) {
        defaultPrefix = DEFAULT_NAMESPACE_PREFIX;
      }

      schemaInfo = new SchemaInfo( "default", null, namespaceURI, defaultPrefix);
      schemaInfo.setNodeMap(new HashMap());
    }

    Map nodeMap = schemaInfo.getNodeMap();

    NodeSchema nodeSchema;
    // For a registered namespace an unknown tag name is added to that schema's node map, so it
    // later shows up in getTagNames and getNodeSchema.
    if (nodeMap.containsKey(name)) {
      nodeSchema = (NodeSchema) nodeMap.get(name);
    }
    else {
      nodeSchema = new NodeSchema(name, namespaceURI);
      nodeMap.put(name, nodeSchema);
    }

    TagNode node = new TagNode(nodeSchema);
    node.setPrefix(schemaInfo.getPrefix());

    return node;
  }

  private static final String DEFAULT_NAMESPACE_PREFIX;
  private static final String DEFAULT_NAMESPACE_URI;

  static {
    // loads default namespace values
    DEFAULT_NAMESPACE_PREFIX = Config.getProperty("format.schema.prefix"); //$NON-NLS-1$
    DEFAULT_NAMESPACE_URI = Config.getProperty("format.schema.uri"); //$NON-NLS-1$
  }

  // creating the instance loads the local schemas into the registry
  private static NodeFactory Instance = new NodeFactory();

  public static String getNewDocumentLocation(String namespaceURI) {
    SchemaInfo schemaInfo = getSchemaInfo(namespaceURI);

    String newDocumentLocation = null;

    if (schemaInfo != null) {
      newDocumentLocation = schemaInfo.getNewDocumentLocation();
    }
    return newDocumentLocation;
  }

  public static NodeSchema getNodeSchema(String name, String namespaceURI) {
    SchemaInfo schemaInfo = getSchemaInfo(namespaceURI);
    NodeSchema schema = null;

    if (schemaInfo != null) {
      Map nodeMap = schemaInfo.getNodeMap();
      if (nodeMap != null && nodeMap.containsKey(name)) {
        schema = (NodeSchema) nodeMap.get(name);
      }
    }

    return schema;
  }

  /**
   * Returns the first NodeSchema marked root, otherwise the first one in the map's iteration
   * order, or null for an empty map. The namespace must be registered with a node map, since
   * schemaInfo and nodeMap are used without a null check.
   */
  public static NodeSchema getRootNodeSchema(String namespaceURI) {
    SchemaInfo schemaInfo = getSchemaInfo(namespaceURI);
    Map nodeMap = schemaInfo.getNodeMap();

    NodeSchema rootNode = null;

    Iterator i = nodeMap.values().iterator();
    while (i.hasNext()) {
      NodeSchema current = (NodeSchema) i.next();
      if (rootNode == null) {
        rootNode = current;
      }

      if (current.isRoot()) {
        rootNode = current;
        break;
      }
    }

    return rootNode;
  }

  public static SchemaInfo getSchemaInfo(String namespaceURI) {
    return LocalSchemasRegistry.getInstance().getSchemaInfo(namespaceURI);
  }

  public static List getSchemaUriList() {
    return LocalSchemasRegistry.getInstance().getSchemaUriList();
  }

  /**
   * Returns the node map's own key set for a registered namespace, or an immutable empty set
   * otherwise.
   */
  public static Collection getTagNames(String namespaceURI) {
    SchemaInfo schemaInfo = getSchemaInfo(namespaceURI);
    if (schemaInfo == null) {
      return Collections.EMPTY_SET;
    }
    Map nodeMap = schemaInfo.getNodeMap();
    return nodeMap.keySet();
  }

  public static void main(String[] args) {
    new NodeFactory();
  }

  private NodeFactory() {
    loadLocalSchemas();
  }

  private void loadLocalSchemas() {
    LocalSchemaLoader localSchemaLoader = new LocalSchemaLoader();
    try {
      localSchemaLoader.loadLocalSchemas();
    } catch (Exception e) {
      LogUtils.getLogger().error("Loading local schemas", e);    //$NON-NLS-1$
    }
  }
}
