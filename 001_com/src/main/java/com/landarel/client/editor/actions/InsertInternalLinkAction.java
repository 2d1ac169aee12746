/*
 * Inserts links that point at elements of the editor's own document model rather than at web
 * addresses. Only tabs that are EditorTab instances are handled: a dialog gets the tab's document
 * and the selected text, and returns the chosen nodes and a display text. Each node is given a
 * unique id, turned into an internal URL and paired with a display string, then all pairs go to
 * the editor kit in one insertLink call.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.dialogs.VInsertInternalLinkDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.util.ViewModeUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.TagNode;
import com.landarel.editor.templates.ClientTemplateTransformer;
import com.landarel.html.VisualHTMLEditorKit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JFrame;

/**
 * Action for insert reference to element.
 * This is not HTML link or anchor. This is IadPad local link.
 */
public class InsertInternalLinkAction extends AbstractAction {
    private JFrame owner;
    private TabbedContainer tabContainer;

    public InsertInternalLinkAction(JFrame owner, TabbedContainer tabContainer) {
        ActionUtils.configureAction(this, "insertLocalLink");
        this.owner = owner;
        this.tabContainer = tabContainer;
    }

    public void actionPerformed(ActionEvent e) {
        JEditorPane editor = GuiUtils.getCurrentTextPane(tabContainer);
        // The instanceof check also covers a null pane, since null is never an instance of
        // EditorTab.
        if (editor instanceof EditorTab) {
            EditorTab et = (EditorTab) editor;
            VInsertInternalLinkDialog dialog = new VInsertInternalLinkDialog(owner);
            dialog.setDocument(et.getIpDocument());
            dialog.setDisplayText(et.getSelectedText());
            dialog.show();
            if (!dialog.wasCanceled()) {
                insertLinksImpl(et, dialog.getSelectedNodes(), dialog.getDisplayText());
            }
        }
    }

    /**
     * Builds the link text from the node's tree template for its namespace, then strips the markup
     * that template adds.
     */
    private String createDescription(TagNode node) {
        String uri = node.getNamespaceUri();
        ClientTemplateTransformer templateTransformer = ViewModeUtils.getTreeTemplateTransformer(uri);
        String transformDescription = templateTransformer.transform(node, 2);
        return removeHtmlTags(transformDescription);
    }

    private String removeHtmlTags(String description) {
        // Only the first html and closing html tags are removed but every italic tag is; for
        // example "<html><i>Note</i> x</html>" becomes "Note x".
        return description.replaceFirst("<html>","").replaceFirst("</html>", "").replaceAll("<i>","").replaceAll("</i>", "");
    }

    private String createUrl(TagNode node) {
        // The id is read after setUniqueId has been called, so it must not be used before
        // insertLinksImpl assigns it.
        return "ipad:///localtag?id=" + node.getUniqueId();
    }

    private void insertLinksImpl(EditorTab et, TagNode[] nodes, String displayText) {
        String[] urls = new String[nodes.length];
        String[] displays = new String[nodes.length];
        // With zero or several nodes the typed display text is ignored and each link is labelled
        // by its template description.
        if (nodes.length != 1) {
            for (int i = 0; i < urls.length; i++) {
                // setUniqueId runs before createUrl so the URL carries the id the node will keep.
                nodes[i].setUniqueId();
                urls[i] = createUrl(nodes[i]);
                displays[i] = createDescription(nodes[i]);
            }
        } else {
            nodes[0].setUniqueId();
            urls[0] = createUrl(nodes[0]);
            // A single node uses the user's text when it has non-whitespace content, and falls
            // back to the template description otherwise.
            displays[0] = (displayText != null && displayText.trim().length() > 0) ? displayText :
                                                                                 createDescription(nodes[0]);
        }
        ((VisualHTMLEditorKit) et.getEditorKit()).insertLink(et, urls, displays);
    }
}
