package com.landarel.client.actions;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.FrameManager;
import com.landarel.client.util.view.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that works on the window it is invoked from: the window of the
 * event's source, or else the active main window.
 */
public abstract class DynamicAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
        ActionDataProvider info = null;
        if (e != null && e.getSource() instanceof Component) {
            info = GuiUtils.findActionDataProvider((Component) e.getSource());
        }
        if (info == null) {
            info = FrameManager.getInstance().getActiveFrame();
        }
        if (info != null) {
            actionPerformedImpl(info);
        }
    }

    protected abstract void actionPerformedImpl(ActionDataProvider info);
}
