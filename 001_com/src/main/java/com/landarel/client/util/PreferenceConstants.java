package com.landarel.client.util;

/**
 * Keys for storing various preferences in the local system.
 * 
 */
public interface PreferenceConstants {
    static final String DEFAULT_DIRECTORY = Resources.getFileName(Resources.DOC_FOLDER);
    public static final String DIRECTORY_KEY = "dir";
    public static final String H_DIVIDER_LOCATION_KEY = "hDivider";

    public static final String HEIGHT_KEY = "h";
    /**
     * keep track of which tab is selected
     */
    public static final String SELECTED_TAB_INDEX = "selectedTab";
    public static final String V_DIVIDER_LOCATION_KEY = "vDivider";

    public static final String WIDTH_KEY = "w";
    public static final String X_KEY = "x";

    public static final String Y_KEY = "y";
}
