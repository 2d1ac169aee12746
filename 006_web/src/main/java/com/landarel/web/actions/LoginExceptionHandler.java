/*
 * Struts exception handler for the login flow that maps the exception type to a localized message,
 * stores it as "error" and returns the "failure" forward. The message bundle comes from a request
 * attribute and the locale from the current session, both under the keys Struts uses for them.
 */
package com.landarel.web.actions;

import com.landarel.exception.LoginException;

import java.rmi.ConnectException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.util.MessageResources;

public class LoginExceptionHandler extends ExceptionHandler {

    public ActionForward execute(final Exception ex,
                                 final ExceptionConfig exConfig, 
                                 final ActionMapping mapping, 
                                 final ActionForm formInstance, 
                                 final HttpServletRequest request, 
                                 final HttpServletResponse response)
        throws ServletException 
    {
        final MessageResources resources = (MessageResources)
            request.getAttribute("org.apache.struts.action.MESSAGE");

        // getSession(false) never creates a session for a failed login, and when there is none the
        // locale stays null.
        final HttpSession session = request.getSession(false);
        final Locale locale = (session == null) ? null : (Locale)
            session.getAttribute("org.apache.struts.action.LOCALE");

        String message = null;
        ex.printStackTrace();
        // The checks run in order: java.rmi.ConnectException gives "error.cannotConnect",
        // LoginException gives "error.invalidLogin", and anything else gives "error.common".
        if (ex instanceof ConnectException) {
            message = resources.getMessage(locale, "error.cannotConnect");
        } else if (ex instanceof LoginException) {
            message = resources.getMessage(locale, "error.invalidLogin");
        } else {
            message = resources.getMessage(locale, "error.common");
        }

        request.setAttribute("error", message);
        return mapping.findForward("failure");
    }
}
