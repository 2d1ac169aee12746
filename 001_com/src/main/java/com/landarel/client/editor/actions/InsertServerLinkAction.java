/*
 * Inserts links to entities stored on a server into the current editor. The user must be logged in
 * first; a file manager dialog then returns the selected server objects and an optional display
 * text. Each object is mapped to a server URL by its type, and the resulting URLs and names go to
 * the editor kit in one insertLink call. Objects of types with no URL mapping are left out, and
 * nothing is inserted when no URL remains.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.dialogs.VAbstractFileManagerDialog;
import com.landarel.client.dialogs.VInsertServerLinkDialog;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.serverside.IPServerConnection;
import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Document;
import com.landarel.entity.Query;
import com.landarel.entity.Shortcut;
import com.landarel.html.VisualHTMLEditorKit;
import com.landarel.html.VisualHTMLEditorKit.VisualHTMLAction;
import com.landarel.view.file.FilePresentationUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

import org.jdom.Element;

/**
 * Action for insert link from server.
 */
public class InsertServerLinkAction extends VisualHTMLAction {
    private JFrame owner;
    private TabbedContainer tabContainer;

    public InsertServerLinkAction(JFrame owner, TabbedContainer tabContainer) {
        super("");
        ActionUtils.configureAction(this, "insertServerLink");
        this.owner = owner;
        this.tabContainer = tabContainer;
    }

    public void actionPerformed(ActionEvent e) {
        JEditorPane editor = GuiUtils.getCurrentTextPane(tabContainer);
        if (editor == null) {
            return;
        }
        // A failed or refused login stops the action before the dialog opens.
        if (!LoginPerformer.getInstance().login(owner)) {
            return;
        }

        VInsertServerLinkDialog d = VAbstractFileManagerDialog.getInsertLinkDialog(owner);
        String selectedText = editor.getSelectedText();
        // Blank or whitespace-only selections are passed as null so the dialog shows no preset
        // text.
        if (selectedText == null || selectedText.trim().length() <= 0) {
            d.setDisplayText(null);
        } else {
            d.setDisplayText(selectedText);
        }
        d.show();
        if (!d.wasCanceled()) {
            insertImpl(editor, d.getSelectedFiles(), d.getDisplayText());
        }
    }

    /**
     * Maps a selected object to a server URL with a kind of "doc", "tag" or "query"; a Shortcut is
     * resolved through the class and id of the entity it points to. Any other type, or a shortcut
     * to another entity class, yields null.
     */
    private String getUrl(Object file) {
        if (file instanceof Document) {
            Document doc = (Document) file;
            return IPServerConnection.generateUrl(doc.getId().longValue(), "doc");
        } else if (file instanceof Element) {
            long id = Utilities.getElementId((Element) file);
            return IPServerConnection.generateUrl(id, "tag");
        } else if (file instanceof Query) {
            Query query = (Query) file;
            return IPServerConnection.generateUrl(query.getId().longValue(), "query");
        } else if (file instanceof Shortcut) {
            Shortcut shortcut = (Shortcut) file;

            long id = shortcut.getEntityId();
            if (shortcut.getEntityClass() == Document.class) {
                return IPServerConnection.generateUrl(id, "doc");
            } else if (shortcut.getEntityClass() == com.landarel.entity.Element.class) {
                return IPServerConnection.generateUrl(id, "tag");
            } else {
                return null;
            }
        }
        return null;
    }

    private void insertImpl(JEditorPane editor, Object[] files, String displayText) {
        String[] urls, displays;
        // With zero or several files the typed display text is ignored; each file with a URL
        // contributes its name, and files without one are dropped, keeping both lists the same
        // length.
        if (files.length != 1) {
            List urlList = new ArrayList(files.length);
            List displayList = new ArrayList(files.length);
            for (int i = 0; i < files.length; i++) {
                String url = getUrl(files[i]);
                if (url != null) {
                    urlList.add(url);
                    displayList.add(FilePresentationUtils.getName(files[i]));
                }
            }
            urls = (String[]) urlList.toArray(new String[urlList.size()]);
            displays = (String[]) displayList.toArray(new String[displayList.size()]);
        } else {
            String url = getUrl(files[0]);
            // A single file whose URL is null gives an empty URL array, so the length check below
            // skips the insert.
            urls = (url != null) ? new String[] { url } : new String[0];
            displays = new String[1];
            // The user's display text wins when given; otherwise the file's presentation name is
            // used.
            displays[0] = (displayText != null) ? displayText : FilePresentationUtils.getName(files[0]);
        }
        if (urls.length > 0) {
            ((VisualHTMLEditorKit) editor.getEditorKit()).insertLink(editor, urls, displays);
        }
   }
}
