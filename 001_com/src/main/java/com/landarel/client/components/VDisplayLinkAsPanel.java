/*
 * A titled panel that lets the user choose between a default link label and custom text. Two radio
 * buttons in one group share a change listener that shows the text field only while the custom
 * button is selected. getDisplayText and setDisplayText convert between the radio choice and a
 * nullable string, where null means the default.
 */
package com.landarel.client.components;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VDisplayLinkAsPanel extends JPanel implements LayoutConstants {
	private JRadioButton customButton;
	private JRadioButton defaultButton;
	
	private JTextField displayAsField;

	public VDisplayLinkAsPanel() {
		// In TableLayout, -2.0 means preferred size and -1.0 fills the remaining space. This gives
		// the default button, a 5-pixel gap, the custom button, a gap, the stretching text field
		// and a trailing 5-pixel gap, all in one preferred-height row.
		double[][] layout = { { -2.0, 5, -2.0, 5, -1.0, 5 },
		                      { -2.0 } };
		
		setLayout(new TableLayout(layout));
		
		ButtonGroup bg = new ButtonGroup();
		defaultButton = ComponentFactory.createJRadioButton("insertServerLinkPanel.button.default", true);
		customButton = ComponentFactory.createJRadioButton("insertServerLinkPanel.button.custom");
		ChangeListener listener = createChangeListener();
		defaultButton.addChangeListener(listener);
		customButton.addChangeListener(listener);
		bg.add(defaultButton);
		bg.add(customButton);
		
		displayAsField = new JTextField(50);
		displayAsField.setVisible(false);
		
		setBorder(BorderFactory.createCompoundBorder(ComponentFactory
		                                             .createTitledBorder("label.displayAs"),
		                                             BorderFactory.createEmptyBorder(0, 0, 5, 0)));
		
		add(defaultButton, "0,0,F,C");
		add(customButton, "2,0,F,C");
		add(displayAsField, "4,0,F,C");
		
		defaultButton.requestFocus();
	}
	
	protected ChangeListener createChangeListener() {
		return new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				displayAsField.setVisible(customButton.isSelected());
			}};
	}
	
	public JRadioButton getCustomButton() {
		return customButton;
	}

	
	public JRadioButton getDefaultRadioButton() {
		return defaultButton;
	}

	
	public JTextField getDisplayAsField() {
		return displayAsField;
	}

	
	public String getDisplayText() {
		return defaultButton.isSelected() ? null : displayAsField.getText();
	}
	
	/**
	 * Returns <code>true</code> if the default button is selected or
	 * the custom field is not blank.
	 */
	public boolean isNotEmpty() {
		return defaultButton.isSelected() || (displayAsField.getText().trim().length() > 0);
	}

	public void setDisplayText(String text) {
		displayAsField.setText(text);
		// Null or blank text selects the default button, which hides the field again, though the
		// text is still stored in it.
		JRadioButton activeButton = (text == null) || (text.trim().length() <= 0) ? defaultButton : customButton;
		activeButton.setSelected(true);
		activeButton.requestFocus();
	}

	
	public void setEditable(boolean b) {
		displayAsField.setEditable(b);
		// Read-only mode forces the default choice, which hides the custom field through the
		// change listener.
		if (!b) {
			defaultButton.setSelected(true);
		}
		defaultButton.setEnabled(b);
		customButton.setEnabled(b);
	}

}
