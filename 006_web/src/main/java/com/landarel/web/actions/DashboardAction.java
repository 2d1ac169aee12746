/*
 * Puts the user's dashboard reports and favorites from UserDataCache into the request and builds a
 * link that reloads the same page with cache=0 added.
 */
package com.landarel.web.actions;

import com.landarel.web.UserDataCache;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Action class for DashboardAction . All action class must be inherited
 * from org.apache.struts.action.Action
 */
public class DashboardAction extends AbstractSessionAction {

    protected void setCustomAttributes(HttpServletRequest request, 
                                       UserDataCache udc, 
                                       boolean cache) 
        throws Exception 
    {
        request.setAttribute("dashboardReports", 
                             udc.getDashboardReportMap());
        Map favorites = udc.getUserFavoritesMap();
        request.setAttribute("favorites", favorites);        
    }

    
    protected String createRefreshHref(HttpServletRequest request, 
                                       UserDataCache udc) 
        throws Exception 
    {
        String href = request.getRequestURI();
        // cache=0 goes first and any original query string follows: /Dashboard.do?x=1 becomes
        // /Dashboard.do?cache=0&x=1, and with no query string the href ends at cache=0.
        href += ("?cache=0");
        if (request.getQueryString() != null) {
            href += "&" + request.getQueryString();
        }

        return href;
    }    
    
}
