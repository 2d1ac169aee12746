/*
 * Renders a tag element as a JLabel: the element's TagNode is passed through the
 * ClientTemplateTransformer for its namespace, and the result is wrapped in html tags as label
 * text, with optional open or close icons, an asterisk border and a selection or grey background.
 * Labels are shared: non-empty text is the key into a static cache, and empty text falls back to
 * one static DEFAULT_RENDERER when icons are shown. Because a returned label may be shared, each
 * call reapplies border, icon, background flag and layout before returning it.
 */
package com.landarel.editor;

import com.landarel.client.editor.util.ViewModeUtils;
import com.landarel.client.images.Images;
import com.landarel.client.util.Config;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.TagNode;
import com.landarel.editor.templates.ClientTemplateTransformer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Element;

public class TemplateTagViewRenderer extends JLabel
	implements BackgroundRenderer {

	/**
	 * Default implementation of renderer forces this class
	 * to use caching of the renderers. This attribute permits to disable
	 * it, say, in case of testing.
	 */
	protected boolean useRendererCache = true;

	/**
	 * Static and shared by all renderers, keyed only by transformer text, so a cached label may
	 * have been built with other showIcon or noBackground values; those are reset on each use.
	 */
	private static class RendererCache {

		private HashMap rendererCache;

		public RendererCache() {
			rendererCache = new HashMap(23);
		}

		public TemplateTagViewRenderer getRenderer(String key) {
			return (TemplateTagViewRenderer) rendererCache.get(key);
		}

		public void putRenderer(String text, TemplateTagViewRenderer renderer) {
			rendererCache.put(text, renderer);
		}

	}

	private static final EmptyBorder ASTERISK_BORDER = new AsteriskBorder();

	private static final Color BG_COLOR = Color.decode("#e2e2e2");

	private static final TemplateTagViewRenderer DEFAULT_RENDERER =
		new TemplateTagViewRenderer(true);

	/**
	 * Null, so setBorder removes any asterisk border left on a shared label.
	 */
	private static final EmptyBorder EMPTY_BORDER = null;

	/**
	 * Read once when the class loads.
	 */
	private static final boolean NEED_TO_SHOW_POINT =
		Config.getBooleanProperty(
			"showPointNearTagWithAttributes");

	private static RendererCache rendererCache = new RendererCache();

	private Icon closeTagIcon;

	private boolean noBackground;

	private Icon openTagIcon;

	private boolean showIcon = false;

	public TemplateTagViewRenderer() {
		this(false);
	}

	public TemplateTagViewRenderer(boolean showIcon) {
		this(showIcon, false);
	}

	public TemplateTagViewRenderer(boolean showIcon, boolean noBackground) {
		super();
		this.showIcon = showIcon;
		this.noBackground = noBackground;
		setAlignmentX(Component.LEFT_ALIGNMENT);
		setHorizontalAlignment(LEFT);
		setVerticalAlignment(TOP);
		updateBackground(this, false);
		if (showIcon) {
			openTagIcon = Images.getIcon("openTag");
			closeTagIcon = Images.getIcon("closeTag");
		}
	}

	/**
	 * Walks up at most two parents, e.g. an editor in a JViewport in a JScrollPane yields the
	 * scroll pane; with fewer ancestors the highest one found is returned.
	 */
	private Container getActualContainer(Container c) {
		if (c.getParent() == null) {
			return c;
		} else if (c.getParent().getParent() == null) {
			return c.getParent();
		} else {
			return c.getParent().getParent();
		}
	}

	private Dimension getActualContainerSize(Container container) {
		Container c = getActualContainer(container);
		Dimension size = c.getSize();
		if (c instanceof JScrollPane) {
			JScrollPane pane = (JScrollPane) c;
			JScrollBar vsb = pane.getVerticalScrollBar();
			if (vsb != null && vsb.isVisible()) {
				// Example: a 500-wide pane with a visible 15-wide scroll bar, a 40-wide row header
				// and container insets of 5 and 5 leaves 435; a margin of 10 later gives 425. The
				// insets are the passed container's, not the ancestor's.
				size.width -= vsb.getWidth();
			}
			JViewport rowHeader = pane.getRowHeader();
			if (rowHeader != null && rowHeader.isVisible()) {
				size.width -= rowHeader.getWidth();
			}
		}
		Insets insets = container.getInsets();
		size.width -= insets.left + insets.right;
		size.height -= insets.top + insets.bottom;
		return size;
	}

	private Icon getIcon(int type) {
		return (type == TagViewRenderer.ELEMENT_END) ? closeTagIcon : openTagIcon;
	}

	public boolean getNoBackground() {
		return noBackground;
	}

	public Component getTagViewRendererComponent(
		Container container,
		Element element,
		int type,
		boolean isSelected,
		Dimension prefSize) {
		return getTagViewRendererComponent(
			container,
			element,
			type,
			isSelected,
			prefSize,
			0);
	}

	Component getTagViewRendererComponent(
		Container container,
		Element element,
		int type,
		boolean isSelected,
		Dimension prefSize,
		int margin) {
		IPDocument.IPBlockElement blockElement = (IPDocument.IPBlockElement) element;
		TagNode tagNode = blockElement.getNode();
		ClientTemplateTransformer templateTransformer =
			ViewModeUtils.getTemplateTransformer(tagNode.getNamespaceUri());
		// transformer mode flags: 2 selects HTML output, 1 the closing form
		int mode = 2;
		if (type == TagViewRenderer.ELEMENT_END) {
			// An end position gives mode 3, a start position mode 2.
			mode |= 1;
		}
		String text = templateTransformer.transform(tagNode, mode);
		TemplateTagViewRenderer renderer = null;
		// With empty text and icons off, renderer stays null and the caller receives null.
		if (text == null || text.length() == 0) {
			if (showIcon) {
				renderer = DEFAULT_RENDERER;
				renderer.setBorder(
					needToPaintBorder(type, tagNode)
						? ASTERISK_BORDER
						: EMPTY_BORDER);
				renderer.setText(null);
			}
		} else {
			renderer =
				useRendererCache ? rendererCache.getRenderer(text) : null;
			if (renderer == null) {
				renderer = new TemplateTagViewRenderer(showIcon, noBackground);
				renderer.setText(prepareText(text));
				if (useRendererCache) {
					rendererCache.putRenderer(text, renderer);
				}
			} else {
				// The cached label keeps its text but takes this renderer's icon setting.
				renderer.showIcon = showIcon;
			}
			renderer.setBorder(
				needToPaintBorder(type, tagNode)
					? ASTERISK_BORDER
					: EMPTY_BORDER);
		}
		if (renderer != null) {
			renderer.noBackground = noBackground;
			renderer.setIcon(showIcon ? getIcon(type) : null);
			Dimension availSize = getActualContainerSize(container);
			availSize.width -= margin;
			GuiUtils.layoutLabel(availSize, renderer);
			updateBackground(renderer, isSelected);
		}
		return renderer;
	}

	protected String prepareText(String text) {
		return "<html>" + text +
			"</html>";
	}

	protected boolean needToPaintBorder(int type, TagNode tagNode) {
		if (NEED_TO_SHOW_POINT
			&& type == TagViewRenderer.ELEMENT_START
			&& !tagNode.getAttributeList().isRequiredAttributesFilled()) {
			return true;
		}
		return false;
	}

	public void setNoBackground(boolean noBackground) {
		this.noBackground = noBackground;
	}

	protected void updateBackground(
		TemplateTagViewRenderer renderer,
		boolean isSelected) {
		// The label is transparent only when unselected and noBackground is set; a selected label
		// is always opaque with SELECTION_COLOR.
		if (!isSelected && renderer.noBackground) {
			renderer.setOpaque(false);
		} else {
			renderer.setBackground(
				isSelected ? SELECTION_COLOR : BG_COLOR);
			renderer.setOpaque(true);
		}
	}

}
