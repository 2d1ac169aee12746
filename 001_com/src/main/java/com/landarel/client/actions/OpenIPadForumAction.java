/*
 * Action that opens the URL from the "ipad.forum.url" configuration property in the default
 * external application, using the URL's protocol to choose the handler.
 */
package com.landarel.client.actions;

import com.landarel.client.util.Config;
import com.landarel.client.util.ExternalApplicationService;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class OpenIPadForumAction extends AbstractAction {
    private JFrame owner;

    public OpenIPadForumAction(JFrame frame) {
        ActionUtils.configureAction(this, "iPadForum");
        owner = frame;
    }

    public void actionPerformed(ActionEvent e) {
        String forumUrl = Config.getProperty("ipad.forum.url");
        try {
            // new URL both checks the value and extracts the protocol. A malformed value, or an
            // I/O failure while launching, is only printed to the error stream, and no page opens.
            ExternalApplicationService.getInstance().openUrlDefault(owner, new URL(forumUrl).getProtocol(), forumUrl);
        }
        catch(MalformedURLException e1) {
            e1.printStackTrace();
        }
        catch(IOException e1) {
            e1.printStackTrace();
        }
    }
}
