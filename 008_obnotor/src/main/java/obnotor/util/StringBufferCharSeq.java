/*
 * Adapts a StringBuffer to the package's CharSequence. The length is recorded at construction in a
 * public field, so later appends are not seen until that field is updated.
 */
package obnotor.util;

/**
 * StringBuffer based CharSequence wrapper
 */

public class StringBufferCharSeq implements CharSequence {
    public StringBuffer buffer;
    public int length;

    public char charAt(int i) {return buffer.charAt(i);}
    public int length() {return length;}

    public StringBufferCharSeq(StringBuffer buf) {
        buffer = buf;
        length = buffer.length();
    }
    public StringBufferCharSeq() {
        buffer = new StringBuffer();
        length = 0;
    }
}
