package com.landarel.web.actions;

import com.landarel.web.Utilities;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class for WelcomeAction . All action class must be inherited
 * from org.apache.struts.action.Action
 */
public class WelcomeAction extends Action {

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
        if (Utilities.doAutomaticallyLogin(request) != null) {
            DashboardAction dashAction = new DashboardAction();
            return dashAction.execute(mapping, form, request, response);
        }
        return mapping.findForward("login");
    }
}
