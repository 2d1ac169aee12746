/*
 * Struts form bean that carries the user name, password and remember-password flag from the login
 * page. Each property is a plain field with a getter and setter, so the framework can fill it from
 * the request and read it back when the page is redrawn.
 */
package com.landarel.web.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Contains form with login
 */
public class LoginForm extends ActionForm {
    private String userName;
    private String password;
    private boolean rememberPassword;


    public LoginForm() {
        super();
        // A new form starts with remember-password switched on, so the login page shows it
        // checked.
        setRememberPassword(true);
    }

    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // An unchecked checkbox sends no parameter, so a submitted form starts with the flag off
        // and only a checked box turns it on again.
        if (request.getParameter("userName") != null) {
            setRememberPassword(false);
        }
    }

    /**
     * @return password to log into system
     */

    public String getPassword() {
        return password;
    }

    public boolean getRememberPassword() {
        return rememberPassword;
    }

    /**
     * @return login to access system
     */

    public String getUserName() {
        return userName;
    }

    /**
     * @param password <code>login</code>'s password
     */

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRememberPassword(boolean remember) {
        this.rememberPassword = remember;
    }

    /**
     * @param userName <code>login</code> used for system access
     */

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
