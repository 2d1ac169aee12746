/*
 * Shows one or more IFileManagerPanel instances: a lone panel directly, otherwise one tab per
 * panel. Panels are initialized lazily, once per index, when their tab is selected or initialize
 * is called, and the initializedFlags record success until reset clears them. Tabs follow their
 * panel's enabled state, and disabling one moves the selection to the first enabled tab. The
 * selected tab index is kept in Preferences unless the "ipad.test" system property is set.
 */
package com.landarel.client.components.chooser;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Content pane showing a single file manager panel, or several of them in a
 * tabbed pane.
 */
public class VFileManagerContentPane extends JPanel {

	private static final long serialVersionUID = -1630700646162087445L;

	private IFileManagerPanel[] fileManagerPanels;

	/**
	 * Parallel to fileManagerPanels and true only after that panel's initialize returned true, so
	 * a failed initialization is tried again on the next selection.
	 */
	private boolean[] initializedFlags;

	private JTabbedPane tabbedPane;

	public VFileManagerContentPane(final IFileManagerPanel[] docManagers) {
		fileManagerPanels = docManagers;
		initializedFlags = new boolean[docManagers.length];

		prepare();
		prepareListeners();
	}

	/**
	 * Get active file manager panel
	 *
	 * @return active file manager panel
	 */
	public IFileManagerPanel getActivePanel() {
		// Without tabs the only panel is index 0; with tabs getSelectedIndex returns -1 when no
		// tab is selected.
		int index = tabbedPane == null ? 0 : tabbedPane.getSelectedIndex();

		return fileManagerPanels[index];
	}

	public Object getSelectedFile() {
		return getActivePanel().getSelectedFile();
	}

	public Object[] getSelectedFiles() {
		return getActivePanel().getSelectedFiles();
	}

	public String getSelectedPath() {
		return getActivePanel().getSelectedPath();
	}

	/**
	 * Initialize active file manager.
	 */
	public void initialize() {
		int index = tabbedPane == null ? 0 : tabbedPane.getSelectedIndex();

		if (!initializedFlags[index]) {
			initializedFlags[index] = fileManagerPanels[index].initialize();
			// If the panel came out of initialization disabled, the selection moves to an enabled
			// tab.
			if (!fileManagerPanels[index].getComponent().isEnabled() && tabbedPane != null) {
				selectFirstEnabledTab();
			}
		}
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	protected void prepare() {
		setLayout(new BorderLayout());
		// Any count other than exactly one, including zero, gets a tabbed pane.
		if (fileManagerPanels.length != 1) {
			tabbedPane = new JTabbedPane();

			for (int i = 0; i < fileManagerPanels.length; i++) {
				tabbedPane.add(fileManagerPanels[i].getTitle(), fileManagerPanels[i].getComponent());
			}
			add(tabbedPane, BorderLayout.CENTER);
		} else {
			add(fileManagerPanels[0].getComponent());
		}
	}

	protected void prepareListeners() {

		ChangeListener initDocManagerListener = new ChangeListener() {

			public void stateChanged(final ChangeEvent e) {
				if (tabbedPane != null) {
					initialize();
				}
			}

		};

		if (tabbedPane != null) {
			// Listener to change the fileChooser dialog's default button
			tabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(final ChangeEvent e) {
					// The dialog's default button follows the OK button of the newly active panel.
					getRootPane().setDefaultButton(getActivePanel().getOkButton());
				}
			});

			// Leave a tab whose component becomes disabled
			for (int i = 0; i < fileManagerPanels.length; i++) {
				final int index = i;
				fileManagerPanels[i].getComponent().addPropertyChangeListener(
						"enabled", new PropertyChangeListener() { //$NON-NLS-1$
							public void propertyChange(final PropertyChangeEvent e) {
								tabbedPane.setEnabledAt(index,
										fileManagerPanels[index].getComponent()
												.isEnabled());
								// After moving the selection away, the tab is enabled again, so
								// only the selection changes and the tab stays clickable.
								if (!tabbedPane.isEnabledAt(index)) {
									selectFirstEnabledTab();
									tabbedPane.setEnabledAt(index, true);
								}
							}
						});
			}
			tabbedPane.addChangeListener(initDocManagerListener);
		}
	}

	public void reset() {
		Arrays.fill(initializedFlags, false);
	}

	public void restoreSettings(final Preferences prefs) {
		if (System.getProperty("ipad.test") != null) {
			return;
		} else {
			if (tabbedPane != null) {
				int index = prefs.getInt("selectedTab", 0); //$NON-NLS-1$
				// A stored index is applied only if it is within the current tab count and that
				// tab is enabled.
				if (index < tabbedPane.getTabCount() && tabbedPane.isEnabledAt(index)) {
					tabbedPane.setSelectedIndex(index);
				}
			}
		}
	}

	/**
	 * Selects first enabled tab.
	 */
	private void selectFirstEnabledTab() {
		for (int i = 0; i < fileManagerPanels.length; i++) {
			// Requires both the tab and its component to be enabled; if none qualifies, the
			// selection is left unchanged.
			if (tabbedPane.isEnabledAt(i) && fileManagerPanels[i].getComponent().isEnabled()) {
				tabbedPane.setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * Affects only VServerFileManagerPanel tabs, and moves the selection away when the selected
	 * one is disabled.
	 */
	public void setServerSideEnabled(final boolean en) {
		if (tabbedPane == null) {
			return;
		}
		for (int i = 0; i < fileManagerPanels.length; i++) {
			if (fileManagerPanels[i] instanceof VServerFileManagerPanel) {
				tabbedPane.setEnabledAt(i, en);
				if (!en && i == tabbedPane.getSelectedIndex()) {
					selectFirstEnabledTab();
				}
			}
		}
	}

	public void storeSettings(final Preferences prefs) {
		if (System.getProperty("ipad.test") != null) {
			return;
		} else {
			if (tabbedPane != null) {
				prefs.putInt("selectedTab", tabbedPane.getSelectedIndex()); //$NON-NLS-1$
			}
		}
	}
}
