/*
 * Builds the application's toolbars from actions looked up by key in the supplied ActionMap. The
 * fixed toolbars are built once on the first request and cached: file, tools, help and the shared
 * quick search bar. Every later request reuses those same instances and appends freshly built
 * favorites toolbars taken from the favorites menu tree. A nested button listens to the online
 * status and swaps between the login and logout actions. Subclasses can change what is built by
 * overriding the protected build and fill methods.
 */
package com.landarel.client.menu;

import com.landarel.client.actions.ActionConstants;
import com.landarel.client.components.VButton;
import com.landarel.client.components.VParameterComboButton;
import com.landarel.client.components.VToggleButton;
import com.landarel.client.components.VToolBar;
import com.landarel.client.components.search.QuickSearchToolBar;
import com.landarel.client.util.net.OnlineStatusEvent;
import com.landarel.client.util.net.OnlineStatusListener;
import com.landarel.client.util.net.OnlineStatusManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class DefaultToolBarBuilder implements ActionConstants {

	/**
	 * Toolbar button that shows the logout action while online and the login action while offline;
	 * it registers itself with the status manager when constructed and takes its first state from
	 * the current status.
	 */
	private static class LoginButton extends VButton implements
			OnlineStatusListener {

		public LoginButton(DefaultToolBarBuilder builder, Action loginAction,
				Action logoutAction) {
			super(false);
			this.builder = builder;
			this.loginAction = loginAction;
			this.logoutAction = logoutAction;
			OnlineStatusManager.getInstance().addListener(this);
			check(OnlineStatusManager.getInstance().isOnline());
		}

		private void check(final boolean online) {
			// Queued on the Swing event thread so that status events arriving from any thread
			// change the button there; setting the action copies its name into the button text,
			// which the empty text then clears so only the icon shows.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setAction(online ? logoutAction : loginAction);
					setText("");
				}
			});
		}

		public void statusChanged(OnlineStatusEvent event) {
			check(event.isOnline());
		}

		Action loginAction;
		Action logoutAction;
		final DefaultToolBarBuilder builder;
	}

	protected ActionMap am;
	private List defaultToolBarList;

	public DefaultToolBarBuilder(ActionMap actionManager) {
		am = actionManager;
	}

	protected void addAction(JToolBar tb, Action a) {
		tb.add(new VButton(a));
	}

	protected void addAction(JToolBar tb, Action a, Object[] parameters,
			Object[] descriptions) {
		VParameterComboButton b = new VParameterComboButton(a, parameters,
				descriptions);
		// Stores the choice list on the action itself, replacing any list stored by an earlier
		// call with the same action.
		a.putValue("available-values-paramter", parameters);
		b.addOnToolbar(tb);
	}

	protected void addSelectableAction(JToolBar tb, Action a) {
		tb.add(new VToggleButton(a));
	}

	protected void addSelectableAction(JToolBar tb, ButtonGroup g, Action a) {
		AbstractButton b = new VToggleButton(a);
		tb.add(b);
		g.add(b);
	}

	protected void addSeparator(JToolBar tb) {
		tb.addSeparator();
	}

	protected VToolBar buildFileToolBar() {
		VToolBar tb = createToolBar("file");
		VButton loginButton = new LoginButton(this, am.get("loginAction"), am
				.get("logoutAction"));
		tb.add(loginButton);
		tb.addSeparator();
		addAction(tb, am.get("newAction"));
		addAction(tb, am.get("openAction"));
		addAction(tb, am.get("share"));
		addAction(tb, am.get("refreshFromServer"));
		addAction(tb, am.get("saveAction"));
		tb.addSeparator();
		addAction(tb, am.get("printAction"));
		addAction(tb, am.get("previewAction"));
		return tb;
	}

	protected VToolBar buildHelpToolBar() {
		VToolBar tb = createToolBar("help");
		addAction(tb, am.get("helpAction"));
		return tb;
	}

	public JToolBar[] buildToolBars() {
		return createToolBars();
	}

	protected VToolBar buildToolsToolBar() {
		VToolBar tb = createToolBar("tools");
		addAction(tb, am.get("openPortal"));
		return tb;
	}

	protected VToolBar createToolBar(String key) {
		return new VToolBar(key);
	}

	protected JToolBar[] createToolBars() {
		// Filled only on the first call, so an override of fillToolBarList runs once per builder.
		if (defaultToolBarList == null) {
			defaultToolBarList = new ArrayList();
			fillToolBarList(defaultToolBarList);
		}
		List toolbarList = new ArrayList();
		toolbarList.addAll(defaultToolBarList);
		DefaultMutableTreeNode sourceTree = IPMenuProvider.getInstance()
				.getMenuModel();
		// With no favorites menu model, only the default toolbars are returned.
		if (sourceTree != null) {
			final JToolBar[] toolBars = FavoritesToolBarBuilder.getInstance()
					.createFavoriteToolBars(sourceTree);
			for (int i = 0; i < toolBars.length; i++) {
				toolbarList.add(toolBars[i]);
			}
		}
		return (JToolBar[]) toolbarList.toArray(new JToolBar[toolbarList.size()]);
	}

	protected void fillToolBarList(List list) {
		list.add(buildFileToolBar());
		list.add(buildToolsToolBar());
		list.add(buildHelpToolBar());
		list.add(QuickSearchToolBar.getDefaultInstance());
	}
}
