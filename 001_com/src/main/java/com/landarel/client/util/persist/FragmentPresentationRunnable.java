package com.landarel.client.util.persist;

import com.landarel.client.editor.EditorTab;
import com.landarel.view.file.FilePresentationFactory;

import org.jdom.Element;

final class FragmentPresentationRunnable implements Runnable {

	private final EditorTab tab;
	
	private final Element element;
	
	private final Long nodeId;
	
	final OpenFragmentThread owner;
	
	/**
	 * Create a new presentation runnable.
	 *
	 * @param owner The thread that created this runnable.
	 * @param tab The {@link EditorTab}.
	 * @param element The fragment's element.
	 * @param nodeId The node id.
	 */
	FragmentPresentationRunnable(
			OpenFragmentThread owner,
			EditorTab tab, 
			Element element, Long nodeId) {
		
		this.owner = owner;
		this.tab = tab;
		this.element = element;
		this.nodeId = nodeId;
		
	}
	
	public void run() {
		
		tab.setFilePresentation(
			FilePresentationFactory.getPresentation(element));
	
		tab.getIpDocument().setBase(null);
		
		PersistentUtils.notifyOpen(tab, true);
		PersistentUtils.postOpenFragmentProcess(
			tab.getIpDocument().getRootNode(), nodeId);
		
	}

}
