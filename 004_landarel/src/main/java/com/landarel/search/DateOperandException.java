/*
 * Checked exception for the date checks; its two factories name the broken rule where it is
 * thrown: a missing date, or a range whose start is not before its end.
 */
package com.landarel.search;

public class DateOperandException extends Exception {


    public static DateOperandException createDateIsNull() {
        return new DateOperandException("");
    }

    public static DateOperandException createFromDateCannotBeLaterOrEqual() {
        return new DateOperandException("");
    }
    
    public DateOperandException(String message) {
        super(message);
    }

}
