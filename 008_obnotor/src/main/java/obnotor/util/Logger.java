/*
 * Single-method sink for log text, with each implementation choosing the destination.
 */
package obnotor.util;

public interface Logger {
    public void log(String s);
}
