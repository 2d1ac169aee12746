/*
 * Groups actions that open server-side document fragments for a given tag node in a tab container.
 * The shared base configures the action from a resource key and stores the node and container;
 * each subclass then narrows when it is enabled and what its actionPerformed opens.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.TagNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ServerElementActions {
    /**
     * Private constructor: the class only acts as a holder for the nested action classes.
     */
    private ServerElementActions() {
    }

    private static abstract class AbstractServerElementAction extends AbstractAction {
        protected TagNode node;
        protected TabbedContainer tabContainer;

        public AbstractServerElementAction(String key, TagNode node, TabbedContainer tabbedContainer) {
            ActionUtils.configureAction(this, key);
            this.tabContainer = tabbedContainer;
            this.node = node;
            // A starting enabled state; each subclass constructor replaces it with its own
            // condition.
            setEnabled(node != null);
        }
    }

    public static class OpenParentElementAction extends AbstractServerElementAction {

        public OpenParentElementAction(TagNode node, final TabbedContainer tabbedContainer) {
            super("openParentTag", node, tabbedContainer);
            // Enabled only for a node with a non-zero id that also has a parent in the local tree.
            setEnabled(node.getId() != 0 && node.getParent() != null);
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // The parent is asked of the server rather than taken from the local tree; a null
                // answer means the element is a root and an error is shown.
                Long parentId = DocumentService.getParentElementId(new Long(node.getId()));
                if (parentId != null) {
                    PersistentUtils.openDocumentFragment(parentId, tabContainer);
                } else {
                    GuiUtils.showErrorMessage(tabContainer.getTabbedPane(), "error.cannotGetParentOfRoot");
                }
            } catch (ServerSideException ex) {
                // Server failures are reported in a message dialog over the tabbed pane instead of
                // propagating.
                GuiUtils.showErrorMessage(tabContainer.getTabbedPane(), ex);
            }
        }
    }

    public static class OpenElementInHierarchyAction extends AbstractServerElementAction {
        public OpenElementInHierarchyAction(TagNode node, final TabbedContainer tabbedContainer) {
            super("openTag", node, tabbedContainer);
            // Enabled only when the node has a non-zero id, since that id names the fragment to
            // open.
            setEnabled(node.getId() != 0);
        }

        public void actionPerformed(ActionEvent e) {
            PersistentUtils.openDocumentFragment(new Long(node.getId()), tabContainer);
        }
    }
}
