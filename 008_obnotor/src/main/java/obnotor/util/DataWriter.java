/*
 * Writes little-endian fixed-width integers, length-prefixed strings of 2-byte chars and
 * length-prefixed byte arrays to a read-write file, in the layout CoreReader reads back. A null
 * array is written as length 0.
 */
package obnotor.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class DataWriter extends RandomAccessFile {
    public DataWriter(String filename) throws IOException {
	super(filename, "rw");
    }
    public void fixedInt(int v, int n) throws IOException {
	write(v);
	if (n>1) write(v >> 8);
	if (n>2) write(v >> 16);
	if (n>3) write(v >> 24);
    }
    public void string(String s) throws IOException {
	fixedInt(s.length(), 4);
	for (int i=0; i<s.length(); i++) {
	    fixedInt(s.charAt(i), 2);
	}
    }
    public void byteArray(byte[] data) throws IOException {
	int len = data== null ? 0 : data.length;
	fixedInt(len,4);
	if (len>0) write(data);
    }
}
