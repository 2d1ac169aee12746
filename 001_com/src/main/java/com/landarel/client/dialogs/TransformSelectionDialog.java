/*
 * Lets the user choose an XSLT transformation file from a configured directory, listing each file
 * by its name without the extension. The directory comes from the transformDirectory setting,
 * falls back to config/xslt, and is resolved once when the class loads. The list is filled while
 * createMainPanel runs, with its first file preselected. OK is enabled only while a file is
 * selected.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.util.Config;
import com.landarel.client.util.ExtFileFilter;
import com.landarel.client.util.Inter;
import com.landarel.client.util.Resources;
import com.landarel.client.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileFilter;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TransformSelectionDialog extends OKCancelDialog {

	private static class FileListCellRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value,
		                                              int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index,
			        isSelected, cellHasFocus);
			File file = (File) value;
			String fileName = file.getName();
			// Strips only the last extension, and only when the dot is not the first character.
			// For example, "report.v2.xsl" shows "report.v2", while ".xsl" is shown whole.
			int extPos = fileName.lastIndexOf('.');
			if (extPos > 0) {
				fileName = fileName.substring(0, extPos);
			}
			setText(fileName);
			return this;
		}
	}

	private static final String TITLE = Inter.get("dialog.title.selectTransformation");
	private static final String XSLT_DIRECTORY_NAME =
	        Resources.correctFileName(Config.getProperty(
	                "transformDirectory", "config/xslt"));
	private static final File XSLT_DIRECTORY = new File(
	        XSLT_DIRECTORY_NAME);

	private static final ExtFileFilter FILE_FILTER = ExtFileFilter
			.getXsltFileFilter();

	private JList xsltList;

	public TransformSelectionDialog(Dialog owner, boolean modal) {
		super(owner, TITLE, modal);
		// updateButtons reads xsltList, so the main panel must already be built at this point.
		updateButtons();
	}

	public TransformSelectionDialog(Frame owner, boolean modal) {
		super(owner, TITLE, modal);
		updateButtons();
	}

	protected JComponent createMainPanel() {
		// Reuses the parent's panel and only replaces its layout.
		JComponent panel = super.createMainPanel();
		panel.setLayout(new BorderLayout());
		JLabel selectLabel = ComponentFactory.createJLabel("dialog.selectTransformation.label.select"); //$NON-NLS-1$
		xsltList = new JList(getXsltFiles());
		xsltList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		xsltList.setCellRenderer(new FileListCellRenderer());
		if (xsltList.getModel().getSize() > 0)
			xsltList.setSelectedIndex(0);
		panel.add(selectLabel, BorderLayout.NORTH);
		panel.add(new JScrollPane(xsltList), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Returns null when nothing is selected, including when the directory holds no XSLT files.
	 */
	public File getSelectedFile() {
		return (File) xsltList.getSelectedValue();
	}

	protected File[] getXsltFiles() {
		FileFilter xsltFilter = new FileFilter() {
			// Only names whose extension the shared XSLT filter accepts are listed.
			public boolean accept(File pathname) {
				String extension = Utilities.getExtension(pathname
						.getName());
				return FILE_FILTER.isCorrectExtension(extension);
			}
		};
		// listFiles gives no guaranteed order, so the list order may differ between systems.
		File[] files = XSLT_DIRECTORY.listFiles(xsltFilter);
		// listFiles returns null when the directory is missing or unreadable
		return files != null ? files : new File[0];
	}

	protected void prepareListeners() {
		super.prepareListeners();
		xsltList.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						updateButtons();
					}
				});
	}

	protected void updateButtons() {
		// Called from the constructor and on each selection change, so OK tracks whether a file is
		// picked.
		okButton.setEnabled(xsltList.getSelectedIndex() >= 0);
	}

}
