/*
 * Link-insertion dialog for server files. It offers two tabs, one for the user's profile and one
 * for files of visible users, each with its own VServerFileManager in insert-link mode. Each tab's
 * FileManagerPanel rechecks its OK button and display-text panel whenever the selection, the
 * display text or the display choice changes. The dialog's getDisplayText and setDisplayText act
 * on whichever tab is active.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.components.VDisplayLinkAsPanel;
import com.landarel.client.components.chooser.IFileManagerPanel;
import com.landarel.client.components.chooser.ServerFileFilters;
import com.landarel.client.components.chooser.VServerFileManager;
import com.landarel.client.components.chooser.VServerFileManagerPanel;
import com.landarel.client.util.Inter;
import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;

import info.clearthought.layout.TableLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdom.Element;

public class VInsertServerLinkDialog extends VAbstractFileManagerDialog {

  /**
   * Server panel with a display-as section. check reruns both checkDisplayAs and checkOK on the
   * current selection.
   */
  protected static class FileManagerPanel extends VServerFileManagerPanel {

    private VDisplayLinkAsPanel displayAsPanel;

    public FileManagerPanel(final VInsertServerLinkDialog dialog,
                            String title,
                            VServerFileManager manager,
                            Class filterClass) {
      // SIZES gives one full-width column and four rows: the file manager fills the height, while
      // the display-as panel, the waiting label and the button bar take their preferred heights,
      // in that order.
      super(title, new TableLayout(SIZES), filterClass);
      this.dialog = dialog;
      this.manager = manager;
      add(manager, "0,0,F,C");

      displayAsPanel = new VDisplayLinkAsPanel();
      add(displayAsPanel, "0,1,F,C");
      add(manager.getWaitingLabel(), "0,2,F,C");
      add(OKCancelDialog.createButtonsPanel(getButtons()), "0,3,F,C");

      prepareListeners();
    }

    final void check() {
      checkDisplayAs(getSelectedFiles());
      checkOK(getSelectedFiles());
    }

    public void checkDisplayAs(Object[] selectedValues) {
      ((FileManagerPanel)dialog.getPane().getActivePanel()).displayAsPanel.setEditable(getSelectedFiles().length <
                                                                                       2);
    }

    public void checkOK(Object[] selectedValue) {
      boolean en = false;
      // Any selected directory disables OK, whatever else is selected. Otherwise OK needs at least
      // one non-directory file entity or a JDOM Element. For example, [file, dir] gives true then
      // false, while [dir, file] stops at the dir with false.
      for (int i = 0; i < selectedValue.length; i++) {
        if (selectedValue[i] instanceof IFileEntity && !(selectedValue[i] instanceof Dir) ||
            selectedValue[i] instanceof Element) {
          en = true;
        }
        if (selectedValue[i] instanceof Dir) {
          en = false;
          break;
        }
      }

      // A valid selection is not enough: the display-as panel must also report content.
      okButton.setEnabled(en && displayAsPanel.isNotEmpty());
    }

    protected JButton createOKButton() {
      return ComponentFactory.createJButton("button.ok");
    }

    public String getDisplayText() {
      String text = displayAsPanel.getDisplayText();
      return text != null ? text : null;
    }

    protected void prepareListeners() {
      displayAsPanel.getDisplayAsField().getDocument().addDocumentListener(new DocumentListener() {
        public void changedUpdate(DocumentEvent e) {
          check();
        }

        public void insertUpdate(DocumentEvent e) {
          check();
        }

        public void removeUpdate(DocumentEvent e) {
          check();
        }
      });
      displayAsPanel.getDefaultRadioButton().addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          check();
        }
      });
      displayAsPanel.getCustomButton().addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          check();
        }
      });
      // Besides text edits and both radio buttons, selection changes the manager reports through
      // the "select" property also reach this panel.
      manager.addPropertyChangeListener("select", this);
    }

    public void setDisplayText(String text) {
      // Null or blank text clears the field and clicks the default radio button. That click fires
      // check through the listener registered in prepareListeners.
      if (text != null && text.trim().length() > 0) {
        displayAsPanel.setDisplayText(text);
      } else {
        displayAsPanel.setDisplayText("");
        displayAsPanel.getDefaultRadioButton().doClick();
      }
    }

    final VInsertServerLinkDialog dialog;
  }

  private static final double[][] SIZES = {{-1}, {-1, -2, -2, -2}};

  private static final String TITLE = Inter.get("dialog.title.docChooser.insertServerLink");

  public VInsertServerLinkDialog(Frame owner) {
    super(owner, TITLE);

    // Each tab gets its own manager instance, so selection and state are kept per tab; only the
    // server file filter differs.
    IFileManagerPanel[] panels = new IFileManagerPanel[]{
        new FileManagerPanel(this,
            PROFILE_FILE_MANAGER_TITLE, createDocumentManager(), ServerFileFilters.ProfileFilter.class
        ),
        new FileManagerPanel(this,
            GROUPS_FILE_MANAGER_TITLE, createDocumentManager(),
            ServerFileFilters.VisibleUsersFilter.class)
    };

    setPanels(panels);
  }

  protected VServerFileManager createDocumentManager() {
    return new VServerFileManager(VServerFileManager.INSERT_LINK_MODE);
  }

  protected VServerFileManagerPanel createServerManagerPanel(String title,
                                                             VServerFileManager manager,
                                                             Class filterClass) {
    return new FileManagerPanel(this, title, manager, filterClass);
  }

  public String getDisplayText() {
    // The cast holds because every panel installed by the constructor is a FileManagerPanel.
    return ((FileManagerPanel)getPane().getActivePanel()).getDisplayText();
  }

  public void setDisplayText(String text) {
    ((FileManagerPanel)getPane().getActivePanel()).setDisplayText(text);
  }
}
