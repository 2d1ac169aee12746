/*
 * Opens a local file into an editor tab off the event thread and keeps the recent list in step
 * with the result. On an IOException the error is shown and the tab is closed on the Swing event
 * thread.
 */
package com.landarel.client.util.persist;

import com.landarel.client.TabbedContainer;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.RecentList;
import com.landarel.client.util.RecentListItem;
import com.landarel.client.util.view.GuiUtils;

import java.io.IOException;

import javax.swing.SwingUtilities;

final class OpenLocalDocumentThread extends Thread {
	
	private final EditorTab tab;
	
	private final String fileName;
	
	private final TabbedContainer tabContainer;
	
	/**
	 * Create a new open thread.
	 *
	 * @param tab The {@link EditorTab}.
	 * @param fileName The document name.
	 * @param tabContainer The container that holds the tab.
	 */
	OpenLocalDocumentThread(EditorTab tab, String fileName, TabbedContainer tabContainer) {
		
		this.tab = tab;
		this.fileName = fileName;
		this.tabContainer = tabContainer;
		
	}
	
	@Override
	public void run() {

		try {
			
			tab.openDocument(fileName);
			
			RecentListItem rec = 
				RecentList.getInstance().getItemByName(fileName);
			
			// On success the file's entry is removed and then added and stored again.
			RecentList.getInstance().removeAndStore(rec);
			RecentList.getInstance().addAndStore(rec);
			
		} 
		catch (IOException ex) {
			
			RecentListItem rec = 
				RecentList.getInstance().getItemByName(fileName);
			
			// A file that failed to open is removed from the recent list and not added back.
			RecentList.getInstance().removeAndStore(rec);
			
			GuiUtils.showErrorMessage(
				tab, "error.openFile", ex);
			SwingUtilities.invokeLater(
				new CloseTabOnOpenError(tabContainer, tab));
			
		}
		
	}

}
