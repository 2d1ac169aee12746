package com.landarel.editor.model;

import com.landarel.client.util.LogUtils;
import com.landarel.services.IServerSideConstants;
import com.landarel.util.Constants;
import com.landarel.util.CustomDateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Represents one TagNode 
 *
 */
public class TagNode extends Node implements IServerSideConstants {

    static long counter = 0;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mmz");

    private final static String DEFAULT_PERMISSION = "read-write";
    public final static String TAG_PERMISSION_DESCRIPTION_ATTR = "tag-permission-description";
    public final static long UNDEFINED_ID = 0;
    
    public static boolean isSemantic(TagNode tagNode) {
        if(tagNode.getNodeSchema().getTagType() == Constants.SEMANTIC_TAG 
                || tagNode.getName().equals("ipad_search_result")) {
            return true;
        }
        
        return false;
    }
    
    private NodeSchema schema;
    private NodeImpl nodeImpl;
    private AttributeList attrList;

    
    /**
     * Creates a TagNode for the given schema with default attribute values
     */
    public TagNode(NodeSchema schema) {

        this.schema = schema;

        NodeStandaloneImpl impl = new NodeStandaloneImpl();
        impl.setNamespaceURI(this.schema.getNamespaceURI());
        setNodeImpl(impl);
        attrList = new AttributeList(this);

        setDefaultValues();
    }

    /**
     * Adds a child node to the end of children nodes
     *
     * @param child A Node
     *
     * @see com.landarel.editor.model.Node#addChild(com.landarel.editor.model.Node)
     */
    public void addChild(Node child) {
        child.setParent(this);
        nodeImpl.addChild(child);
    }

    /**
     * Adds a child node to a given position
     *
     * @param child A Node
     *
     * @see com.landarel.editor.model.Node#addChild(com.landarel.editor.model.Node)
     */
    public void addChild(Node child, int position) {
        child.setParent(this);
        nodeImpl.addChild(child, position);
    }
    
    /**
     * Checks if it is possible to insert new tag with given name and namespace
     * uri to content of this tag
     * @return true if it can be inserted, false otherwise
     *
     */
    public boolean canInsertTag (String tagName, String tagNamespaceUri) {
        NodeSchema schem = NodeFactory.getNodeSchema(tagName, tagNamespaceUri);
        
        //we do not have schema or it is a format tag - can insert
        if (schem == null || schem.getTagType() == Constants.FORMAT_TAG) {
            return true;
        }  
        
        //tag from another namespace - cannot insert
        if (!tagNamespaceUri.equals(getNamespaceUri())) {
            return false;
        }
        
        //we have some schema, let's check it
        List possible = getPossibleChildren();
        return possible.contains(schem);
    }
    
    /**
     * Returns attribute list of this TagNode
     */
    public AttributeList getAttributeList() {
        return attrList;
    }

    /**
     * Returns child on given position
     **/
    public Node getChild(int childNumber) {
        return nodeImpl.getChild(childNumber);
    }
    
    /**
     * Returns index of given child
     **/
    public int getChildIndex(Node child) {
        return nodeImpl.getChildIndex(child);
    }

    /**
     * Returns list of children nodes
     */
    public List getChildren() {
        return nodeImpl.getChildren();
    }

    public int getChildrenCount() {
        return nodeImpl.getChildrenCount();
    }

    /**
     * Returns deep in tree (root has deep 0, children of root have deep 1 etc.)
     *
     */
    public int getDeep() {
        int res = 0;
        if (isRoot()) {
            return res;
        }
        res++;
        TagNode parent = getParent();
        res += parent.getDeep();
        return res;
    }
    
    public TagNode getFirstSemanticParent() {
        TagNode parent = this;
        TagNode res = this;
        
        while(parent != null) {
            res = parent;
            if(isSemantic(parent)) {
                break;
            }
            parent = parent.getParent();
        }
        
        return res;
    }

    public long getId() {
        AttributeList attrs = getAttributeList();
        String idStr = attrs.getAttribute("ipad_id");

        long res = UNDEFINED_ID;
        if(idStr != null) {
            res = Long.parseLong(idStr);
        }
        return res;
    }
    
    public Date getModificationDate() {
        AttributeList attrs = getAttributeList();
        String dateStr = attrs.getAttribute("ipad_modified");
        if(dateStr != null) {
            try {
                Date date = dateFormat.parse(dateStr);
                return date;
            } catch (ParseException ex) {
                LogUtils.log(ex);
            }
        }

        return null;
    }

    public String getName() {
        return schema.getName();
    }

    public String getNamespaceUri() {
        return nodeImpl.getNamespaceURI();
    }

    /**
     * Returns the DOM Tree node that corresponds to this one
     */
    public NodeImpl getNodeImpl() {
        return nodeImpl;
    }
    
    /**
     * Returns number of children nodes of specified schema
     * 
     */
    public int getNodeNumberOfType (NodeSchema childSchema) {
        int nodeNumber = 0;
        Iterator iterator = nodeImpl.getChildren().iterator();
        while (iterator.hasNext()) {
            Node currentNode = (Node) iterator.next();
            if (currentNode instanceof TagNode) {
                if (((TagNode) currentNode).getNodeSchema().equals(childSchema)) {
                    nodeNumber++;
                }
            }
        }
        return nodeNumber;
    }

    public NodeSchema getNodeSchema() {
        return schema;
    }

    public String getPermission() {
        AttributeList attrs = getAttributeList();
        String res = attrs.getAttribute("tag-permission");
        if(res == null) {
            res = DEFAULT_PERMISSION;
        }
        // callers compare with ==, so the value read from the document is interned
        return res.intern();
    }
    
    public String getPermissionDescription() {
        AttributeList attrs = getAttributeList();
        String res = attrs.getAttribute(TAG_PERMISSION_DESCRIPTION_ATTR);
        return res;
    }

    public List getPossibleChildren() {
        NodeSchema parentSchema = getNodeSchema();
        List requiredChildren = parentSchema.getChildren();
        List possibleChildren = new ArrayList();

        for (int requiredChildNumber = 0; requiredChildNumber < requiredChildren
                .size(); requiredChildNumber++) {
            NodeSchema child = (NodeSchema) requiredChildren
                    .get(requiredChildNumber);
            int maxOccurence = parentSchema
                    .getMaxOccursForChild(requiredChildNumber);
            int nodeNumber = getNodeNumberOfType(child);
            if (maxOccurence == -1 || nodeNumber < maxOccurence) {
                possibleChildren.add(child);
            }
        }

        // the sorting of tag list
        Collections.sort(possibleChildren, new Comparator() {
            public int compare(Object a, Object b) {
                String first = ((NodeSchema) a).getName();
                String second = ((NodeSchema) b).getName();
                return first.compareToIgnoreCase(second);
            }
        });
        return possibleChildren;
    }

    public String getPrefix() {
        return nodeImpl.getPrefix();
    }

    public String getTranslatedName() {
        return schema.getTranslatedName();
    }
    
    public Long getUniqueId() {
        String idStr = getAttributeList().getAttribute("ipad_internal_id");
        
        Long res = null;
        if(idStr != null) {
            res = new Long(idStr);
        }
        
        return res;
    }

    public boolean isRoot() {
        return schema.isRoot();
    }
    
    public boolean isSemantic() {
        return isSemantic(this);
    }

    public void removeChild(int position) {
        nodeImpl.removeChild(position);
    }
    
    public void removeChild(Node child) {
        nodeImpl.removeChild(getChildIndex(child));
    }
    
    /**
     * Set default values of attributes
     *
     */
    public void setDefaultValues() {
        Iterator iterator = schema.getAttributeNames();
        while (iterator.hasNext()) {
            String currentAttributeName = (String) iterator.next();
            String currentDefaultValue = schema.getAttribute(
                    currentAttributeName).getDefaultValue();
            if (currentDefaultValue != null) {
                if (attrList.getAttribute(currentAttributeName) == null) {
                    // before assigning there should be conversation of special
                    // values
                    
                    // insert current date in ISO 8601 form.
                    if (schema.getAttribute(currentAttributeName).hasType(
                            "xs:date")
                            && currentDefaultValue.equalsIgnoreCase("today")) {
                        currentDefaultValue = CustomDateFormatter
                                .formatIso(new Date());
                    }
                    attrList.setAttribute(currentAttributeName,
                            currentDefaultValue);
                }
            }
        }
    }
    
    public void setId(long id) {
        AttributeList attrs = getAttributeList();
        attrs.setAttribute("ipad_id", id + "");
    }
    
    public void setModificationDate(Date date) {
        AttributeList attrs = getAttributeList();
        attrs.setAttribute("ipad_modified", dateFormat.format(date));
    }
    
    public void setModificationUser(String user) {
        AttributeList attrs = getAttributeList();
        attrs.setAttribute("ipad_user_modified", user);
    }
    
    public void setNamespaceUri(String uri) {
        nodeImpl.setNamespaceURI(uri);
    }
    
    /**
     * Sets the DOM Tree node that will correspond to this one. The namespace
     * URI and prefix of the previous node are carried over.
     *
     * @param impl
     */
    public void setNodeImpl(NodeImpl impl) {
    
    String oldNamespaceURI = null;
    String oldPrefix = null;
    
    if (this.nodeImpl != null) {
        oldNamespaceURI = this.nodeImpl.getNamespaceURI();
        oldPrefix = this.nodeImpl.getPrefix();
    }
    this.nodeImpl = impl;
    if(impl instanceof NodeStandaloneImpl) {
        ((NodeStandaloneImpl)impl).setNode(this);
    }
    
    if ((oldNamespaceURI != null) && (oldPrefix != null)) {
        this.nodeImpl.setPrefix(oldPrefix);
        this.nodeImpl.setNamespaceURI(oldNamespaceURI);
    }

}

    public void setPermission(String permission) {
        setPermission(permission, null);
    }
    
    public void setPermission(String permission, String permissionDescription) {
        AttributeList attrs = getAttributeList();
        attrs.setAttribute("tag-permission", permission);
        attrs.setAttribute(TAG_PERMISSION_DESCRIPTION_ATTR, permissionDescription);
    }
    /**
     * Sets the prefix.
     * 
     * @param prefix
     *            The prefix to set
     */
    public void setPrefix(String prefix) {
        nodeImpl.setPrefix(prefix);
    }
    
    /**
     * Sets a unique id for this node if it does not have one yet.
     */
    public void setUniqueId() {
        AttributeList atl = getAttributeList();
        if (atl.getAttribute("ipad_internal_id") == null) {
            // current time in the upper bits, running counter in the lower 16
            long id = System.currentTimeMillis();
            id = id << 16;
            id = id | counter++;
            getAttributeList().setAttribute("ipad_internal_id",
                    String.valueOf(id));
            getAttributeList().setAttribute("client_modified_attr",
                    Boolean.TRUE.toString());
        }
    }
    
    /**
     * returns default toString function that calls getTranslatedName() method
     * it's useful in case of calling node.toString for example in logging
     */
    public String toString() {
        return getTranslatedName();
    }
}
