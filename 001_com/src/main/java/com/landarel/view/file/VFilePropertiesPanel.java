/*
 * Base properties panel for a file: a bold name-and-icon header above a center component that
 * subclasses can replace. `prepare` runs from the constructor with a `TableLayout` of one column
 * and five rows: header, 5-pixel gap, center, a zero-height row, and a filling row at index 4 that
 * subclasses use. `apply` and `isEdited` always return true.
 */
package com.landarel.view.file;

import com.landarel.client.components.LayoutConstants;
import com.landarel.entity.IFileEntity;
import com.landarel.view.edit.IEditor;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class VFilePropertiesPanel extends JPanel implements IEditor, LayoutConstants {
	protected IFileEntity file;

	public VFilePropertiesPanel(IFileEntity file) {
		this.file = file;
		prepare();
	}

	public boolean apply() {
		// do nothing
		return true;
	}

	protected JComponent createCenterComponent() {
		return new JPanel();
	}

	protected JLabel createFileLabel() {
		JLabel label = new JLabel(FilePresentationUtils.getName(file), FilePresentationUtils.getIcon(file), JLabel.LEFT);
		Font newFont = getFont().deriveFont(Font.BOLD, 14);
		label.setFont(newFont);
		label.setIconTextGap(10);
		return label;
	}

	protected JComponent createHeadPanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.add(createFileLabel());
		p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		return p;
	}

	// impl IEditor
	public Component getEditorComponent() {
		return this;
	}

	public void initialize(Object entity) {
		;
	}

	public boolean isEdited() {
		return true;
	}

	/**
	 * Overrides of `prepare` and the create methods run inside this constructor, after `file` is
	 * set but before any subclass constructor body runs.
	 */
	protected void prepare() {
		double border = 5;
		double layout[][] = { { TableLayout.FILL }, { TableLayout.PREFERRED, border, TableLayout.PREFERRED, 0.0,
				TableLayout.FILL } };
		setLayout(new TableLayout(layout));

		add(createHeadPanel(), "0,0,F,C");
		add(createCenterComponent(), "0,2,F,c");
	}

	public void setChangeListener(PropertyChangeListener listener) {
		;
	}

	public void setDescriptionKey(String key) {
		;
	}

}
