/*
 * Unchecked exception for a string over its allowed length, with an optional message naming the
 * field and both sizes.
 */
package com.landarel.exception;

public class TooLongStringException extends RuntimeException
{
    private static final long serialVersionUID = 7086053664494600113L;

    public TooLongStringException()
    {
        super("To long string");
    }

    public TooLongStringException(String fiealdName, int actualSize, int maxSize)
    {
        super("To long string size for \"" + fiealdName + "\": " + "actual=" + actualSize + " max=" + maxSize);
    }
}
