/*
 * Extends the permissioned properties panel with a titled section showing the document's type,
 * looked up by its type URI in the local schema registry.
 */
package com.landarel.view.file;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.SchemaInfoListCellRenderer;
import com.landarel.editor.model.LocalSchemasRegistry;
import com.landarel.editor.model.SchemaInfo;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Document properties panel
 *
 */
public class VDocumentPropertiesPanel extends VPermissionedFilePropertiesPanel {

    /**
     * Constructor
     * @param file file
     */
    public VDocumentPropertiesPanel(IFileEntity file) {
        super(file);
    }

    protected JComponent createCenterComponent() {
        JPanel center = new JPanel(new BorderLayout());
        // The inherited file is cast to Document, so this panel needs a Document;
        // FilePropertiesPanelFactory maps Document.class to it.
        Document doc = (Document)file;
        SchemaInfo docTypeInfo = LocalSchemasRegistry.getInstance().getSchemaInfo(doc.getTypeUri());
        // An unregistered type gives null instead of a panel, so no type section is built.
        if (docTypeInfo == null) {
            return null;
        }
        JLabel docTypeLabel = new JLabel();
        docTypeLabel.setIcon(SchemaInfoListCellRenderer.ICON);
        docTypeLabel.setText(docTypeInfo.getName());
        // The empty bottom inset keeps five pixels between the label and the lower edge of the
        // border.
        center.setBorder(BorderFactory.createCompoundBorder(
                ComponentFactory.createTitledBorder("label.fileType"),
                BorderFactory.createEmptyBorder(0, 0, 5, 0)));
        center.add(docTypeLabel);
        return center;
    }
}
