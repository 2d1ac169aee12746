/*
 * Base panel that puts a server file manager, plus OK and cancel buttons, behind the file-manager
 * panel interface. The manager fills the center and reports selection changes under the select
 * property; on each change this panel asks the subclass checks to update its buttons, and
 * subclasses also supply the OK button. Before use, initialize logs the user in, then builds a
 * filter of the configured class for that user and hands both to the manager. Pasting saves each
 * transferred item on the server under the manager's active folder and adds it to the manager's
 * model.
 */
package com.landarel.client.components.chooser;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.transfer.TransferObject;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.serverside.LoginPerformer;
import com.landarel.entity.Document;
import com.landarel.entity.IUser;
import com.landarel.entity.Query;
import com.landarel.entity.SavedDocumentInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class VServerFileManagerPanel extends JPanel implements IFileManagerPanel, PropertyChangeListener {

	private String title;

	private Class filterClass;

	protected VServerFileManager manager;

	protected JButton okButton;

	protected JButton cancelButton;

	/**
	 * Sets up the layout and buttons without a manager, so a subclass calling this directly must
	 * assign the manager itself before any method that uses it runs.
	 */
	protected VServerFileManagerPanel(String title, LayoutManager layout, Class filterClass) {
		this.title = title;
		this.filterClass = filterClass;
		setLayout(layout);
		// createOKButton is abstract and runs during construction, before any subclass field
		// initializers have run, so it must not rely on subclass fields.
		createButtons();
	}
	
	public VServerFileManagerPanel(String title, final VServerFileManager manager, Class filterClass) {
		this(title, new BorderLayout(), filterClass);
		this.manager = manager;
		add(manager, BorderLayout.CENTER);
		add(OKCancelDialog.createButtonsPanel(getButtons()), BorderLayout.SOUTH);
		manager.addPropertyChangeListener("select", this);
	}

	protected void createButtons() {
		okButton = createOKButton();
		// The OK button starts disabled until a selection change lets checkOK decide.
		okButton.setEnabled(false);
		cancelButton = ComponentFactory.createCancelButton();
	}

	protected abstract JButton createOKButton();


	/*
	 * (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#deleteFiles(com.landarel.client.transfer.TransferObject[])
	 */
	public void deleteFiles(TransferObject[] files) {
		// The files argument is not read; the manager deletes whatever is currently selected in
		// it.
		manager.delete();
	}

	protected JButton[] getButtons() {
		return new JButton[] { okButton, cancelButton };
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getCancelButton()
	 */
	public JButton getCancelButton() {
		return cancelButton;
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getComponent()
	 */
	public Component getComponent() {
		return this;
	}

	public VServerFileManager getFileManager() {
		return manager;
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getOkButton()
	 */
	public JButton getOkButton() {
		return okButton;
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getSelectedFile()
	 */
	public Object getSelectedFile() {
		return manager.getSelectedValue();
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getSelectedFiles()
	 */
	public Object[] getSelectedFiles() {
		return manager.getSelectedFiles();
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getSelectedPath()
	 */
	public String getSelectedPath() {
		String result = "";
		result = Utilities.generatePath(manager.getSelectedPath());
		return result;
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#getTitle()
	 */
	public String getTitle() {
		return title;
	}

	/*
	 * (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#initialize()
	 */
	public boolean initialize() {
		boolean result;
		if (LoginPerformer.getInstance().login(SwingUtilities.getWindowAncestor(this))) {
			initialize(ServerUserCache.getUser());
			result = true;
		} else {
			result = false;
		}
		// The whole panel is disabled when login fails and enabled again on a later successful
		// call.
		getComponent().setEnabled(result);
		return result;
	}

	public void initialize(IUser user) {
		try {
			// The filter class must have a public constructor taking an IUser; any reflection or
			// initialization failure is logged and not rethrown, so the caller gets no signal.
			IServerFileFilter filter = (IServerFileFilter) filterClass.getConstructor(new Class[] { IUser.class }).newInstance(new Object[] { user});
			manager.initialize(user, filter);
		} catch (Exception ex) {
			LogUtils.log(ex);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#pasteFiles(com.landarel.client.transfer.TransferObject[])
	 */
	public void pasteFiles(TransferObject[] files) {
		for (int i = 0; i < files.length; i++) {
			// Documents are saved as XML documents through the document service, and all other
			// types are created as queries through the file service.
			if (files[i].getType() == TransferObject.TYPE_DOCUMENT) {
				Document doc = new Document();
				doc.setUserId(ServerUserCache.getInstance().getUser().getId());
				// A null id marks the top level, whose parent directory id is the user's own id;
				// e.g. user 42 pasting at the top gives parent 42, while pasting inside folder 7
				// gives parent 7.
				if (manager.getActiveFolder().getId() == null) {
					doc.setParentDirId(doc.getUserId());
				} else {
					doc.setParentDirId(manager.getActiveFolder().getId());
				}
				doc.setName(files[i].getName());
				try {
					SavedDocumentInfo info = DocumentService.saveXMLDocument(doc, files[i].getContent());
					Document realDoc = info.getDocument();
					// The model receives the document returned by the server, not the local one
					// built above, and then the view is refreshed.
					manager.getModel().paste(realDoc, manager.getActiveFolder());
					manager.refresh();

				} catch (ServerSideException e) {
					e.printStackTrace();
					// A failing item is reported with its name, and the loop goes on with the
					// rest.
					JOptionPane.showMessageDialog(this, files[i].getName() + ": " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
				}
			} else {
				Query query = new Query();
				query.setName(files[i].getName());
				query.setQuery(files[i].getContent());
				query.setUserId(ServerUserCache.getInstance().getUser().getId());
				query.setDescription("");
				if (manager.getActiveFolder().getId() == null) {
					query.setParentDirId(query.getUserId());
				} else {
					query.setParentDirId(manager.getActiveFolder().getId());
				}
				try {
					FileService.create(query);
					manager.getModel().paste(query, manager.getActiveFolder());
					manager.refresh();
				} catch (ServerSideException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, files[i].getName() + ": " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Fires for the manager's select property; both checks receive the current selection,
	 * display-as first and then OK.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		checkDisplayAs(manager.getSelectedFiles());
		checkOK(manager.getSelectedFiles());
	}

	/* (non-Javadoc)
	 * @see com.landarel.client.components.chooser.IFileManagerPanel#setSelectedFile(java.lang.String)
	 */
	public void setSelectedFile(String fileName) {
		manager.setFileName(fileName);
	}
}
