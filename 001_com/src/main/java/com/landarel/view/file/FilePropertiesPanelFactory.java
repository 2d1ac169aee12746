package com.landarel.view.file;

import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.Shortcut;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Class generates file properties panels
 */
public class FilePropertiesPanelFactory {
    private static Map panelMap = new HashMap();

    static {
        panelMap.put(Dir.class, VPermissionedFilePropertiesPanel.class);
        panelMap.put(Shortcut.class, VFilePropertiesPanel.class);
        panelMap.put(Document.class, VDocumentPropertiesPanel.class);
    }

    /**
     * Generates properties panel for specified file
     * @param file file
     * @return properties panel
     */
    public static VFilePropertiesPanel createFilePropertiesPanel(IFileEntity file) throws Exception{
        Class panelClass = (Class) panelMap.get(file.getClass());
        if (panelClass == null) {
            throw new IllegalArgumentException("Properties panel for file " + file + " is not " +
                    "registered.");
        }
        Constructor constructor = panelClass.getConstructor(new Class[]{IFileEntity.class});
        return (VFilePropertiesPanel) constructor.newInstance(new Object[]{file});
    }

    /**
     * Check if panel is registered ot not
     * @param fileClass file class which should be checked if panel is registered for it
     * @return true if panel is registered
     */
    public static boolean isRegistered(Class fileClass) {
        return panelMap.containsKey(fileClass);
    }
}
