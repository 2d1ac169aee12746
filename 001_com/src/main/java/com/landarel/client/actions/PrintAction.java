/*
 * Action that prints the document in the current editor tab by exporting it to a temporary HTML
 * file and passing that file to a PrintWorker. If text is selected, a dialog first asks whether to
 * print only the selected tags or the whole root; cancelling stops before any content is exported.
 * Attachment resources are mapped before export, and after printing the temporary folder is
 * removed later on the event queue. Subclasses change only the last step by overriding printHtml,
 * as PreviewAction does.
 */
package com.landarel.client.actions;

import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.util.ExportUtils;
import com.landarel.client.util.Resources;
import com.landarel.client.util.persist.AttachmentUtils;
import com.landarel.client.util.persist.LocalResource;
import com.landarel.client.util.print.PrintSelectedOptionDialog;
import com.landarel.client.util.print.PrintWorker;
import com.landarel.client.util.serverside.AttachmentURLConnection;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;
import com.landarel.html.VisualHTMLUtils;
import com.landarel.tools.migration.ExportImportUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTML;

public class PrintAction extends AbstractAction {

    private JFrame owner;
    private TabbedContainer tabContainer;

    public PrintAction(JFrame owner, TabbedContainer tabbedContainer) {
        // The empty name goes to super first; configureAction then sets the action's properties
        // for the "print" key.
        super("");
        ActionUtils.configureAction(this, "print");
        this.tabContainer = tabbedContainer;
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        TabComponent tabComponent = tabContainer.getCurrentTab();
        // Other tab types, or no tab at all, are ignored.
        if (tabComponent instanceof EditorTab) {
            EditorTab editor = (EditorTab) tabComponent;
            String fileName = editor.getTitle();
            Writer fileWriter = null;
            try {
                // Quotes and slashes are removed because the title becomes part of a file name.
                // For example, the title a/"b" gives the prefix ab.
                fileName = fileName.replaceAll("\"", "");
                fileName = fileName.replaceAll("/", "");
                String tmpDirName = Resources.getIpadHome() + "/tmp";
                final File tmpDir = new File(tmpDirName);
                // The result of mkdir is ignored because the folder may already exist;
                // createTempFile throws an IOException if the folder cannot be used.
                tmpDir.mkdir();
                // createTempFile inserts a unique part between prefix and suffix, e.g. "abtemp",
                // then digits, then ".html". Appending "temp" guarantees the minimum
                // three-character prefix.
                File file = File.createTempFile(fileName + "temp", ".html", tmpDir);
                // From here on, fileName holds the temporary file's absolute path, which both the
                // export and printing use.
                fileName = file.getAbsolutePath();
                fileWriter = new FileWriter(file.getAbsolutePath());
                TagNode rootNode = editor.getIpDocument().getRootNode();
                // Printing the whole document is the default when nothing is selected.
                Node[] nodes = new Node[]{editor.getIpDocument().getRootNode()};
                // Equal start and end means an empty selection, so the choice dialog appears only
                // when a range is selected.
                if (editor.getSelectionStart() != editor.getSelectionEnd()) {
                    PrintSelectedOptionDialog dialog = new PrintSelectedOptionDialog(owner);
                    dialog.pack();
                    dialog.setLocationRelativeTo(owner);
                    dialog.show();
                    if (dialog.getModalResult() != PrintSelectedOptionDialog.MODAL_RESULT_OK) {
                        // Cancelling returns before anything is exported. The writer is released
                        // here and again in the finally block.
                        fileWriter.close();
                        return;
                    }
                    if (dialog.getPrintSelected()) {
                        nodes = editor.getSelectedTags();
                    } else {
                        nodes = new Node[]{editor.getIpDocument().getRootNode()};
                    }
                }

                // Resources are collected from the whole root even when only the selection is
                // printed. The 4 and the empty list are passed as they stand.
                List iPadResourceList = AttachmentUtils.getResourceList(rootNode, 4, editor.getIpDocument().getBase(), new ArrayList());
                Map map = new HashMap();

                for (int i = 0; i < iPadResourceList.size(); i++) {
                    LocalResource localResource = (LocalResource) iPadResourceList.get(i);
                    String attachmentUrl = localResource.getResourceUrl();
                    Object nodeType = localResource.getNodeLink(0).getTagName();
                    // Image resources never enter the map. Other resources enter it only if their
                    // URL is an attachment URL, with a value derived from the temporary file's
                    // name through VisualHTMLUtils.normalizeCharPairs.
                    if (!nodeType.equals(HTML.Tag.IMG)) {
                        if (!AttachmentURLConnection.isAttachment(attachmentUrl)) {
                            continue;
                        }
                        String resourceUrl = VisualHTMLUtils.normalizeCharPairs(file.getName());
                        map.put(localResource, resourceUrl);
                    }
                }
                // The writer must be closed after the export and before printing so the file
                // content is on disk when the PrintWorker reads it.
                ExportUtils.saveAsHtml(nodes, editor, fileName, fileWriter, map, new HashSet());
                fileWriter.close();
                // printHtml is the step that subclasses override.
                printHtml(fileName, owner);

                // Folder removal is deferred to a later turn of the event queue, after printHtml
                // has returned. tmpDir is final so the anonymous Runnable can capture it.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ExportImportUtil.removeFolder(tmpDir);
                    }
                });
            } catch (Exception e1) {
                // Any failure is only printed to the error stream and the action ends; the finally
                // block still closes the writer.
                e1.printStackTrace();
            } finally {
                // The writer is null if the failure came before it was opened. Closing an already
                // closed FileWriter has no further effect.
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Default final step: a PrintWorker built with the no-argument constructor prints the file for
     * the owner frame.
     */
    protected void printHtml(String fileName, JFrame owner) {
        PrintWorker pw = new PrintWorker();
        pw.print(fileName, owner);
    }
}
