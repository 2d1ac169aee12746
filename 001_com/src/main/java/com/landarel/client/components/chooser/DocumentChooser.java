/*
 * Wraps a single-selection Swing JList of Document objects, with each cell showing one shared icon
 * and the document's name, while subclasses supply the surrounding component through getComponent.
 * The constructor builds the list through the overridable createList and then loads the array;
 * setDocuments replaces the contents later.
 */
package com.landarel.client.components.chooser;

import com.landarel.client.images.Images;
import com.landarel.entity.Document;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public abstract class DocumentChooser {
	protected static class DocumentListCellRenderer extends DefaultListCellRenderer {
		public static final Icon DOCUMENT_ICON = Images.getIcon("document");

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			setIcon(DOCUMENT_ICON);
			// Every list element must be a Document, because any other value fails this cast.
			setText(((Document) value).getName());

			return this;
		}

	}

	protected static final Document[] EMPTY_DOCUMENTS = new Document[0];

	protected JList docList;

	/**
	 * createList runs here, before a subclass constructor body, so overrides of it must not rely
	 * on subclass fields.
	 */
	public DocumentChooser(Document[] documents) {
		super();

		docList = createList();
		docList.setListData(documents);
	}

	public void clearSelection() {
		docList.clearSelection();
	}

	protected DefaultListCellRenderer createDocumentListCellRenderer() {
		return new DocumentListCellRenderer();
	}

	protected JList createList() {
		JList list = new JList();
		
		// With VERTICAL_WRAP and a row count of zero, the list's height decides how many rows fit
		// before it wraps into a new column.
		list.setLayoutOrientation(JList.VERTICAL_WRAP);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(0);

		list.setCellRenderer(createDocumentListCellRenderer());

		return list;
	}

	public abstract Component getComponent();

	JList getList() {
		return docList;
	}

	public Object getSelectedValue() {
		return docList.getSelectedValue();
	}

	public void setDocuments(Document[] documents) {
		docList.setListData(documents);
	}

	public void setSelectedDocument(Document doc) {
		// The document is matched by equals and scrolled into view, and null clears the selection.
		docList.setSelectedValue(doc, true);
	}

}
