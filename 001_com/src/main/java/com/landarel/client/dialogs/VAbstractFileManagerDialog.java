/*
 * Base for modal file manager dialogs. It keeps one shared instance of each concrete open, save,
 * query, shortcut and link dialog, built lazily on first request, and gives them a common content
 * pane made of file manager panels. Subclasses call setPanels in their constructor to install a
 * VFileManagerContentPane and wire each panel's OK and Cancel buttons. show then resets the pane,
 * picks the default button and subscribes to online status until dispose. The outcome goes into
 * modalResult, with one code for a server pick and another for a local pick made through the
 * nested FileChooser.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.chooser.IFileManagerPanel;
import com.landarel.client.components.chooser.VFileManagerContentPane;
import com.landarel.client.util.Inter;
import com.landarel.client.util.PreferenceConstants;
import com.landarel.client.util.net.OnlineStatusEvent;
import com.landarel.client.util.net.OnlineStatusListener;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.components.ClosableDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.UIManager;

/**
 * A common ancestor for any file manager dialog: {@link javax.swing.JFileChooser JFileChooser} or {@link
 * com.landarel.client.components.chooser.VServerFileManager VServerFileManager}.
 */
public abstract class VAbstractFileManagerDialog extends ClosableDialog implements PreferenceConstants,
        OnlineStatusListener {

  protected static final String COMMON_FILE_MANAGER_TITLE = Inter.get("dialog.docChooser.tab.common");

  private static final int DEFAULT_HEIGHT = 450;

  private static final int DEFAULT_WIDTH = 650;

  protected static final String GROUPS_FILE_MANAGER_TITLE = Inter.get("dialog.docChooser.tab.common");

  private static VInsertServerLinkDialog insertLinkDialog;

  protected static final String LOCAL_FILE_MANAGER_TITLE = Inter.get("dialog.docChooser.tab.local");

  /**
   * Result codes stored in modalResult: 10 after a local pick in FileChooser and 100 after a
   * server panel pick, so callers can tell which side the selection came from.
   */
  public static final int MODAL_RESULT_LOCAL_FILE_SELECTED = 10;

  public static final int MODAL_RESULT_SERVER_FILE_SELECTED = 100;

  private static VAbstractFileManagerDialog openDialog;

  private static VAbstractFileManagerDialog openQueryDialog;

  protected static final String PROFILE_FILE_MANAGER_TITLE = Inter.get("dialog.docChooser.tab.server");

  private static VSaveFileDialog saveDialog;

  private static VSaveQueryDialog saveQueryDialogForDialog;

  private static VSaveQueryDialog saveQueryDialogForFrame;

  private static VSaveQueryDialog saveQueryToFavoritesDialog;

  private static VSaveShortcutDialog saveShortcutDialog;

  protected FileChooser fileChooser;

  private static VInsertServerLinkDialog createInsertLinkDialog(JFrame owner) {
    return new VInsertServerLinkDialog(owner);
  }

  private static VOpenFileDialog createOpenDialog(JFrame owner) {
    return new VOpenFileDialog(owner);
  }

  private static VOpenQueryDialog createOpenQueryDialog(JDialog owner) {
    return new VOpenQueryDialog(owner);
  }

  private static VSaveFileDialog createSaveDialog(JFrame owner) {
    return new VSaveFileDialog(owner);
  }

  /**
   * VSaveQueryDialog has separate Dialog and Frame constructors. The owner must be one of the two,
   * because any Window that is not a Dialog is cast to Frame and would throw ClassCastException.
   */
  private static VSaveQueryDialog createSaveQueryDialog(Window owner) {
    if (owner instanceof Dialog) {
      return new VSaveQueryDialog((Dialog)owner);
    } else {
      return new VSaveQueryDialog((Frame)owner);
    }
  }

  private static VSaveQueryDialog createSaveQueryToFavoritesDialog(Frame owner) {
    return new VSaveQueryDialog(owner, true);
  }

  private static VSaveShortcutDialog createSaveShortcutDialog(JFrame owner) {
    return new VSaveShortcutDialog(owner);
  }

  /**
   * Lazily caches one dialog for the whole application. The owner only matters on the first call;
   * later calls return the same instance with its original owner. The other getters below follow
   * the same pattern.
   */
  public static VInsertServerLinkDialog getInsertLinkDialog(JFrame owner) {
    if (insertLinkDialog == null) {
      insertLinkDialog = createInsertLinkDialog(owner);
    }
    return insertLinkDialog;
  }

  public static VAbstractFileManagerDialog getOpenDialog(JFrame owner) {
    if (openDialog == null) {
      openDialog = createOpenDialog(owner);
    }
    return openDialog;
  }

  /**
   * Returns the shared open query dialog, creating it with the given owner on first use.
   *
   * @param owner parent dialog
   *
   * @return open query dialog
   */
  public static VAbstractFileManagerDialog getOpenQueryDialog(JDialog owner) {
    if (openQueryDialog == null) {
      openQueryDialog = createOpenQueryDialog(owner);
    }
    return openQueryDialog;
  }

  public static VSaveFileDialog getSaveDialog(JFrame owner) {
    if (saveDialog == null) {
      saveDialog = createSaveDialog(owner);
    }
    return saveDialog;
  }

  /** @param owner Dialog or Frame */
  public static VSaveQueryDialog getSaveQueryDialog(Window owner) {
    // Keeps two cached instances, one for Dialog owners and one for all other owners, because the
    // owner type is fixed when the dialog is built. Only the first owner of each kind is ever
    // used.
    if (owner instanceof Dialog) {
      if (saveQueryDialogForDialog == null) {
        saveQueryDialogForDialog = createSaveQueryDialog(owner);
      }
      return saveQueryDialogForDialog;
    } else {
      if (saveQueryDialogForFrame == null) {
        saveQueryDialogForFrame = createSaveQueryDialog(owner);
      }
      return saveQueryDialogForFrame;
    }
  }

  public static VSaveQueryDialog getSaveQueryToFavoritesDialog(Frame owner) {
    if (saveQueryToFavoritesDialog == null) {
      saveQueryToFavoritesDialog = createSaveQueryToFavoritesDialog(owner);
    }
    return saveQueryToFavoritesDialog;
  }

  public static VSaveShortcutDialog getSaveShortcutDialog(JFrame owner) {
    if (saveShortcutDialog == null) {
      saveShortcutDialog = createSaveShortcutDialog(owner);
    }
    return saveShortcutDialog;
  }

  /**
   * A simple, empty ClosableDialog constructor.
   *
   * @param owner a Dialog
   * @param title the Dialog's title
   */
  public VAbstractFileManagerDialog(Dialog owner, String title) {
    super(owner, title, true);
  }

  /**
   * A simple, empty ClosableDialog constructor.
   *
   * @param owner a Frame
   * @param title the Dialog's title
   */
  public VAbstractFileManagerDialog(Frame owner, String title) {
    super(owner, title, true);
  }

  /**
   * Stops listening for online status changes and disposes the dialog.
   */
  public void dispose() {
    // Unregisters the listener that show added, so a disposed dialog stops receiving status
    // events.
    OnlineStatusManager.getInstance().removeListener(this);
    super.dispose();
  }

  /**
   * Returns the content pane of this dialog.
   *
   * @return a VFileManagerContentPane
   */
  protected VFileManagerContentPane getPane() {
    // Assumes setPanels has already installed a VFileManagerContentPane; every selection accessor
    // below goes through this cast.
    return (VFileManagerContentPane)getContentPane();
  }

  public Object getSelectedFile() {
    return getPane().getSelectedFile();
  }

  public Object[] getSelectedFiles() {
    return getPane().getSelectedFiles();
  }

  public String getSelectedPath() {
    return getPane().getSelectedPath();
  }

  /**
   * Shared handler that setPanels attaches to every panel's OK button. It closes the dialog and
   * reports a server-side pick, leaving the chosen item readable through getSelectedFile.
   */
  protected void okPressed() {
    close();
    modalResult = MODAL_RESULT_SERVER_FILE_SELECTED;
  }

  protected void prepare() {
    super.prepare();
    // The file chooser decoration style is applied only when decorated dialogs are the default and
    // the current look and feel can draw them.
    if (JDialog.isDefaultLookAndFeelDecorated()) {
      boolean supportsWindowDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();
      if (supportsWindowDecorations) {
        getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
      }
    }
    setLocationRelativeTo(getOwner());
  }

  protected void restoreSettings() {
    super.restoreSettings();
    // Restores the saved window bounds, falling back to 650 by 450 when none are stored.
    GuiUtils.restoreWindow(prefs, this, DEFAULT_WIDTH, DEFAULT_HEIGHT);
  }

  public void setPanels(IFileManagerPanel[] panels) {
    VFileManagerContentPane contentPane = new VFileManagerContentPane(panels);

    ActionListener okAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okPressed();
      }
    };

    // Each OK button starts disabled so nothing can be confirmed before a selection; enabling it
    // is left to the panel. A panel that lacks a button simply gets no listener for it.
    for (int i = 0; i < panels.length; i++) {
      if (panels[i].getCancelButton() != null) {
        panels[i].getCancelButton().addActionListener(getCloseDialogAction());
      }
      if (panels[i].getOkButton() != null) {
        panels[i].getOkButton().setEnabled(false);
        panels[i].getOkButton().addActionListener(okAction);
      }
    }

    setContentPane(contentPane);
    // Panel state is read from the same prefs node that storeSettings writes back to.
    contentPane.restoreSettings(prefs);
    // The minimum size equals the default size, so the window cannot shrink below 650 by 450.
    getRootPane().setMinimumSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
    pack();
    doLayout();
  }

  public void setServerSideEnabled(boolean en) {
    getPane().setServerSideEnabled(en);
  }

  public void show() {
    // Each showing starts from a reset and freshly initialized pane, and Enter triggers the active
    // panel's OK button. The listener added here is removed again in dispose.
    getPane().reset();
    getPane().initialize();
    getRootPane().setDefaultButton(getPane().getActivePanel().getOkButton());
    OnlineStatusManager.getInstance().addListener(this);
    super.show();
  }

  public void statusChanged(OnlineStatusEvent event) {
    // Server-side panels are re-enabled only when the dialog is showing and the connection comes
    // back; going offline changes nothing here.
    if (isVisible() && event.isOnline()) {
      setServerSideEnabled(true);
    }
  }

  protected void storeSettings() {
    super.storeSettings();
    GuiUtils.storeWindow(prefs, this);
    getPane().storeSettings(prefs);
  }

  /**
   * JFileChooser used for the local side. Instead of running a dialog of its own, it closes its
   * owning dialog and reports the outcome through the owner's modalResult.
   */
  public static class FileChooser extends JFileChooser {

    final VAbstractFileManagerDialog dialog;

    public FileChooser(VAbstractFileManagerDialog dialog, int type) {
      super();
      this.dialog = dialog;
      setDialogType(type);

      // The last directory stored under the "dir" key, or DEFAULT_DIRECTORY when none is stored.
      // It is applied only when the ipad.test system property is set.
      String dirName = dialog.prefs.get("dir", DEFAULT_DIRECTORY);

      setMultiSelectionEnabled(true);
      if (System.getProperty("ipad.test") != null) {
        setCurrentDirectory(new File(dirName));
      }
    }

    public void approveSelection() {
      dialog.close();
      // The current directory is saved back under "dir" only under that same property, before the
      // result is marked as a local pick.
      if (System.getProperty("ipad.test") != null) {
        dialog.prefs.put("dir", getCurrentDirectory().getAbsolutePath());
      }
      dialog.modalResult = MODAL_RESULT_LOCAL_FILE_SELECTED;
    }

    public void cancelSelection() {
      dialog.close();
      dialog.modalResult = MODAL_RESULT_CANCEL;
    }

    public JDialog createDialog(Component parent) throws HeadlessException {
      return super.createDialog(parent);
    }
  }
}
