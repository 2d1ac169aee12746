/*
 * Background opener for a server fragment. It attaches the fragment to the tab and installs a
 * FragmentPresentationRunnable, built from the fragment's element, as the open-content handler. It
 * then triggers loading by setting the tab's page while holding the tab's lock. On any exception
 * the error is shown and the tab is closed on the Swing event thread.
 */
package com.landarel.client.util.persist;

import com.landarel.client.TabbedContainer;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.RecentList;
import com.landarel.client.util.RecentListItem;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.ServerDocumentFragment;

import javax.swing.SwingUtilities;

import org.jdom.Element;

final class OpenFragmentThread extends Thread {

	private final Long nodeId;
	
	private final EditorTab tab;
	
	private final ServerDocumentFragment documentFragment;
	
	private final TabbedContainer tabContainer;
	
	/**
	 * Create a new opener.
	 *
	 * @param nodeId The node id.
	 * @param tab The {@link EditorTab}.
	 * @param documentFragment The {@link ServerDocumentFragment}.
	 * @param tabContainer The tabbed container.
	 */
	OpenFragmentThread(Long nodeId, 
			EditorTab tab, ServerDocumentFragment documentFragment, 
			TabbedContainer tabContainer) {
		
		this.nodeId = nodeId;
		this.tab = tab;
		this.documentFragment = documentFragment;
		this.tabContainer = tabContainer;
		
	}
	
	/**
	 * Open the fragment.
	 */
	@Override
	public void run() {
		
		try {
			
			RecentListItem rec = 
				RecentList.getInstance().getItemById("tag", nodeId);
			
			// The entry found by node id is removed before the open and added back only after it
			// succeeds, so a failure leaves it out of the list.
			RecentList.getInstance().removeAndStore(rec);

			tab.setDocumentFragment(documentFragment);
		
			Element element = documentFragment.getElement();
			
			Runnable handler = 
				new FragmentPresentationRunnable(this, tab, element, nodeId);
			
			tab.setOpenContentHandler(handler, true);
			
			synchronized(tab) {
				
				tab.setPage("http://ipad");
				
			}
			
			RecentList.getInstance().addAndStore(rec);
		
		}
		
		catch(Exception ex) {
			
			GuiUtils.showErrorMessage(tab, ex);
			
			SwingUtilities.invokeLater(
				new CloseTabOnFragmentError(tabContainer, tab));
			
		}
		
	}
	
}
