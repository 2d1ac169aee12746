/*
 * Builds the context menu for links that point at an element inside the same document. A goto item
 * heads the menu, followed by the items of OpenableEntityContextMenuBuilder, and goto also serves
 * as the default action. Both goto and properties look up the target tag by the internal id stored
 * in the entity; goto scrolls the editor tab to it, while properties shows the tag's path and lets
 * the user change only the link's display text. When no tag has that id, a warning is shown
 * instead.
 */
package com.landarel.client.editor.menu;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.dialogs.VLinkToElementPropertiesDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.InternalLinkTextEntity;
import com.landarel.editor.model.TagNode;
import com.landarel.html.VisualHTMLEditorKit;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * The context menu builder for internal links. Adds the internal links specific items.
 */
public class InternalLinkContextMenuBuilder extends OpenableEntityContextMenuBuilder {
    /**
     * The action which finds and scrolls to the mapped element
     */
    private static class GotoAction extends AbstractAction {
        /**
         * Read when the action fires, so a cached action follows the pane and entity set by the
         * latest build or getDefaultAction call.
         */
        final InternalLinkContextMenuBuilder builder;

        public GotoAction(InternalLinkContextMenuBuilder builder) {
            this.builder = builder;
            ActionUtils.configureAction(this, "gotoHyperlink");
        }

        public void actionPerformed(ActionEvent e) {
            // Scrolling needs an EditorTab; in any other pane the action does nothing.
            if (!(builder.editorPane instanceof EditorTab)) {
                return;
            }
            EditorTab et = (EditorTab) builder.editorPane;
            IPDocument doc = et.getIpDocument();
            // The context must be an InternalLinkTextEntity here, or this cast throws.
            Long tagId = ((InternalLinkTextEntity) builder.textEntity).getId();
            TagNode node = doc.findTagWithInternalId(tagId);
            if (node != null) {
                et.scrollToNode(node);
            } else {
                GuiUtils.showWarning((JFrame) SwingUtilities.getWindowAncestor(builder.editorPane),
                        "msg.elementNotFoundInDocument");
            }
        }
    }

    /**
     * The action which shows the properties dialog
     */
    private static class PropertiesAction extends AbstractAction {
        final InternalLinkContextMenuBuilder builder;

        public PropertiesAction(InternalLinkContextMenuBuilder builder) {
            this.builder = builder;
            ActionUtils.configureAction(this, "properties");
        }

        public void actionPerformed(ActionEvent e) {
            JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(builder.editorPane);
            InternalLinkTextEntity entity = (InternalLinkTextEntity) builder.textEntity;
            try {
                Long id = entity.getId();
                VLinkToElementPropertiesDialog dialog = new VLinkToElementPropertiesDialog(frame);
                TagNode tag = entity.getIPadDocument().findTagWithInternalId(id);
                if (tag != null) {
                    // Collects the tag and its ancestors, inserting each at the front so the array
                    // runs from the root down; for example tag C under B under root A gives [A, B,
                    // C].
                    List pathList = new ArrayList();
                    TagNode parent = tag;
                    while (parent != null) {
                        pathList.add(0, parent);
                        parent = parent.getParent();
                    }
                    dialog.setTagNodes((TagNode[]) pathList.toArray(new TagNode[pathList.size()]));
                    dialog.setDisplayString(entity.getDescription());
                    // Read-only here depends on the target tag's permission, not on the tag that
                    // holds the link.
                    if (tag.getPermission() == "read-only") {
                        dialog.setReadOnly();
                    }
                    dialog.show();
                    if (!dialog.wasCanceled()) {
                        VisualHTMLEditorKit kit = (VisualHTMLEditorKit) builder.editorPane.getEditorKit();
                        // The current link is passed back unchanged, so only the display string
                        // from the dialog is written.
                        kit.changeLink(builder.editorPane, builder.textEntity, builder.textEntity.getLink(), dialog.getDisplayString());
                    }
                } else {
                    GuiUtils.showWarning(frame, "msg.elementNotFoundInDocument");
                }
            } catch (Exception ex) {
                GuiUtils.showErrorMessage(builder.editorPane, ex);
            }
        }
    }

    /**
     * The goto action
     */
    private Action gotoAction;

    /**
     * @see com.landarel.client.editor.menu.OpenableEntityContextMenuBuilder#buildMenu(javax.swing.JMenu)
     */
    protected void buildMenu(JMenu menu) {
        // Goto is added before the base items, so it comes first in the menu, above the open, save
        // and copy items.
        menu.add(getGotoAction());
        super.buildMenu(menu);
    }

    /**
     * Creates the goto action
     *
     * @return The goto action
     * @see #getGotoAction()
     */
    protected Action createGotoAction() {
        return new GotoAction(this);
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
     * @see com.landarel.client.editor.menu.OpenableEntityContextMenuBuilder#getDefaultActionImpl()
     */
    protected Action getDefaultActionImpl() {
        // Makes goto, not open, the action returned by getDefaultAction.
        return getGotoAction();
    }

    /**
     * Returns the goto action
     *
     * @return The goto action
     */
    public Action getGotoAction() {
        // Created once per builder and then reused by both the menu and getDefaultAction.
        if (gotoAction == null) {
            gotoAction = createGotoAction();
        }
        return gotoAction;
    }

    /**
     * @see com.landarel.client.editor.menu.OpenableEntityContextMenuBuilder#getOpenActionKey()
     */
    protected String getOpenActionKey() {
        return "openLink";
    }
}
