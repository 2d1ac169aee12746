/*
 * Defines identity-keyed attribute names for the tagged-text model, with helpers that read them
 * from Swing attribute sets or strip them out. The four constants are instances of this class, so
 * each equals only itself and prints as its representation string. filterInlineAttributes turns
 * the attributes of any run into those of plain inline content. The two marker tests read the
 * start and end marker keys that the filter removes.
 */
package com.landarel.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/**
 * Tagged Text Style Constants.
 */
public class IPStyleConstants
{


    /**
     * Text returned by toString; equality does not use it and stays identity-based.
     */
    private String representation;

    public static final Object END_TAG_MARKER = new IPStyleConstants("end_tag_marker");

    public static final Object NAMESPACE_URI_ATTRIBUTE = new IPStyleConstants("namespace_uri");
    public static final Object PREFIX_ATTRIBUTE = new IPStyleConstants("namespace_prefix");

    public static final Object START_TAG_MARKER = new IPStyleConstants("start_tag_marker");

    /**
     * Overwrites output with a filtered copy of input. The object-like tags IMG, HR, BR, COMMENT
     * and INPUT are renamed to CONTENT and lose their object attributes. For example, an IMG run
     * with SRC, WIDTH and HEIGHT comes out as a CONTENT run with none of those three.
     */
    public static void filterInlineAttributes(AttributeSet input, MutableAttributeSet output)
    {
        // Removing output's own attributes empties it, so nothing held before the call survives
        // the copy.
        output.removeAttributes(output);
        output.addAttributes(input);
        output.removeAttribute(StyleConstants.ComposedTextAttribute);

        Object o = output.getAttribute(StyleConstants.NameAttribute);
        if (o instanceof HTML.Tag)
        {
            HTML.Tag tag = (HTML.Tag)o;
            if (tag == HTML.Tag.IMG)
            {
                output.removeAttribute(HTML.Attribute.SRC);
                output.removeAttribute(HTML.Attribute.HEIGHT);
                output.removeAttribute(HTML.Attribute.WIDTH);
                output.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            }
            else if (tag == HTML.Tag.HR || tag == HTML.Tag.BR)
            {
                output.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            }
            else if (tag == HTML.Tag.COMMENT)
            {
                output.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                output.removeAttribute(HTML.Attribute.COMMENT);
            }
            else  if (tag == HTML.Tag.INPUT)
            {
                output.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                output.removeAttribute(HTML.Tag.INPUT);
            }
        }
        //
        // Remove any existing tag markers.
        //
        output.removeAttribute(START_TAG_MARKER);
        output.removeAttribute(END_TAG_MARKER);
    }

    /**
     * True only when the key is defined and its value equals the String "true"; a Boolean value or
     * any other string gives false.
     */
    public static boolean isEndTagMarker(AttributeSet set) {
        if (set.isDefined(END_TAG_MARKER) && set.getAttribute(END_TAG_MARKER).equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isEndTagMarker, applied to the start marker key.
     */
    public static boolean isStartTagMarker(AttributeSet set) {
        if (set.isDefined(START_TAG_MARKER) && set.getAttribute(START_TAG_MARKER).equals("true")) {
            return true;
        }
        return false;
    }

    /**
     *
     * Constructor is package-private, so only this package can define new constants.
     */
    IPStyleConstants(String representation) {
        this.representation = representation;
    }

    public String toString() {
        return representation;
    }

}
