/*
 * Classifies document elements by the kind of object stored under their name attribute. It also
 * detects elements whose first child carries a start or end tag marker.
 */
package com.landarel.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class IPTagRegistry {



    /**
     * HTML.UnknownTag is a subclass of HTML.Tag, so every element that isSemanticElement accepts
     * is accepted here as well.
     */
    public static boolean isFormatElement(Element el) {
        AttributeSet attrs = el.getAttributes();
        Object name = attrs.getAttribute(StyleConstants.NameAttribute);
        if (name instanceof HTML.Tag) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the first child is examined; markers on later children do not count.
     */
    public static boolean isMarkerContainer(Element container) {
        Element c = container.getElement(0);
        if(c==null){
             return false;
        }

        if (IPStyleConstants.isStartTagMarker(c.getAttributes())
                                || IPStyleConstants.isEndTagMarker(c.getAttributes()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Accepts only names that are HTML.UnknownTag instances; the standard HTML.Tag constants give
     * false.
     */
    public static boolean isSemanticElement(Element el) {
        AttributeSet attrs = el.getAttributes();
        Object name = attrs.getAttribute(StyleConstants.NameAttribute);
        if (name instanceof HTML.UnknownTag) {
            return true;
        } else {
            return false;
        }
    }
}
