package com.landarel.tools.transformmanager;

import com.landarel.entity.QueryTransformation;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a transformation of the transformation manager's table by its name.
 */
public class TransformTableRenderer extends DefaultTableCellRenderer {

    protected void setValue(Object value) {
        super.setValue(value instanceof QueryTransformation ? ((QueryTransformation) value).getName() : value);
    }
}
