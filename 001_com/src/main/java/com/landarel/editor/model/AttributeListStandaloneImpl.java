package com.landarel.editor.model;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class AttributeListStandaloneImpl implements AttributeListImpl {
    /** All the attributes value pairs */
    private HashMap 	attributes = new HashMap ();
    private Vector 		attrlibuteNames = new Vector ();

    public AttributeListStandaloneImpl () {
    }

    public AttributeListStandaloneImpl (AttributeListImpl attrListImpl) {
		this ();

		for (Enumeration enumeration=attrListImpl.getAttributeNames(); enumeration.hasMoreElements();) {
			String name = (String)enumeration.nextElement();
			String value = attrListImpl.getAttribute(name);

			setAttribute(name, value);
		}
	}

    /**
     * Returns the value of the given attribute.
     * @return The value of the attribute, or null if there is no such attribute.
     */
    public String getAttribute (String key) {
        return (String)attributes.get (key);
    }

    /**
     * Returns an enumeration of all of the attributes in this attribute list.
     * @return An enumeration of all of the attributes in this attribute list.
     */
    public Enumeration getAttributeNames () {
    	return attrlibuteNames.elements();
    }

    /**
     * Remove the given attribute in the specified name.  If the
     * attribute does not exist, no action is taken.
     * @param name The name of the attribute to remove.
     */
    public void removeAttribute (String name) {
        attributes.remove (name);

        if (attrlibuteNames.contains(name)) attrlibuteNames.remove(name);
    }

    /**
     * Sets the value of the specified attribute.
     * If an attribute with the same name already exists, its value is replaced.
     * A <code>null</code> value removes the attribute.
     * @param name The name of the attribute to set.
     * @param newValue The value to set.
     * @return The previous value of the attribute
     */
    public String setAttribute (String name, String newValue) {
        String oldValue = (String)attributes.get (name);

        if (newValue != null) {
            attributes.put (name, newValue);

            if (!attrlibuteNames.contains(name))
                attrlibuteNames.add(name);
        } else {
            removeAttribute (name);
        }

        return oldValue;
    }

    /**
     * Returns the number of attributes in this attribute list.
     * @return The number of attributes in this attribute list.
     */
    public int size () {
        return attributes.size ();
    }
}
