/*
 * Side panel listing the tag schemas that may be inserted under the first semantic parent of the
 * selected node. A single click or the Enter key inserts the chosen schema into the current tab,
 * but only when that tab is an EditorTab. reload stores the parent node in a field and fills the
 * list model. addTag later reads that same field. A CardLayout switches between the tag list and a
 * "no tags" pane, depending on whether the list is empty.
 */
package com.landarel.client;

import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.util.EditorUtils;
import com.landarel.client.util.Inter;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.NodeSchema;
import com.landarel.editor.model.TagNode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * The panel contains a list of tag to be inserted into the editor.
 *
 */
public class InsertTagPanel extends JPanel {
	private class ListEnterListener implements KeyListener {
		public void keyPressed(KeyEvent e) {
			// With no selection, getSelectedIndex returns -1, which addTag ignores.
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				addTag(tagList.getSelectedIndex());
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
		}
	}

	private static class ListMouseListener extends MouseAdapter {
		private final InsertTagPanel panel;

		private ListMouseListener(InsertTagPanel panel) {
			this.panel = panel;
		}

		public void mouseClicked(MouseEvent e) {
			// Reacts only to single, non-popup clicks while the list is enabled, so a read-only or
			// parentless list does nothing.
			if (panel.tagList.isEnabled() && !e.isPopupTrigger() && e.getClickCount() == 1) {
				int ndx = panel.tagList.locationToIndex(e.getPoint());
				// locationToIndex returns the nearest cell even for a click in the empty area
				// below the last row. The bounds check turns such clicks into -1, so no tag is
				// inserted.
				if (ndx >= 0 && !panel.tagList.getCellBounds(ndx, ndx).contains(e.getPoint())) {
					ndx = -1;
				}
				panel.addTag(ndx);
			}
		}
	}

	private static class TagListCellRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			JLabel l = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			// Wraps the renderer's own border with 5 pixels of left padding.
			l.setBorder(BorderFactory.createCompoundBorder(
					l.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
			return l;
		}
	}

	private final static String NO_TAGS_MSG = Inter.get("panel.insertTag.label.noTags");
	private final static String NO_TAGS_PANE = "noTagsPane";
	
	private final static String TAG_LIST = "tagList";
	private JPanel cardPanel;
	private JLabel noTagsLabel = new JLabel(NO_TAGS_MSG, SwingConstants.CENTER);

	private TagNode parentNode;
	private TabbedContainer tabContainer;

	private JList tagList;

	public InsertTagPanel(TabbedContainer tabContainer) {
		prepare();
		this.tabContainer = tabContainer;
	}

	private void addTag(int ndx) {
		if (ndx >= 0) {
			// Model entries are the NodeSchema objects that reload took from getPossibleChildren,
			// so this cast matches what was stored.
			NodeSchema ns = (NodeSchema) tagList.getModel().getElementAt(ndx);

			TabComponent tab = tabContainer.getCurrentTab();
			if (tab instanceof EditorTab) {
				EditorUtils.insertTag((EditorTab) tab, ns, parentNode);
			}
			// The selection is cleared after every valid index, even when the current tab is not
			// an EditorTab and nothing was inserted.
			tagList.clearSelection();
		}
	}

	private void prepare() {
		JLabel titleLabel = new JLabel(Inter.get("panel.insertTag.label.title"), SwingConstants.LEFT);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
		titleLabel.setForeground(Color.black);

		JPanel titlePanel = new JPanel(new BorderLayout());
		titlePanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		titlePanel.add(titleLabel, BorderLayout.CENTER);

		JPanel noTagsPane = new JPanel(new BorderLayout());
		noTagsPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		noTagsPane.setBackground(Color.white);
		noTagsLabel.setEnabled(false);
		// Starts hidden; setElements shows it only when the current tab is an EditorTab.
		noTagsLabel.setVisible(false);
		noTagsPane.add(noTagsLabel, BorderLayout.CENTER);

		tagList = new JList(new DefaultListModel());
		tagList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tagList.addMouseListener(new ListMouseListener(this));
		tagList.addKeyListener(new ListEnterListener());
		tagList.setCellRenderer(new TagListCellRenderer());
		JScrollPane tagListScrollPane = new JScrollPane(tagList);
		tagListScrollPane.setBorder(BorderFactory.createEmptyBorder());

		CardLayout card = new CardLayout();
		cardPanel = new JPanel(card);
		cardPanel.add(tagListScrollPane, TAG_LIST);
		cardPanel.add(noTagsPane, NO_TAGS_PANE);

		setBorder(BorderFactory.createLineBorder(Color.gray));
		setLayout(new BorderLayout());
		add(titlePanel, BorderLayout.NORTH);
		add(cardPanel, BorderLayout.CENTER);

		// The empty card stays visible until the first reload supplies tags.
		showPanel(NO_TAGS_PANE);
	}

	/**
	 * Reloads the list with the tags that can be inserted under the first
	 * semantic parent of the given node.
	 * @param node
	 */
	public void reload(Node node) {
		TagNode tagNode = null;
		List l = Collections.EMPTY_LIST;
		TagNode parentNode = null;
		if (node != null) {
			// A non-tag node, such as text, is resolved to its enclosing TagNode. A null node or a
			// missing semantic parent leaves the empty list and a null parent.
			tagNode = node instanceof TagNode ? (TagNode) node : node.getParent();
			parentNode = tagNode.getFirstSemanticParent();
			if (parentNode != null) {
				l = parentNode.getPossibleChildren();
			}
		}
		setElements(parentNode, l);
	}

	public JList getTagList() {
		return tagList;
	}

	private void reloadListModel(List l) {
		DefaultListModel model = (DefaultListModel) tagList.getModel();
		model.removeAllElements();
		for (int i = 0; i < l.size(); i++) {
			model.addElement(l.get(i));
		}
	}

	private void setElements(TagNode node, List l) {
		parentNode = node;
		reloadListModel(l);
		tagList.clearSelection();
		// The list is disabled when there is no parent node or when the parent's permission is
		// "read-only". The mouse listener checks this enabled state.
		tagList.setEnabled(node != null && node.getPermission() != "read-only");

		// An empty list shows the no-tags card. Its message appears only for editor tabs, so other
		// tab types see a blank white pane.
		if (l.size() == 0) {
			noTagsLabel.setVisible(tabContainer.getCurrentTab() instanceof EditorTab);
			showPanel(NO_TAGS_PANE);
		} else {
			showPanel(TAG_LIST);
		}
	}

	private void showPanel(String name) {
		CardLayout card = (CardLayout) cardPanel.getLayout();
		card.show(cardPanel, name);
	}
}
