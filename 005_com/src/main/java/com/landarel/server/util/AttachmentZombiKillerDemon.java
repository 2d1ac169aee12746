/*
 * Runs one background daemon thread that repeatedly sleeps for the interval, then calls
 * AttachmentZombiKiller.killAllZombi and counts finished passes. Callers share one instance, may
 * set the interval, call start once, and call stop to end the loop.
 */
package com.landarel.server.util;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Logger;

public class AttachmentZombiKillerDemon {
    private static AttachmentZombiKillerDemon demon = new AttachmentZombiKillerDemon();
    private static long iteration;
    private class MyThread extends Thread {
        private volatile boolean mustStop;

        public MyThread() {
            super("attachment zombi killer demon");
            mustStop = false;
            // As a daemon, it does not keep the JVM alive.
            setDaemon(true);
        }

        public void run() {
            iteration = 0;
            while (true) {
                try {
                    // The interval is read on every pass, so setInterval applies from the next
                    // sleep.
                    sleep(interval);
                    // Checked only after waking, so stop can take up to a full interval to end the
                    // thread.
                    if (mustStop)
                        return;
                    AttachmentZombiKiller.killAllZombi();
                    // Counts only passes where killAllZombi returned normally.
                    incrementIteration();
                } catch (InterruptedException e) {
                    logger.error(e.getMessage());
                    e.printStackTrace();
                } catch (HibernateException e) {
                    logger.error(e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        public void setMustStop() {
            mustStop = true;
        }
    }

    private static Logger logger = Logger.getLogger("Attachments killer");

    public static AttachmentZombiKillerDemon getInstance() {
        return demon;
    }
    // one day in milliseconds
    private long interval = 24 * 60 * 60 * 1000;
    private Object iterSync = new Object();
    private MyThread thread = new MyThread();

    private AttachmentZombiKillerDemon() {
    }

    public long getIteration() {
        synchronized (iterSync) {
            return iteration;
        }
    }

    private void incrementIteration() {
        synchronized (iterSync) {
            iteration++;
        }
    }

    public void setInterval(int intervalSec) {
        // A long multiply avoids int overflow: 3600 becomes 3,600,000 ms.
        interval = intervalSec * 1000L;
    }

    public void start() {
        // A Thread can be started only once; a second call throws.
        this.thread.start();
    }

    public void stop() {
        this.thread.setMustStop();
    }
}
