/*
 * Constant values shared by the server side and inherited by IServerSideRemote: search result
 * modes, element attribute names, a date pattern, canned XML replies, login modes, directory
 * filter flags, permission-setting modes and reserved directory and user names.
 */
package com.landarel.services;

/**
 * Different constants used by server part of application.
 */
public interface IServerSideConstants {

    static final int SEARCH_RESULTS_DEFAULT = 0;
    static final int SEARCH_RESULTS_FULL = 1;
    static final int SEARCH_RESULTS_TAG = 2;
    static final int SEARCH_RESULTS_TAG_AND_TEXT = 3;

    static final String ID_ELEMENT_ATTRIBUTE_NAME = "ipad_id";
    static final String INTERNAL_ID_ELEMENT_ATTRIBUTE_NAME = "ipad_internal_id";
    static final String PARENT_ELEMENT_ID_ATTRIBUTE_NAME = "ipad_parent_id";
    static final String MODIFIED_ELEMENT_ATTRIBUTE_NAME = "ipad_modified";
    static final String USER_ID_ATTRIBUTE_NAME = "ipad_user_id";
    static final String USER_INFO_ATTRIBUTE_NAME = "ipad_user_info";

    static final String CLIENT_MODIFIED_ELEMENT_ATTR_ATRIBUTE_NAME = "client_modified_attr";
    static final String CLIENT_MODIFIED_ELEMENT_TEXT_ATRIBUTE_NAME = "client_modified_text";

    /**
     * Same text as Constants.DATE_TIME_STRING_PATTERN in com.landarel.util, but declared
     * separately, so changing one leaves the other as it was.
     */
    static final String DATE_TIME_STRING_PATTERN = "yyyy-MM-dd, HH:mmz";

    static final String FROMAT_TEG_URI = "http://www.vendor.example/project/format";
    static final String FROMAT_TEG_PREFIX = "format";

    static final String SEARCH_RESULT_TAGNAME = "ipad_search_result";

    static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF8\"?>\r\n";
    /**
     * Built from XML_HEAD and SEARCH_RESULT_TAGNAME, so the reply is the XML header followed by an
     * empty ipad_search_result element; editing either constant changes this reply too.
     */
    static final String EMPTY_SEARCH_RESULT = XML_HEAD + "<" + SEARCH_RESULT_TAGNAME + " />";

    static final String EMPTY_RESULT = XML_HEAD + "<empty/>\r\n";

    static final int READ_ONLY_LOGIN_MODE = 0;
    static final int VALUABLE_LOGIN_MODE = 1;
    static final int FORCED_VALUABLE_LOGIN_MODE = 2;

    /**
     * Each filter value takes its own bit, so they can be combined with |, e.g. FILTER_DOCUMENT |
     * FILTER_QUERY gives 0x03; FILTER_ALL sets all eight low bits and so includes every single
     * flag.
     */
    static final short FILTER_NONE = 0x00;
    static final short FILTER_DOCUMENT = 0x01;
    static final short FILTER_QUERY = 0x02;
    static final short FILTER_SHORTCUTS = 0x04;
    static final short FILTER_ALL = 0xff;

    /**
     * Both recursive modes include the bit of SET_PERMISSION_EXACTLY: 3 is 1|2 and 5 is 1|4.
     */
    static final int SET_PERMISSION_EXACTLY = 1;
    static final int SET_PERMISSION_RECURSIVELLY_UP = 3;
    static final int SET_PERMISSION_RECURSIVELLY_DOWN = 5;

    static final String FAVORITES_DIRECTORY_INTERNAL_NAME = "__SYSTEM_FAVORITES";
    static final String TOOLBAR_DIRECTORY_INTERNAL_NAME = "__SYSTEM_TOOLBAR";
    static final String DASHBOARD_DIRECTORY_INTERNAL_NAME = "__SYSTEM_DASHBOARD";

    static final String CHECK_USER_LOGIN = "__CHECK_USER";

    // different values for attribute "tag-permission", that influence on permitions of users for chosen attribylte
    static final String ELEMENT_PERMISSION_ATTRIBUTE_NAME = "tag-permission";
    static final String READ_WRITE_PERMISSION_ATTRIBUTE_VALUE = "read-write";
    static final String READ_ONLY_PERMISSION_ATTRIBUTE_VALUE = "read-only";

    /**
     * These fields have no modifiers, yet as interface fields they are public, static and final
     * like the ones above.
     */
    String ADMINISTRATOR_LOGIN = "admin";
    String RESEARCH_USER = "researchers";
    String MODIFIED_USER_ELEMENT_ATTRIBUTE_NAME = "ipad_user_modified";
}
