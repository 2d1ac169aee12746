/*
 * Struts exception handler that turns any exception routed to it into the localized "cannot
 * retrieve data" message and sends the request to the "error" forward.
 */
package com.landarel.web.actions;

import com.landarel.web.Utilities;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.config.ExceptionConfig;

public class GlobalExceptionHandler extends ExceptionHandler {

    public ActionForward execute(final Exception ex,
                                 final ExceptionConfig exConfig, 
                                 final ActionMapping mapping, 
                                 final ActionForm formInstance, 
                                 final HttpServletRequest request, 
                                 final HttpServletResponse response)
        throws ServletException 
    {
        // The stack trace goes to standard error. The page gets only the looked-up text under the
        // "error" attribute, never the exception itself.
        ex.printStackTrace();
        final String message = 
            Utilities.getMessage("error.cannotRetrieveData",
                                 request);
        
        request.setAttribute("error", message);
        return mapping.findForward("error");
    }
}
