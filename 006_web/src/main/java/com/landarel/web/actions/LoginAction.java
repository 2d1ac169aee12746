/*
 * Handles a login form submission. The password is hashed and checked through Utilities.doLogin,
 * and on success an optional long-lived cookie is set before the request goes straight to a new
 * DashboardAction, so the dashboard renders in the same request. A failed or empty submission goes
 * to the "failure" forward.
 */
package com.landarel.web.actions;

import com.landarel.util.HashUtil;
import com.landarel.web.Constants;
import com.landarel.web.Utilities;
import com.landarel.web.forms.LoginForm;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class for LoginAction . All action class must be inherited
 * from org.apache.struts.action.Action
 */
public class LoginAction extends Action implements Constants {

    /**
     * Method execute
     *
     * @param    mapping             an ActionMapping
     * @param    form                an ActionForm
     * @param    request             a  HttpServletRequest
     * @param    response            a  HttpServletResponse
     *
     * @return   an ActionForward
     *
     */
    public ActionForward execute(ActionMapping mapping, 
                                 ActionForm form, 
                                 HttpServletRequest request, 
                                 HttpServletResponse response) 
        throws Exception 
    {
        final LoginForm loginForm = (LoginForm) form;
        final String name = loginForm.getUserName();
        // A missing user name skips hashing and login entirely, and the error marker set at the
        // end is not added.
        if (name == null) {
            return mapping.findForward("failure");
        }
        // Only the digest is passed to doLogin and stored in the cookie, so both work with the
        // hashed form rather than the typed password.
        final String password = HashUtil.digest(loginForm.getPassword());
        if (Utilities.doLogin(request, name, password) != null) {
            if (loginForm.getRememberPassword()) {
                // The cookie value joins the name and the digest with "~~~", and Integer.MAX_VALUE
                // seconds is roughly 68 years.
                final Cookie loginCookie = 
                    new Cookie("iPad-login-cookie", 
                               name + "~~~" + password);
                // 2^31 - 1
                loginCookie.setMaxAge(Integer.MAX_VALUE); 
                loginCookie.setHttpOnly(true);
                // The Secure flag copies the login request, so a login over plain HTTP yields a
                // cookie without it.
                loginCookie.setSecure(request.isSecure());
                response.addCookie(loginCookie);
            }
            // The incoming mapping and form are reused, so the dashboard action resolves its
            // forwards against this login mapping.
            DashboardAction dashAction = new DashboardAction();
            return dashAction.execute(mapping, form, request, response);
        }
        // On failure "selectedPath" carries the message key "error.login", not a path table.
        request.setAttribute("selectedPath", "error.login");

        return mapping.findForward("failure");
    }
}
