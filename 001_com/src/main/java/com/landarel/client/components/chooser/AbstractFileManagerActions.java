package com.landarel.client.components.chooser;

import com.landarel.client.actions.ActionUtils;
import com.landarel.view.file.IFileManagementProvider;

import java.awt.Window;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Base of the file manager actions: holds the file manager they work on and keeps their enabled
 * state up to date.
 */
public abstract class AbstractFileManagerActions implements IServerFileManagerActions {

    /**
     * Action on the files of the manager, named from its key; enabled as calculateEnablingState says.
     */
    protected abstract class FileAction extends AbstractAction implements IFileAction {

        public FileAction(String key) {
            ActionUtils.configureAction(this, key);
        }

        protected boolean calculateEnablingState() {
            return true;
        }

        public void updateState() {
            setEnabled(calculateEnablingState());
        }
    }

    protected IFileManagementProvider manager;

    public AbstractFileManagerActions(IFileManagementProvider manager) {
        this.manager = manager;
    }

    /**
     * @return the window holding the file manager, the owner of the dialogs the actions open
     */
    protected Window getOwnerWindow() {
        return manager.getComponent() instanceof Window ? (Window) manager.getComponent()
                : SwingUtilities.getWindowAncestor(manager.getComponent());
    }

    public void updateStates() {
        IFileAction[] actions = getCommonActions();
        for (int i = 0; i < actions.length; i++) {
            actions[i].updateState();
        }
    }
}
