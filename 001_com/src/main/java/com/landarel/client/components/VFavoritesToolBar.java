/*
 * A toolbar of favourite server files built from a tree whose nodes carry OpenFileAction user
 * objects. Each leaf child of the root becomes a plain button. Each branch child becomes a combo
 * button whose popup is built from its subtree. A file button records its file in selectedFile
 * when the mouse is released. For the file's owner it can also open a context menu whose
 * ServerFileManagerActions call back into the provider methods here. move, rename and delete run
 * FileService on a new thread and show any ServerSideException in an error dialog. The preferred
 * size is cached and reset by add(Component) and remove(int).
 */
package com.landarel.client.components;

import com.landarel.client.components.chooser.ServerFileManagerActions;
import com.landarel.client.components.search.EditQueryDialog;
import com.landarel.client.dialogs.FilePropertiesDialog;
import com.landarel.client.menu.OpenFileAction;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.Query;
import com.landarel.view.file.FilePresentationUtils;
import com.landarel.view.file.IFileManagementProvider;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class VFavoritesToolBar extends VToolBar implements IFileManagementProvider {
	private static class FileMouseAdapter extends MouseAdapter {
		private IFileEntity file;
		final VFavoritesToolBar bar;
		
		public FileMouseAdapter(VFavoritesToolBar bar, IFileEntity file) {
			super();
			this.bar = bar;
			this.file = file;
		}

		/**
		 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(MouseEvent e) {
			bar.selectedFile = file;
			// The menu opens on Ctrl-click, on any mouse button other than the first, or on the
			// popup trigger. It opens only if the user cache is initialised and the current user's
			// id equals the file's user id; otherwise only the selection is recorded.
			boolean mask = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
			if ((mask || e.getButton() != MouseEvent.BUTTON1 || e.isPopupTrigger())
					&& ServerUserCache.isInitialized() && 
					ServerUserCache.getUser().getId().equals(bar.selectedFile.getUserId())) {					
				JPopupMenu menu = bar.getPopup();
				menu.show(e.getComponent(), e.getX(), e.getY());			
			}
		}

		
	}
	private static class VOpenServerFileComboButton extends VComboButton {
		private JPopupMenu popup;
		
		public VOpenServerFileComboButton(DefaultMutableTreeNode node) {
			super();
			Action action = (Action) node.getUserObject();
			
			// The main button also gets the popup listener, so a press on it opens the subtree
			// menu as well as firing its action.
			mainButton.addMouseListener(comboMouseListener);
			mainButton.setAction(action);
			
			JMenu menu = new JMenu();
			
			// Built once from the node's subtree and reused on every press.
			popup = GuiUtils.buildMenu(menu, node, false).getPopupMenu();
		}

		/* (non-Javadoc)
		 * @see com.landarel.client.components.VComboButton#getPopup()
		 */
		protected JPopupMenu getPopup() {
			return popup;
		}
	}
	private Dimension prefSize;
	/**
	 * The file of the button last released. It stays null until the first release.
	 */
	IFileEntity selectedFile;

	public VFavoritesToolBar(TreeNode root) {
		super();
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) root.getChildAt(i);
			if (treeNode.isLeaf()) {
				addMenuItem(treeNode);
			} else {
				addMenu(treeNode);
			}
		}
	}

	/**
	 * Clears the cached size so the next getPreferredSize counts the new component.
	 */
	public Component add(Component c) {
		prefSize = null;
		return super.add(c);
	}

	private void addMenu(DefaultMutableTreeNode treeNode) {
		VOpenServerFileComboButton mainCombo = new VOpenServerFileComboButton(treeNode);
		OpenFileAction action = (OpenFileAction) treeNode.getUserObject();
		mainCombo.mainButton.addMouseListener(new FileMouseAdapter(this, action.getFile()));
		// Moves the combo's two buttons onto this toolbar through add; the combo panel itself is
		// never added.
		mainCombo.addOnToolbar(this);
	}

	private void addMenuItem(DefaultMutableTreeNode treeNode) {
		OpenFileAction action = (OpenFileAction) treeNode.getUserObject();
		JButton button = new JButton(action);
		button.setBorderPainted(false);
		button.addMouseListener(new FileMouseAdapter(this, action.getFile()));
		add(button);
	}

	/**
	 * The width is the sum of the children's preferred widths plus 14 pixels, and the height comes
	 * from the superclass. Buttons of 60, 80 and 40 pixels give 194.
	 */
	private Dimension calcPreferredSize() {
		Dimension result = super.getPreferredSize();
		int totalWidth = 0;
		for (int i = 0; i < getComponentCount(); i++) {
			totalWidth += getComponent(i).getPreferredSize().width;
		}
		result.width = totalWidth + 14;
		return result;
	}
	/* (non-Javadoc)
	 * @see com.landarel.view.file.IFileManagementProvider#createDirectory(com.landarel.entity.Dir, java.lang.String)
	 */
	public void createDirectory(Dir parent, String newName) {
		throw new UnsupportedOperationException(); 

	}

	/* (non-Javadoc)
	 * @see com.landarel.view.file.IFileManagementProvider#delete()
	 */
	public void delete() {
		// selectedFile is read when the thread runs, not when delete is called.
		new Thread() {
			public void run() {
				try {
					FileService.delete(selectedFile);
				} catch (ServerSideException ex) {
					GuiUtils.showErrorMessage(getRootPane(), ex);
				}
			}
		}.start();
	}
	/* (non-Javadoc)
	 * @see com.landarel.view.file.IFileManagementProvider#getActiveFolder()
	 */
	public Dir getActiveFolder() {
		// A selected directory is returned as is. For any other file, a new Dir is returned with
		// only its id set, to the file's parent directory id.
		if (selectedFile instanceof Dir) {
			return (Dir) selectedFile;
		}
		
		Dir activeDir = new Dir();
		activeDir.setId(selectedFile.getParentDirId());
		return activeDir;
	}
	/* (non-Javadoc)
	 * @see com.landarel.view.file.IFileManagementProvider#getAllFileNames(java.lang.Class, java.lang.Long)
	 */
	public String[] getAllFileNames(Class fileClass, Long idToExclude) {
		List result = new ArrayList();
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i) instanceof AbstractButton && 
					((AbstractButton) getComponent(i)).getAction() instanceof OpenFileAction) {
				OpenFileAction action = (OpenFileAction) ((AbstractButton) getComponent(i)).getAction();
                // Compares exact classes, so subclasses of fileClass are skipped. This includes
                // main buttons that were moved here from combo buttons.
                if (action.getFile().getClass() == fileClass) {
                	result.add(FilePresentationUtils.getName(action.getFile()));
                } 
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}
	/* (non-Javadoc)
	 * @see com.landarel.view.file.IFileManagementProvider#getComponent()
	 */
	public Component getComponent() {
		return this;
	}
	/* (non-Javadoc)
	 * @see com.landarel.view.file.IFileManagementProvider#getHomeDirectory()
	 */
	public Dir getHomeDirectory() {
		try {
			// If this fails, the error is logged and a Dir holding only the selected file's parent
			// id is returned.
			return ServerUserCache.getInstance().getFavoritesDirectory(ServerUserCache.getUser());
		} catch (ServerSideException ex) {
			LogUtils.log(ex);
			Dir home = new Dir();
			home.setId(selectedFile.getParentDirId());
			return home;			
		}
	}

	/**
	 * A new menu is built on each request, with actions that use this toolbar as their provider.
	 */
	private JPopupMenu getPopup() {
		JPopupMenu menu = new JPopupMenu();
		ServerFileManagerActions actions = new ServerFileManagerActions(this);
		menu.add(actions.getMoveAction());
		menu.add(actions.getRenameAction());
		Action deleteAction = actions.getDeleteAction();
		
		menu.add(deleteAction);
		menu.addSeparator();
		menu.add(actions.getPropertiesAction());
		return menu;
	}



	/* (non-Javadoc)
	 * @see com.landarel.client.components.VToolBar#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		if (prefSize == null) {
			prefSize = calcPreferredSize();
		}
		return prefSize;
	}
	/* (non-Javadoc)
	 * @see com.landarel.view.file.IFileManagementProvider#getSelectedFile()
	 */
	public Object getSelectedFile() {
		return selectedFile;
	}

	/* (non-Javadoc)
	 * @see com.landarel.view.file.IFileManagementProvider#getSelectedFiles()
	 */
	public Object[] getSelectedFiles() {
		return new Object[] {selectedFile};
	}

	/* (non-Javadoc)
	 * @see com.landarel.view.file.IFileManagementProvider#move(com.landarel.entity.Dir)
	 */
	public void move(final Dir newParent) {
		new Thread() {
			public void run() {
				try {
					FileService.move(selectedFile, newParent);
				} catch (ServerSideException ex) {
					GuiUtils.showErrorMessage(getRootPane(), ex);
				}
			}
		}.start();
	}
/* (non-Javadoc)
 * @see java.awt.Container#remove(int)
 */
public void remove(int index) {
	prefSize = null;
	super.remove(index);
}
/* (non-Javadoc)
 * @see com.landarel.view.file.IFileManagementProvider#rename(java.lang.String)
 */
public void rename(final String newName) {
	new Thread() {
		public void run() {
			try {
				FileService.rename(selectedFile, newName);
			} catch (ServerSideException ex) {
				GuiUtils.showErrorMessage(getRootPane(), ex);
			}
		}
	}.start();
}
/* (non-Javadoc)
 * @see com.landarel.view.file.IFileManagementProvider#showProperties()
 */
public void showProperties() {
	Frame owner = (Frame) SwingUtilities.getWindowAncestor(this);
	
	// Queries open the query editor and every other file opens the properties dialog. Both dialogs
	// are owned by the enclosing window, cast to Frame.
	if (selectedFile instanceof Query) {
		new EditQueryDialog(owner, (Query) selectedFile).show();		
	} else {
		new FilePropertiesDialog(owner, selectedFile).show();
	}
}
}
