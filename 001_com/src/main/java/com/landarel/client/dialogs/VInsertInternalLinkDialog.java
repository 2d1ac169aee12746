/*
 * Modal dialog for inserting a link to a part of the current document. It shows the document's
 * structure as a fully expanded tree above a panel for the link's display text. OK is enabled only
 * while at least one node is selected, and custom display text is allowed only while the selection
 * holds at most one node.
 */
package com.landarel.client.dialogs;

import com.landarel.client.VIPDocumentStructureTree;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.components.VDisplayLinkAsPanel;
import com.landarel.client.util.Inter;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.TagNode;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

public class VInsertInternalLinkDialog extends OKCancelDialog implements TreeSelectionListener {

  public static final String TITLE = Inter.get("dialog.title.insertLocalLink");

  private VDisplayLinkAsPanel displayPanel;

  private VIPDocumentStructureTree documentTree;

  public VInsertInternalLinkDialog(Frame owner) {
    super(owner, TITLE, true);
    // OK stays disabled until valueChanged sees a selection.
    okButton.setEnabled(false);
    pack();
    setLocationRelativeTo(getOwner());
  }

  protected JComponent createMainPanel() {
    JPanel mainPanel = new JPanel(new BorderLayout());

    documentTree = new VIPDocumentStructureTree();
    // Discontiguous selection lets several nodes be linked at once; getSelectedNodes returns all
    // of them.
    documentTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    documentTree.getSelectionModel().addTreeSelectionListener(this);

    displayPanel = new VDisplayLinkAsPanel();

    mainPanel.add(new JScrollPane(documentTree), BorderLayout.CENTER);
    mainPanel.add(displayPanel, BorderLayout.SOUTH);

    return mainPanel;
  }

  public String getDisplayText() {
    return displayPanel.getDisplayText();
  }

  public TagNode[] getSelectedNodes() {
    return documentTree.getSelectedNodes();
  }

  public void setDisplayText(String text) {
    displayPanel.setDisplayText(text);
  }

  public void setDocument(IPDocument doc) {
    documentTree.setCurrentDocument(doc);
    documentTree.expandRecursivelly();
  }

  public void valueChanged(TreeSelectionEvent e) {
    int count = documentTree.getSelectionCount();
    okButton.setEnabled(count > 0);
    // Display text applies to a single link, so the panel is turned off once two or more nodes are
    // selected; with zero or one node it stays on.
    displayPanel.setEnabled(count < 2);
  }
}
