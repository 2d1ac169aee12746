/*
 * Recognizes and wraps Swing HTML elements whose anchor href uses the server protocol and whose
 * URL path is a document, query or tag. testElement decides whether an element qualifies. An
 * instance then takes its link from the trimmed href, and its type and numeric id from that link
 * through IPServerConnection.
 */
package com.landarel.editor.model;

import com.landarel.client.util.LogUtils;
import com.landarel.client.util.serverside.IPServerConnection;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class ServerLinkTextEntity extends OpenableTextEntity {

	public static final String ELEMENT_TYPE = "tag";
	public static final String DOCUMENT_TYPE = "doc";
	public static final String USER_QUERY_TYPE = "query";

	public static String getURL(Element element) {
		AttributeSet aSet = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
        String res = aSet.getAttribute(HTML.Attribute.HREF).toString().trim();
        return res;
	}

	/**
	 * Rejects elements with no anchor or no href before calling getURL, which casts and
	 * dereferences both without checking.
	 */
	public static boolean testElement(Element element) {
	    if (element.getAttributes().getAttribute(HTML.Tag.A) == null
	            || ((AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF) == null) {
			return false;
		}
	    String urlString = getURL(element);
	    if (!IPServerConnection.isIpadProtocol(urlString)) {
	        return false;
	    }

		try {
			URL url = new URL(urlString);
			// Drops the leading slash, so a URL path of /doc compares equal to DOCUMENT_TYPE.
			String path = url.getPath().substring(1);
			return path.equals(DOCUMENT_TYPE) ||
					  path.equals(USER_QUERY_TYPE) ||
                          path.equals(ELEMENT_TYPE);

		} catch (MalformedURLException ex) {
			// A malformed URL is logged, and the element is treated as not being a server link.
			LogUtils.log(ex);
		}

		return false;
	}

	public ServerLinkTextEntity(Element source) {
		super(source);
	}

	protected String createLink() {
		return getURL(source);
	}

	protected String createType() {
		return IPServerConnection.getType(getLink());
	}

    public String getDescription() {
        return ((TextNodeImpl)source).getText();
    }
	
	public Long getId() {
		return IPServerConnection.parseIdentifier(getLink());
	}
}
