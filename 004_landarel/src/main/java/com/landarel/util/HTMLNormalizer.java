package com.landarel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class normalizes HTML documents.
 * This means, that open img tags will be closed.
 */
public class HTMLNormalizer {

    private static String closeHtmlTag(String text, String tagName) {
        String otn = "<" + tagName;
        String ctn = "</" + tagName + ">";

        StringBuffer b = new StringBuffer(text);
        int insert_point = 0;
        int tag_occurance_point = -1;
        while ((tag_occurance_point = b.indexOf(otn, tag_occurance_point + 1)) != -1) {
            insert_point = b.indexOf(">", tag_occurance_point + 1) + 1;
            if (insert_point == 0)
                break;
            // skip self-closed tags and tags already followed by a closing tag
            if (b.charAt(insert_point - 2) != '/'
                    && (insert_point + 1 >= b.length() || b.charAt(insert_point + 1) != '/'))
                b.insert(insert_point, ctn);
        }
        return b.toString();
    }

    public static String convertToHtml(String text) {
        return replaceTabs(encodeString(text));
    }

    /**
     * Returns the numeric character reference for non-ASCII characters,
     * or null if the character needs no encoding.
     */
    private static String encodeChar(char ch) {
        if (ch <= '\u007f') {
            return null;
        }
        return "&#" + (int) ch + ";";
    }

    public static String encodeString(String text) {
        // the buffer is only created once a character needs encoding
        StringBuffer buf = null;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            String encoded = encodeChar(ch);
            if (buf == null) {
                if (encoded != null) {
                    buf = new StringBuffer(text.length() + 20);
                    buf.append(text.substring(0, i));
                    buf.append(encoded);
                }
            } else if (encoded == null) {
                buf.append(ch);
            } else {
                buf.append(encoded);
            }
        }
        return buf != null ? buf.toString() : text;
    }

    public static String normalizeHTML(String text) {
        String result = closeHtmlTag(text, "img");
        Pattern pattern = Pattern.compile("<br>");
        Matcher m = pattern.matcher(result);
        result = m.replaceAll("<br/>");
        return result;
    }

    private static String replaceTabs(String s) {
        s = s.replaceAll("&iptab;", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        s = s.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        return s;
    }
}
