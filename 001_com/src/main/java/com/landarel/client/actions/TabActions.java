/*
 * Groups the tab navigation and tab closing actions for a TabbedContainer. Each public nested
 * action passes its own configuration key to the shared private base, which configures it through
 * ActionUtils and keeps the container. actionPerformed then forwards to exactly one container
 * method: next tab, previous tab, close all, close current, or close all except current. The
 * actions hold no state beyond the container reference.
 */
package com.landarel.client.actions;

import com.landarel.client.TabbedContainer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TabActions {

	/**
	 * Being private, this base can only be extended inside TabActions, and subclasses reach the
	 * container through the protected field.
	 */
	private static abstract class BaseTabAction extends AbstractAction {
		protected TabbedContainer tabContainer;

		public BaseTabAction(String key, TabbedContainer tabContainer) {
			// configureAction runs before the container is stored, so it works only from the key
			// and the action itself.
			ActionUtils.configureAction(this, key);
			this.tabContainer = tabContainer;
		}
	}

	public static class SelectNextTabAction extends BaseTabAction {

		public SelectNextTabAction(TabbedContainer tabContainer) {
			super("selectNextTab", tabContainer);
		}

		public void actionPerformed(ActionEvent e) {
			tabContainer.showNextTab();
		}
	}

	public static class SelectPreviousTabAction extends BaseTabAction {

		public SelectPreviousTabAction(TabbedContainer tabContainer) {
			super("selectPrevTab", tabContainer);
		}

		public void actionPerformed(ActionEvent e) {
			tabContainer.showPreviousTab();
		}
	}

	public static class CloseAllTabsAction extends BaseTabAction {

		public CloseAllTabsAction(TabbedContainer tabContainer) {
			super("closeAll", tabContainer);
		}

		public void actionPerformed(ActionEvent e) {
			tabContainer.closeAllTabs();
		}
	}

	public static class CloseCurrentTabAction extends BaseTabAction {

		public CloseCurrentTabAction(TabbedContainer tabContainer) {
			super("close", tabContainer);
		}

		public void actionPerformed(ActionEvent e) {
			tabContainer.closeCurrentTab();
		}
	}

	public static class CloseAllTabsExceptCurrentAction extends BaseTabAction {

		public CloseAllTabsExceptCurrentAction(TabbedContainer tabContainer) {
			super("closeAllExceptCurrent", tabContainer);
		}

		public void actionPerformed(ActionEvent e) {
			tabContainer.closeAllTabsExceptCurrent();
		}
	}

}
