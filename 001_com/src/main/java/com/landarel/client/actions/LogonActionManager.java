/*
 * Lazily created singleton that owns one login action and one logout action and keeps their
 * enabled states opposite, following the online status. On construction it registers with
 * OnlineStatusManager and calls statusChanged once, so both actions start in the correct state.
 * Every later status event repeats the same check. Callers share the two actions through the
 * getters.
 */
package com.landarel.client.actions;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.util.net.OnlineStatusEvent;
import com.landarel.client.util.net.OnlineStatusListener;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.serverside.LoginPerformer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class LogonActionManager implements OnlineStatusListener {
    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static LogonActionManager Instance;

    private LoginAction loginAction = new LoginAction();
    private LogoutAction logoutAction = new LogoutAction();

    protected static class LoginAction extends DynamicAction {
        public LoginAction() {
            ActionUtils.configureAction(this, "login");
        }

        /**
         * The frame comes from the ActionDataProvider that DynamicAction hands in, not from a
         * stored owner. The false flag is passed to LoginPerformer as it stands.
         */
        protected void actionPerformedImpl(ActionDataProvider info) {
            LoginPerformer.getInstance().login(info.getFrame(), false);
        }
    }

    protected static class LogoutAction extends AbstractAction {
        public LogoutAction() {
            ActionUtils.configureAction(this, "logout");
        }

        public void actionPerformed(ActionEvent e) {
            LoginPerformer.getInstance().logout();
        }
    }

    public static LogonActionManager getInstance() {
        if(Instance == null) {
            Instance = new LogonActionManager();
        }
        return Instance;
    }

    private LogonActionManager() {
        OnlineStatusManager.getInstance().addListener(this);
        // The event argument is never read, so passing null simply forces the first sync with the
        // current status.
        statusChanged(null);
    }

    public Action getLoginAction() {
        return loginAction;
    }

    public Action getLogoutAction() {
        return logoutAction;
    }

    public void statusChanged(OnlineStatusEvent event) {
        // The status is read from the manager rather than from the event. For example, when
        // online, login is disabled and logout is enabled.
        boolean online = OnlineStatusManager.getInstance().isOnline();
        loginAction.setEnabled(!online);
        logoutAction.setEnabled(online);
    }
}
