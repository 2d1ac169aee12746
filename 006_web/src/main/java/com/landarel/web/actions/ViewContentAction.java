/*
 * Shows either a report or a tag's content, chosen by which request id is set, and leaves
 * SessionAction to build the breadcrumb and refresh links around it.
 */
package com.landarel.web.actions;

import com.landarel.entity.Element;
import com.landarel.entity.Query;
import com.landarel.web.UserDataCache;

import javax.servlet.http.HttpServletRequest;

/**
 * Action class for ViewContentAction . All action class must be inherited
 * from org.apache.struts.action.Action
 */
public class ViewContentAction extends SessionAction {


    protected String getActionName() {
        return "ViewContent.do";
    }

    protected Class idsToClass(Long id, Long id2) {
        // A present id means a query, and otherwise the target is the element in id2.
        // setAdditionalAttributes makes the same choice, so id=4 loads report 4 and id2=9 alone
        // loads tag 9.
        return (id != null)? 
            Query.class :
            Element.class;
    }

    protected void setAdditionalAttributes(HttpServletRequest request, 
                                           Long id, 
                                           Long id2,
                                           UserDataCache udc, 
                                           boolean cache) 
        throws Exception 
    {
        final String content = 
            (id != null)? 
            udc.getReportContent(id, cache) :
            udc.getTagContent(id2, cache);
        request.setAttribute("content", content);   
    }
    

}
