package com.landarel.editor.model;

import com.landarel.client.util.Config;
import com.landarel.client.util.Inter;
import com.landarel.util.CommonUtilities;

import java.util.ArrayList;

public class AttributeSchema {
    /** Constant for date type attribute */
    public static final String DATE_TYPE = "xs:date";

    private static final int MAX_VALUE_LENGTH = Config.getIntProperty ("max.attr.value.length", 15);

    public static boolean isValueEmpty (String value) {
        return value == null || value.length () == 0;
    }

    /** Name of the attribute */
    private String 							name;

    /** Attribute type */
    private String 							type;

    /** Describes if the attribute is required or not */
    private boolean 						isRequired;

    /** Default value of the attribute */
    private String 							defaultValue;

    private ArrayList /*<String>*/ 			valuesList = new ArrayList ();

    private NodeSchema parentNodeSchema;

    public AttributeSchema (String name, String type, boolean required, NodeSchema parentNodeSchema) {
        this.name = name;
        this.type = type;
        this.isRequired = required;
        this.parentNodeSchema = parentNodeSchema;
    }

    /**
     * Adds legal value of the attribute.
     *
     * @param value Added value
     */
    public void addValue (String value) {
        if (valuesList == null) {
            valuesList = new ArrayList ();
        }

        valuesList.add (value);
    }

    public void checkValue (String value) throws IllegalAttrValueException{
        if (isRequired && isValueEmpty (value)) {
            throw IllegalAttrValueException.createRequiredAttribute (this);
        } else if (hasValuesList () && !isValueEmpty (value) && !valuesList.contains (value)) {
            throw IllegalAttrValueException.createHasValueSet (this, value);
        }
    }

    /**
     * Returns default value of the attribute.
     *
     * @return Default value of the attribute
     */
    public String getDefaultValue () {
        return defaultValue;
    }

    /**
     * Returns name of the attribute.
     *
     * @return Name of the attribute
     */
    public String getName () {
        return name;
    }

    public String getTranslatedName () {
        return Inter.getAttrNameTranslation (parentNodeSchema.getName (), name);
    }

    public String getTranslatedValue (String value, boolean shortValue) {
        if (value == null) {
            return null;
        }

        String translatedValue;

        if (hasValuesList ()) {
            translatedValue = Inter.getAttrValueTranslation (parentNodeSchema.getName (), name, value);
        } else {
            if (hasType (DATE_TYPE)) {
                translatedValue = CommonUtilities.getLocalizedDate (value, Inter.getInstance ().getInterfaceLocale ());
            } else {
                translatedValue = value;
            }
        }

        if (MAX_VALUE_LENGTH > 0 && shortValue && translatedValue.length () > MAX_VALUE_LENGTH) {
            translatedValue = translatedValue.substring (0, MAX_VALUE_LENGTH) + "..";
        }

        return translatedValue;
    }

    /**
     * Returns the attribute type.
     *
     * @return Attribute type
     */
    public String getType () {
        return type;
    }

    /**
     * Return the list values of the attribute.
     *
     * @return list values of the attribute
     */
    public ArrayList getValuesList () {
        return new ArrayList (valuesList);
    }

    /**
     * Returns whether the attribute has a certain type.
     *
     * @param type is the type to check with
     * @return <code>true</code> if the attribute type is set to the given one otherwise returns <code>false</code>
     */
    public boolean hasType (String type) {
        if ((this.getType () != null) && (this.getType ().equals (type))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return <code>true</code> if the attribute has set values defined, otherwise returns <code>false</code>
     */
    public boolean hasValuesList () {
        if (valuesList != null && valuesList.size () != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns whether the attribute is required or not.
     *
     * @return <code>true</code> when the attribute is required, <code>false</code> when the attribute is not required
     */
    public boolean isRequired () {
        return isRequired;
    }

    /**
     * @return <code>true</code> if the value is allowed and fullfils all the required/types constraints
     */
    public boolean isValidValue (String value) {
        try {
            checkValue (value);

            return true;
        } catch (IllegalAttrValueException ex) {
            return false;
        }
    }

    /**
     * Sets default value of the attribute.
     *
     * @param value new value of the attribute
     */
    public void setDefaultValue (String value) {
        defaultValue = value;
    }

    /**
     * Sets name of the attribute.
     *
     * @param name is the name of the attribute to be set
     */
    public void setName (String name) {
        this.name = name;
    }

    public void setRequired (boolean newRequired) {
        this.isRequired = newRequired;
    }
}
