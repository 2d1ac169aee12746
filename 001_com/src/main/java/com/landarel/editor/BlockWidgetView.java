/*
 * Text view with no glyphs of its own: it asks the editor kit's default TagViewRenderer for a
 * component that describes the grandparent element, then sizes and paints itself from that
 * component through one static CellRendererPane. The span getters fill the SizeRequirements lazily
 * through updateLayoutCache and keep them until preferenceChanged or changedUpdate clears
 * layout_valid. setSize stores a new width, lets wrap recompute only the height for it and resets
 * the baseline alignment. paint then passes that stored size back to the renderer.
 */
package com.landarel.editor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.CellRendererPane;
import javax.swing.JEditorPane;
import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class BlockWidgetView extends View {
	/**
	 * Fraction of the height that lies above the baseline; stays 0 until setSize is first called
	 * with a new width.
	 */
	float yAlign;
	SizeRequirements horizontal_req;
	SizeRequirements vertical_req;
	private boolean layout_valid;
	private Dimension pref_size;
	private static CellRendererPane renderer_pane = new CellRendererPane();
	private int element_type;

	public static CellRendererPane getRendererPane() {
		return renderer_pane;
	}

	public BlockWidgetView(Element elem) {
		super(elem);
		Object end = getElement().getAttributes().getAttribute(
				IPStyleConstants.END_TAG_MARKER);
		// Set to 1 only when the end-tag marker attribute is the string "true", otherwise 0; it is
		// passed on as the renderer's type argument.
		element_type = "true".equals(end) ? 1 : 0;
		horizontal_req = new SizeRequirements();
		vertical_req = new SizeRequirements();
		pref_size = new Dimension();
	}

	@Override
	public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
		preferenceChanged(this, true, true);
		super.changedUpdate(e, a, f);
	}

	public float getAlignment(int axis) {
		if (axis == Y_AXIS)
			return yAlign;
		else
			return 0.5f;
	}

	public float getMaximumSpan(int axis) {
		if (axis != X_AXIS && axis != Y_AXIS)
			throw new IllegalArgumentException("Invalid axis: " + axis);
		if (!layout_valid) {
			updateLayoutCache();
			layout_valid = true;
		}
		if (axis == X_AXIS)
			return horizontal_req.maximum;
		else
			return vertical_req.maximum;
	}

	public float getMinimumSpan(int axis) {
		if (axis != X_AXIS && axis != Y_AXIS)
			throw new IllegalArgumentException("Invalid axis: " + axis);
		if (!layout_valid) {
			updateLayoutCache();
			layout_valid = true;
		}
		if (axis == X_AXIS)
			return horizontal_req.minimum;
		else
			return vertical_req.minimum;
	}

	public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
			int direction, Position.Bias[] biasRet) throws BadLocationException {
		// Moving west from the start offset yields -1 instead of the default computation.
		if (direction == WEST && pos == getStartOffset())
			return -1;
		return super.getNextVisualPositionFrom(pos, b, a, direction, biasRet);
	}

	public float getPreferredSpan(int axis) {
		if (axis != X_AXIS && axis != Y_AXIS)
			throw new IllegalArgumentException("Invalid axis: " + axis);
		if (!layout_valid) {
			updateLayoutCache();
			layout_valid = true;
		}
		if (axis == X_AXIS)
			return horizontal_req.preferred;
		else
			return vertical_req.preferred;
	}

	private Component getRenderer(int type, boolean is_selected, Dimension size) {
		JEditorPane pane = (JEditorPane) getContainer();
		if (getElement() != null && getElement().getParentElement() != null) {

			// Assumes the container's editor kit is an IPEditorKit; the element handed to the
			// renderer is the grandparent of this view's element.
			TagViewRenderer renderer = ((IPEditorKit) pane.getEditorKit()).getDefaultTagViewRenderer();

			return renderer.getTagViewRendererComponent(pane, getElement()
					.getParentElement().getParentElement(), type, is_selected,
					size);
		}

		return null;
	}

	private boolean isSelected() {
		JTextComponent c = (JTextComponent) getContainer();

		if (c != null) {
			int start = c.getSelectionStart();
			int end = c.getSelectionEnd();

			// True only for a non-empty selection that covers the whole range from start to end
			// offset; a partial overlap paints unselected.
			if (start != end && start <= getStartOffset()
					&& end >= getEndOffset())
				return true;
		}
		return false;
	}

	public Shape modelToView(int pos, Shape a, Position.Bias b)
			throws BadLocationException {
		int p0 = getStartOffset();
		int p1 = getEndOffset();
		if (pos < p0 || pos > p1)
			throw new BadLocationException(pos + " not in range " + p0 + "," + p1, pos);
		Rectangle r = a.getBounds();
		// Gives a zero-width rectangle on the left edge, or on the right edge for the end offset:
		// with bounds x 10 and width 30, offset p1 gives x 40.
		if (pos == p1)
			r.x += r.width;
		r.width = 0;

		return r;
	}

	public void paint(Graphics g, Shape allocation) {
		Rectangle rec = (allocation instanceof Rectangle) ? (Rectangle) allocation
				: allocation.getBounds();
		Component c = getRenderer(element_type, isSelected(), pref_size);
		if (c != null) {
			// Painted at the allocation's origin, but with the component's own width and height
			// rather than the allocation's.
			renderer_pane.paintComponent(g, c, getContainer(), rec.x, rec.y, c
					.getWidth(), c.getHeight(), true);
		}
	}

	public void preferenceChanged(View child, boolean width, boolean height) {
		layout_valid = false;
		super.preferenceChanged(child, width, height);
	}

	public void setSize(float width, float height) {
		// Only a width change triggers re-wrapping; pref_size starts at 0 by 0, so a first call
		// with width 0 does nothing.
		if (width != pref_size.width) {
			pref_size.setSize(width, height);
			wrap(pref_size);
			updateYAlign();
			// Calls the superclass directly so layout_valid stays true and updateLayoutCache does
			// not overwrite the height that wrap just set.
			super.preferenceChanged(this, false, true);
		}
	}

	private void updateLayoutCache() {
		Component c = getRenderer(element_type, false, null);
		if (c != null) {
			Dimension d = c.getMinimumSize();
			horizontal_req.minimum = d.width;
			vertical_req.minimum = d.height;

			d = c.getPreferredSize();
			// Maximum equals preferred, so the view never stretches beyond the renderer's
			// preferred size.
			horizontal_req.preferred = horizontal_req.maximum = d.width;
			vertical_req.preferred = vertical_req.maximum = d.height;

			horizontal_req.alignment = c.getAlignmentX();
			vertical_req.alignment = c.getAlignmentY();
		} else {
			// With no renderer, as for an element without a parent, the view takes up no space.
			vertical_req.maximum = vertical_req.preferred = vertical_req.minimum = 0;
			horizontal_req.maximum = horizontal_req.preferred = horizontal_req.minimum = 0;
			vertical_req.alignment = horizontal_req.alignment = 0.5f;
		}
	}

	void updateYAlign() {
		Document doc = getDocument();
		if (doc instanceof StyledDocument) {
			Font font = ((StyledDocument) doc).getFont(getAttributes());
			FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
			float h = fm.getHeight();
			float d = fm.getDescent();
			// Example: a height of 16 and a descent of 4 give 0.75, which puts the baseline three
			// quarters of the way down.
			yAlign = (h - d) / h;
		}
	}

	public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
		Rectangle alloc = (Rectangle) a;
		// Casts the allocation to Rectangle. Points left of the midpoint map to the start offset
		// and the rest to the end: with x 10 and width 30, point 24 gives the start and 25 gives
		// the end.
		if (x < alloc.x + alloc.width / 2) {
			bias[0] = Position.Bias.Forward;
			return getStartOffset();
		} else {
			bias[0] = Position.Bias.Backward;
			return getEndOffset();
		}
	}

	/**
	 * Updates only the vertical requirements for the given size; the horizontal ones stay as
	 * updateLayoutCache set them.
	 */
	public void wrap(Dimension pref_size) {
		Component c = getRenderer(element_type, false, pref_size);
		if (c != null) {
			Dimension d = c.getMinimumSize();
			vertical_req.minimum = d.height;

			d = c.getPreferredSize();
			vertical_req.preferred = vertical_req.maximum = d.height;

			vertical_req.alignment = c.getAlignmentY();
		} else {
			vertical_req.maximum = vertical_req.preferred = vertical_req.minimum = 0;
			vertical_req.alignment = 0.5f;
		}
	}
}
