/*
 * Modal editor for a saved query's description, transformation and search request, with the query
 * name in its title. createMainPanel builds the properties panel and a waiting label, and
 * initialize fills that panel from the query and the transformation cache. okPressed copies the
 * panel back into the query and saves it on a background thread, closing the dialog on the event
 * thread once the save succeeds.
 */
package com.landarel.client.components.search;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.components.WaitingLabel;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.QueryTransformationCache;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.entity.Query;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class EditQueryDialog
	extends OKCancelDialog {

	private static final String TITLE = Inter.get("dialog.title.editQuery");

	private static final Dimension DEFAULT_SIZE = new Dimension(500, 300);

	Query query;

	private VQueryPropertiesPanel queryPanel;

	WaitingLabel waitingLabel;

	public EditQueryDialog(Dialog owner, Query query) {
		// The title is the localized title followed by the query name in quotes, so query must not
		// be null.
		super(owner, TITLE + " \"" + query.getName() + "\"", true);
		initialize(owner, query);
	}

	public EditQueryDialog(Frame owner, Query query) {
		super(owner, TITLE + " \"" + query.getName() + "\"", true);
		initialize(owner, query);
	}

	protected JComponent createMainPanel() {
		queryPanel = new VQueryPropertiesPanel(true);

		JPanel panel = new JPanel(new BorderLayout());
		waitingLabel = new WaitingLabel();

		panel.add(queryPanel, "Center");
		panel.add(waitingLabel, "South");

		return panel;
	}

	protected JButton createOKButton() {
		return ComponentFactory.createJButton("button.save");
	}

	/**
	 * Needs queryPanel to exist already, as built by createMainPanel. Transformations are set
	 * before the query, and the size is fixed at 500 by 300 after pack.
	 */
	protected void initialize(Component owner, Query query) {
		queryPanel.setTransformations(
			QueryTransformationCache.getInstance().getTransformations());
		queryPanel.setQuery(query);

		this.query = query;

		pack();
		setSize(DEFAULT_SIZE);
		setLocationRelativeTo(owner);
	}

	protected void okPressed() {
		query.setDescription(queryPanel.getQueryDescription());
		query.setTransformId(queryPanel.getTransformationId());

		try {
			// A null search request leaves the query's current one in place. An IOException is
			// logged and the method returns, so nothing is saved and the dialog stays open.
			if (queryPanel.getSearchRequest() != null) {
				query.setSearchRequest(queryPanel.getSearchRequest());
			}
		} catch (IOException ex) {
			LogUtils.log(ex);
			return;
		}

		waitingLabel.startWaiting(Inter.get("dialog.saveQuery.msg.saving"));

		// save in the background, close the dialog on the EDT once done
		new Thread() {
			public void run() {
				try {
					FileService.create(query);

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							EditQueryDialog.this.modalResult = MODAL_RESULT_OK;
							EditQueryDialog.this.close();
						}
					});
				} catch (ServerSideException ex) {
					LogUtils.log(ex);
					final String message = ex.getMessage();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(EditQueryDialog.this,
								message, TITLE, JOptionPane.ERROR_MESSAGE);
						}
					});
				} finally {
					// Runs whether the save succeeded or failed, clearing the waiting message.
					waitingLabel.stopWaiting("");
				}
			}
		}.start();
	}
}
