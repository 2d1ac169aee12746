package com.landarel.util;

/**
 * An interface for restrictions on values
 */
public interface ValueRestriction {

    /**
     * Check some value is valid
     * @param value Object to check
     * @return true if and only if value is valid
     */
    public boolean check(Object value);

    /**
     * Returns an error message describing the values allowed
     * @return describing error message
     */
    public String getErrorMessage();
	
}
