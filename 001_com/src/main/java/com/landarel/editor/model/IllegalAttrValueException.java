/*
 * Exception for an invalid attribute value, with its message built from a localized pattern. The
 * constructor is private, so instances come only from the two factory methods, one for a value
 * outside the allowed set and one for an empty required attribute.
 */
package com.landarel.editor.model;

import com.landarel.client.util.Inter;

import java.text.MessageFormat;

public class IllegalAttrValueException extends Exception {
    public static IllegalAttrValueException createHasValueSet (AttributeSchema attrSchema, String incorrectValue) {
        String pattern = Inter.get ("error.incorrectValue");
        // In the pattern, {0} receives the attribute's translated name and {1} receives the
        // rejected value.
        String message = MessageFormat.format (pattern, new String[] {attrSchema.getTranslatedName (), incorrectValue});

        return new IllegalAttrValueException (message );
    }

    public static IllegalAttrValueException createRequiredAttribute (AttributeSchema attrSchema) {
        String pattern = Inter.get ("error.requiredAttribute");
        String message = MessageFormat.format (pattern, new String[] {attrSchema.getTranslatedName ()});

        return new IllegalAttrValueException (message );
    }

    private IllegalAttrValueException (String message) {
        super (message);
    }
}
