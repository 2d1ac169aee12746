/*
 * Shuts the application down frame by frame. Each frame's tabs are closed with a listener that
 * uninitializes the owning frame. Once no frame is active, the listener logs out if the client is
 * online, logs the exit and invokes the configured exit performer.
 */
package com.landarel.client.util;

import com.landarel.client.FrameManager;
import com.landarel.client.MainFrame;
import com.landarel.client.TabbedContainer;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.serverside.LoginPerformer;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ApplicationUtils {
    private static class TabsClosedAdapter implements ChangeListener {
        /**
         * Expects the event source to be a TabbedContainer whose tabbed pane sits inside a
         * MainFrame; any other source fails the casts.
         */
        public void stateChanged(ChangeEvent e) {
            TabbedContainer tc = (TabbedContainer) e.getSource();
            MainFrame frame = (MainFrame) SwingUtilities.getWindowAncestor(tc.getTabbedPane());
            frame.unitialize();
            if (FrameManager.getInstance().getActiveFrame() == null) {
                ApplicationUtils.uninitializeNonGui();
                Config.getExitPerformer().exit();
            }
        }
    }

    public static ChangeListener getSystemUninitializer() {
        return new TabsClosedAdapter();
    }

    /**
     * Logs out only when OnlineStatusManager reports the client as online.
     */
    public static void uninitializeNonGui() {
        if (OnlineStatusManager.getInstance().isOnline()) {
            LoginPerformer.getInstance().logout();
        }
        LogUtils.getLogger().info("iPad exited");
    }

    /**
     * Each frame gets its own listener instance.
     */
    public static void unitializeAndExit() {
        MainFrame[] frames = FrameManager.getInstance().getFrames();
        for (int i = 0; i < frames.length; i++) {
            frames[i].getTabbedContainer().closeAllTabs(getSystemUninitializer());
        }
    }


    private ApplicationUtils() {
    }

}
