/*
 * Cursor-based contract for reading sequential binary data, implemented over an in-memory byte
 * array by CoreReader.
 */
package obnotor.util;

public interface DataReader {

    void seek(int offset);

    void skip(int n);

    byte getByte();

    int getInt(int len);

    int getInt();

    byte[] getBytes(int len);

    int[] getIntArray(int count, int len);

    int getVarInt();

    String getString();

    int sortedArrayFind(byte b, int n);

}
