/*
 * A modal-style window for editing a TagNode's attributes: it builds one label and one value
 * editor per attribute in the node's schema, then turns the edited values back into a
 * name-to-value map. The constructor calls fill, which creates the editors and stores them in
 * editorMap by attribute name. ChangesHandler marks the form dirty whenever a text field or combo
 * box changes. On OK, createValuesMap reads and validates every editor; on success the map is kept
 * in valuesMap, the listener set through setActionListener is invoked and the window is disposed.
 * allowClose asks the user what to do with unsaved edits when the window is closed any other way.
 */
package com.landarel.client.editor;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.DatePanel;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.components.search.AttrValueListCellRenderer;
import com.landarel.client.util.Inter;
import com.landarel.components.ClosableWindow;
import com.landarel.editor.model.AttributeList;
import com.landarel.editor.model.AttributeSchema;
import com.landarel.editor.model.IllegalAttrValueException;
import com.landarel.editor.model.NodeSchema;
import com.landarel.editor.model.TagNode;
import com.landarel.util.CustomDateFormatter;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelListener;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.SystemUtils;

public class AttributeEditor extends ClosableWindow implements LayoutConstants {

    /**
     * Invoked by okPressed once a valid map exists, with this editor as the event source so the
     * receiver can call getValuesMap; it is expected to be set before the user can press OK.
     */
    private ActionListener actionListener;
    
    private JButton cancelButton;

    /**
     * Shared dirty-flag listener attached to every text field and combo box; any action or
     * document edit sets wasChanged. Date editors are not attached to it.
     */
    private class ChangesHandler implements ActionListener, DocumentListener {
        public void actionPerformed(ActionEvent e) {
            wasChanged = true;
        }

        public void changedUpdate(DocumentEvent e) {
            wasChanged = true;
        }

        public void insertUpdate(DocumentEvent e) {
            wasChanged = true;
        }

        public void removeUpdate(DocumentEvent e) {
            wasChanged = true;
        }
    }

    private ChangesHandler changeListener = new ChangesHandler();

    /**
     * Attribute name to editor component, filled by fill in schema order; createValuesMap and show
     * look editors up by these names.
     */
    private HashMap editorMap = new HashMap();
    
    /**
     * Name of the first editor in attribute list used to focus on it (only if
     * there is at least one attribute).
     */
    private String firstEditor;
    
    private TagNode node;

    private JButton okButton;
    
    private boolean okPressed;
    
    /**
     * Optional; when set, dispose hands keyboard focus back to it.
     */
    private Component parentComponent;
    
    /**
     * Null until OK succeeds, and set back to null by an OK whose validation fails.
     */
    Map valuesMap;
    
    /**
     * If the content of attributes was changed.
     */
    private boolean wasChanged = false;

    private MouseWheelListener wheelListener;

    /**
     * Builds and sizes the form, then clears wasCanceled so a freshly built editor does not count
     * as canceled.
     */
    public AttributeEditor(Window parent, TagNode node) {
        super(parent);
        this.node = node;
        fill(); 
        pack();
        wasCanceled = false;
    }

    /**
     * Returns true to let the window close. A hidden window, a canceled one or one with no edits
     * closes at once; otherwise the user chooses between keeping the edits, discarding them or
     * staying in the editor.
     */
    public boolean allowClose() {      
        if (!isVisible())
            return true;
        
        if (okPressed)
            return false;
        
        if (wasCanceled || !wasChanged)
            return true;

        int result = JOptionPane.showConfirmDialog(
                this, Inter.get("dialog.attrEditor.confirm.acceptChanges"));
        if (result == JOptionPane.YES_OPTION) {
            okPressed();
            // Yes goes through the OK path, which disposes the window itself on success and must
            // keep it open when validation fails, so closing is not allowed here.
            return false;
        } else if (result == JOptionPane.NO_OPTION) {            
            return true;
        }
        
        // Any other answer, such as Cancel or closing the question dialog, keeps the editor open
        // with focus on OK.
        requestFocusTo(okButton);
        return false;
    }

    /**
     * Inserts an empty string at index 0 of the schema's value list so the user can clear the
     * attribute. A null value selects nothing, and createValuesMap then reads null.
     */
    private JComponent createComboBoxEditor(AttributeSchema attrSchema,
            String value) {
        List valuesList = attrSchema.getValuesList();
        valuesList.add(0, "");
        JComboBox combo = new JComboBox(valuesList.toArray());
        combo.setSelectedItem(value);
        combo.addActionListener(changeListener);
        combo.setRenderer(new AttrValueListCellRenderer(attrSchema));

        return combo;
    }

    /**
     * A null value leaves the panel at its defaults. Otherwise a full ISO date is tried first; if
     * that fails, the value is parsed again with parseIso(value, false) and the day is shown
     * unselected; if both fail, the date is null with the day still selected.
     */
    private JComponent createDateEditor(AttributeSchema attrSchema,
            String value) {
        DatePanel datePanel = new DatePanel(this, false);
        datePanel.setAllowDayUnselection(true);
        
        if (value != null) {
            boolean hasDays = true;
            Date date;
            try {
                date = CustomDateFormatter.parseIso(value);
            } catch (ParseException e) {
                try {
                    date = CustomDateFormatter.parseIso(value, false);
                    hasDays = false;
                } catch (ParseException e1) {
                    date = null;
                }
            }
            datePanel.setDaySelected(hasDays);
            datePanel.setDate(date);
        }
        
        return datePanel;
    }

    /**
     * The column count is the value length clamped to 15..40, e.g. null gives 0 and then 15, a
     * 25-character value gives 25, and a 100-character value gives 40.
     */
    private JComponent createDefaultEditor(AttributeSchema attrSchema,
            String value) {
        int minWidth = 15;
        int maxWidth = 40;
        
        int valueLength = value != null ? value.length() : 0;
        int width = Math.max(minWidth, Math.min(valueLength, maxWidth));
        JTextField textField = new JTextField(value, width);
        textField.getDocument().addDocumentListener(changeListener);
        // Selecting the text lets typing replace the old value once the field gets focus.
        textField.selectAll();
        return textField;
    }

    /**
     * A value list takes priority over the xs:date type; every other attribute gets a text field.
     */
    private JComponent createValueEditor(AttributeSchema attrSchema,
            String value) {
        if (attrSchema.hasValuesList())
            return createComboBoxEditor(attrSchema, value);
        
        if (attrSchema.hasType("xs:date")) {
            return createDateEditor(attrSchema, value);
        }
        
        return createDefaultEditor(attrSchema, value);
    }

    /**
     * Walks the schema's attribute names in order and reads each editor: text from a field, a date
     * formatted with the panel's day flag (empty string when no date is set), or the selected
     * combo item. Each value is checked before the empty-to-null step, so checkValue sees an empty
     * string. The first invalid value shows a warning, moves focus to its editor and makes the
     * method return null, discarding the values read so far.
     */
    protected Map createValuesMap() {
        Map valuesMap = new HashMap();
        
        Iterator i = node.getNodeSchema().getAttributeNames();
        while (i.hasNext()) {
            String name = (String) i.next();
            String value;
            JComponent editor = (JComponent) editorMap.get(name);
            if (editor instanceof JTextField) {
                JTextField textField = (JTextField) editor;
                value = textField.getText();
            } else if (editor instanceof DatePanel) {
                DatePanel datePanel = (DatePanel) editor;
                Date date = datePanel.getDate();
                value = date != null ? CustomDateFormatter.formatIso(date,
                        datePanel.isDaySelected()) : "";
            } else {
                // Any other editor is the combo box built by createComboBoxEditor.
                JComboBox combo = (JComboBox) editor;
                value = (String) combo.getSelectedItem();                
            }
            
            AttributeSchema attrSchema = node.getNodeSchema().getAttribute(name);
            try {
                attrSchema.checkValue(value);
            } catch (IllegalAttrValueException e) {
                showWarningMessage(e, editor);
                return null;
            }
            
            // Cleared attributes are stored as null rather than as empty strings.
            if (value != null && value.length() == 0)
                value = null;
            valuesMap.put(name, value);
        }
        
        return valuesMap;
    }
    
    /**
     * Focus is given back to the parent only after this window has been released.
     */
    public void dispose() {
        super.dispose();
        if (parentComponent != null)
            requestParentComponentFocus();
    }

    /**
     * Columns are 5 px margin, preferred-width labels, 5 px gap, filling editors and 5 px margin
     * (-1 is TableLayout.FILL, -2 is PREFERRED). The four initial rows are fill, 10 px gap,
     * preferred button row and 5 px margin. Each attribute inserts a 5 px gap row and a preferred
     * row at rowIndex, which pushes the initial rows down. With two attributes the labels sit in
     * rows 1 and 3, rowIndex ends at 4, and the button panel goes in row 6.
     */
    private void fill() {
        JPanel pane = new JPanel();
        TableLayout layout = new TableLayout(new double[][] 
              { { 5, -2, 5, -1, 5 }, { -1, 10, -2, 5 } });
        pane.setLayout(layout);

        NodeSchema nodeSchema = node.getNodeSchema();
        AttributeList attributeList = node.getAttributeList();
              
        int rowIndex = 0;
        boolean hasRequiredAttrs = false;
        for (Iterator i = nodeSchema.getAttributeNames(); i.hasNext();) {
            String attrName = (String) i.next();
            String value = attributeList.getAttribute(attrName);
            AttributeSchema attrSchema = nodeSchema.getAttribute(attrName);
            
            // The first name from the schema's iterator is the one show focuses.
            if (firstEditor == null)
                firstEditor = attrName;
            
            String nameToShow = nodeSchema.getAttributeTranslatedName(attrName);
            // Required attributes get a bold label with an asterisk through HTML, which also adds
            // the info label to the button row.
            if (attrSchema.isRequired()) {
                nameToShow = "<html><b>" + nameToShow
                        + "*</b>:</html>";
                hasRequiredAttrs = true;
            } else
                nameToShow = nameToShow + ":";
            JLabel attrNameLabel = new JLabel(nameToShow);
            JComponent attrValueEditor = createValueEditor(attrSchema, value);
            editorMap.put(attrName, attrValueEditor);
            
            layout.insertRow(rowIndex, 5);
            layout.insertRow(rowIndex + 1, TableLayout.PREFERRED);
            // Constraint strings are "column, row, horizontal alignment, vertical alignment".
            pane.add(attrNameLabel, "1, "
                    + (rowIndex + 1) + ", L, C");
            pane.add(attrValueEditor, "3, "
                    + (rowIndex + 1) + ", F, C");
            rowIndex += 2;
        }
        
        // Button row: the info label or a 40 px strut, a 10 px gap, a filling spacer, then the two
        // buttons separated by 5 px.
        JPanel btPanel = new JPanel(new TableLayout(new double[][] 
                    { { -2, 10, -1, -2, 5, -2 }, { -2 } }));
        if (hasRequiredAttrs) {
            JLabel infoLabel = new JLabel(Inter.get("dialog.attrEditor.label.info"));
            btPanel.add(infoLabel, "0,0");
        } else
            btPanel.add(Box.createHorizontalStrut(40), "0,0");                
        // On macOS Cancel comes before OK; on other systems OK comes first.
        btPanel.add(SystemUtils.IS_OS_MAC ? cancelButton : okButton, "3,0");
        btPanel.add(SystemUtils.IS_OS_MAC ? okButton : cancelButton, "5,0");
        // The button panel spans the label and editor columns, two rows below the last attribute
        // row.
        pane.add(btPanel, "1, " + (rowIndex + 2) +
                ", 3, " + (rowIndex + 2));
        
        pane.setBorder(UIManager.getBorder("PopupMenu.border"));
        setContentPane(pane);
        // Pressing Enter in the window triggers OK.
        getRootPane().setDefaultButton(okButton);
    }

    public Map getValuesMap() {
        return valuesMap;
    }

    /**
     * A null map means validation failed; the warning has already been shown and the window stays
     * open. Otherwise the listener is notified before the window is disposed.
     */
    private void okPressed() {
        valuesMap = createValuesMap();
        if (valuesMap != null) {
            actionListener.actionPerformed(new ActionEvent(this, 0, ""));
            wasCanceled = false;
            dispose();
        }
    }

    /**
     * Creates the buttons that fill places in the button row and that prepareListeners wires up.
     */
    protected void prepare() {
        super.prepare();
        
        okButton = ComponentFactory.createJButton("button.ok");
        cancelButton = ComponentFactory.createJButton("button.cancel");
    }
    
    /**
     * Cancel sets wasCanceled before disposing, so allowClose closes without asking.
     */
    protected void prepareListeners() {
        super.prepareListeners();
        
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okPressed();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wasCanceled = true;
                dispose();
            }
        });
        
        addWindowListener(new AttributeEditorWindowListener(this));
    }
    
    /**
     * invokeLater lets the request run after the current event, e.g. after a message dialog has
     * closed.
     */
    private void requestFocusTo(final JComponent component) {
        SwingUtilities.invokeLater(new Runnable() {
            
            public void run() {
                component.requestFocus();
            }
        });
    }

    private void requestParentComponentFocus() {
        SwingUtilities.invokeLater(new Runnable() {
            
            public void run() {
                parentComponent.requestFocus();
            }
        });
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setParentComponent(Component parent) {
        parentComponent = parent;
    }

    /**
     * With no attributes firstEditor stays null, the HashMap lookup returns null and nothing is
     * focused.
     */
    public void show() {
        super.show();
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JComponent editor = (JComponent) editorMap.get(firstEditor);
                if (editor != null)
                    editor.requestFocus();
            }        
        });
    }

    /**
     * The warning is owned by this window's owner, and focus then returns to the editor that holds
     * the rejected value.
     */
    private void showWarningMessage(IllegalAttrValueException e, JComponent editor) {
        JOptionPane.showMessageDialog(getOwner(), e.getMessage(), 
                Inter.get("dialog.title.warning"), JOptionPane.WARNING_MESSAGE);
        requestFocusTo(editor);
    }
}
