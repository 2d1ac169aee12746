/*
 * Reads little-endian values from an in-memory byte array through the single cursor ptr_, which
 * every read advances and seek or skip set directly. No range checks are made, so reading past the
 * end throws from the array access.
 */
package obnotor.util;

/**
 * CoreReader.java
 * a DataReader which gets data from byte array previously read into memory
 */

public class CoreReader implements DataReader {

    byte[] data_;
    int ptr_;

    public CoreReader(byte[] data) {
        data_ = data;
        ptr_ = 0;
    }

    public byte[] getData() {
	return data_;
    }

    public void seek(int offset) {
        ptr_ = offset;
    }

    public void skip(int n) {
	ptr_ += n;
    }

    public byte getByte() {
        return data_[ptr_++];
    }

    /**
     * Builds the value from len bytes, low byte first; for example, bytes 0x34,0x12 with len 2
     * give 0x1234. Masking with 0xff stops negative bytes from sign-extending.
     */
    public int getInt(int len) {
        int t = ((int) data_[ptr_++]) & 0xff;
        if (len>1) t += ((int) data_[ptr_++] & 0xff) << 8;
        if (len>2) t += ((int) data_[ptr_++] & 0xff) << 16;
        if (len>3) t += ((int) data_[ptr_++] & 0xff) << 24;
        return t;
    }

    public int[] getIntArray(int count, int len) {
        int[] t = new int[count];
        for (int i=0; i<count; i++) t[i] = getInt(len);
        return t;
    }

    public int getInt() {
        int t = 0;
        t = ((int) data_[ptr_++]) & 0xff;
        t += ((int) data_[ptr_++] & 0xff) << 8;
        t += ((int) data_[ptr_++] & 0xff) << 16;
        t += ((int) data_[ptr_++] & 0xff) << 24;
        return t;
    }

    public int getVarInt() {
	throw new RuntimeException("not implemented");
    }

    public byte[] getBytes(int count) {
        byte[] th = new byte[count];
        System.arraycopy(data_, ptr_, th, 0, count);
        ptr_ += count;
        return th;
    }

    /**
     * Reads a 4-byte length and then that many 2-byte chars, the layout that DataWriter.string
     * writes.
     */
    public String getString() {
        int len = getInt(4);
        char[] tc = new char[len];
        for (int i=0; i<len; i++) tc[i] = (char) getInt(2);
        return new String(tc);
    }

    /**
     * Binary-searches the n bytes at the cursor, which must be sorted ascending as signed bytes,
     * and returns b's offset from the cursor or -1. The cursor always ends just past the n bytes.
     */
    public int sortedArrayFind(byte b, int n) {   //binary search
	int ptr = ptr_;
	int first = ptr_;
	int last = ptr_ + n;             // exclusive upper bound
	int mid = ptr_;
	ptr_ = last;

	if (n == 1) return (data_[ptr] == b ? 0 : -1);

	while (first < last) {
	    mid = (first + last) / 2;
	    if (data_[mid] == b) return (mid - ptr);
	    else if (data_[mid] > b) last = mid;
	    else first = mid + 1;
	}
	return -1;
    }

}
