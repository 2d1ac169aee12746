/*
 * Represents anchors whose href passes IPServerConnection.isIpadProtocol and whose URL path,
 * without its leading slash, is "localtag". The link is the trimmed href. The type and id are
 * parsed from the link by IPServerConnection, and the description is the text of the source
 * element.
 */
package com.landarel.editor.model;

import com.landarel.client.util.LogUtils;
import com.landarel.client.util.serverside.IPServerConnection;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class InternalLinkTextEntity extends OpenableTextEntity {
    public static final String LOCAL_TAG_TYPE = "localtag";

    public static String getURL (Element el) {
        AttributeSet aSet = (AttributeSet)el.getAttributes ().getAttribute (HTML.Tag.A);

        return aSet.getAttribute (HTML.Attribute.HREF).toString ().trim ();
    }

    public static boolean testElement (Element element) {
        // The anchor set and the href are both checked first because getURL reads them without
        // null checks.
        if (element.getAttributes ().getAttribute (HTML.Tag.A) == null) return false;
        if (((AttributeSet)element.getAttributes ().getAttribute (HTML.Tag.A)).getAttribute (HTML.Attribute.HREF) == null) return false;

        String urlString = getURL (element);

        if (!IPServerConnection.isIpadProtocol (urlString)) return false;

        try {
			// getPath normally starts with "/", so substring(1) turns "/localtag" into "localtag"
			// before comparing.
			String path = new URL(urlString).getPath ().substring (1);

			return path.equals(LOCAL_TAG_TYPE);
		} catch (MalformedURLException ex) {
			LogUtils.log (ex);

			return false;
		}
    }

    public InternalLinkTextEntity (Element source) {
        super (source);
    }

    protected String createLink () {
        return getURL (source);
    }

    protected String createType () {
        return IPServerConnection.getType (getLink ());
    }

    public String getDescription () {
        // The source element is cast to TextNodeImpl to read its text.
        return ((TextNodeImpl)source).getText ();
    }

    /**
     * This entity must be internal link.
     *
     * @return id of the entity pointed by the link
     */
    public Long getId () {
        return IPServerConnection.parseIdentifier (getLink ());
    }
}
