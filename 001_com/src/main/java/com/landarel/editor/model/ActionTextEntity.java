package com.landarel.editor.model;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class ActionTextEntity extends TextEntity {
    public static String getURL (Element el) {
        AttributeSet aSet = (AttributeSet)el.getAttributes ().getAttribute (HTML.Tag.A);

        return aSet.getAttribute (HTML.Attribute.HREF).toString ().trim ();
    }

    public static boolean testElement (Element element) {
        AttributeSet aSet = (AttributeSet)element.getAttributes ().getAttribute (HTML.Tag.A);
        boolean result = aSet != null && aSet.getAttribute (HTML.Attribute.HREF) != null;

        // getURL runs only after these null checks, because it dereferences the anchor set and
        // href directly.
        if (result) {
            String url = getURL (element);

            result = url.startsWith ("action://");
        }

        return result;
    }

    public ActionTextEntity (Element source) {
        super (source);
    }

    public String getActionKey () {
        String url = getURL (source);

        return url.substring (url.lastIndexOf ('/') + 1);
    }

}
