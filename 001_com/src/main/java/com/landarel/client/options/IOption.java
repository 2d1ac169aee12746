package com.landarel.client.options;

/**
 * Blueprint for an option
 */
public interface IOption {

    public String getName();

    public Object getValue();

    /**
     * get possible values
     * return null if no constaint
     *
     * @return an array of possible values
     */
    public Object[] getPossibleValues();

    public void setValue(Object value);
}
