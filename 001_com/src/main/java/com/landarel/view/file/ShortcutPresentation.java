/*
 * Presents a Shortcut in the file browser. The icon is a link icon chosen by the target's entity
 * class. The title is the shortcut's own name or, when that is blank, the name of its target.
 * getTitle keeps the title in the name field, so server lookups happen only while it is still
 * null.
 */
package com.landarel.view.file;

import com.landarel.client.images.Images;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.LogUtils;
import com.landarel.entity.Document;
import com.landarel.entity.Shortcut;

import javax.swing.Icon;

import org.jdom.Element;

public class ShortcutPresentation implements IFilePresentation {
    private Shortcut shortcut;
    private String name;

    public ShortcutPresentation(Shortcut shortcut) {
        this.shortcut = shortcut;
    }

    public String getCodeName() {
    	return "shortcut";
    }
    
    public String getDescription() {
		return "";
    }
    
    
    public String getTypeUri() {
        // Shortcuts have no type URI; calling this throws IllegalStateException.
        throw new IllegalStateException();
    }

    public Icon getIcon() {
        String iconName;
        Class entityClass = shortcut.getEntityClass();
        if (entityClass == Document.class) {
            iconName = "document-link";
        } else {
            iconName = "node-link";
        }
        return Images.getIcon(iconName);
    }

    public Object getSourceFile() {
        return shortcut;
    }

    public String getTitle() {
        if (name == null) {
            if ((shortcut.getName() != null) && (shortcut.getName().trim().length() > 0)) {
                name = shortcut.getName();
            } else {
                // For a Document target the title is its file name from the server. For an Element
                // target it is the rendering of the last entry of its entity path. Other classes,
                // or a ServerSideException, leave name null, so null is returned and the next call
                // tries again.
                Class entityClass = shortcut.getEntityClass();
                try {
                    if (entityClass == Document.class) {
                        name =
                            FileService.getFileById(Document.class, shortcut.getEntityId()).getName();
                    } else if (entityClass == com.landarel.entity.Element.class) {
                        Object[] path = FileService.getEntityPath(entityClass, shortcut.getEntityId());
                        Element el = (Element)path[path.length - 1];
                        name = FilePresentationUtils.getElementPresentation(el);
                    }
                } catch (ServerSideException ex) {
                	LogUtils.log(ex);
                }
            }
        }
        return name;
    }
}
