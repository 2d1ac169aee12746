/*
 * Turns file-like entities into display text, icons and tooltips. Icons are loaded once when the
 * class initializes; getIcon and getName branch on the object's runtime type, consult the user and
 * permission caches, and on any exception fall back to an empty icon or the translated "unknown"
 * text instead of throwing.
 */
package com.landarel.view.file;

import com.landarel.client.images.Images;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.cache.ServerUserPermissionCache;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.ExtFileFilter;
import com.landarel.client.util.Inter;
import com.landarel.client.util.Utilities;
import com.landarel.editor.templates.DomTemplateTransformer;
import com.landarel.editor.templates.DomTemplateTransformerBuilder;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IUser;
import com.landarel.entity.Query;
import com.landarel.entity.Shortcut;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.util.CommonUtilities;

import javax.swing.Icon;
import javax.swing.JFileChooser;

import org.jdom.Element;

public class FilePresentationUtils {

  public static final Icon DIR_ICON = Images.getIcon("folder");
  public static final Icon DIR_RESTRICTED_ICON = Images.getIcon("folder-restricted");
  public static final Icon DOCUMENT_ICON = Images.getIcon("document");
  public static final Icon DOCUMENT_LINK_ICON = Images.getIcon("document-link");
  public static final Icon DOCUMENT_RESTRICTED_ICON = Images.getIcon("document-restricted");
  public static final Icon FAVORITES_ICON = Images.getIcon("favorites");
  public static final Icon FAVORITES_RESTRICTED_ICON = Images.getIcon("favorites-restricted");

  public static final Icon FILE_ICON = Images.getIcon("iconText");

  public static final Icon GROUP_ICON = Images.getIcon("group");
  public static final Icon GROUP_RESTRICTED_ICON = Images.getIcon("group-restricted");
  public static final Icon HOME_ICON = Images.getIcon("user");
  public static final Icon HOME_RESTRICTED_ICON = Images.getIcon("user-restricted");
  public static final Icon NODE_ICON = Images.getIcon("iconNode");
  public static final Icon NODE_LINK_ICON = Images.getIcon("node-link");
  public static final Icon QUERY_ICON = Images.getIcon("iconQuery");

  /**
   * Expects lines to be at least as long as headers, pairing them by index. Each pair becomes a
   * bold header and its line, separated by <br> except when the header is empty or the previous
   * header is the translated operands label. For example headers {"A","B"} and lines {"1","2"}
   * give <html><b>A</b> 1<br><b>B</b> 2.
   */
  public static String generateToolTipText(String headers[], String lines[]) {
    StringBuffer result = new StringBuffer("<html>");

    // An empty header array returns an empty string, without the <html> prefix.
    if (headers.length == 0) {
      return "";
    }

    result.append("<b>").append(headers[0]).append("</b> ").append(lines[0]);

    for (int i = 1; i < headers.length; i++) {
      if (headers[i].equals("") || headers[i - 1].equals(Inter.get("file.description.operands"))) {
        result.append("<b>").append(headers[i]).append("</b> ").append(lines[i]);
      } else {
        result.append("<br><b>").append(headers[i]).append("</b> ").append(lines[i]);
      }
    }

    return result.toString();
  }

  /**
   * A parentless directory is treated as a home directory whose owner, found by home id, picks the
   * user or group icon; the plain folder is used when the user cache is not initialized or no
   * owner is found.
   */
  private static Icon getDirectoryIcon(Dir dir, boolean restricted) {
    if (dir.getParentDirId() == null) {
      if (!ServerUserCache.isInitialized()) {
        return DIR_ICON;
      }
      IUser user = ServerUserCache.getInstance().getUserByHomeId(dir.getId());
      if (user == null) {
        return DIR_ICON;
      }
      if (user.isGroup()) {
        return restricted ? GROUP_RESTRICTED_ICON : GROUP_ICON;
      } else {
        return restricted ? HOME_RESTRICTED_ICON : HOME_ICON;
      }
    }
    if ("__SYSTEM_FAVORITES".equals(dir.getName())) {
      return restricted ? FAVORITES_RESTRICTED_ICON : FAVORITES_ICON;
    }
    return restricted ? DIR_RESTRICTED_ICON : DIR_ICON;
  }

  public static String getElementPresentation(Element el) {
    String uri = el.getNamespaceURI();
    try {
      // Any exception while creating or running the transformer falls back to the element's name.
      DomTemplateTransformer transformer = DomTemplateTransformerBuilder.getInstance().createTransformerByUri(uri,
        1);
      return transformer.transform(el, 6);
    }
    catch (Exception e) {
      return el.getName();
    }
  }

  /**
   * Appends the active filter's primary extension when the chosen name's extension is not one the
   * filter accepts, so /tmp/report with primary extension xml becomes /tmp/report.xml. The chooser
   * must have a file selected and an ExtFileFilter active, or this throws.
   */
  public static String getFileNameWithCorrectExtension(JFileChooser fileChooser) {
    String fileName = fileChooser.getSelectedFile().getAbsolutePath();
    ExtFileFilter filter = (ExtFileFilter) fileChooser.getFileFilter();
    String ext = Utilities.getExtension(fileName);
    if (!filter.isCorrectExtension(ext)) {
      fileName = fileName + "." + filter.getPrimaryExtension();
    }
    return fileName;
  }

  public static Icon getIcon(Object file) {
    return getIcon(file, null);
  }

  public static Icon getIcon(Object file, IUser targetUser) {
    try {
      if (file instanceof Dir) {
        Dir dir = (Dir) file;
        // Restricted only when a target user is given and the permission cache says that user
        // lacks read permission; a null target user never yields a restricted icon.
        boolean restrictedFlag = targetUser != null
            && !ServerUserPermissionCache.getInstance().isPermitted(dir, targetUser, ReadEntityPermission.class);
        boolean restricted = restrictedFlag;
        return getDirectoryIcon(dir, restricted);
      } else if (file instanceof Document) {
        Document doc = (Document) file;
        boolean restrictedFlag = (targetUser != null)
            && !ServerUserPermissionCache.getInstance().isPermitted(doc, targetUser, ReadEntityPermission.class);
        boolean restricted = restrictedFlag;
        return restricted ? DOCUMENT_RESTRICTED_ICON : DOCUMENT_ICON;
      } else if (file instanceof Query) {
        return QUERY_ICON;
      } else if (file instanceof Element) {
        return NODE_ICON;
      } else if (file instanceof Shortcut) {
        // Only shortcuts to documents or elements get a link icon; other targets, unlisted types
        // and any exception end at the empty icon.
        Class entityClass = ((Shortcut) file).getEntityClass();
        if (entityClass == Document.class) {
          return DOCUMENT_LINK_ICON;
        } else if (entityClass == com.landarel.entity.Element.class) {
          return NODE_LINK_ICON;
        }
      }
    } catch (Exception e) {/* ignore */}
    return Images.getEmptyIcon();
  }

  public static String getName(Object file) {
    try {
      if (file instanceof Dir) {
        Dir dir = (Dir) file;
        // A parentless directory is titled after its owning user; the three system directory names
        // map to translated labels, and other directories keep their own name.
        if (dir.getParentDirId() == null) {
          IUser user = ServerUserCache.getInstance().getUserByHomeId(dir.getId());
          return CommonUtilities.getUserTitle(user);
        }
        if ("__SYSTEM_FAVORITES".equals(dir.getName())) {
          return Inter.get("render.dir.favorites");
        }
        if ("__SYSTEM_TOOLBAR".equals(dir.getName())) {
          return Inter.get("render.dir.toolbar");
        }
        if ("__SYSTEM_DASHBOARD".equals(dir.getName())) {
          return Inter.get("render.dir.dashboard");
        }
        return dir.getName();
      } else if (file instanceof Document) {
        return ((Document) file).getName();
      } else if (file instanceof Query) {
        return ((Query) file).getName();
      } else if (file instanceof Shortcut) {
        Shortcut shortcut = (Shortcut) file;
        // A shortcut's own non-blank name wins; otherwise the target is fetched from the server,
        // an element being titled from the last entry of its entity path.
        if (shortcut.getName() != null && shortcut.getName().trim().length() > 0) { return shortcut.getName(); }
        Class entityClass = shortcut.getEntityClass();
        if (entityClass == Document.class) {
          return FileService.getFileById(Document.class, shortcut.getEntityId()).getName();
        } else if (entityClass == com.landarel.entity.Element.class) {
          Object[] path = FileService.getEntityPath(entityClass, shortcut.getEntityId());
          Element el = (Element) path[path.length - 1];
          return getElementPresentation(el);
        }
      }
      // Null and other unhandled objects give an empty string, while any exception, including from
      // server calls, gives the translated unknown text.
      if (!(file instanceof Element)) { return ""; }
      return getElementPresentation((Element) file);
    } catch (Exception e) {
      return Inter.get("unknown");
    }
  }
}
