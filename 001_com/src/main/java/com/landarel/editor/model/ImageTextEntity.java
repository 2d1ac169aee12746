/*
 * Openable entity for img elements. The link is the raw src attribute. The type is a file
 * extension, taken from the attachment name when src uses the attachment protocol and a name can
 * be found, and otherwise taken from src itself.
 */
package com.landarel.editor.model;

import com.landarel.client.util.Utilities;
import com.landarel.client.util.persist.AttachmentUtils;
import com.landarel.client.util.serverside.AttachmentURLConnection;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class ImageTextEntity extends OpenableTextEntity {
    public static boolean testElement (Element element) {
        // This matches only when the element's name attribute is the IMG tag.
        return element.getAttributes ().getAttribute (StyleConstants.NameAttribute).equals (HTML.Tag.IMG);
    }

    public ImageTextEntity (Element source) {
        super (source);
    }

    /**
     * @return link to file specified in attribute. It may be a link to attachment.
     */
    protected String createLink () {
        return (String)source.getAttributes ().getAttribute (HTML.Attribute.SRC);
    }

    protected String createType () {
        String link = getLink ();

        if (AttachmentURLConnection.isIpadProtocol (link)) {
            String name = AttachmentUtils.getAttachmentName (link);

            if (name != null) return Utilities.getExtension (name);
        }

		// This is reached for ordinary sources and for attachment links whose name could not be
		// found.
		return Utilities.getExtension(link);
    }
}
