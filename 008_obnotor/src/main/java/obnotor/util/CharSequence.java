/*
 * Declares its own two-method sequence type: indexed character access and a length.
 */
package obnotor.util;

public interface CharSequence {
    public char charAt(int i);
    public int length();
}
