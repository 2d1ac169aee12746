package com.landarel.client.components.chooser;

import com.landarel.entity.Document;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Represents simplest documents chooser
 */
public class SimpleDocumentChooser extends DocumentChooser {
	/** Storage for simple JScrollPane */
	private JScrollPane scrollPane = new JScrollPane(docList);

	/** Creates empty chooser */
	public SimpleDocumentChooser() {
		this(EMPTY_DOCUMENTS);
	}

	/**
	 * Creates chooser with given document list
	 * 
	 * @param documents -
	 *            {@link Document} array
	 */
	public SimpleDocumentChooser(Document[] documents) {
		super(documents);

	}

	/** Gets the JScrollPane wrapping the working component */
	public Component getComponent() {
		return scrollPane;
	}
}
