/*
 * Lets the user pick one tag from a given array in a modal OK/Cancel dialog. The constructor fills
 * the combo box created by createMainPanel, and OK stays disabled when the array is empty.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.util.Inter;
import com.landarel.editor.model.NodeSchema;
import com.landarel.editor.templates.ClientNodeNameTemplate;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

public class InsertTagDialog extends OKCancelDialog {

    /**
     * Shows each entry by its formatted node name, so every element of the tags array must be a
     * NodeSchema or the cast fails.
     */
    private static class NodeSchemaCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The superclass call sets colours and selection state; only the text is replaced
            // afterwards.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setText(ClientNodeNameTemplate.formatNodeName(((NodeSchema) value).getName()));
            return this;
        }
    }
	private static final String TITLE = Inter.get("dialog.title.insertTag");
	private JComboBox tagCombo;

	public InsertTagDialog(Frame owner, Object[] tags) {
		super(owner, TITLE, true);
		fill(tags);
		pack();
		setLocationRelativeTo(owner);
	}

	protected JComponent createMainPanel() {
		tagCombo = new JComboBox();
		JLabel tagLabel = ComponentFactory.createJLabel("dialog.insertTag.label.tag");
		JComponent panel = super.createMainPanel();

		// The label column takes its preferred width and the combo column fills the rest.
		double[][] sizes =
			{
				{ 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, { 5, TableLayout.PREFERRED, 5 }
			};

		panel.setLayout(new TableLayout(sizes));
		panel.add(tagLabel, "1, 1, L,C");
		panel.add(tagCombo, "3, 1");

		return panel;
	}

	private void fill(Object[] tags) {
		boolean notEmpty = tags.length > 0;
		// The first entry is preselected when one exists, so an enabled OK always has a selection
		// behind it.
		tagCombo.setModel(new DefaultComboBoxModel(tags));
		if (notEmpty) {
			tagCombo.setSelectedIndex(0);
		}
        tagCombo.setRenderer(new NodeSchemaCellRenderer());
		okButton.setEnabled(notEmpty);
	}
	public Object getSelectedTag() {
		return tagCombo.getSelectedItem();
	}
}
