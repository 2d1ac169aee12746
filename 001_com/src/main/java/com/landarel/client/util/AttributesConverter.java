/*
 * Converts Swing attribute sets for older HTML markup. convertToHTML32 copies non-CSS attributes
 * unchanged and rewrites CSS ones. Font family, size and the two colors go into a FONT tag set and
 * also into the style text. Weight, italic, decoration and vertical-align become B, I, U, STRIKE,
 * SUP or SUB tag keys, and text-align becomes ALIGN. Left margin is dropped, and anything else is
 * written into a quoted STYLE attribute. convertToHTML40 instead folds every CSS attribute into
 * one unquoted STYLE string. The class holds only static methods.
 */
package com.landarel.client.util;

import com.landarel.html.VisualCSS;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.lang.ArrayUtils;

public class AttributesConverter {

    /**
     * These attributes are both mirrored into the FONT tag set and kept in the style text.
     */
    private static final CSS.Attribute FONT_AND_COLOR_ATTRS[] = {
        CSS.Attribute.FONT_FAMILY,
        CSS.Attribute.FONT_SIZE,
        CSS.Attribute.COLOR,
        CSS.Attribute.BACKGROUND_COLOR
    };

    /**
     * Joins entries with "; ", giving for example "color: red; font-size: 12pt".
     */
    private static final void add(StringBuffer buff, Object attr, Object value) {
        if (buff.length() > 0) buff.append("; ");
        buff.append(attr).append(":").append(" ").append(value);
    }

    /**
     * Returns the set of list-style image URLs rewritten to the secure server, or null when none
     * were rewritten or from is null. Style entries are gathered across the whole loop and stored
     * once at the end.
     */
    public static Set convertToHTML32(AttributeSet from, MutableAttributeSet to, StyleSheet ss, AttributeSet prefix, String secureServerUrl) {
        if (from == null) return null;

        Set result = null;

        Enumeration e = from.getAttributeNames();
        StringBuffer styleBuffer = new StringBuffer();
        while (e.hasMoreElements()) {
            Object attr = e.nextElement();
            if (attr instanceof CSS.Attribute) {
                String res = processCssAttribute(from, to, ss, prefix, attr, styleBuffer, secureServerUrl);
                if (res != null) {
                   if (result == null) {
                      result = new HashSet();
                   }
                    result.add(res);
                }
            } else {
                to.addAttribute(attr, from.getAttribute(attr));
            }
        }
        if (styleBuffer.length() > 0) {
            // The stored value carries its own quote characters.
            to.addAttribute(HTML.Attribute.STYLE, "\"" + styleBuffer.toString() + "\"");
        }
        return result;
    }

     /**
      * Each CSS entry gains a leading space and a trailing semicolon, so "color" red gives "
      * color:red;". A null from is not checked.
      */
     public static void convertToHTML40(AttributeSet from, MutableAttributeSet to) {
         Enumeration e = from.getAttributeNames();
         String style = "";
         while (e.hasMoreElements()) {
             Object attr = e.nextElement();
             if (attr instanceof CSS.Attribute) {
                 style  = style + " " + attr + ":" + from.getAttribute(attr) + ";" ;
             } else {
                 to.addAttribute(attr, from.getAttribute(attr));
             }
         }
         if (style.length() > 0) {
             to.addAttribute(HTML.Attribute.STYLE, style);
         }
     }



    /**
     * Looks up an existing FONT set in `to` first, so once attached it is reused by later font
     * attributes. A new set starts from the FONT set in `from`, or from prefix when there is none.
     * The CSS value is parsed into that set only when a style sheet is given.
     */
    private static void createFontAttribute(CSS.Attribute attr, AttributeSet from, MutableAttributeSet to, StyleSheet ss, AttributeSet prefix) {
        MutableAttributeSet fontAttr = (MutableAttributeSet) to.getAttribute(HTML.Tag.FONT);
        if (fontAttr == null) {
            AttributeSet fontAttrFrom = (AttributeSet) from.getAttribute(HTML.Tag.FONT);
            fontAttr = new SimpleAttributeSet();
            if (fontAttrFrom != null) {
                fontAttr.addAttributes(fontAttrFrom);
            } else {
                fontAttr.addAttributes(prefix);
            }
            if (fontAttr.getAttributeCount() > 0) {
                to.addAttribute(HTML.Tag.FONT, fontAttr);
            }
        }
        String str = from.getAttribute(attr).toString();
        if (ss != null) {
            ss.addCSSAttribute(fontAttr, attr, str);
        }
    }

    /**
     * Tag keys take prefixSet as their value and are added only when not already defined. Matching
     * is by substring, so "underline line-through" adds both U and STRIKE, and "super" adds SUP.
     */
    private static String processCssAttribute(AttributeSet from, MutableAttributeSet to, StyleSheet ss, AttributeSet prefixSet, Object attr, StringBuffer styleBuilder, String secureServerUrl) {
        String result = null;

        if (ArrayUtils.indexOf(FONT_AND_COLOR_ATTRS, attr) >= 0) {
            createFontAttribute((CSS.Attribute) attr, from, to, ss, prefixSet);
            add(styleBuilder, attr, from.getAttribute(attr));
        } else if (attr == CSS.Attribute.FONT_WEIGHT) {
            String str = from.getAttribute(CSS.Attribute.FONT_WEIGHT).toString();

            // Numeric weights above 400 count as bold: 700 adds B and 400 does not.
            VisualCSS.FontWeight val = (VisualCSS.FontWeight) new VisualCSS.FontWeight().parseCssValue(str);
            if (val != null && val.getValue() > 400) {
                if (!to.isDefined(HTML.Tag.B)) {
                    to.addAttribute(HTML.Tag.B, prefixSet);
                }
            }
        } else if (attr == CSS.Attribute.FONT_STYLE) {
            String str = from.getAttribute(attr).toString();
            if (str.indexOf("italic") >= 0) {
                if (!to.isDefined(HTML.Tag.I)) {
                    to.addAttribute(HTML.Tag.I, prefixSet);
                }
            }
        } else if (attr == CSS.Attribute.TEXT_DECORATION) {
            String str = from.getAttribute(attr).toString();
            if (str.indexOf("underline") >= 0) {
                if (!to.isDefined(HTML.Tag.U)) {
                    to.addAttribute(HTML.Tag.U, prefixSet);
                }
            }
            if (str.indexOf("line-through") >= 0) {
                if (!to.isDefined(HTML.Tag.STRIKE)) {
                    to.addAttribute(HTML.Tag.STRIKE, prefixSet);
                }
            }
        } else if (attr == CSS.Attribute.VERTICAL_ALIGN) {
            String str = from.getAttribute(attr).toString();
            if (str.indexOf("sup") >= 0) {
                if (!to.isDefined(HTML.Tag.SUP)) {
                    to.addAttribute(HTML.Tag.SUP, prefixSet);
                }
            }
            if (str.indexOf("sub") >= 0) {
                if (!to.isDefined(HTML.Tag.SUB)) {
                    to.addAttribute(HTML.Tag.SUB, prefixSet);
                }
            }
        } else if (attr == CSS.Attribute.TEXT_ALIGN) {
            // Alignment becomes the ALIGN attribute and is kept out of the style text.
            to.addAttribute(HTML.Attribute.ALIGN, from.getAttribute(attr).toString());
        } else if (attr == CSS.Attribute.MARGIN_LEFT) {
            // left margin is not converted
        } else if (attr == CSS.Attribute.LIST_STYLE_IMAGE) {
            String url = from.getAttribute(attr).toString();
            // A local image URL keeps only its part from the last '/' onward, appended to the
            // server URL. For example, "ipadlocal:x/a.png" becomes "url(<server>/a.png)". The
            // original URL is returned so the caller learns which one was rewritten.
            if (secureServerUrl != null && url.startsWith("ipadlocal")) {
                String fileName = url.substring(url.lastIndexOf('/'));
                add(styleBuilder, attr, "url(" + secureServerUrl + fileName + ")");
                result = url;
            } else {
                add(styleBuilder, attr, from.getAttribute(attr));
            }
        } else {
            add(styleBuilder, attr, from.getAttribute(attr));
        }
        return result;
    }


    private AttributesConverter() {
    }
}
