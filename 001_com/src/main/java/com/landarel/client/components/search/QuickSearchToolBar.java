/*
 * A toolbar builds a one-condition search from a schema combo, a tag combo and a keyword field,
 * and offers clear and search buttons. Picking a schema refills the tag combo with a blank entry
 * followed by that schema's node schemas, sorted by translated name. Tag and text changes
 * recompute whether search is enabled, which needs a tag or non-blank text. Enter in any of the
 * three fields goes to SearchConditionAction, which lets an open combo popup take the key first
 * and otherwise clicks the search button. A search logs in, wraps one OperandCondition in a
 * SearchRequest and passes it to PersistentUtils.
 */
package com.landarel.client.components.search;

import com.landarel.client.ActionDataProvider;
import com.landarel.client.actions.ActionUtils;
import com.landarel.client.components.SchemaInfoListCellRenderer;
import com.landarel.client.components.VButton;
import com.landarel.client.components.VToolBar;
import com.landarel.client.util.Inter;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.NodeSchema;
import com.landarel.editor.model.SchemaInfo;
import com.landarel.search.OperandCondition;
import com.landarel.search.SearchRequest;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This tool bar can be used to perform the most common type of queries:
 * by schema, tag and keywords.
 */
public class QuickSearchToolBar extends VToolBar {

  /**
   * Sorts the list of node schemas.
   */
  private static class NodeSchemaComparator implements Comparator {

    /**
     * A null sorts before any schema; otherwise the translated names are compared ignoring case,
     * so "beta" sorts after "Alpha".
     */
    public int compare(Object o1, Object o2) {
      if (o1 == null) return -1;
      if (o2 == null) return 1;
      NodeSchema ns1 = (NodeSchema) o1;
      NodeSchema ns2 = (NodeSchema) o2;
      return ns1.getTranslatedName().compareToIgnoreCase(ns2.getTranslatedName());
    }

    /**
     * The comparator has no state, so any two instances count as equal.
     */
    public boolean equals(Object obj) {
      return obj instanceof NodeSchemaComparator;
    }
  }

  /**
   * Shows the translated name of each tag.
   */
  protected static class TagsRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // The null item is the blank entry that the schema listener puts first in the tag list.
      if (value == null) {
        setText(Inter.get("emptyTag"));
      }
      else {
        NodeSchema schema = (NodeSchema) value;
        setText(schema.getTranslatedName());
      }
      return this;
    }
  }

  /**
   * Removes all entered search conditions
   */
  private static class ClearAction extends AbstractAction {

    final QuickSearchToolBar toolBar;

    public ClearAction(QuickSearchToolBar bar) {
      super();
      toolBar = bar;
      ActionUtils.configureAction(this, "clearSearchConditions");
    }

    public void actionPerformed(ActionEvent ae) {
      // all components must be switched to original state
      toolBar.schemasComboBox.setSelectedItem(null);
      toolBar.tagsComboBox.setSelectedItem(null);
      toolBar.textField.setText("");
      // refresh the buttons and give the first field focus
      toolBar.updateButtons();
      toolBar.schemasComboBox.requestFocus();
    }
  }

  /**
   * Even when any of combo boxes has focus, Enter key-press should
   * start search processing.
   */
  private static class SearchConditionAction extends AbstractAction {

    final QuickSearchToolBar toolBar;

    private SearchConditionAction(QuickSearchToolBar bar) {
      toolBar = bar;
    }

    public void actionPerformed(ActionEvent ae) {
      // If a combo's drop-down is open, Enter should pick the highlighted item instead of
      // searching. The combo's own Enter action is found in its ancestor-level input map, run, and
      // the search is skipped.
      if (ae.getSource() instanceof JComboBox) {
        JComboBox cb = (JComboBox) ae.getSource();
        if (cb.isPopupVisible()) {
          Object defaultActionKey = cb.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(ENTER);
          if (defaultActionKey != null) {
            Action defaultAction = cb.getActionMap().get(defaultActionKey);
            if (defaultAction != null) {
              defaultAction.actionPerformed(ae);
              return;
            }
          }
        }
      }
      // Search runs only when enabled, so Enter with no tag and blank text does nothing; doClick
      // goes on to SearchAction and doSearch.
      if (toolBar.searchButton.isEnabled()) {
        toolBar.searchButton.doClick();
      }
    }
  }

  /**
   * Start quick search.
   */
  private static class SearchAction extends AbstractAction {

    final QuickSearchToolBar toolBar;

    public SearchAction(QuickSearchToolBar bar) {
      super();
      toolBar = bar;
      ActionUtils.configureAction(this, "quickSearch");
    }

    public void actionPerformed(ActionEvent ae) {
      toolBar.doSearch();
    }
  }

  /** default instance */
  private static QuickSearchToolBar Instance = null;
  /** action map key of the search action */
  private static final String SEARCH_ACTION_KEY = "search";
  /**
   * The same keystroke is used for the bindings in prepareListeners and for finding the combo's
   * own Enter action.
   */
  private static final KeyStroke ENTER = KeyStroke.getKeyStroke("ENTER");
  /** combo box with list of node schemas */
  private JComboBox schemasComboBox;
  /** combo box with tag's list */
  private JComboBox tagsComboBox;
  /** text field with keywords */
  private JTextField textField;
  private static final Comparator NODES_COMPARATOR = new NodeSchemaComparator();
  private static final int HEIGHT = 22;
  private static final int TEXT_FIELD_WIDTH = 150;
  private static final int TAG_COMBO_WIDTH = 150;
  /** to clear all search conditions */
  private JButton clearButton;
  /** to launch search */
  private JButton searchButton;
  /**
   * We need this action to handle pressing Enter key even then drop down list
   * has the focus.
   */
  private Action searchAction = new SearchConditionAction(this);

  /**
   * @return the default search bar, created on first use.
   */
  public static QuickSearchToolBar getDefaultInstance() {
    // The shared bar is created on the first call, and every later call returns that same bar.
    if (Instance == null) {
      Instance = new QuickSearchToolBar();
    }
    return Instance;
  }

  public QuickSearchToolBar() {
    super("quickSearch");
    prepare();
    prepareListeners();
    updateButtons();
  }

  /**
   * Builds a search request from the entered conditions and opens its results.
   */
  private void doSearch() {
    ActionDataProvider info = GuiUtils.getActionDataProvider(this);
    // If login does not succeed, nothing is searched.
    if (!LoginPerformer.getInstance().login(info.getFrame())) {
      return;
    }
    SearchRequest r = new SearchRequest();
    r.setUserList(null);
    OperandCondition op = new OperandCondition();
    op.setUri(getUri());
    op.setTagName(getTagName());
    // Keywords are set only when the text is not blank, and they are stored untrimmed; a field
    // holding only spaces leaves them unset.
    if (textField.getText().trim().length() > 0) {
      op.setKeywords(textField.getText());
    }
    // The request always holds exactly one operand, with schema URI, tag name and optional
    // keywords.
    r.getOperandList().add(op);
    PersistentUtils.doSearch(info.getTabbedContainer(), r);
  }

  /**
   * @return real tag name or null
   */
  private String getTagName() {
    // Tag items are NodeSchema objects or the null blank entry, so the blank entry gives a null
    // tag name.
    NodeSchema schema = (NodeSchema) tagsComboBox.getSelectedItem();
    return schema != null ? schema.getName() : null;
  }

  /**
   * @return schema URI or null
   */
  private String getUri() {
    SchemaInfo info = (SchemaInfo) schemasComboBox.getSelectedItem();
    return info != null ? info.getUri() : null;
  }

  protected void prepare() {
    // horizontal gap 2 pixels, no vertical gap
    setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    List schemaInfos = Utilities.getSchemaInfos(true);
    schemasComboBox = new JComboBox(schemaInfos.toArray());
    schemasComboBox.setRenderer(new SchemaRenderer());
    tagsComboBox = new JComboBox();
    // The combo's default preferred size is taken and then forced to 150 by 22 pixels; the later
    // lines give both combos this size.
    Dimension comboSize = tagsComboBox.getPreferredSize();
    comboSize.width = TAG_COMBO_WIDTH;
    comboSize.height = HEIGHT;
    tagsComboBox.setRenderer(new TagsRenderer());
    tagsComboBox.setMaximumSize(comboSize);
    tagsComboBox.setPreferredSize(comboSize);
    schemasComboBox = new JComboBox(schemaInfos.toArray());
    schemasComboBox.setRenderer(new SchemaRenderer());
    schemasComboBox.setMaximumSize(comboSize);
    schemasComboBox.setPreferredSize(comboSize);
    textField = new JTextField();
    // The keyword field gets the same 22-pixel height and a fixed 150-pixel width.
    Dimension textSize = textField.getPreferredSize();
    textSize.width = TEXT_FIELD_WIDTH;
    textSize.height = HEIGHT;
    textField.setPreferredSize(textSize);
    textField.setMaximumSize(textSize);
    // The buttons get their text and behaviour from the actions, so search enablement goes through
    // searchButton.setEnabled.
    clearButton = new VButton(new ClearAction(this));
    searchButton = new VButton(new SearchAction(this));
    add(schemasComboBox);
    add(tagsComboBox);
    add(textField);
    add(clearButton);
    add(searchButton);
  }

  protected void prepareListeners() {
    schemasComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The cast relies on the tag combo keeping the DefaultComboBoxModel that its no-argument
        // constructor creates.
        DefaultComboBoxModel model = (DefaultComboBoxModel) tagsComboBox.getModel();
        model.removeAllElements();
        model.addElement(null); // to make sure user can set empty tag
        SchemaInfo info = (SchemaInfo) schemasComboBox.getSelectedItem();
        if (info != null) {
          Map nodeMap = info.getNodeMap();
          // The node schemas are sorted with NODES_COMPARATOR before they are added, so tags
          // follow the blank entry in alphabetical order of translated name.
          Object[] nodes = nodeMap.values().toArray();
          Arrays.sort(nodes, NODES_COMPARATOR);
          for (int i = 0; i < nodes.length; i++) {
            model.addElement(nodes[i]);
          }
        }
      }
    });
    tagsComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateButtons();
      }
    });
    // Each insert, removal or attribute change in the keyword field rechecks whether search can be
    // enabled.
    textField.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        updateButtons();
      }
      public void insertUpdate(DocumentEvent e) {
        updateButtons();
      }
      public void removeUpdate(DocumentEvent e) {
        updateButtons();
      }
    });
    // Enter is bound in each component's focused-level input map, which is checked before the
    // combo's ancestor-level Enter binding. That is why SearchConditionAction forwards Enter to
    // the combo's own action while the popup is open.
    schemasComboBox.getActionMap().put(SEARCH_ACTION_KEY, searchAction);
    schemasComboBox.getInputMap().put(ENTER, SEARCH_ACTION_KEY);
    tagsComboBox.getActionMap().put(SEARCH_ACTION_KEY, searchAction);
    tagsComboBox.getInputMap().put(ENTER, SEARCH_ACTION_KEY);
    textField.getActionMap().put(SEARCH_ACTION_KEY, searchAction);
    textField.getInputMap().put(ENTER, SEARCH_ACTION_KEY);
  }

  /**
   * Updates the enabled state of the search button.
   */
  protected void updateButtons() {
    // A schema alone is not enough: schema only with blank text disables search, while a tag or
    // text such as "abc" enables it.
    searchButton.setEnabled(tagsComboBox.getSelectedItem() != null || textField.getText().trim().length() > 0);
  }

  /**
   * Renders schema names without icons.
   */
  protected static class SchemaRenderer extends SchemaInfoListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
      // Whatever icon the parent renderer set is cleared, so only the schema text is shown.
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      setIcon(null);
      return this;
    }
  }
}
