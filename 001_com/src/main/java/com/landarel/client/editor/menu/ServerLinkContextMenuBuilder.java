/*
 * Builds the context menu for server links in the editor, supplying link-specific keys for the
 * copy, cut and open actions plus a Properties action. The Properties action needs a successful
 * login first. It then maps the link's type string to an entity class and asks the file service
 * for that entity's path. It shows a properties dialog filled with that path and the link's
 * description, and on confirmation changes only the link's display text through the HTML editor
 * kit.
 */
package com.landarel.client.editor.menu;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.dialogs.VLinkToElementPropertiesDialog;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.ServerLinkTextEntity;
import com.landarel.entity.Document;
import com.landarel.entity.Element;
import com.landarel.entity.Query;
import com.landarel.html.VisualHTMLEditorKit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Context menu builder for server links
 */
public class ServerLinkContextMenuBuilder extends OpenableEntityContextMenuBuilder {
    /**
     * Creates new action for 'Properties' menu item.
     *
     * @return action for 'Properties' menu item
     */
    protected Action createPropertiesAction() {
        // The action keeps a reference to this builder rather than copying its state, so
        // editorPane and textEntity are read when the action fires, not when the menu is built.
        return new PropertiesAction(this);
    }

    /**
     * Returns the copy action key for server link
     *
     * @return action key
     */
    protected String getCopyActionKey() {
        return "copyLink";
    }

    /**
     * Returns the cut action key for server link
     *
     * @return action key
     */
    protected String getCutActionKey() {
        return "cutLink";
    }

    /**
     * Returns the open action key for server link
     *
     * @return action key
     */
    protected String getOpenActionKey() {
        return "openLink";
    }

    /**
     * Name: PropertiesAction.
     * Description:	 Menu action for open link editor.
     */
    private static class PropertiesAction extends AbstractAction {
        final ServerLinkContextMenuBuilder builder;

        public PropertiesAction(ServerLinkContextMenuBuilder builder) {
            this.builder = builder;
            ActionUtils.configureAction(this, "properties");
        }

        public void actionPerformed(ActionEvent e) {
            // The pane's window ancestor is cast to JFrame, so the pane must sit inside a JFrame;
            // this frame parents both the login prompt and the dialog.
            JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(builder.editorPane);
            // When login returns false, the action ends without opening the dialog.
            if (!LoginPerformer.getInstance().login(frame)) {
                return;
            }
            ServerLinkTextEntity entity = (ServerLinkTextEntity) builder.textEntity;
            try {
                String type = entity.getType();

                Class entityClass = null;

                // Maps the link type to the entity class used for the path lookup: "doc" to
                // Document, "query" to Query, "tag" to Element.
                if ("doc".equals(type)) {
                    entityClass = Document.class;
                } else if ("query".equals(type)) {
                    entityClass = Query.class;
                } else if ("tag".equals(type)) {
                    entityClass = Element.class;
                }
                Object[] path = FileService.getEntityPath(entityClass, entity.getId());
                VLinkToElementPropertiesDialog dialog = new VLinkToElementPropertiesDialog(frame);
                dialog.setFileEntities(path);
                dialog.setDisplayString(entity.getDescription());
                // The dialog becomes read-only when the builder reports the semantic tag as
                // read-only.
                if (builder.isSemanticTagReadOnly()) {
                    dialog.setReadOnly();
                }

                dialog.show();
                // Only on confirmation is the link changed; the current target from getLink() is
                // passed back unchanged, so only the display string is edited.
                if (!dialog.wasCanceled()) {
                    VisualHTMLEditorKit kit = (VisualHTMLEditorKit) builder.editorPane.getEditorKit();
                    kit.changeLink(builder.editorPane, builder.textEntity, builder.textEntity.getLink(), dialog.getDisplayString());
                }

            } catch (Exception ex) {
                // Any exception, including a failed path lookup, is shown as an error message over
                // the editor pane and is not propagated.
                GuiUtils.showErrorMessage(builder.editorPane, ex);
            }
        }
    }
}
