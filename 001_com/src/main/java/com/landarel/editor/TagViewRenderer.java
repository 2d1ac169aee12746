package com.landarel.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.text.Element;

/**
 * The implementation of this interface is used to show the content of the
 * tag element to the end user.
 */
public interface TagViewRenderer {
	public static final int ELEMENT_START = 0;
	public static final int ELEMENT_END = 1;

	Component getTagViewRendererComponent(
		Container container,
		Element tagElem,
		int position,
		boolean selected,
		Dimension iconSize);

}
