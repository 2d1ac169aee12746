package com.landarel.client.editor.menu;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.util.AttachmentLoader;
import com.landarel.client.util.ExternalApplicationService;
import com.landarel.client.util.OpenHyperlinkApplicationRegistry;
import com.landarel.client.util.net.OnlineStatusManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;

import org.apache.commons.lang.SystemUtils;

/**
 * A base class for the context menu builder which handles entity types that can be opened by an external application
 * and have a link. (Image and Link)
 */
public abstract class ExtOpenableEntityContextMenuBuilder extends OpenableEntityContextMenuBuilder {
    private Action selectAppAction;

    /**
     * The action which opens the entity with a given application
     */
    private static class OpenWithAppAction extends AbstractAction {
        private String application;
        final ExtOpenableEntityContextMenuBuilder builder;

        public OpenWithAppAction(ExtOpenableEntityContextMenuBuilder builder, File appFile) {
            super(getFileChooser().getName(appFile), getFileChooser().getIcon(appFile));
            this.builder = builder;
            application = appFile.getAbsolutePath();
        }

        public void actionPerformed(ActionEvent e) {
            builder.openWithApp(application);
        }
    }

    /**
     * The action which shows the file dialog to choose a new application
     */
    private static class SelectAppAction extends AbstractAction {
        final ExtOpenableEntityContextMenuBuilder builder;

        public SelectAppAction(ExtOpenableEntityContextMenuBuilder builder) {
            this.builder = builder;
            ActionUtils.configureAction(this, "openWithOther");
        }

        public void actionPerformed(ActionEvent e) {
            if (getFileChooser().showOpenDialog(builder.editorPane) == JFileChooser.APPROVE_OPTION) {
                builder.openWithApp(getFileChooser().getSelectedFile().getAbsolutePath());
            }
        }
    }

    /**
     * Returns the file chooser used to let the user pick an application
     *
     * @return The file chooser
     */
    private static JFileChooser getFileChooser() {
        return ExternalApplicationService.getInstance().getFileChooser();
    }

    /**
     * @see com.landarel.client.editor.menu.OpenableEntityContextMenuBuilder#buildMenu(javax.swing.JMenu)
     */
    protected void buildMenu(JMenu menu) {
        super.buildMenu(menu);
        if (menu.getItem(0) == getCopyAction()) {
            menu.insert(createOpenWithMenu(), 0);
            menu.insertSeparator(1);
        } else {
            menu.insert(createOpenWithMenu(), 1);
        }
    }

    /**
     * Creates the action which shows the file dialog to choose a new application
     *
     * @return The action which shows the file dialog to choose a new application
     * @see #getOpenWithAction()
     */
    protected Action createOpenWithAction() {
        return new SelectAppAction(this);
    }

    /**
     * Creates the "Open With" menu
     *
     * @return The menu listing supported external applications
     */
    protected JMenu createOpenWithMenu() {
        JMenu menu = ActionUtils.createMenu("openWith");
        List applications = OpenHyperlinkApplicationRegistry.getInstance().getApplications(textEntity.getType());
        if (applications != null && applications.size() > 0) {
            for (int i = 0; i < applications.size(); i++) {
                File appFile = new File((String) applications.get(i));
                menu.add(new OpenWithAppAction(this, appFile));
            }
            menu.addSeparator();
        }
        Action action = getOpenWithAction();
        menu.add(action);
        if (!OnlineStatusManager.getInstance()
                .isOnline() && (AttachmentLoader.getInstance().getLocalResource(this.textEntity.getLink()) == null)) {
            action.setEnabled(false);
        } else {
            (getOpenWithAction()).setEnabled(true);
        }
        return menu;
    }

    /**
     * Returns the open action, only available on Mac OS and Windows
     *
     * @see com.landarel.client.editor.menu.OpenableEntityContextMenuBuilder#getOpenAction()
     */
    public Action getOpenAction() {
        return (!SystemUtils.IS_OS_MAC && !SystemUtils.IS_OS_WINDOWS) ? null : super.getOpenAction();
    }

    /**
     * Returns the action which shows the file dialog to choose a new application
     *
     * @return The action which shows the file dialog to choose a new application
     * @see #createOpenWithAction()
     */
    public Action getOpenWithAction() {
        if (selectAppAction == null) {
            selectAppAction = createOpenWithAction();
        }
        return selectAppAction;
    }

    /**
     * Opens the attachment inside an application
     *
     * @param application The absolute path of the application
     */
    private void openWithApp(String application) {
        ExternalApplicationService.getInstance()
                .openWithApp(editorPane, application, textEntity.getType(), textEntity.getLink());
    }
}
