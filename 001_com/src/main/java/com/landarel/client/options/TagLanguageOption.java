/*
 * Single shared option for the tag language, limited to en, fr and zh and stored under
 * tag.language.
 */
package com.landarel.client.options;

import com.landarel.client.util.Inter;

public class TagLanguageOption extends AbstractOption {

    private static TagLanguageOption Instance;
    private static final String[] POSSIBLE_VALUES = {"en", "fr", "zh"};

    public static TagLanguageOption getInstance() {
        if (Instance == null) {
            Instance = new TagLanguageOption();
        }
        return Instance;
    }

    private TagLanguageOption() {
        super("tag.language");
    }

    @Override
    public Object[] getPossibleValues() {

        return POSSIBLE_VALUES;

    }

    @Override
    public void setValue(Object value) {
        // Inter is updated before Config, and value must be non-null because toString is called on
        // it.
        Inter.getInstance().setTagLang(value.toString());
        super.setValue(value);

    }
}
