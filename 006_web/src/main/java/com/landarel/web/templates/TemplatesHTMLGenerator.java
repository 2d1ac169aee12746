/*
 * Renders a JDOM document to an HTML string by walking it recursively from generateHTML through
 * printNode, with every step appending to one shared StringBuffer. Elements in a namespace that is
 * not in the registered format schema list are rendered by a template transformer for that
 * namespace, which is cached in a static map, and the result is placed inside a gray font block.
 * Elements in registered namespaces are written as ordinary HTML tags by printOpenTag. Before each
 * tag is written, the href and src targets of links and images are rewritten into web action URLs,
 * and local list-style image references are pointed at the images directory.
 */
package com.landarel.web.templates;

import com.landarel.util.HTMLNormalizer;
import com.landarel.util.MUID;
import com.landarel.util.WebConstants;
import com.landarel.web.Config;
import com.landarel.web.ServerKeeper;
import com.landarel.web.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.HTML;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.output.XMLOutputter;

public class TemplatesHTMLGenerator implements WebConstants {
    /**
     * Namespace URIs whose elements are written as plain HTML; elements in any other non-empty
     * namespace go through a template transformer. The list is wrapped so that each add and
     * contains call on this static list is synchronized.
     */
    private static List formatSchemaUriList = Collections.synchronizedList(new ArrayList());
    private static final String IMAGES_DIRECTORY = "images";
    private static final String IPAD_LOCAL_PROTOCOL = "ipadlocal";
    /**
     * Shared outputter, used only for its attribute and text escaping helpers.
     */
    private static final XMLOutputter OUTPUTTER = new XMLOutputter();
    /**
     * Cache of transformers keyed by namespace URI; it is a plain HashMap and is only touched
     * inside the synchronized getTemplateTransformer.
     */
    private static Map templateTransformerMap = new HashMap();

    // Rewrites internal link references (attachment, document, query, tag) into web action URLs.
    private static void adaptLinkAttribute(Element node, Long currentNodeId,
            HTML.Attribute attr,
            MUID uid) {
        String attrName = attr.toString();
        String value = node.getAttributeValue(attrName);
        if (value == null) {
            return;
        }
        // The numeric id is whatever follows the last '='. For example, a value ending in "?id=42"
        // yields sid "42", and a value with no '=' is left unchanged.
        int index = value.lastIndexOf('=');
        if (index < 0) {
            return;
        }

        String sid = value.substring(index + 1).trim();
        try {
            // A non-numeric suffix throws NumberFormatException, which is swallowed, so the
            // attribute keeps its original value.
            Long id = new Long(sid);
            String linkValue = null;
            // The keyword tests run in this order and the first match wins; "localtag" must be
            // tested before "tag" because it contains it. A value that matches none of them keeps
            // its original attribute.
            if (value.indexOf("attach") >= 0) {
                linkValue = Config.getAttachmentUrl() + "?id=" + id;
            }
            else {
                if (value.indexOf("doc") >= 0) {
                    linkValue = Utilities.getUrlForAction("Browse.do", null, id);
                }
                else {
                    if (value.indexOf("query") >= 0) {
                        linkValue = Utilities.getUrlForAction("ViewContent.do", id, null);
                    }
                    else {
                        if (value.indexOf("localtag") >= 0) {
                            // Local tag ids are internal to the current document, so they are
                            // mapped to a global element id; when that lookup returns null, the
                            // attribute is kept unchanged.
                            Long linkedNodeId = getAbsoluteNodeId(currentNodeId, id, uid);
                            if (linkedNodeId != null) {
                                linkValue = Utilities.getUrlForAction("ViewContent.do",
                                        null,
                                        linkedNodeId);
                            }
                        }
                        else {
                            if (value.indexOf("tag") >= 0) {
                                linkValue = Utilities.getUrlForAction("ViewContent.do", null, id);
                            }
                        }
                    }
                }
            }
            if (linkValue != null) {
                node.setAttribute(attrName, linkValue);
            }
        }
        catch (NumberFormatException ex) {
        }
    }

    // Replaces a local image reference in the list style with a url(...) pointing to the images directory.
    private static void adaptListStyleAttribute(Element node) {
        String style = node.getAttributeValue(HTML.Attribute.STYLE.toString());
        // A ul without a style attribute is printed to standard output and left untouched.
        if (style == null) {
            System.out.println(node);
            return;
        }
        // Positions of the local protocol marker, of the last slash (where the file name starts),
        // and of the first ';' after that slash, which ends the declaration.
        int pos1 = style.indexOf(IPAD_LOCAL_PROTOCOL);
        int pos2 = style.lastIndexOf("/");
        int pos3 = style.indexOf(";", pos2);
        if (pos1 >= 0 && pos2 >= 0 && pos1 <= pos2) {
            StringBuffer buf = new StringBuffer(style);
            if (pos3 > 0) {
                buf.insert(pos3, ')');
            }
            else {
                buf.append(')');
            }
            buf.replace(pos1, pos2, "url(" + IMAGES_DIRECTORY);
            node.setAttribute(HTML.Attribute.STYLE.toString(), buf.toString());
        }
    }

    /**
     * Duplicates are added again; printNode only tests membership.
     */
    public static void addFormatSchemaUri(String formatSchemaUri) {
        if (formatSchemaUriList == null) {
            formatSchemaUriList = new ArrayList();
        }
        formatSchemaUriList.add(formatSchemaUri);
    }

    /**
     * Starts the walk at the root with no preceding node and no current template node id, then
     * passes the raw markup through HTMLNormalizer.convertToHtml.
     */
    public static String generateHTML(Document jDoc, MUID uid) {
        StringBuffer buf = new StringBuffer();
        printNode(buf, jDoc.getRootElement(), null, null, uid);
        return HTMLNormalizer.convertToHtml(buf.toString());
    }

    /**
     * Finds the document that holds currentNodeId, then the element with the given internal id
     * inside that document, and returns that element's global id. Any exception is printed and
     * turned into null.
     */
    private static Long getAbsoluteNodeId(Long currentNodeId, Long internalId, MUID uid) {
        try {
            com.landarel.entity.Document doc = ServerKeeper.getServerSide().getDocumentOfElement(currentNodeId, uid);

            com.landarel.entity.Element el = ServerKeeper.getServerSide()
                    .getElementByInternalId(doc.getId(), internalId, uid);

            return el.getId();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Picks the attribute that holds a link target: href for a, src for img, and null for any
     * other element.
     */
    private static HTML.Attribute getLinkAttribute(Element node) {
        if (isLink(node)) {
            return HTML.Attribute.HREF;
        }
        if (isImage(node)) {
            return HTML.Attribute.SRC;
        }
        return null;
    }

    public static synchronized ServerTemplateTransformer getTemplateTransformer(String uri, MUID uid) {
        ServerTemplateTransformer templateTransformer;
        // A null uri is never looked up in the cache, so each call with null builds a new
        // transformer and overwrites the entry stored under the null key.
        if (uri == null || !templateTransformerMap.containsKey(uri)) {
            templateTransformer = new ServerTemplateTransformerBuilder()
                    .createTransformerByUri(uri, 0);
            templateTransformerMap.put(uri, templateTransformer);
        }
        else {
            templateTransformer = (ServerTemplateTransformer)templateTransformerMap.get(uri);
        }
        return templateTransformer;
    }

    /**
     * Takes Object because printNode passes the previous sibling, which may be text, null or other
     * content; only an element named img, in any letter case, counts.
     */
    private static boolean isImage(Object element) {
        if (element instanceof Element) {
            return HTML.Tag.IMG.toString().equalsIgnoreCase(((Element)element).getName());
        }
        return false;
    }

    private static boolean isLink(Object element) {
        if (element instanceof Element) {
            return HTML.Tag.A.toString().equalsIgnoreCase(((Element)element).getName());
        }
        return false;
    }

    private static void printNode(StringBuffer buf, Element node, Object lastNode,
            Long currentNodeId,
            MUID uid) {
        String startTag = null;
        String endTag = null;
        String uri = node.getNamespaceURI();
        // Elements with no namespace emit no tags of their own; only their children are printed.
        if (uri.length() != 0) {
            if (!formatSchemaUriList.contains(uri)) {
                String sId = node.getAttributeValue("ipad_id");
                // A template element sets the node id used to resolve local tag links for all its
                // descendants; without an ipad_id attribute the id becomes null.
                currentNodeId = sId == null ? null : new Long(sId);
                String text = getTemplateTransformer(uri, uid).transform(node, 2);
                startTag = "<br><font style=\"background-color: #e0e0e0\">"
                        + text + "</font>" + "<br/>\n";
                // An extra break is added when the template block directly follows text, an image
                // or a link.
                if (lastNode instanceof Text || isImage(lastNode) || isLink(lastNode)) {
                    startTag = "<br>" + startTag;
                }
                endTag = "<br/>\n";
            }
            else {
                String name = node.getName();
                // p-implied and content elements both become paragraphs, but content only opens
                // one and ends with a newline instead of a closing tag.
                if (name.equals("p-implied")) {
                    startTag = "<p>\n";
                    endTag = "</p>\n";
                }
                else {
                    if (name.equals(HTML.Attribute.CONTENT.toString())) {
                        startTag = "<p>";
                        endTag = "\n";
                    }
                    else {
                        startTag = printOpenTag(node, currentNodeId, uid);
                        // printOpenTag returns null for a font element without attributes, and in
                        // that case neither tag is written.
                        endTag = startTag != null ? "</" + name + ">"
                                : null;
                    }
                }
            }
        }

        if (startTag != null) {
            buf.append(startTag);
        }
        // The first child sees its parent as the previous node; later children see their preceding
        // sibling, including whitespace text that printTextNode drops.
        lastNode = node;
        List content = node.getContent();
        for (int i = 0; i < content.size(); i++) {
            Object obj = content.get(i);
            if (obj instanceof Element) {
                printNode(buf, (Element)obj, lastNode, currentNodeId, uid);
            }
            else {
                if (obj instanceof Text) {
                    printTextNode(buf, (Text)obj);
                }
            }

            lastNode = obj;
        }

        if (endTag != null) {
            buf.append(endTag);
        }
    }

    public static String printOpenTag(Element element, Long currentNodeId, MUID uid) {
        String name = element.getName();
        if (name.equals(HTML.Tag.FONT.toString()) && element.getAttributes().size() == 0) {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        buf.append("<");
        buf.append(name);

        // Link and list-style attributes are rewritten on the element itself before the attribute
        // loop, so the loop writes the adapted values.
        HTML.Attribute attr = getLinkAttribute(element);
        if (attr != null) {
            adaptLinkAttribute(element, currentNodeId, attr, uid);
        }
        if (HTML.Tag.UL.toString().equals(element.getName())) {
            adaptListStyleAttribute(element);
        }

        List attributes = element.getAttributes();
        for (int i = 0; i < attributes.size(); i++) {
            Attribute attribute = (Attribute)attributes.get(i);
            // align is dropped from table tags; every other attribute value is entity-escaped
            // before it is written.
            if (name.equals(HTML.Tag.TABLE.toString())
                    && attribute.getName().equals(HTML.Attribute.ALIGN.toString())) {
                continue;
            }
            buf.append(" ");
            buf.append(attribute.getName());
            buf.append("=\"");
            buf.append(OUTPUTTER.escapeAttributeEntities(attribute.getValue()));
            buf.append("\"");
        }

        buf.append(">");
        return buf.toString();
    }

    private static void printTextNode(StringBuffer buf, Text textNode) {
        String text = textNode.getText();
        // Whitespace-only text produces no output.
        if (text.trim().length() == 0) {
            return;
        }
        if (text.equals("\r\n") || text.equals("\n")) {
            text = "&#160;\n";
        }
        else {
            // Other text is entity-escaped before it is appended.
            text = OUTPUTTER.escapeElementEntities(text);
        }
        buf.append(text);
    }
}
