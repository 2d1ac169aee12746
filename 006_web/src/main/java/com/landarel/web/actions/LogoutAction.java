package com.landarel.web.actions;

import com.landarel.web.Utilities;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class for LogoutAction . All action class must be inherited
 * from org.apache.struts.action.Action
 */
public class LogoutAction extends Action {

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
        Utilities.doLogout(request);
        Cookie loginCookie = Utilities.findLoginCookie(request);
        if (loginCookie != null) {
            loginCookie.setMaxAge(0);
            response.addCookie(loginCookie);
        }
        return mapping.findForward("success");
    }
}
