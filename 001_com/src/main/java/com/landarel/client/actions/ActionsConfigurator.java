package com.landarel.client.actions;

import javax.swing.Action;

/**
 * Gives the actions configured for a component class, each under its name and
 * with its accelerator (see EditorTab.registerConfiguredActions). No actions
 * are configured for any class yet.
 */
public class ActionsConfigurator {
    private static final Action[] NO_ACTIONS = new Action[0];

    private static ActionsConfigurator Instance;

    public static ActionsConfigurator getInstance() {
        if (Instance == null) {
            Instance = new ActionsConfigurator();
        }
        return Instance;
    }

    public Action[] getActions(Class componentClass) {
        return NO_ACTIONS;
    }
}
