package com.landarel.web.actions;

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

    static Class queryClass;
    static Class elementClass;

    protected Class idsToClass(Long id, Long id2) {
        return (id != null)? 
            ((queryClass == null) ? 
                (queryClass = loadClass("com.landarel.entity.Query")) : queryClass) :
            ((elementClass == null)?
                (elementClass = loadClass("com.landarel.entity.Element")) : elementClass);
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
    

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
