/*
 * Takes the editor context menu built by the superclass and adds a separator plus expand-all and
 * collapse-all entries for the document tree panel, with the actions taken from the supplied
 * ActionMap.
 */
package com.landarel.client.menu;

import com.landarel.client.editor.menu.AbstractEditorContextMenuBuilder;

import java.awt.Component;

import javax.swing.ActionMap;
import javax.swing.JMenu;

/**
 * Builds a context menu for the document tree panel
 */
public class DocumentTreePanelContextMenuBuilder extends
		AbstractEditorContextMenuBuilder {

	protected JMenu buildMenu(Component sourceEditor, Object activeElement,
			final ActionMap manager) {
		final JMenu menu = super
				.buildMenu(sourceEditor, activeElement, manager);
		menu.addSeparator();
		menu.add(manager.get("expandAllAction"));
		menu.add(manager.get("collapseAllAction"));
		return menu;
	}
}
