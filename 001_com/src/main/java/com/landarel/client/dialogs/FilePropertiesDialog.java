/*
 * Shows and edits the properties of a file entity. The panel is built by
 * FilePropertiesPanelFactory from the entity, and accept lets callers check beforehand whether a
 * panel is registered for an object's class. createComponents swaps the button labels, so okButton
 * reads Cancel and cancelButton reads OK. The constructors rewire cancelButton so it applies the
 * panel and then runs okPressed. Apply applies the panel's changes without any other step.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.OKCancelApplyDialog;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.entity.IFileEntity;
import com.landarel.view.file.FilePropertiesPanelFactory;
import com.landarel.view.file.VFilePropertiesPanel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class FilePropertiesDialog extends OKCancelApplyDialog {
  static private final String TITLE = Inter.get("dialog.title.fileProperties");
  
  /**
   * A null object is rejected. Otherwise the answer depends only on the object's runtime class.
   */
  public static boolean accept(Object file) {
    if(file == null) {
      return false;
    }
    
    return FilePropertiesPanelFactory.isRegistered(file.getClass());
  }

  JComponent filePanel;
  JLabel label = new JLabel();

  public FilePropertiesDialog(Dialog our_owner, IFileEntity our_file) {
    super(our_owner, TITLE, true);
    // Any exception while building the panel is logged. The dialog is still constructed, but it
    // has no main panel and cancelButton keeps its close action.
    try {
      
      filePanel = createFilePanel(our_file);
      // cancelButton carries the OK label, so its close action is replaced by one that applies the
      // panel and then calls okPressed.
      cancelButton.removeActionListener(this.getCloseDialogAction());
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          ((VFilePropertiesPanel) filePanel).apply();
          okPressed();
        }
      });
      setMainPanel(filePanel);
    }
    catch (Exception ex) {
      LogUtils.log(ex);
    }
  }

  public FilePropertiesDialog(Frame our_owner, IFileEntity our_file) {
    super(our_owner, TITLE, true);
    try {
      filePanel = createFilePanel(our_file);
      cancelButton.removeActionListener(this.getCloseDialogAction());
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          ((VFilePropertiesPanel) filePanel).apply();
          okPressed();
        }
      });
      setMainPanel(filePanel);
    }
    catch (Exception ex) {
      LogUtils.log(ex);
    }
  }

  @Override
  protected void applyPressed() {
    // The instanceof test also rejects null, which is what filePanel holds if panel creation
    // failed.
    if (filePanel instanceof VFilePropertiesPanel) {
      ((VFilePropertiesPanel) filePanel).apply();
    }
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    // The labels are swapped: okButton reads Cancel and cancelButton reads OK. Code that reacts to
    // these buttons must follow their wiring, not their field names.
    okButton.setText(Inter.get("button.cancel"));
    cancelButton.setText(Inter.get("button.ok"));
    this.setLocationRelativeTo(this.getOwner());
  }

  /**
   * Exceptions thrown here propagate to the constructor's catch block, where they are logged.
   */
  protected JComponent createFilePanel(IFileEntity our_file) throws Exception {
    return FilePropertiesPanelFactory.createFilePropertiesPanel(our_file);
  }

  public JButton getApplyButton() {
    return applyButton;
  }

  public JComponent getMainPanel() {
    return mainPanel;
  }
}
