package com.landarel.util;

/**
 * This class is used for passing web-parameters.
 */
public interface WebConstants {
    String ATTACHMENT_PATH = "pages/attachment.jsp";
    /**
     * Name of browse struts action
     */
    public static final String BROWSE_ACTION_NAME = "Browse.do";
    /**
     * Name of dashboard struts action
     */
    public static final String DASHBOARD_ACTION_NAME = "Dashboard.do";
    /**
     * Id parameter.
     */
    public static final String ID = "id";
    /**
     * Id parameter for query.
     */
    public static final String ID2 = "id2";
    /**
     * Session id parameter used as internal identifier of session.
     */
    public static final String SESSION_ID_PARAM = "sesId";
    /**
     * Name of 'View content' action.
     */
    public static final String VIEW_CONTENT_ACTION_NAME = "ViewContent.do";


    /**
     * Constant used for fetching current request url.
     */
    public static final String CURRENT_URL_REFERENCE = "THISURL";
}
