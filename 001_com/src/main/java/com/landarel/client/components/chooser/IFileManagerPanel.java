/*
 * Describes a panel for browsing server files: its component, title, OK and Cancel buttons, single
 * or multiple selection and path, and pasting or deleting transfer objects.
 */
package com.landarel.client.components.chooser;

import com.landarel.client.transfer.TransferObject;

import java.awt.Component;

import javax.swing.JButton;

public interface IFileManagerPanel {
	void checkDisplayAs(Object[] serverFiles);

	void checkOK(Object[] serverFiles);

	void deleteFiles(TransferObject[] transferobjects);

	JButton getCancelButton();

	Component getComponent();

	JButton getOkButton();

	Object getSelectedFile();

	Object[] getSelectedFiles();

	String getSelectedPath();

	/**
	 * @return the title for the file manager panel
	 */
	String getTitle();

	boolean initialize();

	void pasteFiles(TransferObject[] transferobjects);

	void setSelectedFile(String path);

}
