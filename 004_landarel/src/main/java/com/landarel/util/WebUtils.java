/*
 * Builds the relative URL that links to an entity. getUrlForEntity takes the struts action from
 * getActionName, the id parameter name from entityClassToIdString and the value from getId.
 * Attachments go to the attachment page, and null goes to the dashboard. The class-based helpers
 * compare exact classes, so a subclass of Dir or Document gets the default branch there.
 */
package com.landarel.util;

import com.landarel.entity.Attachment;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.Query;

import org.jdom.Element;

/**
 * Helpers for building action names and URLs for entities.
 */
public class WebUtils implements WebConstants {
    public static String entityClassToIdString(Class cl) {
        // Only Dir and Query use "id"; every other class, including Document and Element, uses
        // "id2".
        if (cl != Dir.class && cl != Query.class)
            return ID2;
        return ID;
    }

    public static String getActionName(Class cl) {
        if (cl != Dir.class && cl != Document.class) {
            return VIEW_CONTENT_ACTION_NAME;
        }
        return BROWSE_ACTION_NAME;        
    }

    public static String getActionName(Object obj) {
        Class entityClass;
        // A null object is treated as a Dir and so gets the browse action.
        if (obj == null) {
            entityClass = Dir.class;
        } else {
            entityClass = obj.getClass();
        }
        return getActionName(entityClass);
    }

    public static Long getId(Object obj) {
        if (obj instanceof Dir) {
            return ((Dir) obj).getId();
        } else if (obj instanceof Document) {
            return ((Document) obj).getId();
        } else if (obj instanceof Query) {
            return ((Query) obj).getId();
        } else if (obj instanceof Element) {
            // Elements carry their id in the ipad_id attribute. A value that is not numeric makes
            // the Long constructor throw NumberFormatException.
            String id = ((Element)obj).getAttributeValue("ipad_id");
            if (id != null) {
                return new Long(id);
            }
        } else if (obj instanceof Attachment) {
            return ((Attachment)obj).getId();
        }
        return null;
    }

    public static String getUrlForEntity(Object entity) {
        if (entity == null)
            return DASHBOARD_ACTION_NAME;

        if (entity instanceof Attachment)
            return ATTACHMENT_PATH + '?' + ID + '=' + getId(entity);

        String url = getActionName(entity);
        // Example: a Document with id 5 in dir 3 gives "Browse.do?id2=5&id=3". A Query with id 7
        // gives "ViewContent.do?id=7". An entity getId cannot read puts "null" in the URL.
        url += "?" + entityClassToIdString(entity.getClass()) + "=" + getId(entity);
        if (entity instanceof Document) {
            Long dirId = ((Document) entity).getParentDirId();
            if (dirId != null) {
                url += "&" + "id=" + dirId;
            }
        }
        return url;
    }
}
