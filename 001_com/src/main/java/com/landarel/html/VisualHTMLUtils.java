package com.landarel.html;

import java.nio.charset.StandardCharsets;

import javax.swing.text.html.HTML;

/**
 * Static helpers of the visual HTML editor.
 */
public final class VisualHTMLUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private VisualHTMLUtils() {
    }

    /**
     * Makes a file path usable as a relative URL: backslashes become slashes, and
     * characters not allowed in a URL become %XX pairs of their UTF-8 bytes.
     * Pairs already present are kept.
     */
    public static String normalizeCharPairs(String path) {
        if (path == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(path.length());
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '\\') {
                sb.append('/');
            } else if (c == '%' && isHex(path, i + 1) && isHex(path, i + 2)) {
                sb.append(c);
            } else if (c <= ' ' || c >= 0x7f || c == '%' || c == '"' || c == '<' || c == '>'
                    || c == '|' || c == '^' || c == '`' || c == '{' || c == '}') {
                int end = Character.isHighSurrogate(c) && i + 1 < path.length()
                        && Character.isLowSurrogate(path.charAt(i + 1)) ? i + 2 : i + 1;
                for (byte b : path.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                    sb.append('%').append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
                }
                i = end - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    /**
     * True if the element name is a tag of the format (HTML) schema.
     */
    public static boolean isValidElementForFormatSchema(Object name) {
        return (name instanceof HTML.Tag) && !(name instanceof HTML.UnknownTag)
                && HTML4.getTag(name.toString()) != null;
    }

    /**
     * True if the element name is a table, a row or a cell.
     */
    public static boolean isTableElement(Object name) {
        return name == HTML.Tag.TABLE || name == HTML.Tag.TR || name == HTML.Tag.TD
                || name == HTML.Tag.TH;
    }
}
