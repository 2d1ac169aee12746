/*
 * Builds a form with one row per attribute of a NodeSchema: the translated name as a label on the
 * left and a value editor on the right, pre-filled from the attributes map. The editor is a combo
 * box when the schema has a values list, a DateField for the xs:date type, and a text field
 * otherwise. Each editor is stored under its attribute name in editorMap, so a caller can read the
 * entered values back.
 */
package com.landarel.client.components.search;

import com.landarel.editor.model.AttributeSchema;
import com.landarel.editor.model.NodeSchema;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AttributesPanel extends JPanel {


    /**
     * Maps attribute name to its editor component. Only initGui fills it, so the one-argument
     * constructor leaves it empty.
     */
    private Map editorMap = new HashMap();

    private JDialog owner;

    public AttributesPanel(JDialog owner) {
        this.owner = owner;
    }

    public AttributesPanel(JDialog owner, NodeSchema nodeSchema, Map attributes) {
        this.owner = owner;
        initGui(nodeSchema, attributes);
    }

    public Map getEditorMap() {
        return editorMap;
    }

    private void initGui(NodeSchema nodeSchema, Map attributes) {
        // Columns are gap, label, gap, editor, gap. The rows start as a single 5-pixel strip,
        // which the loop keeps pushing down as it inserts rows above it.
        double sizes[][] =
            {
                    { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, // columns
                    {5} // rows
            };

        TableLayout layout = new TableLayout(sizes);
        setLayout(layout);

        int rowIndex = 0;
        for (Iterator it = nodeSchema.getAttributeNames(); it.hasNext();) {
            String attrName = (String) it.next();
            Object value = attributes.get(attrName);
            AttributeSchema attrSchema = nodeSchema.getAttribute(attrName);

            String nameToShow = nodeSchema.getAttributeTranslatedName(attrName) + ":";

            JLabel attrNameLabel = new JLabel(nameToShow);
            JComponent attrValueEditor;
            if (attrSchema.hasValuesList()) {
                ArrayList valuesList = attrSchema.getValuesList();
                // The leading empty entry gives the combo a "no value" choice, and a null
                // attribute value selects it.
                valuesList.add(0, "");
                JComboBox combo = new JComboBox(valuesList.toArray());
                combo.setSelectedItem(value == null ? "" : value);
                combo.setRenderer(new AttrValueListCellRenderer(attrSchema));
                attrValueEditor = combo;
            } else if (attrSchema.hasType("xs:date")) {
                DateField dateField = new DateField(owner, value);
                attrValueEditor = dateField;
            } else {
                // A non-null value must be a String here, because it is cast directly.
                JTextField textField = new JTextField(value == null ? "" : (String) value, 15);
                textField.selectAll();
                attrValueEditor = textField;
            }

            editorMap.put(attrName, attrValueEditor);

            // Each attribute takes a gap row and a content row. For the second attribute rowIndex
            // is 2, so rows 2 and 3 are inserted and the label goes into cell 1,3.
            layout.insertRow(rowIndex, 5f);
            layout.insertRow(rowIndex + 1, TableLayout.PREFERRED);
            add(attrNameLabel, "1, " + (rowIndex + 1) + ", R, C");
            add(attrValueEditor, "3, " + (rowIndex + 1) + ", F, C");
            rowIndex += 2;
        }

    }

}
