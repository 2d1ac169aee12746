/*
 * Fetches a schema from the server through SchemaService and turns it into a map from element code
 * name to NodeSchema. Conversion makes two passes over the elements. The first builds every
 * NodeSchema with its attributes, allowed values and defaults. The second links children by
 * looking them up in that map, so a child's schema must already exist before a relation to it can
 * be added.
 */
package com.landarel.editor.model;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.SchemaService;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.entity.PossibleAttributeValue;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;
import com.landarel.entity.SchemaElementRelation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class that loads schema from the server
 */
public class ServerSchemaLoader {
    
    /**
     * Orders attributes by their order value, so they are added to each NodeSchema in that
     * sequence rather than in the set's iteration order.
     */
    private static class AttributeComparator implements Comparator {
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(Object o1, Object o2) {
            SchemaAttribute att1 = (SchemaAttribute)o1;
            SchemaAttribute att2 = (SchemaAttribute)o2;
            
            return att1.getOrder().compareTo(att2.getOrder());
        }
    }
    
    private SchemaService service = SchemaService.getInstance();
    
    /**
     * The map key is the NodeSchema name, which createNodeSchema takes from the element code name,
     * and putChildrenElementsToNodeSchema relies on that to find entries. Elements with equal code
     * names overwrite one another, and the last one iterated wins.
     */
    private Map convertSchema(Schema schema) {
        
        //first create NodeSchema's with their attributes
        Map nodeMap = new HashMap();
        Set elements = schema.getElements();
        NodeSchema nodeSchema;
        
        Iterator nodeIterator = elements.iterator();
        while(nodeIterator.hasNext()) {
            
            SchemaElement element = (SchemaElement)nodeIterator.next();
            nodeSchema = createNodeSchema(element);
            nodeMap.put(nodeSchema.getName() , nodeSchema);
        }

        //next add children relations
        nodeIterator = elements.iterator();
        while(nodeIterator.hasNext()) {
            SchemaElement element = (SchemaElement)nodeIterator.next();
            putChildrenElementsToNodeSchema(element, nodeMap);
        }

        return nodeMap;
    }

    private void createAttributes(SchemaElement element, NodeSchema nodeSchema) {
        
        // Copies the set into a list because Collections.sort needs a List.
        List attributes = new ArrayList(element.getAttributes());
        Collections.sort(attributes, new AttributeComparator());
        Iterator attIterator = attributes.iterator();
        
        while(attIterator.hasNext()) {
            SchemaAttribute attr = (SchemaAttribute)attIterator.next();
            AttributeSchema attrSchema = new AttributeSchema(attr.getCodeName(), attr.getType(), attr.getIsMandatory(), nodeSchema);
            Set values = attr.getPossibleAttributeValues();
            Iterator valuesIt = values.iterator();
            while(valuesIt.hasNext()) {
                PossibleAttributeValue value = (PossibleAttributeValue)valuesIt.next();
                String text = value.getText();
                // Free values are left out of the allowed value list, but one can still become the
                // default through the check below.
                if(!value.getIsFree()) {
                    attrSchema.addValue(text);
                }
                // If several values are flagged as default, the last one iterated wins.
                if(value.getIsDefault()) {
                    attrSchema.setDefaultValue(text);
                }
            }
            nodeSchema.addAttribute(attrSchema);
        }
    }
    
    private NodeSchema createNodeSchema(SchemaElement element) {
        
        NodeSchema nodeSchema = new NodeSchema(element.getCodeName(), element.getSchema().getUri());
        nodeSchema.setTagDescription(element.getType(), element.getViewType(), element.getStyle());
        createAttributes(element, nodeSchema);
        return nodeSchema;
    }
    
    /**
     * Loads schema from server, converts it to NodeSchema structure
     * @param uri schema's namespace URI
     * @return a Map of NodeSchema objects that describe the schema
     */
    public Map loadSchema(String uri) {
        
        // Stays null when the client is offline, when the server returns no schema for the URI, or
        // when the service call throws, so callers must handle a null map.
        Map res = null;
        boolean logged = OnlineStatusManager.getInstance().isOnline();
        if(logged) {
            try {
                Schema schema = service.getSchema(uri);
                if(schema != null) {
                    res = convertSchema(schema);
                }
            }
            catch (ServerSideException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    private void putChildrenElementsToNodeSchema(SchemaElement element, Map nodeMap) {
        
        NodeSchema nodeSchema = (NodeSchema)nodeMap.get(element.getCodeName());
        
        // Elements with no entry in the map get no children.
        if (nodeSchema == null) {
            return;
        }
                
        Iterator cIterator = element.getChildren().iterator();
        
        while (cIterator.hasNext()) {
            SchemaElementRelation elementChild = (SchemaElementRelation)cIterator.next();
            SchemaElement child = elementChild.getChild();
            NodeSchema childSchema = (NodeSchema)nodeMap.get(child.getCodeName());
            // Relations to children that have no NodeSchema in the map are dropped, and occurMax
            // is passed on as that child's maximum count.
            if ( childSchema != null ) {
                nodeSchema.addChild(childSchema, elementChild.getOccurMax());
            }
        }
    }

}
