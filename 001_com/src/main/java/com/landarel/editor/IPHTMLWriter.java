/*
 * write turns an image run into a self-closing img tag with its attributes. Any other run's
 * attributes are converted to HTML 4.0 form, a tag is opened for each HTML tag found there, and a
 * style value is wrapped in a span. The escaped text follows, and the tags close in reverse order.
 */
package com.landarel.editor;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import com.landarel.client.util.AttributesConverter;
import com.landarel.client.util.persist.LocalResource;
import com.landarel.editor.model.IPDocument;

/**
 * Writes one text run of a document as HTML: its character formatting as tags (CSS
 * values in a span's style), its text, or an image. Links to resources listed in the
 * link map are rewritten to the map's relative URLs.
 */
public class IPHTMLWriter {

    private final Writer out;
    private final IPDocument.IPLeafElement element;
    private final Map linkMap;

    public IPHTMLWriter(Writer out, IPDocument.IPLeafElement element, Map linkMap) {
        this.out = out;
        this.element = element;
        this.linkMap = linkMap;
    }

    public void write() throws IOException {
        AttributeSet attrs = element.getAttributes();
        // Identity test against HTML.Tag.IMG; an image run writes no text and no closing tag.
        if (attrs.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG) {
            out.write("<img");
            writeAttributes(attrs);
            out.write("/>");
            return;
        }
        MutableAttributeSet html = new SimpleAttributeSet();
        AttributesConverter.convertToHTML40(attrs, html);
        List<String> open = new ArrayList<String>();
        Enumeration names = html.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            // Content, implied and comment entries are not written as tags.
            if (name instanceof HTML.Tag && name != HTML.Tag.CONTENT && name != HTML.Tag.IMPLIED
                    && name != HTML.Tag.COMMENT) {
                out.write("<" + name);
                Object value = html.getAttribute(name);
                // In the converted set a tag's value may be an attribute set holding that tag's
                // own attributes, such as a link's href.
                if (value instanceof AttributeSet) {
                    writeAttributes((AttributeSet) value);
                }
                out.write(">");
                // Inserting at the front keeps the list in reverse order, so tags nest properly: b
                // then i opens <b><i> and closes </i></b>.
                open.add(0, name.toString());
            }
        }
        Object style = html.getAttribute(HTML.Attribute.STYLE);
        if (style != null) {
            // The span opens after every tag, so it sits innermost and closes first.
            out.write("<span style=\"" + escape(style.toString().trim()) + "\">");
            open.add(0, "span");
        }
        String text = element.getText();
        if (text != null) {
            out.write(escape(text));
        }
        // Reads front to back, which is innermost first.
        for (Iterator<String> i = open.iterator(); i.hasNext(); ) {
            out.write("</" + i.next() + ">");
        }
    }

    private void writeAttributes(AttributeSet attrs) throws IOException {
        Enumeration names = attrs.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            // Only HTML attribute keys and plain string keys are written; StyleConstants keys and
            // other kinds are skipped.
            if (!(name instanceof HTML.Attribute) && !(name instanceof String)) {
                continue;
            }
            Object value = attrs.getAttribute(name);
            // Null values and nested attribute sets produce no output.
            if (value == null || value instanceof AttributeSet) {
                continue;
            }
            String v = value.toString();
            // Only src and href are mapped. For example, an img src equal to a mapped resource's
            // URL is replaced by that map entry's value.
            if (name == HTML.Attribute.SRC || name == HTML.Attribute.HREF) {
                v = mapLink(v);
            }
            out.write(" " + name + "=\"" + escape(v) + "\"");
        }
    }

    private String mapLink(String url) {
        if (linkMap == null) {
            return url;
        }
        // Linear search through the map. A LocalResource key is compared by its resource URL and
        // any other key by its string form. The first match wins, and an unmatched URL passes
        // through unchanged.
        for (Iterator i = linkMap.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            Object key = entry.getKey();
            String resourceUrl = (key instanceof LocalResource) ? ((LocalResource) key).getResourceUrl()
                    : String.valueOf(key);
            if (url.equals(resourceUrl)) {
                return String.valueOf(entry.getValue());
            }
        }
        return url;
    }

    /**
     * Escapes ampersand, angle brackets and double quote, enough for text and double-quoted
     * attribute values; a single quote is left as is.
     */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
