/*
 * Base option that stores its value in Config under the name given at construction; subclasses add
 * value constraints or side effects.
 */
package com.landarel.client.options;

import com.landarel.client.util.Config;

public abstract class AbstractOption implements IOption {

    private String name;

    /** Creates a new instance of AbstractOption */
    public AbstractOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object[] getPossibleValues() {
        return null;
    }

    public Object getValue() {
        // An unset option reads as the empty string, not null.
        return Config.getProperty(name, "");
    }

    public void setValue(Object value) {
        Config.setProperty(name, value);
    }
}
