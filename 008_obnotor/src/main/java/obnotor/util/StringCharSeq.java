/*
 * Adapts a String to the package's CharSequence. The two-argument constructor sets the reported
 * length separately, so a length shorter than the string exposes just a prefix.
 */
package obnotor.util;

/**
 * String based CharSequence wrapper
 */

public class StringCharSeq implements CharSequence {
    String str_;
    int length_;
    public char charAt(int i) {return str_.charAt(i);}
    public int length() {return length_;}
    public StringCharSeq(String s) {
        str_ = s;
        length_ = s.length();
    }
    public StringCharSeq(String s, int l) {
        str_ = s;
        length_ = l;
    }
}
