package com.landarel.editor;

import java.awt.Rectangle;

import javax.swing.text.Element;

/**
 * This class defines the position inside the tag element between its 
 * start and end positions.
 * 
 * 
 */
public class SubPositionInfo {

	/** 
	 * indicates that caret position is inside the tag and close to
	 * the start position
	 */
	public static final int BEFORE_START = 1;

	/** 
	 * indicates that caret position is after 
	 * the start position of the tag element
	 */
	public static final int AFTER_START = 2;

	/** 
	 * indicates that caret position is after
	 * the end position of the tag element
	 */
	public static final int AFTER_END = 4;

	/**
	 * indicates that caret position is inside the tag and close to
	 * the end position
	 */
	public static final int BEFORE_END = 3;

	/** 
	 * indicates that there is no information about the caret position
	 * inside some tag element
	 */
	public static final int NONE = 0;

	Rectangle alloc;
	Element elm;
	int pos;

	boolean valid;

	public Rectangle getCaretAllocation() {
		return alloc;
	}

	public Element getElement() {
		return elm;
	}

	public int getLocation() {
		return pos;
	}

	public void invalidate() {
		valid = false;
	}

	public boolean isValid() {
		return valid;
	}

	public void setInfo(Element elem, int loc, Rectangle caret_alloc) {
		if (elem == null || caret_alloc == null) {
			valid = false;
			return;
		}
		elm = elem;
		pos = loc;
		alloc = caret_alloc;
		valid = true;
	}
}
