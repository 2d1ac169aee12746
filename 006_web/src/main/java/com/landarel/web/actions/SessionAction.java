/*
 * Base for page actions that take an entity selected by the "id" and "id2" request parameters, let
 * a subclass add its own attributes, then publish an HTML breadcrumb table and refresh links for
 * it. The breadcrumb comes from UserDataCache.getPath: each object on the path is turned into
 * table cells by a builder chosen by its type, and the cells are joined by arrow cells inside one
 * table row. Links are built with Utilities.getUrlForAction, and entity names placed in links pass
 * through escapeAttribute first. Subclasses supply the id-to-class mapping and the extra
 * attributes.
 */
package com.landarel.web.actions;

import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Query;
import com.landarel.entity.Shortcut;
import com.landarel.exception.EntityNotFoundException;
import com.landarel.util.WebConstants;
import com.landarel.web.Constants;
import com.landarel.web.ServerKeeper;
import com.landarel.web.UserDataCache;
import com.landarel.web.Utilities;
import com.landarel.web.templates.ServerTemplateTransformer;
import com.landarel.web.templates.ServerTemplateTransformerBuilder;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;
import org.jdom.Element;

/**
 * Action class for SessionAction . All action class must be inherited
 * from org.apache.struts.action.Action
 */
public abstract class SessionAction extends AbstractSessionAction 
    implements Constants, WebConstants 
{

    /**
     * The icon markup is inserted as-is into the generated cells, and each row builder picks one
     * by entity type.
     */
    protected static final String ARROW_IMG = 
        "<IMG src=\"images/black-arrow16.gif\" />";
    protected static final String DIR_IMG = 
        "<IMG src=\"images/folderopen-icon.png\" />";
    protected static final String DIR_RESTRICTED_IMG = 
        "<IMG src=\"images/folder-restricted16.gif\" />";    
    protected static final String DOC_IMG = 
        "<IMG src=\"images/document.png\" />";
    protected static final String DOC_RESTRICTED_IMG = 
        "<IMG src=\"images/document-restricted16.gif\" />";    
    protected static final String GROUP_IMG = 
        "<IMG src=\"images/group16.png\" />";
    protected static final String GROUP_RESTRICTED_IMG = 
        "<IMG src=\"images/group-restricted16.gif\" />";    
    protected static final String QUERY_IMG = 
        "<IMG src=\"images/query.gif\" />";
    protected static final String SHORTCUT_IMG = 
        "<IMG src=\"images/shortcut.gif\" />";
    protected static final String TAG_IMG = 
        "<IMG src=\"images/tag.gif\" />";
    protected static final String USER_IMG = 
        "<IMG src=\"images/user16.png\" />";
    protected static final String USER_RESTRICTED_IMG = 
        "<IMG src=\"images/user-restricted16.gif\" />";    
    

    /**
     * Wraps content in a TD without escaping, so callers pass text that is already fit for HTML.
     */
    protected String createCell(String content) {
        StringBuffer cell = new StringBuffer();
        cell.append("<TD>");
        cell.append(content);
        cell.append("</TD>");
        return cell.toString();
    }

    /**
     * Builds a clipped link cell. id and id2 go unchanged to Utilities.getUrlForAction, either may
     * be null, and content goes raw inside the anchor.
     */
    protected String createCell(String action, 
                                Long id, 
                                Long id2, 
                                String content) 
    {
        StringBuffer cell = new StringBuffer();
        final String url = Utilities.getUrlForAction(action, id, id2);
        cell.append("<TD><DIV class='clip'><A href=\"");
        cell.append(url);
        cell.append("\">");
        cell.append(content);
        cell.append("</A></DIV></TD>");
        return cell.toString();
    }

    protected String createDirRow(Dir dir, 
                                  UserDataCache udc) 
        throws Exception 
    {
        String iconString = null;
        // A directory with a parent gets the folder icon. A top-level directory is looked up as
        // some user's home directory and gets the group or user icon according to that owner.
        if (dir.getParentDirId() != null) {
            iconString = DIR_IMG;
        } else {
            IUser user = udc.getUserByHomeId(dir.getId());
            if (user.isGroup()) {
                iconString = GROUP_IMG;
            } else {
                iconString = USER_IMG;
            }
        }
        final String iconCell = createCell(iconString);
        
        final String name = udc.getDirectoryName(dir);
        // Directory links go to Browse.do with only the directory id, and the shown name comes
        // from udc.getDirectoryName rather than from the Dir itself.
        final String descriontionCell = createCell("Browse.do",
                                                   dir.getId(),
                                                   null,
                                                   escapeAttribute(name));
        return iconCell + descriontionCell;
    }

    protected String createDocumentRow(Document doc, 
                                       UserDataCache udc) 
        throws Exception 
    {
        final String iconString = DOC_IMG;
        // Document links also go to Browse.do, passing the parent directory as id and the document
        // as id2.
        final String descriptionCell = 
            createCell("Browse.do", 
                       doc.getParentDirId(), 
                       doc.getId(), 
                       escapeAttribute(doc.getName()));
        // Unlike directory rows, the icon sits in a fixed 30-wide, right-aligned clipped cell.
        return 
            "<TD width=30 align='right'><DIV class='clip'>" +
            iconString +
            "</DIV></TD>" +
            descriptionCell;
    }

    protected String createElementRow(Element el, 
                                      UserDataCache udc) 
    {
        final String iconStr = 
            "<TD width=30 align='right'><DIV class='clip'>" + 
            TAG_IMG + "</DIV></TD>";
        // The element's namespace URI picks the transformer, which renders the element into the
        // text shown in the link.
        final String uri = el.getNamespaceURI();
        final ServerTemplateTransformer stt = 
            new ServerTemplateTransformerBuilder()
            .createTransformerByUri(uri, 1);
        
        // ipad_id must hold a decimal long, because Long.valueOf throws NumberFormatException on a
        // missing (null) or non-numeric value.
        final String idStr = el.getAttributeValue("ipad_id");
        final String elDescription = stt.transform(el, 6);
        
        // The element id goes in as id2 with id null, which ViewContentAction maps to Element and
        // tag content.
        return iconStr + 
            createCell("ViewContent.do",
                       null,
                       Long.valueOf(idStr),
                       elDescription);
    }

    protected String createQueryRow(Query query) {
        final String iconStr = 
            "<TD width=30 align='right'><DIV class='clip'>" +
            QUERY_IMG + "</DIV></TD>";
        // Query links pass the query id as id with id2 null, which ViewContentAction maps to Query
        // and report content.
        return iconStr +
            createCell("ViewContent.do",
                       query.getId(),
                       null,
                       escapeAttribute(query.getName()));
    }

    protected String createRefreshLink(HttpServletRequest request, 
                                       UserDataCache udc) 
        throws Exception 
    {
        // Both the bundle and the locale are read from request attributes here, while the
        // exception handlers take the locale from the session.
        MessageResources resources = (MessageResources)
            request.getAttribute("org.apache.struts.action.MESSAGE");

        Locale locale = (Locale)
            request.getAttribute("org.apache.struts.action.LOCALE");
        
        String label = resources.getMessage(locale, 
                                            "refreshFromServer");
        // This is the same href as createRefreshHref but escaped for the attribute, so
        // /V.do?cache=0&id=5 is written as /V.do?cache=0&amp;id=5. The label goes in unescaped.
        String href = request.getRequestURI();
        href += ("?cache=0");
        if (request.getQueryString() != null) {
            href += "&" + request.getQueryString();
        }

        StringBuffer result = new StringBuffer();
        result.append("<a href=\"").append(escapeAttribute(href)).append("\">")
            .append(label).append("</a>");

        return result.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character, so
     * Tom's <a&b> becomes Tom&#39;s &lt;a&amp;b&gt;. A null value throws NullPointerException at
     * value.length().
     */
    private static String escapeAttribute(String value) {
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&':  out.append("&amp;");  break;
            case '<':  out.append("&lt;");   break;
            case '>':  out.append("&gt;");   break;
            case '"':  out.append("&quot;"); break;
            case '\'': out.append("&#39;");  break;
            default:   out.append(c);
            }
        }
        return out.toString();
    }

    protected String createRefreshHref(HttpServletRequest request, 
                                       UserDataCache udc) 
        throws Exception 
    {
        // The unescaped href, for pages that build their own link; cache=0 goes before the
        // original query string.
        String href = request.getRequestURI();
        href += ("?cache=0");
        if (request.getQueryString() != null) {
            href += "&" + request.getQueryString();
        }

        return href;
    }    

    protected String 
        createSelectedPathTable(Class type, 
                                Long id, 
                                UserDataCache udc) 
        throws Exception 
    {        
        StringBuffer buff = new StringBuffer();
        // Path entries other than Dir, Document, Query and jdom Element yield no cells and are
        // skipped.
        final Object[] path = udc.getPath(type, id);
        for (int i = 0; i < path.length; i++) {

            String nextRow = null;
            if (path[i] instanceof Dir) {
                nextRow = createDirRow((Dir) path[i], udc);
            } else if (path[i] instanceof Document) {
                nextRow = createDocumentRow((Document) path[i], udc);
            } else if (path[i] instanceof Query) {
                nextRow = createQueryRow((Query) path[i]);
            } else if (path[i] instanceof Element) {
                nextRow = createElementRow((Element) path[i], udc);
            }
            
            if (nextRow != null) {
                // The arrow separator depends on the index and not on whether an earlier row was
                // emitted. For example, a path of a Dir then a Document gives dir cells, an arrow
                // cell, then document cells.
                buff.append((i > 0)?
                            "<TD width=10>" +
                            ARROW_IMG +
                            "</TD>":
                            "");
                buff.append(nextRow);
            }
        }
        // The table start is inserted only after the loop, so an empty path still yields a table
        // with one empty row.
        buff.insert(0 ,"<TABLE><TR>");
        buff.append("</TR></TABLE>");
        return buff.toString();
    }

    protected String createShortcutRow(Shortcut shortcut, 
                                       UserDataCache udc) 
        throws Exception 
    {


        Long id = null;
        String description = null;
       
        // If the server reports the entity as not found, the whole row becomes an empty string, so
        // such a shortcut renders nothing.
        try {
            final String iconString = SHORTCUT_IMG;
        
            // This compares by identity with the entity Element class, not the jdom Element
            // imported above, so only that exact class takes the element branch.
            if (shortcut.getEntityClass() == com.landarel.entity.Element.class) {
                id = shortcut.getEntityId();
                description = shortcut.getName();
                if (description == null) {
                    // With no shortcut name, the entity path is fetched from the server and its
                    // last entry, cast to a jdom Element, supplies the name.
                    final Object[] path = 
                        ServerKeeper.getServerSide().getEntityPath(com.landarel.entity.Element.class, 
                                                                   shortcut.getEntityId(),
                                                                   udc.getUid());
                    final Element element = 
                        (Element) path[path.length-1];
                    description = element.getName();
                }
            } else {
                final IFileEntity file = 
                    ServerKeeper.getServerSide().getFileById(shortcut.getEntityClass(), 
                                                             shortcut.getEntityId(),
                                                             udc.getUid());
                // A shortcut's own name wins over the file's name.
                description = 
                    (shortcut.getName() != null)?
                    shortcut.getName() :
                    file.getName();
                // A document shortcut points at its root element rather than at the document
                // record, and any other file uses its own id.
                if (file instanceof Document) {
                    id = ((Document) file).getRootElementId();
                } else {
                    id = file.getId();
                }
            }

            // Every shortcut links to ViewContent.do with id null, so ViewContentAction treats the
            // target as an element and loads tag content by id2.
            final String descriptionCell = 
                createCell("ViewContent.do",
                           null,
                           id,
                           escapeAttribute(description));
            
            return 
                "<TD width=30 align='right'>" +
                iconString + 
                "</TD>" +
                descriptionCell;
        } catch (EntityNotFoundException re) {
            /* ignore */
            return "";
        }
        
    }
    

    protected abstract String getActionName();
    

    /**
     * A missing or empty parameter gives null, and a non-numeric value throws
     * NumberFormatException from the Long constructor. For example, ?id=&id2=7 gives id null and
     * id2 7.
     */
    protected Long getId(HttpServletRequest request) {
        final String id = request.getParameter("id");
        return ((id != null) && (id.length() > 0))?
            new Long(id) :
            null;
    }

    protected Long getId2(HttpServletRequest request) {
        final String id2 = request.getParameter("id2");
        return ((id2 != null) && (id2.length() > 0))?
            new Long(id2) :
            null;
    }

    /**
     * The subclass maps the id pair to the entity class used for the breadcrumb path lookup.
     */
    protected abstract Class idsToClass(Long id, 
                                        Long id2);

    /**
     * Subclass hook that runs before the breadcrumb is built; cache is passed through unchanged.
     */
    protected abstract void setAdditionalAttributes(HttpServletRequest request, 
                                                    Long id, 
                                                    Long id2,  
                                                    UserDataCache udc, 
                                                    boolean cache) 
        throws Exception;

    protected void setCustomAttributes(HttpServletRequest request, 
                                       UserDataCache udc, 
                                       boolean cache) 
        throws Exception 
    {
        final Long id = getId(request);
        final Long id2 = getId2(request);

        // Nothing is set when both ids are absent. The selected entity is id2 when present and
        // otherwise id, so id=3,id2=7 selects 7 while id=3 alone selects 3.
        if ((id != null) || (id2 != null)) {
            final Long selectedId = (id2 == null)? id :id2;
            // Subclass attributes are set before the path table, so an exception there stops the
            // breadcrumb and refresh attributes from being set.
            setAdditionalAttributes(request,
                                    id,
                                    id2,
                                    udc,
                                    cache);
            
            request.setAttribute("selectedPath",
                                 createSelectedPathTable(idsToClass(id, id2),
                                                         selectedId,
                                                         udc));                        
            // refreshFromServer holds a ready anchor tag, and refreshAttr holds the bare href.
            request.setAttribute("refreshFromServer", 
                                 createRefreshLink(request, udc));
            request.setAttribute("refreshAttr",
                                 createRefreshHref(request, udc));        
        }
    }

}
