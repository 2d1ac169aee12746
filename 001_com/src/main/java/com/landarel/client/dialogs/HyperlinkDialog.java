/*
 * Inserts or edits a hyperlink using a URL field, a display-text field, a protocol combo and a
 * file browse button. The mode, either given directly or inferred by setURLString from the URL's
 * prefix, decides which controls are visible and what prefix the URL field starts with. While the
 * display text equals the URL, URLReplicator copies each URL edit into the display field. The
 * first edit the user makes to the display field removes that replicator, and the
 * textSynchronization flag tells the two listeners apart. Choosing a protocol in the combo
 * replaces the URL's existing scheme.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.FileBrowserActionContainer;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.editor.HyperlinkType;
import com.landarel.client.util.Inter;
import com.landarel.client.util.serverside.AttachmentURLConnection;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class HyperlinkDialog extends OKCancelDialog implements LayoutConstants {
  /**
   * Listens on the display field. Any change that did not come from sync is the user's own edit,
   * so copying from the URL stops for good.
   */
  protected class ReplicatorRemover implements DocumentListener {

    public void changedUpdate(DocumentEvent e) {
      removeReplicatorIfEdited();
    }

    public void insertUpdate(DocumentEvent e) {
      removeReplicatorIfEdited();
    }

    private void removeReplicatorIfEdited() {
      // textSynchronization is true only inside sync, so the replicator's own copies do not cause
      // it to be removed.
      if (!textSynchronization)
        urlField.getDocument().removeDocumentListener(replicator);
    }

    public void removeUpdate(DocumentEvent e) {
      removeReplicatorIfEdited();
    }
    
  }
  
  protected class URLReplicator implements DocumentListener {

    public void changedUpdate(DocumentEvent e) {
      sync();
    }

    public void insertUpdate(DocumentEvent e) {
      sync();
    }

    public void removeUpdate(DocumentEvent e) {
      sync();
    }
    
    /**
     * Document events fire synchronously inside setText, so the flag is already set when
     * ReplicatorRemover sees the copied text.
     */
    private void sync() {
      textSynchronization = true;
      displayField.setText(urlField.getText());
      textSynchronization = false;
    }
  }
  
  private static final String INSERT_TITLE = Inter.get("dialog.title.link.insert");
  private static final String PROPERTIES_TITLE = Inter.get("dialog.title.link.properties");

  /**
   * The first entry is the localized "other" choice, which means no protocol, and
   * typeCombo_actionPerformed ignores it. The file and http prefixes are added only in OTHER mode,
   * by setMode.
   */
  private static final String[] TYPES = {
    Inter.get("dialog.link.value.other"),
    "ftp://", 
    "https://", 
    "mailto:",
    "news://", 
    "telnet://" };

  private static final String FILE_PROTOCOL = "file:/";
  private static final String HTTP_PROTOCOL = "http://";

  public static void main(String[] args) {
    // Demo launcher. The modal show blocks until the dialog is closed, and then the process exits.
    HyperlinkDialog d = new HyperlinkDialog(new JFrame(), HyperlinkType.CUSTOM);
    d.show();
    System.exit(0);
  }
  
  FileBrowserActionContainer browser;
  
  private JTextField displayField;
  private HyperlinkType mode;
  private DocumentListener replicator;
  private boolean textSynchronization;
  private JComboBox typeCombo;
  private JLabel typeLabel;
  private JLabel confidenceLabel;
  
  private DefaultComboBoxModel typesModel;

  private JTextField urlField;

  public HyperlinkDialog(Frame our_frame, HyperlinkType mode) {
    super(our_frame, INSERT_TITLE, true);
    setMode(mode);
    setLocationRelativeTo(our_frame);
    addReplicator();
  }

  public HyperlinkDialog(Frame our_frame, String url, String display) {
    super(our_frame, PROPERTIES_TITLE, true);
    // setURLString calls setMode, which resets the URL field, and then writes url back. The
    // display text is set afterwards.
    setURLString(url);
    setDisplayString(display);
    setLocationRelativeTo(our_frame);    
    if (display.equals(url))
      addReplicator();
  }
  
  private void addReplicator() {
    this.replicator = new URLReplicator();
    // The instance is kept in a field so that ReplicatorRemover can detach this exact listener.
    urlField.getDocument().addDocumentListener(this.replicator);
    displayField.getDocument().addDocumentListener(new ReplicatorRemover());
  }

  protected void createComponents() {
    super.createComponents();
    this.typesModel = new DefaultComboBoxModel(TYPES);
    typeCombo = new JComboBox(this.typesModel);
    // A file chosen in the browser goes through setURLString, so the mode is re-inferred from the
    // chosen path's prefix.
    browser = new FileBrowserActionContainer(this) {
      protected void fileWasChosen() {
        setURLString(browser.getFullFileName());
      }
    };
    typeLabel = ComponentFactory.createJLabel("dialog.link.label.type");
    urlField = new JTextField();
    // The field gets a fixed preferred and minimum width of 250 pixels at its natural height, so
    // GridBagLayout does not shrink it.
    Dimension size = new Dimension(250, urlField.getPreferredSize().height);
    urlField.setPreferredSize(size);
    urlField.setMinimumSize(size);
    displayField = new JTextField();
  }

  protected JComponent createMainPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    // Row 0 holds the type controls, row 1 the URL field with the browse button in column 2, row 2
    // the display field spanning columns 1 and 2, and row 3 a label. Only the two text fields get
    // horizontal weight, so they take any extra width.
    panel.add(typeLabel, new GridBagConstraints(0, 0, 1, 1, 0, 1, 
        GridBagConstraints.WEST, GridBagConstraints.NONE, 
        new Insets(5, 5, 0, 0), 0, 0));
    panel.add(typeCombo, new GridBagConstraints(1, 0, 2, 1, 0, 1, 
        GridBagConstraints.WEST, GridBagConstraints.NONE, 
        new Insets(5, 5, 0, 0), 0, 0));
    panel.add(ComponentFactory.createJLabel("dialog.link.label.url"), new GridBagConstraints(0, 1, 1, 1, 0, 1, 
        GridBagConstraints.WEST, GridBagConstraints.NONE, 
        new Insets(5, 5, 0, 0), 0, 0));
    panel.add(urlField, new GridBagConstraints(1, 1, 1, 1, 1, 1, 
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
        new Insets(5, 5, 0, 0), 0, 0));
    panel.add(browser.getButton(), new GridBagConstraints(2, 1, 1, 1, 0, 1, 
        GridBagConstraints.WEST, GridBagConstraints.NONE, 
        new Insets(5, 5, 0, 0), 0, 0));
    
    panel.add(ComponentFactory.createJLabel("label.displayAs"), new GridBagConstraints(0, 2, 1, 1, 0, 1, 
        GridBagConstraints.WEST, GridBagConstraints.NONE, 
        new Insets(5, 5, 0, 0), 0, 0));
    panel.add(displayField, new GridBagConstraints(1, 2, 2, 1, 1, 1, 
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
        new Insets(5, 5, 0, 0), 0, 0));
    
    confidenceLabel = new JLabel();
    panel.add(confidenceLabel, new GridBagConstraints(0, 3, 2, 1, 1, 1, 
        GridBagConstraints.EAST, GridBagConstraints.NONE, 
        new Insets(5, 5, 0, 0), 0, 0));
    return panel;
  }

  public String getDisplayString() {
    return displayField.getText();
  }

  public HyperlinkType getMode() {
    return mode;
  }

  public String getURLString() {
    return urlField.getText();
  }

  protected void prepareListeners() {
    super.prepareListeners();
    typeCombo.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        typeCombo_actionPerformed(e);
      }
    });
  }

  public void setDisplayString(String display) {
    displayField.setText(display);
  }

  protected void setMode(HyperlinkType mode) {
    this.mode = mode;
    // The type row is shown only for modes that isCommon accepts. The browse button is shown only
    // for FILE and OTHER.
    typeLabel.setVisible(HyperlinkType.isCommon(mode));
    typeCombo.setVisible(HyperlinkType.isCommon(mode));
    browser.getButton().setVisible(mode == HyperlinkType.FILE || mode == HyperlinkType.OTHER);
    
    String protocol = "";
    if (mode == HyperlinkType.FILE)
      protocol = FILE_PROTOCOL;
    else if (mode == HyperlinkType.WEB)
      protocol = HTTP_PROTOCOL;
    urlField.setText(protocol);
    urlField.setCaretPosition(protocol.length());
    
    // Removing both prefixes first means repeated setMode calls never add duplicates. The file and
    // http prefixes are offered only in OTHER mode.
    typesModel.removeElement(FILE_PROTOCOL);
    typesModel.removeElement(HTTP_PROTOCOL);
    if (mode == HyperlinkType.OTHER) {
      typesModel.addElement(FILE_PROTOCOL);
      typesModel.addElement(HTTP_PROTOCOL);
    }
    // The dialog is repacked because showing or hiding rows changes its preferred size.
    pack();
  }

  public void setReadOnly() {
    browser.setEnabled(false);
    // Read-only mode hides OK and relabels Cancel as Close. The two text fields stop accepting
    // edits, but the type combo is left as it is.
    okButton.setVisible(false);
    cancelButton.setText(Inter.get("button.close"));
    urlField.setEditable(false);
    displayField.setEditable(false);
  }

  public void setURLString(String url) {
    if (url.startsWith(FILE_PROTOCOL) || AttachmentURLConnection.isIpadProtocol(url))
      setMode(HyperlinkType.FILE);
    else if (url.startsWith(HTTP_PROTOCOL))
      setMode(HyperlinkType.WEB);
    else
      setMode(HyperlinkType.CUSTOM);
    urlField.setText(url);
  }

  void typeCombo_actionPerformed(ActionEvent e) {
    String sItem = (String) typeCombo.getSelectedItem();
    // A null selection or the "other" entry leaves the URL unchanged.
    if (sItem == null || sItem.equals(TYPES[0]))
      return;

    String url = urlField.getText();
    int pIndex = url.indexOf(":");
    if (pIndex == -1) {
      setURLString(sItem + url);
    }
    else {
      pIndex++;
      // skip the slashes following the old protocol
      while (pIndex < url.length() && url.charAt(pIndex) == '/')
        pIndex++;
      setURLString(sItem + url.substring(pIndex));
    }
  }
}
