/*
 * Stand-in for Apple's com.apple.eawt (Apple JDKs only): hands the system's quit request, where
 * java.awt.Desktop supports one, to the registered listeners; elsewhere nothing asks to quit.
 */
package com.apple.eawt;

import java.awt.Desktop;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.util.ArrayList;
import java.util.List;

public class Application {

    private final List listeners = new ArrayList();

    public void addApplicationListener(ApplicationListener listener) {
        listeners.add(listener);
        if (listeners.size() == 1 && Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            Desktop.getDesktop().setQuitHandler(new QuitHandler() {
                public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
                    ApplicationEvent event = new ApplicationEvent(Application.this);
                    for (int i = 0; i < listeners.size(); i++) {
                        ((ApplicationListener) listeners.get(i)).handleQuit(event);
                    }
                    response.cancelQuit();
                }
            });
        }
    }
}
