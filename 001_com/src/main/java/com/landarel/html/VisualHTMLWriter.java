package com.landarel.html;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

/**
 * HTML writer of the visual editor; its subclasses write the document's own markup.
 * CSS values that HTMLWriter would drop (font family, size, colour) or that it does not
 * turn into tags or an align attribute are written as one style attribute, which the
 * reader takes back.
 */
public class VisualHTMLWriter extends HTMLWriter {

    public VisualHTMLWriter(Writer w, HTMLDocument doc, int pos, int len) {
        super(w, doc, pos, len);
    }

    protected void writeAttributes(AttributeSet attr) throws IOException {
        StringBuilder style = new StringBuilder();
        SimpleAttributeSet rest = new SimpleAttributeSet();
        Enumeration names = attr.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            Object value = attr.getAttribute(name);
            if (name instanceof CSS.Attribute && name != CSS.Attribute.FONT_WEIGHT && name != CSS.Attribute.FONT_STYLE
                    && name != CSS.Attribute.TEXT_DECORATION && name != CSS.Attribute.VERTICAL_ALIGN
                    && name != CSS.Attribute.TEXT_ALIGN) {
                style.append(style.length() > 0 ? "; " : "").append(name).append(": ").append(value);
            } else {
                rest.addAttribute(name, value);
            }
        }
        if (style.length() > 0) {
            Object other = rest.getAttribute(HTML.Attribute.STYLE);
            rest.addAttribute(HTML.Attribute.STYLE, (other != null) ? other + "; " + style : style.toString());
        }
        super.writeAttributes(rest);
    }
}
