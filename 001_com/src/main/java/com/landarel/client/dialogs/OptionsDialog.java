/*
 * Edits client options on tabs: interface and search settings through option editors, a
 * show-directory flag kept in user preferences and, when online, the account's home directory
 * properties. The account tab is filled only when it is selected, by building a
 * FilePropertiesDialog and taking its main panel. OK and Apply both run apply() and then press
 * that dialog's Apply button if it was built.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelApplyDialog;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.entity.Dir;
import com.landarel.entity.IUser;
import com.landarel.view.option.edit.AbstractOptionEditor;
import com.landarel.view.option.edit.OptionEditors;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OptionsDialog extends OKCancelApplyDialog {

	private static final String TITLE = Inter.get("dialog.title.options");

	private FilePropertiesDialog accountProperties;
	private JCheckBox checkBox;
	private AbstractOptionEditor[] editors;

	public OptionsDialog(Frame owner) {
		super(owner, TITLE, true);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Each editor is applied on its own; an exception is logged and the remaining editors still
	 * run.
	 */
	private void apply() {
		for (int i = 0; i < editors.length; i++) {
			try {
				editors[i].apply();
			} catch (Exception ex) {
				LogUtils.log(ex);
			}
		}
		Preferences prefs = Preferences.userNodeForPackage(OptionsDialog.class);
		// Stored as the text true or false under showDirectory, which createMainPanel compares
		// with "true" when reading it back.
		prefs.put("showDirectory", new Boolean(checkBox.isSelected()).toString());
	}

	protected void applyPressed() {
		apply();
		if (accountProperties != null) {
			accountProperties.getApplyButton().doClick();
		}
	}

	protected JComponent createMainPanel() {
		final JTabbedPane tabbedPane = new JTabbedPane();
		// This fixed 270 by 100 size holds until the account tab is opened, which clears it.
		tabbedPane.setPreferredSize(new Dimension(270, 100));
		tabbedPane.setFocusable(false);
		AbstractOptionEditor tagLangEditor = new OptionEditors.TagLanguageOptionEditor();
		AbstractOptionEditor searchResultsViewModeEditor = new OptionEditors.SearchResultViewModeOptionEditor();

		editors = new AbstractOptionEditor[] { tagLangEditor, searchResultsViewModeEditor };

		double[][] sizes = { { 5, TableLayout.PREFERRED, 5 }, { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL } };

		JPanel interfacePanel = new JPanel(new TableLayout(sizes));
		interfacePanel.add(tagLangEditor.getEditorComponent(), "1,1,F,C");

		JPanel searchPanel = new JPanel(new TableLayout(sizes));
		searchPanel.add(searchResultsViewModeEditor.getEditorComponent(), "1,1,F,C");
		checkBox = ComponentFactory.createJCheckBox("option.searchResult.value.showDirectory",
				Preferences.userNodeForPackage(OptionsDialog.class).get("showDirectory", "").equals("true"));
		searchPanel.add(checkBox, "1,3,F,C");
		checkBox.setEnabled(((OptionEditors.SearchResultViewModeOptionEditor) searchResultsViewModeEditor).getCombo().getSelectedItem().equals(
				"tags"));
		((OptionEditors.SearchResultViewModeOptionEditor) searchResultsViewModeEditor).getCombo().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires a deselect for the old item and then a select for the
				// new one. The box therefore ends up enabled only when the new view mode is tags.
				if (e.getItem().equals("tags")) {
					checkBox.setEnabled(true);
				} else {
					checkBox.setEnabled(false);
				}
			}
		});

		tabbedPane.addTab(Inter.get("dialog.options.page.interface"), interfacePanel);
		tabbedPane.addTab(Inter.get("dialog.options.page.search"), searchPanel);
		accountProperties = null;

		tabbedPane.addTab(Inter.get("dialog.options.page.accountProperties"), accountProperties);
		// The account tab is added last and disabled, then enabled only if the client is online
		// while the panel is built.
		tabbedPane.setEnabledAt(tabbedPane.getTabCount() - 1, false);

		if (OnlineStatusManager.getInstance().isOnline()) {
			tabbedPane.setEnabledAt(tabbedPane.getTabCount() - 1, true);
		}
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Each time the last tab is selected while online, a new FilePropertiesDialog is
				// built for the current user's home directory, and its panel replaces the tab's
				// content.
				if (tabbedPane.getSelectedIndex() == tabbedPane.getTabCount() - 1 && OnlineStatusManager.getInstance().isOnline()) {
					Dir directory = new Dir();
					ServerUserCache.getInstance();
					IUser currentUser = ServerUserCache.getUser();
					directory.setId(currentUser.getHomeDirId());
					directory.setUserId(currentUser.getId());
					accountProperties = new FilePropertiesDialog(OptionsDialog.this, directory);
					tabbedPane.setComponentAt(tabbedPane.getTabCount() - 1, accountProperties.getMainPanel());
					// Dropping the fixed preferred size lets pack fit the window to the account
					// panel.
					tabbedPane.setPreferredSize(null);
					
					pack();
				}
			}
		});
		return tabbedPane;
	}

	protected void okPressed() {
		apply();
		if (accountProperties != null) {
			accountProperties.getApplyButton().doClick();
		}
		// Settings are applied before the superclass OK handling runs.
		super.okPressed();
	}
}
