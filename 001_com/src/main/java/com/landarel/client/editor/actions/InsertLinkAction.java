/*
 * Inserts a hyperlink into the current editor, with the behaviour chosen by the HyperlinkType
 * given at construction. For file links a file browser is opened first; several chosen files are
 * inserted at once, and a single file prefills the hyperlink dialog. Selected editor text also
 * prefills the dialog, and the confirmed URL is rewritten to an absolute path when it names an
 * existing file.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.components.FileBrowserActionContainer;
import com.landarel.client.dialogs.HyperlinkDialog;
import com.landarel.client.editor.HyperlinkType;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.html.VisualHTMLEditorKit;
import com.landarel.html.VisualHTMLEditorKit.VisualHTMLAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

/**
 * Action for insert link
 */
public class InsertLinkAction extends VisualHTMLAction {
    private JFrame owner;
    private TabbedContainer tabContainer;
    private HyperlinkType type;

    public InsertLinkAction(JFrame owner, TabbedContainer tabContainer, HyperlinkType type, String key) {
        super("");
        ActionUtils.configureAction(this, key);
        this.owner = owner;
        this.tabContainer = tabContainer;
        this.type = type;
    }

    public void actionPerformed(ActionEvent e) {
        JEditorPane editor = GuiUtils.getCurrentTextPane(tabContainer);
        if (editor == null) {
            return;
        }
        FileBrowserActionContainer container = new FileBrowserActionContainer(owner);
        if (type == HyperlinkType.FILE) {
            // Clicking the browse button programmatically opens the file chooser before any dialog
            // is shown.
            container.getButton().doClick();
            // A null name list means the chooser was dismissed, so no link is inserted.
            if (container.getFileNames() == null) {
                return;
            }
            // With more than one file the dialog is skipped: each full path becomes a URL and each
            // short name its display text.
            if (container.getFullFileNames().length > 1) {
                ((VisualHTMLEditorKit) editor.getEditorKit()).insertLink(
                    editor, container.getFullFileNames(), container.getFileNames());
                return;
            }
        }
        HyperlinkDialog d = new HyperlinkDialog(owner, type);
        String text = editor.getSelectedText();
        if (type == HyperlinkType.FILE && container.getFileNames() != null) {
            d.setURLString(container.getFullFileNames()[0]);
            d.setDisplayString(container.getFileNames()[0]);
        }
        // Selected text is applied after the file prefill, so it overrides the file's URL or
        // display text; text with a protocol is taken as the URL, any other text as the label.
        if (text != null && text.trim().length() > 0) {
            if (Utilities.hasProtocol(text)) {
                d.setURLString(text);
            } else {
                d.setDisplayString(text);
            }
        }
        d.setVisible(true);
        if (!d.wasCanceled()) {
            String url = d.getURLString();
            // A URL naming an existing file, even a relative path, is stored as an absolute path;
            // other strings are inserted unchanged.
            if (new File(url).exists()) {
                File f = new File(url);
                url = f.getAbsoluteFile().toString();
            }
            ((VisualHTMLEditorKit) editor.getEditorKit()).insertLink(editor, url, d.getDisplayString());
        }
    }
}
