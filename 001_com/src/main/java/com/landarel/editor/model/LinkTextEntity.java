/*
 * Openable entity for any anchor element. createLink derives the link from the href: a file URL
 * becomes a platform path, a URL with a protocol is kept as it is, and a relative href is resolved
 * against the folder of the document base when a base exists. createType returns the file
 * extension for links without a protocol or for attachment links with a name, and otherwise
 * returns the protocol name.
 */
package com.landarel.editor.model;

import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.persist.AttachmentUtils;
import com.landarel.client.util.serverside.AttachmentURLConnection;

import java.io.File;
import java.net.URI;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import org.apache.commons.lang.SystemUtils;

public class LinkTextEntity extends OpenableTextEntity {
    public static boolean testElement(javax.swing.text.Element element) {
        // Any element with an anchor attribute set matches, whether or not it has an href.
        if (element.getAttributes().getAttribute(HTML.Tag.A) != null) {
            return true;
        } else {
            return false;
        }
            }

    public LinkTextEntity(Element source) {
        super (source);
    }

    protected String createLink() {
        String src = getURL();

        if (src.startsWith("file:/")) { //$NON-NLS-1$ // convert local link to real path
            // "file:/C:/docs/a.html" becomes "C:/docs/a.html" on Windows, and
            // "file:/home/u/a.html" becomes "/home/u/a.html" on other systems.
            String prefix = SystemUtils.IS_OS_WINDOWS ? "file:/" : "file:"; //$NON-NLS-2$ //$NON-NLS-1$ // 2ND PART for Linux!
            return src.substring(prefix.length());
        } else if (Utilities.hasProtocol(src)) { 
                // src has form file://,http://... - accepted as FULL url
                return src; 
            }
        else { // src has form ../xx, aa.html, images/some.gif and is related to current doc. 
            // Without a document base, a relative href is returned unchanged.
            if (this.getIPadDocument().getBase() == null) {
                return src;
            }

        try {
                String path = Utilities.replaceNonURLCharacters(this.getIPadDocument().getBase().toString());
	            // new File(URI) accepts only an absolute file URI, so a base with any other form
	            // throws and goes to the catch block.
	            File base = new File(new URI(path));
	            // The href is resolved against the base document's folder: a base of
	            // ".../docs/index.html" with "img/a.gif" gives ".../docs/img/a.gif".
	            File result = new File(base.getParent(), src);
	            return result.toURL().toString();
            } catch (Exception ex) {
                // After logging, control falls through and the raw src is returned.
                LogUtils.log(ex);
            }
        }

        return src;
    }

    protected String createType() {
        String link = getLink();
        int protocolIndex = link.indexOf(":/"); //$NON-NLS-1$

            if (protocolIndex < 0) {
            return Utilities.getExtension(link);
            }

            if (AttachmentURLConnection.isIpadProtocol(link)) {
            String name = AttachmentUtils.getAttachmentName(link);

                if (name != null) {
                return Utilities.getExtension(name);
                }
            }

            return link.substring(0, protocolIndex);
        }

    /**
     * Description identifies the link for the user
     */
    public String getText() {
        return ((IPDocument.IPLeafElement)source).getText();
            }

    public String getURL() {
        AttributeSet aSet = (AttributeSet)source.getAttributes().getAttribute(HTML.Tag.A);

        Object href = aSet.getAttribute(HTML.Attribute.HREF);
        // A missing href becomes "", which createLink then handles as a relative link.
        return href == null ? "" : href.toString().trim();
            }
        }
