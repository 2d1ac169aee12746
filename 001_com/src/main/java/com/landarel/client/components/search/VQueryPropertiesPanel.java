/*
 * Builds a panel for editing a saved query's properties: a description text area, a combo box of
 * query transformations and, when the constructor flag asks for it, a second tab holding a
 * SearchRequestPanel. The flag decides in prepare whether the properties panel sits alone or
 * becomes the first of two tabs. setTransformations fills the combo with a leading null entry,
 * which the renderer shows as the template label. setQuery then selects the transformation whose
 * ID matches the query's, so transformations should be supplied before a query is loaded. Callers
 * read the edited values back through getQueryDescription, getTransformationId and
 * getSearchRequest.
 */
package com.landarel.client.components.search;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.LayoutConstants;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.entity.Query;
import com.landarel.entity.QueryTransformation;
import com.landarel.search.SearchRequest;
import com.landarel.search.SearchRequestSerializer;
import com.landarel.util.FileEntityComparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class VQueryPropertiesPanel extends JPanel implements LayoutConstants {
	/**
	 * Renders the null entry as the localized template label and every other transformation by its
	 * name.
	 */
	private static class TransformationRenderer extends DefaultListCellRenderer {
		private static final String TEMPLATE_VALUE = Inter.get("dialog.saveQuery.label.template"); //$NON-NLS-1$

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// The superclass call sets up selection colours and borders before the text is
			// replaced.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			QueryTransformation qt = (QueryTransformation) value;
			String text = (qt == DEFAULT_TRANSFORM_VALUE) ? TEMPLATE_VALUE : qt.getName();
			setText(text);
			return this;
		}

	}

	private static final Dimension DEFAULT_SIZE = new Dimension(500, 125);
	/**
	 * Null doubles as the "no transformation" entry in the combo, so a null selection maps to a
	 * null transformation ID.
	 */
	private static final QueryTransformation DEFAULT_TRANSFORM_VALUE = null;

	private static final int TRANSFORM_FIELD_WIDTH = 250;

	private JTextArea descriptionTextArea;
	private boolean includeSearchRequest;
	private SearchRequestPanel searchRequestPanel;

	private JTabbedPane tabbedPane;
	private JComboBox transformationComboBox;

	private QueryTransformation[] transformations;

	public VQueryPropertiesPanel(boolean aIncludeSearchRequest) {
		super(new BorderLayout());
		// The flag must be stored before prepare runs, because prepare reads it to choose the
		// layout.
		includeSearchRequest = aIncludeSearchRequest;
		prepare();

		setPreferredSize(DEFAULT_SIZE);
		setMinimumSize(DEFAULT_SIZE);
	}

	public void clearDescriptionField() {
		descriptionTextArea.setText(""); //$NON-NLS-1$
	}

	protected JPanel createPropertiesPanel() {
		JPanel descriptionPanel = new JPanel(new BorderLayout());
		descriptionPanel.setBorder(ComponentFactory.createTitledBorder("dialog.saveQuery.border.description")); //$NON-NLS-1$
		descriptionTextArea = new JTextArea(2, 30);
		descriptionTextArea.setText(""); //$NON-NLS-1$
		descriptionPanel.add(new JScrollPane(descriptionTextArea));
		JPanel transformPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));

		JLabel transformationLabel = ComponentFactory.createJLabel("dialog.saveQuery.label.transform"); //$NON-NLS-1$
		// Until setTransformations is called, the combo holds only the null default entry.
		transformationComboBox = new JComboBox(new Object[] { DEFAULT_TRANSFORM_VALUE });
		transformationComboBox.setRenderer(new TransformationRenderer());
		// Fixes the width at 250 pixels and keeps the combo's natural height.
		transformationComboBox.setPreferredSize(new Dimension(TRANSFORM_FIELD_WIDTH, transformationComboBox.getPreferredSize().height));
		transformPanel.add(transformationLabel);
		transformPanel.add(transformationComboBox);

		JPanel propertiesPanel = new JPanel(new BorderLayout());
		propertiesPanel.add(descriptionPanel, BorderLayout.CENTER);
		propertiesPanel.add(transformPanel, BorderLayout.SOUTH);
		return propertiesPanel;
	}

	public String getQueryDescription() {
		return descriptionTextArea.getText();
	}

	/**
	 * Returns null when the search request panel has been detached from the tabs, which
	 * setSearchRequest does when conversion fails.
	 */
	public SearchRequest getSearchRequest() {
		return searchRequestPanel.getParent() == null ? null : searchRequestPanel.getSearchRequest();
	}

	/**
	 * Linear search by ID; with no transformations loaded, or with no match (including a null ID),
	 * it falls back to the null default entry.
	 */
	private QueryTransformation getTransformation(Long transformId) {
		if (transformations == null) {
			return DEFAULT_TRANSFORM_VALUE;
		}
		for (int i = 0; i < transformations.length; i++) {
			if (transformations[i].getId().equals(transformId)) {
				return transformations[i];
			}
		}
		return DEFAULT_TRANSFORM_VALUE;
	}

	public Long getTransformationId() {
		QueryTransformation qt = (QueryTransformation) transformationComboBox.getSelectedItem();
		return (qt == DEFAULT_TRANSFORM_VALUE) ? null : qt.getId();
	}

	protected QueryTransformation[] getTransformations() {
		return transformations;
	}

	protected void prepare() {
		JPanel propertiesPanel = createPropertiesPanel();
		if (includeSearchRequest) {
			searchRequestPanel = new SearchRequestPanel(SearchRequestPanel.EDIT_MODE);
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab(Inter.get("dialog.saveQuery.tab.description"), propertiesPanel); //$NON-NLS-1$

			searchRequestPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			tabbedPane.addTab(Inter.get("dialog.saveQuery.tab.query"), null, //$NON-NLS-1$
					searchRequestPanel);

			add(tabbedPane, BorderLayout.CENTER);
		} else {
			add(propertiesPanel, BorderLayout.CENTER);
		}
	}

	void setComponentsEnabled(boolean value) {
		descriptionTextArea.setEnabled(value);
		transformationComboBox.setEnabled(value);
	}

	/**
	 * The description and transformation are always set; the search request tab is refreshed only
	 * when the panel was built with it.
	 */
	public void setQuery(Query query) {
		descriptionTextArea.setText(query.getDescription());
		QueryTransformation qt = getTransformation(query.getTransformId());
		transformationComboBox.setSelectedItem(qt);
		if (includeSearchRequest) {
			setSearchRequest(query);
		}
	}

	private void setSearchRequest(Query query) {
		try {
			SearchRequest searchRequest = SearchRequestSerializer.convert(query, ServerUserCache.getInstance().getAllUsers());
			// Inserting at index 1 puts the query tab back after the description tab. JTabbedPane
			// first removes a component that is already present, so only one query tab remains.
			tabbedPane.insertTab(Inter.get("dialog.saveQuery.tab.query"), null, searchRequestPanel, // $NON-NLS-1$
					null, 1);
			searchRequestPanel.setSearchRequest(searchRequest);
			searchRequestPanel.setSearchRequestContainer(query);
		} catch (Exception ex) {
			// On any conversion failure the query tab is dropped, which makes getSearchRequest
			// return null.
			tabbedPane.remove(searchRequestPanel);
			LogUtils.log(ex);
		}
	}

	public void setTransformations(QueryTransformation[] transformations) {
		this.transformations = transformations;

		// Sorts the caller's array in place, so the stored field and the combo share the sorted
		// order.
		Arrays.sort(transformations, new FileEntityComparator(null));
		DefaultComboBoxModel model = new DefaultComboBoxModel(transformations);
		// The null default goes first and is selected, so a fresh load starts with no
		// transformation.
		model.insertElementAt(DEFAULT_TRANSFORM_VALUE, 0);
		transformationComboBox.setModel(model);
		transformationComboBox.setSelectedIndex(0);
	}

}
