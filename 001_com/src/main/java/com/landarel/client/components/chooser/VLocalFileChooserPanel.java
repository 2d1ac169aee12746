/*
 * Embeds a local-disk file chooser as a panel inside a larger file-manager dialog by taking the
 * content pane of the dialog the chooser would create and exposing it through the file-manager
 * panel interface. Selection queries go straight to the chooser. Deletes and pastes act on the
 * local file system, and both finish with a rescan of the current directory so the chooser's list
 * matches the disk.
 */
package com.landarel.client.components.chooser;

import com.landarel.client.dialogs.VAbstractFileManagerDialog;
import com.landarel.client.transfer.TransferObject;
import com.landarel.client.util.persist.LocalSavePerformer;
import com.landarel.view.file.FilePresentationUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.lang.SystemUtils;

/**
 * This Wrapper class returns a wrapper <code>JPanel</code> for a <code>JFileChooser</code>,
 * thus changing the behavior from undependent dialog window to a <code>JPanel</code> placed
 * inside out dialog window.
 *
 */

public class VLocalFileChooserPanel implements IFileManagerPanel {

	private JFileChooser fileChooser;

	private Component fileChooserContainer;

	private String title;

	/**
	 * Extracts the content pane of the dialog created by fileChooser
	 */
	public VLocalFileChooserPanel(JDialog owner, String title, VAbstractFileManagerDialog.FileChooser fileChooser) {
		this.title = title;
		this.fileChooser = fileChooser;
		// The dialog is created only to obtain its content pane, which holds the chooser together
		// with its own buttons; the dialog itself is not shown here.
		JDialog dialog = fileChooser.createDialog(owner);
		fileChooserContainer = dialog.getContentPane();
	}

	public void checkDisplayAs(Object[] selectedValues) {
	}

	public void checkOK(Object selectedValue) {
	}

	public void checkOK(Object[] selectedValue) {
	}

	public void deleteFiles(TransferObject[] files) {
		for (int i = 0; i < files.length; i++) {
			// Each transfer object's path is deleted from the local disk, and the single refresh
			// after the loop makes the chooser drop the removed entries.
			new File(files[i].getPath()).delete();
		}
		refresh();
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getCancelButton()
	 */
	public JButton getCancelButton() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getComponent()
	 */
	public Component getComponent() {
		return fileChooserContainer;
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getOkButton()
	 */
	public JButton getOkButton() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getSelectedFile()
	 */
	public Object getSelectedFile() {
		return new File(FilePresentationUtils.getFileNameWithCorrectExtension(fileChooser));
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getSelectedFiles()
	 */
	public Object[] getSelectedFiles() {
		// Copies the chooser's File array into a plain Object array of the same length, so an
		// empty selection yields an empty result.
		Object[] result = new Object[fileChooser.getSelectedFiles().length];
		for (int i = 0; i < result.length; i++) {
			result[i] = fileChooser.getSelectedFiles()[i];
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getSelectedPath()
	 */
	public String getSelectedPath() {
		// Returns the current directory with a trailing separator so a file name can be appended
		// directly: C:\docs becomes C:\docs\ on Windows, and /home/u becomes /home/u/ elsewhere;
		// the result is null when the chooser has no current directory.
		File file = fileChooser.getCurrentDirectory();
		String postfix = "/";
		if (SystemUtils.IS_OS_WINDOWS) {
			postfix = "\\";
		}

		return file != null ? file.getAbsolutePath() + postfix : null;
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getTitle()
	 */
	public String getTitle() {
		return title;
	}

	public boolean initialize() {
		fileChooser.rescanCurrentDirectory();
		return true;
	}

	public void pasteFiles(TransferObject[] files) {
		for (int i = 0; i < files.length; i++) {
			try {
				// Documents are written with an xml extension and every other type with ipq, e.g.
				// a query named sales in /home/u is saved as /home/u/sales.ipq.
				String type = (files[i].getType() == TransferObject.TYPE_DOCUMENT ? "xml" : "ipq");
				LocalSavePerformer.save(
					getSelectedPath() + files[i].getName() + "." + type,
					files[i].getContent());

			} catch (IOException e) {
				e.printStackTrace();
				// A failed save is reported in a dialog, and the loop continues with the next
				// file.
				JOptionPane.showMessageDialog(fileChooserContainer, e.toString(), title, JOptionPane.ERROR_MESSAGE);
			}
		}
		refresh();
	}

	public void refresh() {
		fileChooser.rescanCurrentDirectory();
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#setSelectedFile(java.lang.String)
	 */
	public void setSelectedFile(String fileName) {
		fileChooser.setSelectedFile(new File(fileName));
	}

}
