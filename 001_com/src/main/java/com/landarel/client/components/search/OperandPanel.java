package com.landarel.client.components.search;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.util.Inter;
import com.landarel.editor.model.NodeFactory;
import com.landarel.editor.model.NodeSchema;
import com.landarel.search.OperandCondition;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This GUI class is used to configure a query operand.
 */
public class OperandPanel extends JPanel implements LayoutConstants {

  /** containing dialog */
  private JDialog owner;
  /** real attributes are in this panel */
  AttributesPanel attrPanel;
  /** if there are many attributes */
  JScrollPane attrScrollPane;
  /** combobox for choosing desired tag name */
  JComboBox tagCombo;
  /** this field is for free text search */
  JTextField keywordsField;
  /** modification date limits */
  DateListPanel datesPanel;
  /** currently displayed operand */
  private OperandCondition operand;
  /** if true then the display of choices of tag names is turned on */
  private boolean showTag;

  /**
   * The tag name list can be unorganized by default, so we need to sort it.
   */
  private class TagsComparator implements Comparator {

    public int compare(Object o1, Object o2) {
      String s1 = getDisplayName(o1);
      String s2 = getDisplayName(o2);
      return s1.compareToIgnoreCase(s2);
    }

    public boolean equals(Object obj) {
      return obj instanceof TagsComparator;
    }
  }
  /** current comparator which can be used for Collections.sort method */
  private TagsComparator tagsComparator = new TagsComparator();

  public OperandPanel(JDialog owner, boolean showTag) {
    this.owner = owner;
    this.showTag = showTag;
    prepare();
    prepareListeners();
  }

  /**
   * Creates panel with all dynamic attributes and set it to its scroll pane.
   * @param attributes map of (attribute name, value)
   */
  private void createAttrPanel(Map attributes) {
    String tagName = (String) tagCombo.getSelectedItem();
    if (isEmpty(tagName)) {
      attrPanel = createEmptyAttrPanel();
    }
    else {
      // tag exists, retrieve its node schema
      NodeSchema schema = NodeFactory.getNodeSchema(tagName, operand.getUri());
      if (schema.getAttributeCount() == 0) {
        // there are no dynamic attributes
        attrPanel = createEmptyAttrPanel();
      }
      else {
        // display particular attributes
        attrPanel = new AttributesPanel(owner, schema, attributes);
        attrScrollPane.setPreferredSize(null);
      }
    }
    // view only panel with specific attributes or nothing
    attrScrollPane.setViewportView(attrPanel);
  }

  /**
   * If there are no attributes available, use special panel.
   * @return empty AttributesPanel instance without any attribute.
   */
  protected AttributesPanel createEmptyAttrPanel() {
    AttributesPanel p = new AttributesPanel(owner);
    attrScrollPane.setPreferredSize(new Dimension(0, 0));
    return p;
  }

  /**
   * Translate the real tag name to be visible.
   * @param tagName real tag name
   * @return its translated name from the schema
   */
  private String getDisplayName(Object tagName) {
    String s = (String) tagName;
    if (s == null || s.trim().length() == 0) {
      return Inter.get("emptyTag");
    }
    NodeSchema schema = NodeFactory.getNodeSchema(s, operand.getUri());
    return schema.getTranslatedName();
  }

  /**
   * Here we define search operand instance with desired attributes.
   * @return an OperandCondition which was configured by user
   */
  public OperandCondition getOperand() {
    OperandCondition operand = new OperandCondition();
    operand.setUri(this.operand.getUri());
    operand.setAnyAttributes(this.operand.isAnyAttributes());
    String tagName = (String) tagCombo.getSelectedItem();
    operand.setTagName(tagName);
    Map attrMap = new HashMap();
    Map editorMap = attrPanel.getEditorMap();
    Iterator it = editorMap.keySet().iterator();
    while (it.hasNext()) {
      String attrName = (String) it.next();
      Object editor = editorMap.get(attrName);
      Object value = getValue(editor);
      if (editor instanceof DateField) {
        // date checkbox was selected or deselected
        if (value != null) {
          // it must be added to the map
          attrMap.put(attrName, value);
        }
        else {
          // date is disabled, remove attribute only if it was there
          attrMap.remove(attrName);
        }
      }
      else {
        if (!isEmpty(value)) {
          attrMap.put(attrName, value);
        }
      }
    }
    // need to copy the map itself in order to not alterate the default operand
    operand.getAttributes().putAll(attrMap);
    String keywords = keywordsField.getText();
    operand.setKeywords(isEmpty(keywords) ? null : keywords);
    operand.getDateList().addAll(datesPanel.getDateList());
    return operand;
  }

  /**
   * There can be three types of this field:
   * - text: New text values can be added
   * - combo box: contains some predefined values
   * - date: now we use DateField assembly
   * @param editor attribute's value editor
   * @return the value currently held by the editor
   */
  private Object getValue(Object editor) {
    if (editor instanceof JTextField) {
      return ((JTextField) editor).getText();
    }
    else if (editor instanceof DateField) {
      return ((DateField) editor).getDateOperand();
    }
    else {
      return ((JComboBox) editor).getSelectedItem();
    }
  }

  /**
   * Test if the object is either null or has length zero,
   * @param o object to test
   * @return true if the object is null or empty string
   */
  private boolean isEmpty(Object o) {
    return o == null || o.toString().trim().length() == 0;
  }

  protected void prepare() {
    JLabel tagLabel = ComponentFactory.createJLabel("panel.searchQueryOperand.label.tag");
    tagCombo = new JComboBox();
    tagCombo.setRenderer(new TagCellRenderer(this));
    attrScrollPane = new JScrollPane();
    JLabel keywordsLabel = ComponentFactory.createJLabel("panel.searchQueryOperand.label.keywords");
    keywordsField = new JTextField();
    datesPanel = new DateListPanel(owner);
    datesPanel.setBorder(BorderFactory.createCompoundBorder(
            ComponentFactory.createTitledBorder("panel.searchQueryOperand.border.modificationDates"),
            datesPanel.getBorder()));
    double[][] sizes = {{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
                        {TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
    TableLayout tableLayout = new TableLayout(sizes);
    setLayout(tableLayout);
    add(attrScrollPane, "1,0,3,0");
    add(keywordsLabel, "1,2,L,C");
    add(keywordsField, "3,2,F,C");
    add(datesPanel, "1,4,3,4");
    if (showTag) {
      tableLayout.insertRow(0, TableLayout.PREFERRED);
      tableLayout.insertRow(1, 5);
      add(tagLabel, "1,0,L,C");
      add(tagCombo, "3,0,F,C");
    }
  }

  protected void prepareListeners() {
    // when selected the other tag, we need to create new corresponding dynamic attribute panel
    tagCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object tagName = tagCombo.getSelectedItem();
        Map attributesMap;
        if (tagName == null || tagName.equals(operand.getTagName())) {
          attributesMap = operand.getAttributes();
        }
        else {
          attributesMap = new HashMap();
        }
        createAttrPanel(attributesMap);
        if (showTag) {
          owner.pack();
        }
        valueChanged();
      }
    });
    // report every keyword edit through valueChanged
    keywordsField.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        valueChanged();
      }
      public void insertUpdate(DocumentEvent e) {
        valueChanged();
      }
      public void removeUpdate(DocumentEvent e) {
        valueChanged();
      }
    });
    datesPanel.addPropertyChangeListener("data", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        valueChanged();
      }
    });
  }

  /**
   * The const cell renderer which displays the user-friendly name for each tag.
   */
  private static class TagCellRenderer extends DefaultListCellRenderer {

    final OperandPanel panel;

    private TagCellRenderer(OperandPanel panel) {
      super();
      this.panel = panel;
    }

    public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      setText(panel.getDisplayName(value));
      return this;
    }
  }

  public void setOperand(OperandCondition operand) {
    this.operand = operand;
    List tagNames = new ArrayList();
    if (operand.getUri() != null) {
      tagNames.addAll(NodeFactory.getTagNames(operand.getUri()));
      Collections.sort(tagNames, tagsComparator);
    }
    tagNames.add(0, null); // blank tag name
    tagCombo.setModel(new DefaultComboBoxModel(tagNames.toArray()));
    tagCombo.setSelectedItem(operand.getTagName());
    String keywords = operand.getKeywords();
    keywordsField.setText(keywords != null ? keywords : "");
    datesPanel.setDateList(operand.getDateList());
  }

  protected void valueChanged() {
    // do nothing here
  }

}
