package com.landarel.html;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.text.html.HTML;

/**
 * Tag and attribute names of HTML 4. Decides whether an element name of a loaded
 * document is a format (HTML) tag or a schema tag.
 */
public final class HTML4 {

    /**
     * Key of an HTML 4 attribute that {@link HTML.Attribute} does not know.
     */
    public static final class Attribute {
        private final String name;

        private Attribute(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    private static final String[] EXTRA_ATTRIBUTES = {
        "abbr", "accept-charset", "accesskey", "axis", "char", "charoff", "charset",
        "cite", "datetime", "disabled", "for", "frame", "headers", "hreflang", "label",
        "longdesc", "readonly", "rules", "scope", "span", "summary", "tabindex"
    };

    /**
     * Tags of a page's frame and header; they never stand in editable content, so
     * their names are left to the schemas (a schema may have a "title").
     */
    private static final Set<HTML.Tag> HEADER_TAGS = new HashSet<HTML.Tag>(Arrays.asList(
        HTML.Tag.HTML, HTML.Tag.HEAD, HTML.Tag.TITLE, HTML.Tag.META, HTML.Tag.LINK,
        HTML.Tag.STYLE, HTML.Tag.SCRIPT, HTML.Tag.BASE, HTML.Tag.ISINDEX));

    private static final Map<String, Attribute> ATTRIBUTES = new HashMap<String, Attribute>();

    static {
        for (String name : EXTRA_ATTRIBUTES) {
            ATTRIBUTES.put(name, new Attribute(name));
        }
    }

    private HTML4() {
    }

    /**
     * Returns the HTML tag of the given name, or null when the name is no HTML 4 element
     * of a page's body.
     */
    public static HTML.Tag getTag(String name) {
        if (name == null) {
            return null;
        }
        HTML.Tag tag = HTML.getTag(name);
        if (tag == null || tag == HTML.Tag.IMPLIED || tag == HTML.Tag.CONTENT || tag == HTML.Tag.COMMENT
                || HEADER_TAGS.contains(tag)) {
            return null;
        }
        return tag;
    }

    /**
     * Returns the key of an HTML 4 attribute that Swing's {@link HTML.Attribute} lacks,
     * or null.
     */
    public static Attribute getAttributeKey(String name) {
        return (name == null) ? null : ATTRIBUTES.get(name.toLowerCase());
    }
}
