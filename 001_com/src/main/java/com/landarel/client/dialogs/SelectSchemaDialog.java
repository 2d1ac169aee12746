/*
 * Presents a single-selection list of SchemaInfo entries and records the chosen one when OK is
 * pressed, either by the button or by a double-click on a selected row. setSchemaInfo must be
 * called after construction to fill the list. Until OK is pressed, getSchemaInfo returns null.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.components.SchemaInfoListCellRenderer;
import com.landarel.client.util.Inter;
import com.landarel.editor.model.SchemaInfo;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectSchemaDialog extends OKCancelDialog {

	private static final String TITLE = Inter
			.get("dialog.title.selectSchema"); //$NON-NLS-1$

	private SchemaInfo schemaInfo;

	JList schemaList;

	public SelectSchemaDialog(JFrame owner) {
		super(owner, TITLE, true);
	}

	protected JComponent createMainPanel() {
		JPanel p = new JPanel(new BorderLayout(5, 5));
		schemaList = new JList();
		schemaList.setVisibleRowCount(5);
		schemaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		schemaList.setCellRenderer(new SchemaInfoListCellRenderer());
		p.add(ComponentFactory.createJLabel("dialog.selectSchema.label.select"), BorderLayout.NORTH); //$NON-NLS-1$
		p.add(new JScrollPane(schemaList), BorderLayout.CENTER);
		return p;
	}

	public SchemaInfo getSchemaInfo() {
		return schemaInfo;
	}

	protected void okPressed() {
		// Captures the selection before the parent handles OK, so the choice is kept for
		// getSchemaInfo.
		schemaInfo = (SchemaInfo) schemaList.getSelectedValue();
		super
				.okPressed();
	}

	protected void prepareListeners() {
		super.prepareListeners();
		schemaList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateOkButton();
			}
		});
		schemaList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click confirms only when a row is selected, matching the rule that
				// enables the OK button.
				if (e.getClickCount() > 1) {
					if (schemaList.getSelectedIndex() >= 0)
						okPressed();
				}
			}
		});
	}

	/**
	 * Replaces the whole model. The first entry is preselected so OK is enabled at once, while an
	 * empty array leaves OK disabled. The dialog is then repacked to fit the new rows.
	 */
	public void setSchemaInfo(SchemaInfo[] infoArray) {
		DefaultListModel model = new DefaultListModel();
		for (int i = 0; i < infoArray.length; i++) {
			model.addElement(infoArray[i]);
		}
		schemaList.setModel(model);
		if (schemaList.getModel().getSize() > 0)
			schemaList.setSelectedIndex(0);
		updateOkButton();
		pack();
		setLocationRelativeTo(getOwner());
	}

	private void updateOkButton() {
		okButton.setEnabled(schemaList.getSelectedValue() != null);
		// Also makes OK the default button, so Enter confirms.
		getRootPane().setDefaultButton(okButton);
	}
}
