package com.landarel.client.components;

import com.landarel.client.util.LogUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JFileChooser;

/**
 * Inerface for the file browser button
 */
public class FileBrowserActionContainer {
	private class BrowseAction implements ActionListener {

		public void actionPerformed (ActionEvent e) {
			ensureFileChooserCreated ();
			
			fileChooser.setCurrentDirectory (lastChosenDir);
			fileChooser.setMultiSelectionEnabled (false);
			fileChooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
			fileChooser.setMultiSelectionEnabled (true);
			if (fileChooser.showOpenDialog (owner) == JFileChooser.APPROVE_OPTION) {
				chosenFile = fileChooser.getSelectedFile ();
				chosenFiles = fileChooser.getSelectedFiles ();
				lastChosenDir = chosenFile.getParentFile ();
				fileWasChosen ();
			}
		};
		
	}

	private static File lastChosenDir;
	private JButton button = ComponentFactory.createJButton("button.browse");
	private File chosenFile;
	private File[] chosenFiles;			// массив выбранных файлов для мультивыбора
	private JFileChooser fileChooser;
	private Component owner;
	
	/**
	 * Constructor
	 * @param owner the owner of the file browser dialog
	 */
	public FileBrowserActionContainer(Component owner) {
		super();
		button.setRequestFocusEnabled (false);
		button.addActionListener (new BrowseAction ());
		this.owner = owner;
	}
	private void ensureFileChooserCreated () {
		if (fileChooser == null) {
			fileChooser = new JFileChooser ();
		}
	}
	/**
	 * Called after the fileChooser property was created and user selected file
	 */
	protected void fileWasChosen () {
	}
	/**
	 * Returns the button that show the file browser dialog
	 * @return javax.swing.JButton the browser button
	 */
	public JButton getButton () {
		return button;
	}
	/**
	 * Returns the name of the chosen file
	 * @return java.lang.String the name of the chosen file
	 */
	protected String getFileName() {
		try {
			return 
				chosenFile != null
			    	? chosenFile.toURL ().toString ()
			    	: "";
		} catch (MalformedURLException e) {
			LogUtils.log (e);
			return "";
		}
	}
	/**
	 * @return имена файлов
	 */
	public String[] getFileNames() {
		if ((chosenFiles == null) || (chosenFiles.length == 0)) {
			return null;
		}
		String[] result = new String[chosenFiles.length];
		for (int i = 0; i < chosenFiles.length; i ++) {
			result[i] = chosenFiles[i].getName ();
		}
		return result;
	}
	/**
	 * Returns the name chosen file with absolute path
	 * @return java.lang.String the name of the chosen file
	 */
	public String getFullFileName() {
		try {
			return 
				chosenFile != null
			    	? chosenFile.toURL ().toString ()
			    	: "";
		} catch (MalformedURLException e) {
			LogUtils.log (e);
			return "";
		}
	}
	/**
	 * @return имена файлов с их полными путями, только в формате file:/(abs. file path)
	 */
	public String[] getFullFileNames() {
		if ((chosenFiles == null) || (chosenFiles.length == 0)) {
			return null;
		}
		String[] result = new String[chosenFiles.length];
		for (int i = 0; i < chosenFiles.length; i ++) {
			result[i] = 
				"file:/"
					+ chosenFiles[i].getAbsolutePath ().toString ().replaceAll ("\\\\", "/").replaceFirst ("^/(?!/)", "");
		}
		return result;
	}
	/**
	 * Enables or disables button
	 * @param enabled to enable the button
	 */
	public void setEnabled (boolean enabled) {
		button.setEnabled (enabled);
	}
}
