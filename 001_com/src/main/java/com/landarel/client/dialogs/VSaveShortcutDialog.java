/*
 * Saves a shortcut to a Document or XML element into the user's server favorites, through one
 * server file manager panel filtered to favorite shortcuts. setShortcut must be called first: it
 * stores the target and its initial name, which getSelectedShortcut later compares against.
 * getSelectedShortcut either reuses a selected existing Shortcut or builds a new one from the
 * typed name. It then fills in the parent folder, user, target class name and target id.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.chooser.IFileManagerPanel;
import com.landarel.client.components.chooser.ServerFileFilters;
import com.landarel.client.components.chooser.VServerFileManager;
import com.landarel.client.components.chooser.VServerFileManagerPanel;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.ClientRestrictions;
import com.landarel.client.util.Inter;
import com.landarel.client.util.Utilities;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.Shortcut;
import com.landarel.view.file.FilePresentationUtils;

import java.awt.Frame;

import javax.swing.JButton;

import org.jdom.Element;

/**
 * Dialog to save shortcuts to the favorites on the server.
 */
public class VSaveShortcutDialog extends VAbstractFileManagerDialog {

    /**
     * Server panel whose OK state depends only on the typed name, not on the selection, since it
     * listens only for docName changes.
     */
    protected static class FileManagerPanel extends VServerFileManagerPanel {

        final VSaveShortcutDialog saveDialog;

        public FileManagerPanel(final VSaveShortcutDialog dialog,
                final String title,
                final VServerFileManager manager, final Class filterClass) {
            super(title, manager, filterClass);
            saveDialog = dialog;
            manager.addPropertyChangeListener("docName", this);
        }

        @Override
        public void checkDisplayAs(final Object[] selectedValues) {
        }

        @Override
        public void checkOK(final Object[] selectedValue) {
            // The name is trimmed first, so a name of only spaces such as "  " gives length 0 and
            // disables saving.
            okButton.setEnabled(saveDialog.profileManager.getDocumentName().trim().length() > 0);
        }

        @Override
        protected JButton createOKButton() {
            return ComponentFactory.createJButton("button.save");
        }

    }

    private static final String TITLE = Inter.get(
            "dialog.title.saveShortcut");

    private Object file;

    private String initialName;

    /**
     * Initialized before the constructor body runs, so the constructor can pass it to the panel.
     */
    private VServerFileManager profileManager = createDocumentManager();

    public VSaveShortcutDialog(final Frame owner) {
        super(owner, TITLE);
        IFileManagerPanel[] panels = new IFileManagerPanel[1];
        String s = PROFILE_FILE_MANAGER_TITLE;
        VServerFileManager profileManager = this.profileManager;
        panels[0] = new FileManagerPanel(this, s, profileManager, ServerFileFilters.FavoriteShortcutsFilter.class);
        setPanels(panels);
    }

    protected VServerFileManager createDocumentManager() {
        return new VServerFileManager(VServerFileManager.SAVE_SHORTCUT_MODE);
    }

    /**
     * A JDOM element maps to the entity Element class name; any other type gives null.
     */
    private String getClassName(
            final Object file) {
        if (file instanceof Document) {
            return Document.class.getName();
        }
        if (file instanceof Element) {
            return com.landarel.entity.Element.class.getName();
        }
        return null;
    }

    /**
     * For a JDOM element the id is read through Utilities.getElementId; any other type gives null.
     */
    private Long getId(final Object file) {
        if (file instanceof Document) {
            return ((Document) file).getId();
        }
        if (file instanceof Element) {
            return Utilities.getElementId((Element) file);
        }
        return null;
    }

    /**
     * Returns null when no Shortcut is selected and the name is empty. A new shortcut gets a name
     * only when it differs from the name set by setShortcut, so an unchanged name is left unset. A
     * selected existing Shortcut has its folder, user and target replaced by the current ones.
     */
    public Shortcut getSelectedShortcut() {
        Object entity = profileManager.getSelectedValue();
        Shortcut result = null;
        if (entity instanceof Shortcut) {
            result = (Shortcut) entity;
        } else {
            if (ClientRestrictions.getNotEmptyNameRestriction().
                    check(profileManager.getDocumentName())) {
                result = new Shortcut();
                String name = profileManager.getDocumentName();
                if (!initialName.equals(name)) {
                    result.setName(name);
                }
            }
        }
        if (result != null) {
            Dir activeDir = profileManager.getActiveFolder();
            if (activeDir == null) {
                // With no active folder, a Dir carrying only the root directory's id stands in as
                // the parent.
                activeDir = new Dir();
                activeDir.setId(profileManager.getRootDirectory().getId());
            }
            result.setParentDir(activeDir);
            result.setUserId(ServerUserCache.getUser().getId());
            result.setEntityClassName(getClassName(file));
            result.setEntityId(getId(file));
        }
        return result;
    }

    /**
     * The display name is stored as initialName, put into the manager's name field and selected in
     * the active panel, so the user starts from the target's own name.
     */
    public void setShortcut(final Object file) {
        this.file = file;
        String name = FilePresentationUtils.getName(file);
        initialName = name;
        profileManager.setFileName(name);
        getPane().getActivePanel().setSelectedFile(name);
    }

}
