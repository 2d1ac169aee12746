package com.landarel.client.util;

import java.io.PrintStream;

/**
 * Stream put in place of System.err: it writes everything through to the
 * former error stream and also sends each line to the log.
 */
public class ErrorPrintStream extends PrintStream {
    private StringBuffer line = new StringBuffer();
    private boolean logging = false;

    public ErrorPrintStream(PrintStream out, boolean autoFlush) {
        super(out, autoFlush);
    }

    public synchronized void write(int b) {
        super.write(b);
        collect((char) b);
    }

    public synchronized void write(byte[] buf, int off, int len) {
        super.write(buf, off, len);
        String s = new String(buf, off, len);
        for (int i = 0; i < s.length(); i++) {
            collect(s.charAt(i));
        }
    }

    private void collect(char c) {
        if (c == '\n') {
            logLine();
        }
        else if (c != '\r') {
            line.append(c);
        }
    }

    private void logLine() {
        String text = line.toString();
        line.setLength(0);
        // the logger may itself report to System.err
        if (logging || text.length() == 0) {
            return;
        }
        logging = true;
        try {
            LogUtils.getLogger().error(text);
        }
        finally {
            logging = false;
        }
    }
}
