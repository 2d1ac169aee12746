/*
 * Menu action that opens a file entity in a tab. It is built either from a saved XML element,
 * which recreates the entity by reflection, or from an existing entity whose presentation supplies
 * the title and icon. When triggered, it requires a successful login and asks the file service for
 * the entity's path. It then hands the entity and path to the persistence helper, which opens
 * them.
 */
package com.landarel.client.menu;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.TabbedContainer;
import com.landarel.client.actions.DynamicAction;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.Shortcut;
import com.landarel.view.file.FilePresentationFactory;
import com.landarel.view.file.FilePresentationUtils;
import com.landarel.view.file.IFilePresentation;

import javax.swing.Action;
import javax.swing.Icon;

import org.jdom.Element;

public class OpenFileAction extends DynamicAction {

    private IFileEntity file;

    public OpenFileAction(Element element) {
        final String name = element.getAttributeValue("name");
        putValue(Action.NAME, name);
        // Any failure here is only logged, such as a missing attribute, a class that cannot be
        // loaded or a non-numeric id; the action then keeps its name but may lack an icon or a
        // fully set up file.
        try {
            final String className = element.getAttributeValue("className");
            final Long id = new Long(element.getAttributeValue("id"));
            // The named class must have a public no-argument constructor and implement
            // IFileEntity.
            file = (IFileEntity) Class.forName(className).newInstance();
            file.setName(name);
            if (file instanceof IFileEntity)
                file.setId(id);
            else if (file instanceof Element)
                ((Element) file).setAttribute("ipad_id", id.toString());
            if (file instanceof Shortcut) {
                final String entityClassName = element.getAttributeValue("entityClassName");
                ((Shortcut) file).setEntityClassName(entityClassName);
                final String entityId = element.getAttributeValue("entityId");
                ((Shortcut) file).setEntityId(new Long(entityId));
            }
            final Icon icon = FilePresentationUtils.getIcon(file);
            putValue("SmallIcon", icon);
        } catch (Exception ex) {
            LogUtils.log(ex);
        }
    }

    public OpenFileAction(final IFileEntity file) {
        this.file = file;
        final IFilePresentation fp = FilePresentationFactory
                .getPresentation(file);
        putValue(Action.NAME, fp.getTitle());
        putValue(Action.SMALL_ICON, fp.getIcon());
    }

    protected void actionPerformedImpl(final ActionDataProvider info) {
        // Directories are not opened; triggering them does nothing.
        if (file instanceof Dir)
            return;
        final TabbedContainer tc = info.getTabbedContainer();
        // If the login does not succeed, nothing is opened.
        if (LoginPerformer.getInstance().login(info.getFrame()))
            try {
                final Object[] path;
                // A shortcut's path is that of the entity it points to, while the shortcut itself
                // is what gets opened.
                if (file instanceof Shortcut) {
                    final Shortcut shortcut = (Shortcut) file;
                    path = FileService.getEntityPath(shortcut.getEntityClass(),
                            shortcut.getEntityId());
                } else {
                    path = FileService.getEntityPath(file.getClass(), file
                            .getId());
                    // Replaces the stored entity with the server's current copy, so later calls
                    // and getFile see the reloaded object.
                    file = FileService.getFileById(file.getClass(), file
                            .getId());
                }
                PersistentUtils.openFile(file, Utilities
                        .generatePath(path), tc);
            } catch (ServerSideException ex) {
                GuiUtils.showPreparedErrorMessage(tc.getTabbedPane(), ex
                        .getMessage());
            }
    }

    public IFileEntity getFile() {
        return file;
    }
}
