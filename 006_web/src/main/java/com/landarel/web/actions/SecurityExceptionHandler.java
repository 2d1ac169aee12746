/*
 * Struts exception handler that answers any exception routed to it with the localized
 * "error.notPermittedToRead" message under the "error" attribute and the "error" forward. The
 * bundle comes from the request and the locale from the session, which is read without creating
 * one.
 */
package com.landarel.web.actions;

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

public class SecurityExceptionHandler extends ExceptionHandler {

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

        // This is the same lookup as in the login handler: a request without a session gets a null
        // locale rather than a new session.
        final HttpSession session = request.getSession(false);
        final Locale locale = (session == null) ? null : (Locale)
            session.getAttribute("org.apache.struts.action.LOCALE");

        String message = null;
        ex.printStackTrace();
        // The exception type is not inspected, so every cause is printed and answered with this
        // same message.
        message = resources.getMessage(locale, 
                                       "error.notPermittedToRead");

        request.setAttribute("error", message);
        return mapping.findForward("error");

    }
}
