/*
 * Action that asks for a new password in VChangePasswordDialog and, unless the dialog is canceled,
 * sends the digest to the server through ServerUserCache. It then updates the cached user and any
 * saved login. Server errors are shown to the user; IO errors are only logged.
 */
package com.landarel.client.actions;

import com.landarel.client.dialogs.VChangePasswordDialog;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.serverside.LoginInfo;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.User;
import com.landarel.util.HashUtil;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Tools &gt; Change password (server part of the menu): the logged user changes
 * his own password.
 */
public class ChangePasswordAction extends AbstractAction {
    private JFrame owner;

    public ChangePasswordAction(JFrame owner) {
        ActionUtils.configureAction(this, "changePassword");
        this.owner = owner;
        putValue("online", true);
    }

    public void actionPerformed(ActionEvent e) {
        VChangePasswordDialog dlg = new VChangePasswordDialog(owner);
        dlg.show();
        if (!dlg.wasCanceled()) {
            try {
                User user = (User) ServerUserCache.getUser();
                // Only the digest of the typed password is sent and stored in this method, never
                // the plain text.
                String newDigest = HashUtil.digest(dlg.getNewPassword());
                // The user's stored digest is passed as the old password, and the cached user is
                // changed only after this call returns, so a server failure leaves the cached user
                // as it was.
                ServerUserCache.getInstance().changePassword(user, user.getPassword(), newDigest);
                user.setPassword(newDigest);
                // a remembered password must follow the change
                LoginInfo info = LoginInfo.load();
                // The login is saved again only when one was saved before, so a user who never
                // stored a login does not get one stored now.
                if (info != null) {
                    LoginInfo.save(user.getLogin(), newDigest);
                }
                GuiUtils.showMessage(owner, "dialog.changepassword.message.ok", "dialog.title.info");
            }
            catch (ServerSideException ex) {
                GuiUtils.showErrorMessage(owner, ex);
            }
            catch (IOException ex) {
                LogUtils.log(ex);
            }
        }
    }
}
