/*
 * A find dialog that collects search text, case and whole-word options and a direction, and hands
 * them to a TextFinder. setFinder must be called before Find is pressed. It loads the finder's
 * current settings into the controls and keeps the finder for later. okPressed passes the control
 * values to the finder and asks it for the next match. A document listener on the text field keeps
 * the Find button enabled only while the trimmed text is non-empty.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.util.Inter;
import com.landarel.client.util.TextFinder;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FindTextDialog extends OKCancelDialog {
  /**
   * Every kind of document change re-runs the same enable check.
   */
  private class TextFieldDocumentListener implements DocumentListener {
    public void changedUpdate(DocumentEvent e) {
      checkFindTextField();
    }

    public void insertUpdate(DocumentEvent e) {
      checkFindTextField();
    }

    public void removeUpdate(DocumentEvent e) {
      checkFindTextField();
    }
  }
  
  private static final String TITLE = Inter.get("dialog.title.findtext");
  
  private JRadioButton backwardButton;
  private boolean caseSensitive;
  private JCheckBox caseSensitiveBox;

  private int direction;
  /**
   * Set by setFinder. okPressed uses it, so setFinder must run before Find can be pressed.
   */
  private TextFinder finder;
  private JTextField findField;
  private JRadioButton forwardButton;

  /**
   * Copies of the options taken each time okPressed runs.
   */
  private String text;
  private boolean wholeWords;
  private JCheckBox wholeWordsBox;

  public static void main(String[] args) {
  }


  public FindTextDialog(Dialog our_owner, boolean our_modal) {
    super(our_owner, TITLE, our_modal);
    // pack runs before centring, since the centring uses the packed size.
    this.pack();
    this.setLocationRelativeTo(this.getOwner());
  }

  public FindTextDialog(Frame our_owner, boolean our_modal) {
    super(our_owner, TITLE, our_modal);
    this.pack();
    this.setLocationRelativeTo(this.getOwner());
  }

  public void checkFindTextField() {
    // The text is trimmed, so "   " disables Find while "a " enables it.
    okButton.setEnabled(findField.getText().trim().length() > 0);
  }

  @Override
  protected JComponent createMainPanel() {
    JComponent panel = super.createMainPanel();

    findField = new JTextField();
    // The listener is attached here, before setFinder loads any text, so loading the finder's text
    // also triggers the check.
    findField.getDocument().addDocumentListener(new TextFieldDocumentListener());
    JLabel findLabel = ComponentFactory.createJLabel("dialog.findtext.label.find");
    findLabel.setLabelFor(findField);
    
    caseSensitiveBox = ComponentFactory.createJCheckBox("dialog.findtext.button.case");
    wholeWordsBox = ComponentFactory.createJCheckBox("dialog.findtext.button.wholeWords");
    forwardButton = ComponentFactory.createJRadioButton("dialog.findtext.button.forward");
    backwardButton = ComponentFactory.createJRadioButton("dialog.findtext.button.backward");
    // The ButtonGroup makes the direction choices exclusive. Neither is selected until setFinder
    // runs.
    ButtonGroup directionGroup = new ButtonGroup();
    directionGroup.add(forwardButton);
    directionGroup.add(backwardButton);
    
    // Columns are a 5-pixel gap, the label column at preferred width, a gap, the field column that
    // fills, and a gap. Rows are a gap, the find row, a gap, the settings row, and a gap, so real
    // content sits at indices 1 and 3.
    double[][] sizes = {{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
                        {5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}};

    panel.setLayout(new TableLayout(sizes));
    // The constraint strings read column, row, horizontal alignment, vertical alignment. L is
    // left, C is centre and F is fill.
    panel.add(findLabel, "1,1,L,C");
    panel.add(findField, "3,1,F,C");
    // "1,3,3,3" spans columns 1 to 3 of row 3, so the settings sit under both the label and the
    // field.
    panel.add(createSettingsPanel(), "1,3,3,3");

    return panel;
  }

  @Override
  protected JButton createOKButton() {
    return ComponentFactory.createJButton("button.find");
  }

  private JPanel createSettingsPanel() {
    double p = TableLayout.PREFERRED;
    double f = TableLayout.FILL;
    Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    
    // One column. The rows are the first control, a 5-pixel gap, the second control, and a filling
    // row that pushes both controls to the top.
    double[][] size1x2 = {{p},
                          {p, 5, p, f}};

    JPanel optionsPanel = new JPanel(new TableLayout(size1x2));
    optionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
        .createTitledBorder(BorderFactory.createEtchedBorder(), Inter.get("dialog.findtext.border.options")),
        emptyBorder));
    
    optionsPanel.add(caseSensitiveBox, "0, 0");
    optionsPanel.add(wholeWordsBox, "0, 2");
    
    JPanel directionPanel = new JPanel(new TableLayout(size1x2));
    directionPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
        .createTitledBorder(BorderFactory.createEtchedBorder(), Inter.get("dialog.findtext.border.direction")),
        emptyBorder));
    
    directionPanel.add(forwardButton, "0, 0");
    directionPanel.add(backwardButton, "0, 2");
    
    // Two equal filling columns with a 5-pixel gap: options on the left, direction on the right.
    JPanel settingsPanel = new JPanel(new TableLayout(new double[][] {{f, 5, f}, {f}}));
    settingsPanel.add(optionsPanel, "0, 0");
    settingsPanel.add(directionPanel, "2, 0");

    return settingsPanel;
  }

  public int getDirection() {
    // Any state other than forward selected, including neither button selected, counts as
    // backward.
    return forwardButton.isSelected() ? TextFinder.FORWARD_DIRECTION : TextFinder.BACKWARD_DIRECTION;
  }

  public String getText() {
    return findField.getText();
  }

  public boolean isCaseSensitive() {
    return caseSensitiveBox.isSelected();
  }

  public boolean isWholeWords() {
    return wholeWordsBox.isSelected();
  }

  @Override
  protected void okPressed() {
    // remember current options
    text = getText();
    caseSensitive = isCaseSensitive();
    wholeWords = isWholeWords();
    direction = getDirection();

    // The finder receives values read fresh from the controls. super.okPressed is not called here.
    finder.setFindParams(getText(), isCaseSensitive(), isWholeWords(), getDirection());
    finder.findNext();
  }

  public void setFinder(TextFinder finder) {
    this.finder = finder;
    // Copies the finder's state into the controls so the dialog reopens with the last search.
    // Exactly one direction button ends up selected.
    caseSensitiveBox.setSelected(finder.isCaseSensitive());
    wholeWordsBox.setSelected(finder.isWholeWords());
    boolean forward = finder.getDirection() == TextFinder.FORWARD_DIRECTION;
    forwardButton.setSelected(forward);
    backwardButton.setSelected(!forward);
    findField.setText(finder.getText());
    // Selecting the text and taking focus means that typing replaces the previous search text.
    findField.selectAll();
    findField.requestFocus();
    checkFindTextField();
  }
}
