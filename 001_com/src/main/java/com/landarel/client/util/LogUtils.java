package com.landarel.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 
 * Log any objects (exceptions) where such a log should be performed. All
 * exceptions in the system should be logged here.
 * 
 */
public class LogUtils {

    private static Logger logger = Logger.getLogger("iPad");

    static {
        BasicConfigurator.configure();

        Properties props = new Properties();
        String confFile = Resources.getFileName(Resources.LOG_PROPERTIES);
        try (FileInputStream in = new FileInputStream(confFile)) {
            props.load(in);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        String logFileName = Resources.getFileName(Resources.ERROR_LOG);
        File logDir = new File(logFileName).getParentFile();
        if (logDir != null && !logDir.exists()) {
            logDir.mkdirs();
        }
        props.setProperty("log4j.appender.R.File", logFileName);
        PropertyConfigurator.configure(props);
    }

    /**
     * @return Returns the logger.
     */
    public static Logger getLogger() {
        return logger;
    }

    public static void init() {
        // redirect std err output
        System.setErr(new ErrorPrintStream(System.err, true));

        // log system-settings to the log-file
        Thread runnable = new Thread() {
            public void run() {
                SystemPropertiesLogger.getInstance().writeSystemSettings();
            }
        };
        // use low-priority, since this is not a real time operation
        runnable.setPriority(Thread.MIN_PRIORITY);
        runnable.start();
    }

    /**
     * will output a stack-trace of a throwable
     */
    public static void log(Throwable t) {
        t.printStackTrace();
    }
}
