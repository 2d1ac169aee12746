/*
 * Renders schema list entries with one shared file icon, showing a schema's name or, when the name
 * is null or empty, its URI.
 */
package com.landarel.client.components;

import com.landarel.client.images.Images;
import com.landarel.client.util.Inter;
import com.landarel.editor.model.SchemaInfo;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class SchemaInfoListCellRenderer extends DefaultListCellRenderer {
    public static final Icon ICON = Images.getIcon("xmlFile");

    @Override
    public Component getListCellRendererComponent(final JList list, Object value, final int index, final boolean isSelected,
            final boolean cellHasFocus) {
        if (value instanceof SchemaInfo) {
            final SchemaInfo schemaInfo = (SchemaInfo) value;
            final String name = schemaInfo.getName();

            // A SchemaInfo with an empty name and a null URI leaves value null, so it shows the
            // any-schema text below.
            value = (name != null) && name.length() > 0 ? name : schemaInfo.getUri();
        }

        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        setIcon(ICON);

        // Null list entries are shown as the localized any-schema label.
        if (value == null) {
            setText(Inter.get("toolbar.quickSearch.value.anySchema"));
        }

        return this;
    }
}
