package com.landarel.tools.schemamanager;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class SchemaManagerPanelClosure7 extends FocusAdapter {
    final SchemaManagerPanel panel;

    SchemaManagerPanelClosure7(SchemaManagerPanel panel) {
        this.panel = panel;
    }

    public void focusGained(FocusEvent e) {
        panel.activeTable = panel.localSchemasTable;
    }
}
