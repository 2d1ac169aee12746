/*
 * Constants for the util package: date pattern, encoding name, user name separator, entity strings
 * for spaces and tabs, and tag and schema kind codes.
 */
package com.landarel.util;

public interface Constants {

    static final String DATE_TIME_STRING_PATTERN = "yyyy-MM-dd, HH:mmz";

    static final int MIN_TEXT_LENGTH_FOR_SEARCH = 0;

    static final String STD_ENCODING = "UTF8";
    final char USER_NAME_SEPARATOR = '|';

    final String HTML_SPACE_PRESENTATION = "&nbsp;";
    final String HTML_TAB_PRESENTATION = "&iptab;";
    final String TAB_REPLACEMENT = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    /**
     * The XML forms are the HTML forms with their ampersand escaped; CommonUtilities.normalizeXslt
     * maps them back.
     */
    final String XML_SPACE_PRESENTATION = "&amp;nbsp;";
    final String XML_TAB_PRESENTATION = "&amp;iptab;";

    static final int SEMANTIC_TAG = 0;
    static final int FORMAT_TAG = 1;
    static final int SEMANTIC_SCHEMA = 0;
    static final int FORMAT_SCHEMA = 1;

}
