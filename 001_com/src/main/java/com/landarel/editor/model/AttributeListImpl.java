package com.landarel.editor.model;

import java.util.Enumeration;

/**
 * This class is used for separating AttributeList Java API and
 * storage (DOM or standalone implementation).
 */
public interface AttributeListImpl {
    /**
     * Gets the value of a specified attribute.
     * @param name The name of the attribute to retrieve.
     * @return The value of a specified attribute, or null if there is not an attribute
     * with the specified name.
     */
    public String getAttribute (String name);

    /**
     * Returns an enumeration of all of the attributes in this attribute list.
     * @return An enumeration of all of the attributes in this attribute list.
     */
    public Enumeration getAttributeNames ();

    /**
     * Remove the given attribute in the specified name. If the
     * attribute does not exist, no action is taken.
     * @param name The name of the attribute to remove.
     */
    public void removeAttribute (String name);

    /**
     * Sets the value of the specified attribute. If an attribute with the same name already
     * exists, its value is replaced.
     * @param name The name of the attribute to set.
     * @param newValue The value to set.
     * @return The previous value of the attribute.
     */
    public String setAttribute (String name, String newValue);

    /**
     * Returns the number of attributes in this attribute list.
     * @return The number of attributes in this attribute list.
     */
    public int size ();
}
