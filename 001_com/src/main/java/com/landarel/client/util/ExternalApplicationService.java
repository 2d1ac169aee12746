package com.landarel.client.util;

import com.landarel.client.util.serverside.IPServerConnection;
import com.landarel.client.util.view.GuiUtils;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

/**
 * Opens URLs and files in applications outside the program. The command for a
 * type (a URL protocol or a file extension, else "default") is taken from
 * config/app-&lt;os&gt;.properties, where {0} stands for the URL or file; without
 * one the desktop's browser is asked.
 */
public class ExternalApplicationService {
    private static final String DEFAULT_TYPE = "default";

    private static ExternalApplicationService Instance;

    private Properties commands = new Properties();
    private JFileChooser fileChooser;

    public static ExternalApplicationService getInstance() {
        if (Instance == null) {
            Instance = new ExternalApplicationService();
        }
        return Instance;
    }

    private ExternalApplicationService() {
        File file = new File(Resources.getFileName(Resources.EXT_APP_PARAMETERS));
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    commands.load(in);
                }
                finally {
                    in.close();
                }
            }
            catch (IOException e) {
                LogUtils.log(e);
            }
        }
    }

    /**
     * @return the chooser in which the user picks an application
     */
    public JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        return fileChooser;
    }

    /**
     * Opens the URL with the application set for its type.
     */
    public void openUrlDefault(Component owner, String type, String url) throws IOException {
        String command = null;
        if (type != null) {
            command = commands.getProperty(type.toLowerCase());
        }
        if (command == null) {
            command = commands.getProperty(DEFAULT_TYPE);
        }
        if (command != null) {
            exec(command, url);
            return;
        }
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
            catch (URISyntaxException e) {
                throw new IOException(e.getMessage());
            }
        }
        throw new IOException("No application to open " + url);
    }

    /**
     * Opens the file behind the link (an attachment is fetched first) with the
     * given application and puts the application first in the list of
     * applications for the type.
     */
    public void openWithApp(Component owner, String application, String type, String link) {
        try {
            String target = link;
            if (IPServerConnection.isIpadProtocol(link)) {
                target = AttachmentLoader.getInstance().loadAndStoreResource(link).getAbsolutePath();
            }
            else if (link.startsWith("file:")) {
                target = new File(new URL(link).getPath()).getAbsolutePath();
            }
            Runtime.getRuntime().exec(new String[] { application, target });
            OpenHyperlinkApplicationRegistry.getInstance().register(type, application);
        }
        catch (IOException ex) {
            GuiUtils.showErrorMessage(owner, "error.cannotOpenLink", new String[] { link }, ex);
        }
    }

    private void exec(String command, String url) throws IOException {
        List args = new ArrayList();
        StringTokenizer st = new StringTokenizer(command, " ");
        while (st.hasMoreTokens()) {
            args.add(st.nextToken().replace("{0}", url));
        }
        Runtime.getRuntime().exec((String[]) args.toArray(new String[args.size()]));
    }
}
