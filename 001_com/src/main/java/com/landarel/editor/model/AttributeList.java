package com.landarel.editor.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

public class AttributeList {
    private AttributeListImpl attrListImpl;
    private TagNode node;

    public AttributeList (TagNode node) {
        this.node = node;
        attrListImpl = new AttributeListStandaloneImpl();
    }
    
    protected AttributeList (TagNode node, AttributeList attrList) {
		this.node = node;
		attrListImpl = new AttributeListStandaloneImpl(attrList.attrListImpl);
	}

    /**
     * @throws IllegalAttrValueException if at least one of the attribute has incorrect value
     */
    public void checkAttributeValues (boolean checkRequiredFirst) throws IllegalAttrValueException {
        NodeSchema schema = node.getNodeSchema ();
        List attrNames = new ArrayList ();

        for (Enumeration e = getAttributeNames (); e.hasMoreElements ();) {
            attrNames.add (e.nextElement ());
        }

        if (checkRequiredFirst) {
            Collections.sort (attrNames, node.getNodeSchema ().getAttributeComparator ());
        }

        for (Iterator attrIterator = attrNames.iterator (); attrIterator.hasNext ();) {
            String name = (String)attrIterator.next ();
            String value = getAttribute (name);
            AttributeSchema attrSchema = schema.getAttribute (name);

            attrSchema.checkValue (value);
        }
    }

    /**
     * Attlist not equal to any other but AttributeList
     */
    public boolean equals (Object obj) {
        if (!(obj instanceof AttributeList)) return false;

        AttributeList attrList = (AttributeList)obj;
        EqualsBuilder builder = new EqualsBuilder ();

        builder.append (size (), attrList.size());

        for (Enumeration attrs = getAttributeNames (); attrs.hasMoreElements ();) {
            String name = (String)attrs.nextElement ();

            builder.append (getAttribute (name), attrList.getAttribute (name));
        }

        return builder.isEquals ();
    }

    /**
     * @see AttributeListImpl#getAttribute(String)
     */
    public String getAttribute (String key) {
        return attrListImpl.getAttribute (key);
    }

    /**
     * @see AttributeListImpl#getAttributeNames()
     */
    public Enumeration getAttributeNames () {
        return attrListImpl.getAttributeNames ();
    }

    protected AttributeListImpl getAttrListImpl () {
        return attrListImpl;
    }

    public int hashCode () {
        int hash = size ();

        for (Enumeration attrs = getAttributeNames (); attrs.hasMoreElements ();) {
            String name = (String)attrs.nextElement ();
            String value = getAttribute (name);

            hash += name.hashCode () ^ (value == null ? 0 : value.hashCode ());
        }

        return hash;
    }

    /**
     * @return <code>true</code> if all the required attributes are filled.
     */
    public boolean isRequiredAttributesFilled () {
        NodeSchema nodeSchema = node.getNodeSchema ();

        for (Iterator attributes = nodeSchema.getAttributeNames ();
                attributes.hasNext ();) {
            String name = (String)attributes.next ();
            String value = getAttribute (name);

            if (!nodeSchema.getAttribute (name).isValidValue (value)) {
                return false;
            }
        }

        return true;
    }

    /**
     * @see AttributeListImpl#removeAttribute(String)
     */
    public void removeAttribute (String name) {
        attrListImpl.removeAttribute (name);
    }

    /**
     * Sets attribute with the given value.
     *
     * @param name the attribute name. Must <strong>not</strong> be <code>null</code>
     * @param value the attribute value. If is <code>null</code> then the attribute
     * is deleted.
     */
    public void setAttribute (String name, String value) {
        if (value != null) {
            attrListImpl.setAttribute (name, value);
        } else {
            removeAttribute (name);
        }
    }

    /**
     * Set attribute list
     *
     * @param list new list
     * @throws IllegalAttrValueException if <code>list</code> contains invalid attribute
     * value. Nothing gets modified if exception occurred.
     */
    public void setAttributes (AttributeList list) throws IllegalAttrValueException {
        list.checkAttributeValues (false);

        // names are copied first because removing an attribute changes the live enumeration
        List keys = Collections.list (getAttributeNames ());
        keys.addAll (Collections.list (list.getAttributeNames ()));

        for (Iterator keyIterator = keys.iterator ();
                keyIterator.hasNext ();) {
            String key = (String)keyIterator.next ();
            String newValue = list.getAttribute (key);

            setAttribute (key, newValue);
        }
    }

    protected void setAttrListImpl (AttributeListImpl attrListImpl) {
        this.attrListImpl = attrListImpl;
    }

    /**
     * @see AttributeListImpl#size()
     */
    public int size () {
        return attrListImpl.size ();
    }
}
