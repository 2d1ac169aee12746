/*
 * Saves a search query either as a local file or into the user's server profile or favorites,
 * through a dialog with two panels. Index 0 is a local file chooser; index 1 is a server file
 * manager panel holding name, description and transformation fields. The caller must call
 * setRequestContainer before OK is pressed, because okPressed reads the search request from that
 * container. okPressed builds a Query from the manager's name and folder and the properties panel,
 * and asks before overwriting an existing selected query. saveImpl then sends the query to the
 * server on a background thread, records it in the recent list and closes the dialog on the Swing
 * thread.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentConfigurator;
import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.components.chooser.IFileManagerPanel;
import com.landarel.client.components.chooser.ServerFileFilters;
import com.landarel.client.components.chooser.VLocalFileChooserPanel;
import com.landarel.client.components.chooser.VServerFileManager;
import com.landarel.client.components.chooser.VServerFileManagerPanel;
import com.landarel.client.components.search.VQueryPropertiesPanel;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.QueryTransformationCache;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.ClientRestrictions;
import com.landarel.client.util.Config;
import com.landarel.client.util.ExtFileFilter;
import com.landarel.client.util.ISearchRequestContainer;
import com.landarel.client.util.Inter;
import com.landarel.client.util.RecentList;
import com.landarel.client.util.RecentListItem;
import com.landarel.client.util.Resources;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Dir;
import com.landarel.entity.Query;
import com.landarel.entity.User;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Dialog to save queries to favorites or to profile.
 */
@SuppressWarnings("unchecked")
public class VSaveQueryDialog extends VAbstractFileManagerDialog {

    /**
     * Server-side panel that stacks the name field, the query properties panel, the file manager
     * and the buttons in one column. Its constructor also creates the owning dialog's queryPanel,
     * so that field is only non-null once such a panel has been built.
     */
    protected static class FileManagerPanel
            extends VServerFileManagerPanel {

        final VSaveQueryDialog saveDialog;

        public FileManagerPanel(final VSaveQueryDialog dialog, final String title,
                final VServerFileManager manager,
                final Class filterClass) {
            super(title, new TableLayout(FILE_MANAGER_PANEL_SIZES), filterClass);
            saveDialog = dialog;
            // Each FileManagerPanel built replaces the dialog's queryPanel, so okPressed reads
            // from the one built last.
            dialog.queryPanel = new VQueryPropertiesPanel(false);
            dialog.queryPanel.setBorder(
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
            this.manager = manager;
            // checkOK depends on the selected values and the document name, which are the two
            // properties watched here.
            manager.addPropertyChangeListener("select", this);
            manager.addPropertyChangeListener("docName", this);
            manager.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(0, 5, 0, 5),
                    ComponentFactory.createTitledBorder("dialog.saveQuery.border.location")));
            manager.setPreferredSize(DOC_MANAGER_SIZE);
            manager.setNameLabel("dialog.saveQuery.label.title");
            manager.getNamePanel().setBorder(
                    BorderFactory.createEmptyBorder(5, 5, 0, 5));
            // Content sits in rows 0, 2, 4 and 6, with spacer rows 1, 3 and 5 between them; row 4
            // is FILL, so the file manager takes any extra height.
            add(manager.getNamePanel(), "0, 0, F, C");
            add(dialog.queryPanel, "0, 2, F, C");
            add(manager, "0, 4, F, F");
            add(OKCancelDialog.createButtonsPanel(getButtons()), "0, 6, F, F");
        }

        @Override
        public void checkDisplayAs(final Object[] selectedValues) {
        }

        /**
         * OK is disabled for no selection array or for a multiple selection. With nothing
         * selected, a non-empty name is required. A single selected Query enables OK even with an
         * empty name, since that query will be overwritten. Any other single selection still needs
         * a name.
         */
        @Override
        public void checkOK(final Object[] selectedValue) {
            if (selectedValue == null ||
                    selectedValue.length > 1) {
                okButton.setEnabled(false);
            } else if (selectedValue.length == 0) {
                okButton.setEnabled(ClientRestrictions.getNotEmptyNameRestriction().
                        check(saveDialog.profileManager.getDocumentName()));
            } else {
                okButton.setEnabled((selectedValue[0] instanceof Query) ||
                        ClientRestrictions.getNotEmptyNameRestriction().
                        check(saveDialog.profileManager.getDocumentName()));
            }
        }

        @Override
        protected JButton createOKButton() {
            return ComponentFactory.createJButton("button.save");
        }

        /**
         * Transformations are loaded into the properties panel only when the superclass
         * initialization reports success.
         */
        @Override
        public boolean initialize() {
            boolean result = super.initialize();
            if (result) {
                saveDialog.queryPanel.setTransformations(QueryTransformationCache.
                        getInstance().getTransformations());
            }
            return result;
        }

    }

    private static final Dimension DOC_MANAGER_SIZE = new Dimension(500, 150);

    /**
     * One filling column; row heights are preferred, 5-pixel gap, preferred, 0 gap, fill, 5-pixel
     * gap, preferred.
     */
    private static final double[][] FILE_MANAGER_PANEL_SIZES = {
        {TableLayout.FILL},
        {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 0, TableLayout.FILL,
            5, TableLayout.PREFERRED}};

    private static final String TITLE = Inter.get("dialog.title.saveQuery");

    /**
     * Package-private so the nested panel can read the typed document name in checkOK.
     */
    VServerFileManager profileManager;
    
    private VQueryPropertiesPanel queryPanel;
    /**
     * Must be set through setRequestContainer before OK, since both okPressed and the save thread
     * call it.
     */
    ISearchRequestContainer requestPanel; //set by user, getSearchRequest() is used

    public VSaveQueryDialog(final Dialog owner) {
        super(owner, TITLE);
        init(false);
    }

    public VSaveQueryDialog(final Frame owner) {
        super(owner, TITLE);
        init(false);
    }

    public VSaveQueryDialog(final Frame owner, final boolean toFavorites) {
        super(owner, TITLE);
        init(toFavorites);
    }

    protected VServerFileManager createDocumentManager() {
        VServerFileManager manager = new VServerFileManager(VServerFileManager.SAVE_QUERY_MODE);
        return manager;
    }

    /**
     * Only the query file filter is offered, starting in the queries folder, and the approve
     * button shows the text part of the button.save label.
     */
    protected FileChooser createFileChooser() {
        FileChooser fc = new FileChooser(this, JFileChooser.SAVE_DIALOG);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(ExtFileFilter.getIpadQueryFileFilter());
        fc.setCurrentDirectory(new File(Resources.getFileName(
                Resources.QUERIES_FOLDER)));
        ComponentConfigurator.TextAndMnemonic tm =
                ComponentConfigurator.getTextAndMnemonic(Inter.get(
                "button.save"));
        fc.setApproveButtonText(tm.getText());
        return fc;
    }

    protected VServerFileManagerPanel createServerManagerPanel(
            final String title,
            final VServerFileManager manager,
            final Class filterClass) {
        return new FileManagerPanel(this, title, manager, filterClass);
    }

    public VQueryPropertiesPanel getQueryPanel() {
        return queryPanel;
    }

    /**
     * fileChooser must exist before the local panel, which receives it, and profileManager before
     * the server panel; toFavorites only decides whether the server panel lists favorites or the
     * profile.
     */
    protected void init(final boolean toFavorites) {
        fileChooser = createFileChooser();
        profileManager = createDocumentManager();
        IFileManagerPanel[] panels = new IFileManagerPanel[2];
        panels[0] = new VLocalFileChooserPanel(this, LOCAL_FILE_MANAGER_TITLE,
                fileChooser);
        String s = PROFILE_FILE_MANAGER_TITLE;
        VServerFileManager profileManager = this.profileManager;
        Class c;
        if (toFavorites) {
            c = ServerFileFilters.FavoritesFilter.class;
        } else {
            c = ServerFileFilters.ProfileFilter.class;
        }
        panels[1] = new FileManagerPanel(this, s, profileManager, c);
        setPanels(panels);
    }

    /**
     * Starts from a fresh Query. If the user declines to overwrite a selected stored query, the
     * method returns and the dialog stays open. Otherwise the copied id marks the query as
     * existing for saveImpl.
     */
    @Override
    protected void okPressed() {
        Query query = new Query();
        if (profileManager.getSelectedValue() instanceof Query) {
            Query selectedQuery = (Query) profileManager.getSelectedValue();
            if (selectedQuery.getId() != null) {
                if (!GuiUtils.confirmOverwrite(this, selectedQuery.getName())) {
                    return;
                }
                query.setId(selectedQuery.getId());
            }
        }
        query.setName(profileManager.getDocumentName());
        query.setDescription(queryPanel.getQueryDescription());
        query.setTransformId(queryPanel.getTransformationId());
        Dir activeFolder = profileManager.getActiveFolder();
        // With no active folder, the query goes into the manager's root directory.
        query.setParentDirId(activeFolder != null ?
                activeFolder.getId() : profileManager.getRootDirectory().getId());
        query.setUser((User) ServerUserCache.getUser());
        try {
            query.setSearchRequest(requestPanel.getSearchRequest());
            saveImpl(query);
        } catch (IOException ex) {
            profileManager.handleException(ex);
        }
    }

    /**
     * startRequest runs on the calling thread before the worker starts, and the matching
     * stopRequest is posted back to the Swing thread only on success.
     */
    private void saveImpl(final Query query) {
        profileManager.startRequest("dialog.saveQuery.msg.saving");
        new Thread() {
            @Override
            public void run() {
                try {
                    // Computed before the server call, because the id is set right after and would
                    // make every query look existing.
                    boolean newQuery = (query.getId() == null);
                    Long userQueryId = FileService.create(query).getId();
                    query.setId(userQueryId);
                    // For a new query the name is appended to the selected folder path, for
                    // example "Reports" and "Weekly" give "Reports", the server separator, then
                    // "Weekly". At the root the generated path is empty, so the result is just
                    // "Weekly" with no leading separator. An existing query keeps the selected
                    // path as generated.
                    String path = Utilities.generatePath(
                            profileManager.getSelectedPath());
                    if (newQuery) {
                        if (path.length() > 0) {
                            path += Config.getServerPathSeparator();
                        }
                        path += profileManager.getDocumentName();
                    }
                    RecentList recentList = RecentList.getInstance();
                    recentList.addAndStore(RecentListItem.createQueryItem(
                            query, path));
                    // The request container now refers to the stored query, including its server
                    // id.
                    requestPanel.setSearchRequestContainer(query);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            profileManager.stopRequest();
                            modalResult = -1;
                            close();
                        }
                    });
                } catch (ServerSideException ex) {
                    profileManager.handleException(ex);
                }
            }
        }.start();
    }

    public void setRequestContainer(final ISearchRequestContainer requestPanel) {
        this.requestPanel = requestPanel;
    }


}
