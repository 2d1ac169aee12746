/*
 * Lets the user insert an image into the HTML document of the current editor tab. A one-shot file
 * preset with setFile can seed the next properties dialog, and the document base URL is handed to
 * the dialog when one exists. When the dialog closes without cancel and the source is not blank,
 * the collected attributes are inserted at the caret.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.dialogs.ImagePropertiesDialog;
import com.landarel.client.editor.util.EditorUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.html.VisualHTMLEditorKit.ImageAttrs;
import com.landarel.html.VisualHTMLUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;

/**
 * Action for insert image to the document
 */
public class InsertImageAction extends AbstractAction {
    private JFrame owner;
    private TabbedContainer tabContainer;

    /**
     * Optional file to preselect in the dialog; it is consumed by the next actionPerformed call
     * and then reset to null.
     */
    private File file;

    public InsertImageAction(JFrame owner, TabbedContainer tabContainer) {
        ActionUtils.configureAction(this, "insertImage");
        this.owner = owner;
        this.tabContainer = tabContainer;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void actionPerformed(ActionEvent e) {
        // Without an open text pane there is nothing to insert into, so the action does nothing.
        JTextPane editor = GuiUtils.getCurrentTextPane(tabContainer);
        if (editor == null) {
            return;
        }
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        ImagePropertiesDialog d;
        if (file == null) {
            d = new ImagePropertiesDialog(owner, false);
        } else {
            d = new ImagePropertiesDialog(owner, false, file);
            // Cleared right away so a later invocation, for example from a menu, opens an empty
            // dialog instead of reusing the same file.
            file = null;
        }
        // The base URL is only set when the document has one, so the dialog keeps its own default
        // otherwise.
        URL baseURL = EditorUtils.getDocumentBase(doc);
        if (baseURL != null) {
            d.setBaseURL(baseURL);
        }
        d.show();
        String src = VisualHTMLUtils.normalizeCharPairs(d.getPictureSource());
        // Both checks are needed: a canceled dialog, or a source that is empty or only whitespace,
        // inserts nothing.
        if (!d.wasCanceled() && src.trim().length() > 0) {
            ImageAttrs imgAttrs = new ImageAttrs(
                src,
                d.getPictureWidth(),
                d.getPictureHeight(),
                d.getPictureHorizontalSpacing(),
                d.getPictureVeticalSpacing(),
                d.getPictureBorder(),
                d.getAlternateText());
            EditorUtils.insertImage(editor, imgAttrs);
        }
    }
}
