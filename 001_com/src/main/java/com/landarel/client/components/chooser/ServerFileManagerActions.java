/*
 * Builds the Swing actions behind a server-side file manager's popup menu: new folder, rename,
 * move, delete, properties, HTML export and, when configured, database export and import. The five
 * common actions are created lazily through their getters and cached in fields, so the popup menu,
 * getCommonActions and updateStates all share the same instances; the export and database actions
 * are made fresh each time the menu is built. Enabling rules combine the inherited state with the
 * manager's current selection and a write-permission check for the current user. Each action works
 * on the manager's live selection, asks the user for input through a dialog, then hands the change
 * back to the manager.
 */
package com.landarel.client.components.chooser;

import com.landarel.client.components.WaitingDialog;
import com.landarel.client.dialogs.NameSettingDialog;
import com.landarel.client.dialogs.SelectDirectoryDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.util.ExportUtils;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.cache.ServerUserPermissionCache;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.util.Config;
import com.landarel.client.util.Inter;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.permission.WriteEntityPermission;
import com.landarel.view.file.FilePresentationUtils;
import com.landarel.view.file.IFileManagementProvider;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import com.landarel.tools.migration.ExportImportUtil;

public class ServerFileManagerActions extends AbstractFileManagerActions {

    private IServerFileManagerActions.IFileAction[] actions;
    private FileAction deleteAction;
    private FileAction moveAction;
    private FileAction newFolderAction;
    private FileAction propertiesAction;
    private FileAction renameAction;

    public ServerFileManagerActions(IFileManagementProvider manager) {
        super(manager);
    }

    /**
     * Asks the permission cache whether the user held in ServerUserCache has WriteEntityPermission
     * on the entity; the enabling checks for move, delete and rename call this for each selected
     * item.
     */
    final boolean canWrite(IFileEntity file) {
        ServerUserPermissionCache instance = ServerUserPermissionCache.getInstance();
        IUser user = ServerUserCache.getUser();
        return instance.isPermitted(file, user, WriteEntityPermission.class);
    }

    /**
     * Picks the folder or document confirmation text by the runtime type, so any non-Dir object
     * gets the document wording.
     */
    private boolean confirmDelete(final Object obj) {
        final String key = (obj instanceof Dir) ? "confirm.deleteFolder" : "confirm.deleteDocument";
        return GuiUtils.confirm(getOwnerWindow(), key, new String[]{FilePresentationUtils.getName(obj)});
    }

    /**
     * A single selection reuses the per-item wording; with two or more items the names are joined
     * by "<br>" into one argument, e.g. names "a" and "b" give "a<br>b".
     */
    private boolean confirmDelete(final Object[] files) {
        if (files.length == 1) return confirmDelete(files[0]);
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < files.length; i++) {
            if (i > 0) buf.append("<br>");
            buf.append(FilePresentationUtils.getName(files[i]));
        }
        return GuiUtils.confirm(getOwnerWindow(), "confirm.deleteFoldersAndFiles", new String[]{buf.toString()});
    }

    /**
     * Deletion confirms first and then calls manager.delete(), which acts on the manager's own
     * selection rather than on the array that was confirmed.
     */
    private FileAction createDeleteAction() {
        return new FileAction("delete") {
            public void actionPerformed(final ActionEvent e) {
                final Object[] files = manager.getSelectedFiles();
                if (confirmDelete(files)) manager.delete();
            }

            // Only Dir entries are checked for write permission; documents in the selection do not
            // block deletion here. An empty or null selection always disables the action.
            protected boolean calculateEnablingState() {
                boolean en = super.calculateEnablingState();
                final Object[] files = manager.getSelectedFiles();
                if (files == null || files.length == 0)
                    return false;
                for (int i = 0; i < files.length; i++) {
                    if (files[i] instanceof Dir)
                        if (!canWrite((Dir) files[i]))
                            return false;
                }
                return en;
            }
        };
    }

    /**
     * Moves the selection into a directory picked from a tree rooted at the user's home directory.
     */
    private FileAction createMoveAction() {
        return new FileAction("move") {
            public void actionPerformed(final ActionEvent e) {
                final Object[] src = manager.getSelectedFiles();
                // System.arraycopy into an IFileEntity array throws ArrayStoreException if any
                // selected object is not an IFileEntity, so the selection must hold only file
                // entities.
                final IFileEntity[] selectedFiles = new IFileEntity[src.length];
                System.arraycopy(src, 0, selectedFiles, 0, src.length);
                // Only the id is set on this Dir; it serves purely as the root for loading the
                // user's directory tree.
                final Dir directory = new Dir();
                directory.setId(ServerUserCache.getInstance().getUser().getHomeDirId());
                final Dir parentDir = requestParentDir(selectedFiles, directory);
                // A null result means the dialog was cancelled or the tree failed to load, and in
                // both cases nothing is moved.
                if (parentDir != null) manager.move(parentDir);
            }

            // Unlike delete and rename, every IFileEntity in the selection, documents included,
            // must be writable for move to be enabled.
            protected boolean calculateEnablingState() {
                if (!super.calculateEnablingState()) return false;
                if (manager.getSelectedFiles() == null
                        || manager.getSelectedFiles().length == 0)
                    return false;
                final Object[] files = manager.getSelectedFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i] instanceof IFileEntity)
                        if (!canWrite((IFileEntity) files[i])) return false;
                }
                return true;
            }
        };
    }

    /**
     * The dialog is modal and uses the constructor that matches the owner window's type; any owner
     * that is not a Dialog is cast to Frame.
     */
    private NameSettingDialog createNameSettingsDialog(final String titleKey) {
        final String title = Inter.get(titleKey);
        return (getOwnerWindow() instanceof Dialog)
                ? new NameSettingDialog((Dialog) getOwnerWindow(), title, true)
                : new NameSettingDialog((Frame) getOwnerWindow(), title, true);
    }

    // Exports the documents one after another starting at index; other entries are skipped.
    final void export(final Object[] src, final int index, final EditorTab tab, final File file, final WaitingDialog dialog) {
        // Reaching the end of the array is the only place the waiting dialog is closed, so every
        // branch below must eventually recurse with index + 1.
        if (index >= src.length) {
            dialog.hide();
            return;
        }
        // Example: for [Dir, Doc A] index 0 is skipped, index 1 exports A, and index 2 hides the
        // dialog.
        if (!(src[index] instanceof Document)) {
            export(src, index + 1, tab, file, dialog);
            return;
        }
        final String name = ((Document) src[index]).getName();
        try {
            final String content = DocumentService.getXMLDocument((Document) src[index]);
            // The next document is exported only from inside this callback, after the tab has
            // loaded the content, so the documents are processed one at a time and never overlap
            // in the shared tab.
            tab.openDocument(content, new Runnable() {
                public void run() {
                    try {
                        ExportUtils.saveAsHtml(exportPath(file, name), tab);
                        export(src, index + 1, tab, file, dialog);
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(dialog,
                                "Document " + ((Document) src[index]).getName() + " doesn't export");
                        export(src, index + 1, tab, file, dialog);
                    }
                }
            }, false);
        } catch (ServerSideException e1) {
            e1.printStackTrace();
            export(src, index + 1, tab, file, dialog);
        } catch (IOException e2) {
            e2.printStackTrace();
            export(src, index + 1, tab, file, dialog);
        }
    }

    /**
     * Resolves "<dir>/<name>.html" canonically and rejects it unless it stays inside dir. Example:
     * dir /out with name "a" gives /out/a.html, while name "../x" resolves to /x.html, which does
     * not start with "/out/" and throws.
     */
    private static String exportPath(final File dir, final String name) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) base = base + File.separator;
        final String path = new File(dir, name + ".html").getCanonicalPath();
        if (!path.startsWith(base)) throw new IOException("Invalid document name: " + name);
        return path;
    }

    private FileAction createExportAction() {
        return new FileAction("export") {
            public void actionPerformed(final ActionEvent e) {
                final Object[] src = manager.getSelectedFiles();
                // An empty selection returns before any chooser or tab is created.
                if (src.length == 0) return;
                // One EditorTab is created per export run and reused for every document the chain
                // loads.
                final EditorTab tab = new EditorTab();
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(false);
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setDialogTitle(Inter.get("dialog.title.export"));
                if (chooser.showOpenDialog(getOwnerWindow()) == JFileChooser.APPROVE_OPTION) {
                    final File file = chooser.getSelectedFile();
                    final WaitingDialog waitingDialog = new WaitingDialog(getOwnerWindow(), "Export", "");
                    waitingDialog.show();
                    // The waiting dialog is shown before the chain starts and is hidden by export
                    // once every entry has been handled.
                    export(src, 0, tab, file, waitingDialog);
                }
            }
        };
    }

    /**
     * Shows the informational message first, then sets the owner window on the shared
     * ExportImportUtil singleton before starting the import.
     */
    private FileAction createImportDBAction() {
        return new FileAction("importDB") {
            public void actionPerformed(final ActionEvent e) {
                GuiUtils.showMessage(getOwnerWindow(), "dialog.message.importDBMessage",
                        "dialog.title.importDBmassage");
                ExportImportUtil.getInstance().setOwner(getOwnerWindow());
                ExportImportUtil.getInstance().importDB();
            }
        };
    }

    private FileAction createExportDBAction() {
        return new FileAction("exportDB") {
            public void actionPerformed(final ActionEvent e) {
                ExportImportUtil.getInstance().setOwner(getOwnerWindow());
                ExportImportUtil.getInstance().exportDB();
            }
        };
    }

    private FileAction createNewFolderAction() {
        return new FileAction("newFolder") {
            public void actionPerformed(final ActionEvent e) {
                // Existing folder names are passed as denied names, so the dialog can refuse a
                // duplicate; no id is passed, unlike rename.
                final String[] names = manager.getAllFileNames(Dir.class, null);
                final String newName = requestName("dialog.title.newFolder", null, names);
                // The folder is created in the active folder, not inside a selected one, although
                // a non-empty selection is still required to enable the action.
                if (newName != null)
                    manager.createDirectory(manager.getActiveFolder(), newName);
            }

            protected boolean calculateEnablingState() {
                if (manager.getSelectedFiles() == null || manager.getSelectedFiles().length == 0)
                    return false;
                return super.calculateEnablingState();
            }
        };
    }

    private FileAction createPropertiesAction() {
        return new FileAction("properties") {

            public void actionPerformed(final ActionEvent e) {
                manager.showProperties();
            }

            protected boolean calculateEnablingState() {
                // Admins get the action whenever something is selected; other users also need the
                // inherited state and a single selected file. An empty selection disables it in
                // every case.
                boolean result = (super.calculateEnablingState() && manager.getSelectedFile() != null) ||
                        ServerUserCache.getInstance().isAdmin();
                if (manager.getSelectedFiles() == null || manager.getSelectedFiles().length == 0)
                    result = false;
                return result;
            }
        };
    }

    private FileAction createRenameAction() {
        return new FileAction("rename") {
            public void actionPerformed(final ActionEvent e) {
                // Assumes the single selected file is an IFileEntity; the file's class and id are
                // both passed when collecting the names to deny.
                final IFileEntity file = (IFileEntity) manager.getSelectedFile();
                final String[] names = manager.getAllFileNames(file.getClass(), file.getId());
                final String newName = requestName("dialog.title.rename",
                        FilePresentationUtils.getName(manager.getSelectedFile()),
                        names
                );
                // A null name means the dialog was cancelled, and nothing is renamed.
                if (newName != null)
                    manager.rename(newName);
            }

            protected boolean calculateEnablingState() {
                // Like delete, only selected folders are checked for write permission.
                boolean en = super.calculateEnablingState();
                if (manager.getSelectedFiles() == null || manager.getSelectedFiles().length == 0)
                    return false;
                final Object[] files = manager.getSelectedFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i] instanceof Dir)
                        if (!canWrite((Dir) files[i]))
                            return false;
                }
                return en;
            }
        };
    }

    /**
     * Built once, in the order new folder, rename, move, delete, properties, from the same cached
     * instances the popup menu uses.
     */
    public IServerFileManagerActions.IFileAction[] getCommonActions() {
        if (actions == null) {
            actions = new IServerFileManagerActions.IFileAction[]{
                    getNewFolderAction(), getRenameAction(),
                    getMoveAction(), getDeleteAction(),
                    getPropertiesAction()
            };
        }
        return actions;
    }

    public IServerFileManagerActions.IFileAction getDeleteAction() {
        if (deleteAction == null) deleteAction = createDeleteAction();
        return deleteAction;
    }

    public IServerFileManagerActions.IFileAction getMoveAction() {
        if (moveAction == null) moveAction = createMoveAction();
        return moveAction;
    }

    public IServerFileManagerActions.IFileAction getNewFolderAction() {
        if (newFolderAction == null) newFolderAction = createNewFolderAction();
        return newFolderAction;
    }

    /**
     * A new JMenu is built on each call and its popup returned; export and database actions are
     * new instances each time, so updateStates never reaches them.
     */
    public JPopupMenu getPopupMenu() {
        final JMenu menu = new JMenu();
        menu.add(getNewFolderAction());
        menu.addSeparator();
        menu.add(getRenameAction());
        menu.add(getMoveAction());
        menu.add(getDeleteAction());
        menu.addSeparator();
        menu.add(createExportAction());
        // The database actions appear only when the property equals "true" exactly; a missing
        // value or any other text hides them.
        if ("true".equals(Config.getProperty("enableExportImportDB"))) {
            menu.add(createExportDBAction());
            menu.add(createImportDBAction());
        }
        menu.addSeparator();
        menu.add(getPropertiesAction());
        return menu.getPopupMenu();
    }

    public IServerFileManagerActions.IFileAction getPropertiesAction() {
        if (propertiesAction == null) propertiesAction = createPropertiesAction();
        return propertiesAction;
    }

    public IServerFileManagerActions.IFileAction getRenameAction() {
        if (renameAction == null) renameAction = createRenameAction();
        return renameAction;
    }

    /**
     * Returns null when the dialog is cancelled; otherwise it returns the value entered, with the
     * old name prefilled only when one is given.
     */
    final String requestName(final String titleKey, final String oldName, final String[] existNames) {
        final NameSettingDialog d = createNameSettingsDialog(titleKey);
        if (oldName != null) d.setOldName(oldName);
        d.setDeniedNames(existNames);
        d.pack();
        d.show();
        return d.wasCanceled() ? null : d.getValue();
    }

    /**
     * The selected files are passed to the dialog along with the directory tree; a server error is
     * shown to the user and reported as null, just like a cancel.
     */
    final Dir requestParentDir(final IFileEntity[] selectedFiles, final Dir rootDir) {
        final DefaultMutableTreeNode tree;
        try {
            tree = ServerUserCache.getInstance().getUserDirectories(rootDir);
            SelectDirectoryDialog dialog = (getOwnerWindow() instanceof Dialog) ?
                    new SelectDirectoryDialog((Dialog) getOwnerWindow(), tree, selectedFiles) :
                    new SelectDirectoryDialog((Frame) getOwnerWindow(), tree, selectedFiles);
            dialog.show();
            return dialog.wasCanceled() ? null : dialog.getSelectedDirectory();
        } catch (ServerSideException e) {
            GuiUtils.showErrorMessage(getOwnerWindow(), e);
            return null;
        }
    }

    @Override
    public void updateStates() {
        // The inherited update runs first, and the restrictions below are applied on top of it.
        super.updateStates();
        // With more than one selection, rename and properties are turned off. These fields are
        // used directly here, so their getters must have run first; otherwise they are still null.
        if (manager.getSelectedFiles() != null && manager.getSelectedFiles().length > 1) {
            renameAction.setEnabled(false);
            propertiesAction.setEnabled(false);
        }
    }
}
