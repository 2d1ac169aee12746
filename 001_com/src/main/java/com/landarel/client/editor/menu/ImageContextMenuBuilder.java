/*
 * Supplies the image-specific parts of the menu built by ExtOpenableEntityContextMenuBuilder: the
 * resource keys for the copy, cut and open items and a properties action. That action edits the
 * image through ImagePropertiesDialog and writes the result back into the document attributes of
 * the image entity.
 */
package com.landarel.client.editor.menu;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.dialogs.ImagePropertiesDialog;
import com.landarel.client.editor.util.EditorUtils;
import com.landarel.html.VisualHTMLEditorKit;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * The context menu for images
 */
public class ImageContextMenuBuilder extends ExtOpenableEntityContextMenuBuilder {
    /**
     * The action which shows the properties dialog
     */
    private static class PropertiesAction extends AbstractAction {
        /**
         * Read when the action fires, so the cached action works on the editorPane and textEntity
         * that the latest build call set on the builder.
         */
        final ImageContextMenuBuilder builder;

        public PropertiesAction(ImageContextMenuBuilder builder) {
            this.builder = builder;
            ActionUtils.configureAction(this, "properties");
        }

        public void actionPerformed(ActionEvent e) {
            Frame frame = (Frame) SwingUtilities.getWindowAncestor(builder.editorPane);
            ImagePropertiesDialog dialog = new ImagePropertiesDialog(frame, false);
            URL baseURL = EditorUtils.getDocumentBase(builder.textEntity.getIPadDocument());
            if (baseURL != null) {
                dialog.setBaseURL(baseURL);
            }
            dialog.populate(builder.textEntity.getAttributes());
            // Read-only follows the permission of the tag that holds the image, as checked by
            // isSemanticTagReadOnly.
            if (builder.isSemanticTagReadOnly()) {
                dialog.setReadOnly();
            }
            dialog.show();
            if (!dialog.wasCanceled()) {
                // The entity's current attributes are copied first and the dialog values laid over
                // them, because the call below replaces the whole attribute set; attributes the
                // dialog does not set are kept this way.
                SimpleAttributeSet aset = new SimpleAttributeSet();
                AttributeSet cset = builder.textEntity.getAttributes();
                aset.addAttributes(cset);
                VisualHTMLEditorKit.ImageAttrs imgAttrs = new VisualHTMLEditorKit.ImageAttrs(
                        dialog.getPictureSource(),
                        dialog.getPictureWidth(), dialog.getPictureHeight(),
                        dialog.getPictureHorizontalSpacing(), dialog.getPictureVeticalSpacing(),
                        dialog.getPictureBorder(), dialog.getAlternateText());
                aset.addAttributes(imgAttrs);
                // Applied to a span of one character starting at the entity's start offset, with
                // the replace flag set.
                builder.textEntity.getIPadDocument().setCharacterAttributes(builder.textEntity.getStartOffset(), 1, aset, true);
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
        // Resource key that the base CopyAction passes to ActionUtils.configureAction; the cut and
        // open keys below are used the same way.
        return "copyImage";
    }

    /**
     * @see com.landarel.client.editor.menu.OpenableEntityContextMenuBuilder#getCutActionKey()
     */
    protected String getCutActionKey() {
        return "cutImage";
    }

    /**
     * @see com.landarel.client.editor.menu.OpenableEntityContextMenuBuilder#getOpenActionKey()
     */
    protected String getOpenActionKey() {
        return "openImage";
    }
}
