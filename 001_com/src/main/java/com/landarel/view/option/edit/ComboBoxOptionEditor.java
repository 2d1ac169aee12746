/*
 * Builds a labelled combo box that edits one option, filled from the option's possible values and
 * preselected with its current value. Each shown item's text comes from the subclass's
 * getValueDescription, looked up by the item's position in the possible values. The constructor
 * calls prepare, so getOption, getLabelKey and any prepare override run before subclass instance
 * fields are set and can rely only on static state. apply writes the selected item back to the
 * option.
 */
package com.landarel.view.option.edit;

import com.landarel.client.components.ComponentFactory;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.apache.commons.lang.ArrayUtils;

@SuppressWarnings("javadoc")
public abstract class ComboBoxOptionEditor extends AbstractOptionEditor {
	/**
	 * Swaps each item's default text for the editor's description of it.
	 */
	private static class ValueRenderer extends DefaultListCellRenderer {
		final ComboBoxOptionEditor editor;

		private ValueRenderer(final ComboBoxOptionEditor editor) {
			this.editor = editor;
		}

		@Override
		public Component getListCellRendererComponent(final JList list,
				final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			int ind = index;
			if (value != null) {
				// A negative index means the closed combo is drawing its selected value, so the
				// position is found again by searching the possible values.
				if (ind < 0) {
					ind = ArrayUtils.indexOf(editor.getOption()
							.getPossibleValues(), value);
				}
				// If the value is not among the possible values, the default text from super
				// stays.
				if (ind >= 0)
					setText(editor.getValueDescription(ind));
			}
			return this;
		}
	}

	protected JComboBox combo;
	protected JPanel panel;
	protected Object[] values;

	/**
	 * The option must already hold its possible values and current value here, because prepare
	 * reads them to build the combo.
	 */
	public ComboBoxOptionEditor() {
		prepare();
	}

	@Override
	public boolean apply() {
		// Always succeeds; the selected item is one of the possible values, or null if nothing is
		// selected.
		getOption().setValue(combo.getSelectedItem());
		return true;
	}

	@Override
	public Component getEditorComponent() {
		return panel;
	}

	protected abstract String getLabelKey();

	protected abstract String getValueDescription(int index);

	@Override
	public void initialize(final Object entity) {
	}

	protected void prepare() {
		panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		final JLabel label = ComponentFactory.createJLabel(getLabelKey());
		combo = new JComboBox(getOption().getPossibleValues());
		combo.setRenderer(new ValueRenderer(this));
		combo.setSelectedItem(getOption().getValue());
		panel.add(label);
		panel.add(combo);
	}

	@Override
	public void setDescriptionKey(final String key) {
	}

	public JComboBox getCombo()
	{
		return combo;
	}
}
