/*
 * Adds the link-specific parts to the menu of ExtOpenableEntityContextMenuBuilder: the copy, cut
 * and open resource keys and a properties action. That action opens HyperlinkDialog prefilled with
 * the link's URL and text and, unless canceled, has VisualHTMLEditorKit rewrite the link with the
 * URL and display string from the dialog.
 */
package com.landarel.client.editor.menu;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.dialogs.HyperlinkDialog;
import com.landarel.editor.model.LinkTextEntity;
import com.landarel.html.VisualHTMLEditorKit;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * The context menu builder for links. Adds the links specific items.
 */
public class LinkContextMenuBuilder extends ExtOpenableEntityContextMenuBuilder {
    /**
     * The action which shows the link properties dialog
     */
    private static class PropertiesAction extends AbstractAction {
        /**
         * Reads editorPane and textEntity from the builder when it fires, so it works on the
         * entity of the most recent build.
         */
        final LinkContextMenuBuilder builder;

        public PropertiesAction(LinkContextMenuBuilder builder) {
            this.builder = builder;
            ActionUtils.configureAction(this, "properties");
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = (Frame) SwingUtilities.getWindowAncestor(builder.editorPane);
            LinkTextEntity entity = builder.getLinkEntity();
            HyperlinkDialog dialog = new HyperlinkDialog(frame, entity.getURL(), entity.getText());
            // Read-only follows the permission of the tag holding the link, as checked by
            // isSemanticTagReadOnly.
            if (builder.isSemanticTagReadOnly()) {
                dialog.setReadOnly();
            }
            dialog.show();
            // Both the URL and the display string come from the dialog, so either one may change.
            if (!dialog.wasCanceled()) {
                ((VisualHTMLEditorKit) builder.editorPane.getEditorKit())
                        .changeLink(builder.editorPane, builder.textEntity, dialog.getURLString(), dialog.getDisplayString());
            }
        }
    }

    /**
     * @see com.landarel.client.editor.menu.OpenableEntityContextMenuBuilder#createPropertiesAction()
     */
    protected Action createPropertiesAction() {
        return new PropertiesAction(this);
    }

    /**
     * @see com.landarel.client.editor.menu.OpenableEntityContextMenuBuilder#getCopyActionKey()
     */
    protected String getCopyActionKey() {
        return "copyLink";
    }

    /**
     * @see com.landarel.client.editor.menu.OpenableEntityContextMenuBuilder#getCutActionKey()
     */
    protected String getCutActionKey() {
        return "cutLink";
    }

    /**
     * Returns the text entity cast to a LinkTextEntity
     *
     * @return The text entity cast to a LinkTextEntity
     */
    private LinkTextEntity getLinkEntity() {
        // The context given to build must be a LinkTextEntity, or this cast throws when the
        // properties action runs.
        return (LinkTextEntity) textEntity;
    }

    /**
     * @see com.landarel.client.editor.menu.OpenableEntityContextMenuBuilder#getOpenActionKey()
     */
    protected String getOpenActionKey() {
        return "openLink";
    }
}
