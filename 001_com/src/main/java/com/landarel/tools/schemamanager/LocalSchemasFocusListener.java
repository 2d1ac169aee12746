/*
 * When a component with this listener gains focus, the panel's shared activeTable is set to its
 * localSchemasTable, replacing the table that was active before.
 */
package com.landarel.tools.schemamanager;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class LocalSchemasFocusListener extends FocusAdapter {
    final SchemaManagerPanel panel;

    LocalSchemasFocusListener(SchemaManagerPanel panel) {
        this.panel = panel;
    }

    public void focusGained(FocusEvent e) {
        panel.activeTable = panel.localSchemasTable;
    }
}
