/*
 * When a component with this listener gains focus, the panel's shared activeTable is set to its
 * serverSchemasTable, replacing whichever table was active before.
 */
package com.landarel.tools.schemamanager;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class ServerSchemasFocusListener extends FocusAdapter {
    final SchemaManagerPanel panel;

    ServerSchemasFocusListener(SchemaManagerPanel panel) {
        this.panel = panel;
    }

    public void focusGained(FocusEvent e) {
        panel.activeTable = panel.serverSchemasTable;
    }
}
