/*
 * Action that opens the help page in the default external application. The URL is read from the
 * "ipad.help.url" configuration property each time the action runs, and the URL's protocol tells
 * ExternalApplicationService how to open it.
 */
package com.landarel.client.actions;

import com.landarel.client.util.Config;
import com.landarel.client.util.ExternalApplicationService;
import com.landarel.client.util.Inter;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class HelpTopicAction extends AbstractAction {
    private JFrame owner;
    private String target;

    public HelpTopicAction(JFrame owner, String key, String targetKey) {
        ActionUtils.configureAction(this, key);
        this.owner = owner;

        // A null targetKey leaves target null; otherwise target holds the localized text for that
        // key.
        if(targetKey != null) {
            target = Inter.get(targetKey);
        }
    }

    public void actionPerformed(ActionEvent e) {
        String link = Config.getProperty("ipad.help.url");
        try {
            // Building new URL(link) both checks the configured value and gives the protocol, e.g.
            // "http" for an http link. A malformed value goes to the first catch, and nothing is
            // opened.
            ExternalApplicationService.getInstance().openUrlDefault(owner, new URL(link).getProtocol(), link);
        }
        catch(MalformedURLException e1) {
            e1.printStackTrace();
        }
        catch(IOException e1) {
            e1.printStackTrace();
        }

    }
}
