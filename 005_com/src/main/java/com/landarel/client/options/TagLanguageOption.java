/*
 * Singleton option stored under the key tag.language that offers the fixed choices en and fr and
 * pushes every new value into Inter before storing it through the AbstractOption base.
 */
package com.landarel.client.options;

import com.landarel.client.util.Inter;

public class TagLanguageOption extends AbstractOption
{
    /**
     * Creates the single instance on the first call and returns it afterwards, while the private
     * constructor keeps other code from creating more.
     */
    public static TagLanguageOption getInstance()
    {
        if(TagLanguageOption.Instance == null)
        {
            TagLanguageOption.Instance = new TagLanguageOption();
        }
        return TagLanguageOption.Instance;
    }

    private static final String[] POSSIBLE_VALUES =
    {
        "en",
        "fr"
    };

    private static TagLanguageOption Instance;

    private TagLanguageOption()
    {
        super("tag.language");
    }

    /**
     * Returns the possible values of this option: the languages
     * available for tags.
     * @return Object[]
     */
    public Object[] getPossibleValues()
    {
        return TagLanguageOption.POSSIBLE_VALUES;
    }

    /**
     * Sets the tag language and stores the new value of this option
     * @param newValue Object new Value
     */
    public void setValue(Object newValue)
    {
        // Inter is updated before the value is stored. A null newValue throws NullPointerException
        // here, so neither one is changed.
        Inter.getInstance().setTagLang(newValue.toString());

        super.setValue(newValue);

    }

}
