/*
 * Single shared option, stored under showSearchResultsMode, whose values are limited to full and
 * tags.
 */
package com.landarel.client.options;

public class SearchResultViewModeOption extends AbstractOption {

    public static final String FULL_MODE = "full";
    public static final String TAGS_MODE = "tags";
    private static final String[] POSSIBLE_VALUES = {FULL_MODE, TAGS_MODE};
    private static SearchResultViewModeOption Instance;

    public static SearchResultViewModeOption getInstance() {
        if (Instance == null) {
            Instance = new SearchResultViewModeOption();
        }
        return Instance;
    }

    private SearchResultViewModeOption() {
        super("showSearchResultsMode");
    }

    @Override
    public Object[] getPossibleValues() {
        return POSSIBLE_VALUES;
    }

    /**
     * Maps the stored value to a number: tags gives 2, and any other value, including full or the
     * empty string of an unset option, gives 1.
     */
    public int getServerValue() {
        Object val = getValue();
        if (TAGS_MODE.equals(val)) {
            return 2;
        }
        return 1;
    }

}
