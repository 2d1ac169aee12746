package com.landarel.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * This is the border to be shown around the tag element located at the
 * same line as its neighbouring elements. The border has the gap
 * around the tag element.
 */
public class TagBorder extends AbstractBorder {
	private int gap;
	private boolean isOpenTag;
	private Color lineColor;

	public TagBorder(Color lineColor, int gap) {
		super();
		isOpenTag = true;
		this.lineColor = lineColor;
		this.gap = gap;
	}

	/*
	 * @see javax.swing.border.Border#getBorderInsets(java.awt.Component)
	 */
	public Insets getBorderInsets(Component c) {
		return new Insets(1, gap, 1, gap);
	}

	/*
	 * @see javax.swing.border.Border#getBorderInsets(java.awt.Component, java.awt.Insets)
	 */
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.left = gap + 1;
		insets.right = gap + 1;
		insets.top = 1;
		insets.bottom = 1;
		return insets;
	}

	public boolean isOpenTag() {
		return isOpenTag;
	}

	/* (non-Javadoc)
	 * @see javax.swing.border.AbstractBorder#paintBorder(java.awt.Component, java.awt.Graphics, int, int, int, int)
	 */
	public void paintBorder(
		Component c,
		Graphics g,
		int x,
		int y,
		int width,
		int height) {
		Color oldColor = g.getColor();
		int x1 = x + (isOpenTag ? gap : 0);
		int x2 = (isOpenTag ? x + width - 1 : x + width - 1 - gap);
		int y1 = y;
		int y2 = y + height / 2;
		int y3 = y + height - 1;
		g.setColor(lineColor);
		// draw 2 lines
		g.drawLine(x1, y1, x2, y1);
		g.drawLine(x1, y3, x2, y3);

		// draw 2 circles
		g.drawArc(
			isOpenTag ? x : x - gap,
			y,
			2 * gap,
			height - 1,
			isOpenTag ? 90 : 270,
			180);
		g.drawArc(
			isOpenTag
				? x + width - 1 - gap
				: x + width - 1 - (2 * gap),
			y,
			2 * gap,
			height - 1,
			isOpenTag ? 90 : 270,
			180);

		g.setColor(oldColor);
	}

	public void setOpenTag(boolean openTag) {
		isOpenTag = openTag;
	}

}
