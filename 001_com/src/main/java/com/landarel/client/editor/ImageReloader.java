/*
 * Background daemon thread that scans the active editor tab every five seconds, but only when that
 * tab is enabled and editable. On the first sighting of an image src, it registers a LocalFileInfo
 * in urlToResourceMap. On later scans it asks that entry whether the file changed. If it did, the
 * thread schedules reload on the event thread, which swaps the picture in the document's image
 * cache and repaints the image view.
 */
package com.landarel.client.editor;

import com.landarel.client.TabComponent;
import com.landarel.client.TabbedContainer;
import com.landarel.client.util.AttachmentLoader;
import com.landarel.client.util.LocalFileInfo;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.serverside.AttachmentURLConnection;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;
import com.landarel.editor.model.TextNode;
import com.landarel.html.VisualHTMLEditorKit;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.ImageView;

public class ImageReloader extends Thread {

	private static final String NAME = "Image Reloader";

	private static final String IMAGE_CACHE_PROPERTY = "imageCache";

	private static final Object IMG_ATTRIBUTE_NAME = HTML.Attribute.SRC;

	private static final HTML.Tag IMG_TAG_NAME = HTML.Tag.IMG;

	private static final int DELAY = 5000;

	private TabbedContainer tabContainer;

	/**
	 * Keyed by the raw src string. Entries are never removed, so each source stays tracked from
	 * its first scan onward.
	 */
	private Map urlToResourceMap = new HashMap();

	public ImageReloader(TabbedContainer tabContainer) {
		super(NAME);
		this.tabContainer = tabContainer;
		this.setDaemon(true);
	}

	/**
	 * Sources using the attachment protocol resolve through AttachmentLoader. Anything else is
	 * parsed as a URI, and the raw string is used instead when parsing fails, for example on a
	 * path containing spaces.
	 */
	private LocalFileInfo createFileInfo(String src) {
		if (AttachmentURLConnection.isIpadProtocol(src)) {
			return AttachmentLoader.getInstance().getLocalResource(src);
		} else {
			try {
				return new LocalFileInfo(new URI(src));
			} catch (Exception e) {
				return new LocalFileInfo(src);
			}
		}
	}

	/**
	 * Only text nodes are backed by leaf elements here. Other nodes give null, and reload then
	 * returns without doing anything.
	 */
	private Element getElement(Node node) {
		if (node instanceof TextNode) {
			IPDocument.IPLeafElement leafElement = (IPDocument.IPLeafElement) ((TextNode) node).getImpl();
			return leafElement;
		}
		return null;
	}

	private void processImageTag(final JTextPane editor, final Node node, String src) {

		// A newly seen source is only registered, so a change can first be detected on a later
		// scan. If createFileInfo returns null, nothing is stored and the lookup repeats on the
		// next pass.
		if (urlToResourceMap.containsKey(src)) {
			final LocalFileInfo file = (LocalFileInfo) urlToResourceMap.get(src);
			if (file.isModified()) {
				// views and document properties are changed on the event thread
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						reload(editor, getElement(node), file);
					}
				});
				file.setSynchronized(false);
				file.resetModified();
			}
		} else {
			LocalFileInfo file = createFileInfo(src);
			if (file != null) {
				urlToResourceMap.put(src, file);
			}
		}
	}

	/**
	 * Finds the image view at the element's start offset. Swing's ImageView looks images up by URL
	 * in the document's imageCache property. Storing the newly loaded image under the view's URL
	 * and sending a CHANGE event over the element's range therefore makes the view pick it up
	 * before it is painted. Null elements and views that are not images are ignored.
	 */
	public void reload(JTextPane textPane, Element element, File file) {
		if (element == null) {
			return;
		}

		int pos = element.getStartOffset();
		Rectangle rect = VisualHTMLEditorKit.getRootViewAllocation(textPane);
		View view = VisualHTMLEditorKit.getView(textPane, pos, IMG_TAG_NAME, rect,
						Position.Bias.Forward);
		if (view instanceof ImageView) {
			ImageView img = (ImageView) view;

			AbstractDocument doc = (AbstractDocument) element.getDocument();
			VisualHTMLEditorKit kit = (VisualHTMLEditorKit) textPane.getEditorKit();
			AbstractDocument.DefaultDocumentEvent ev = doc.new DefaultDocumentEvent(element
							.getStartOffset(), element.getEndOffset(), DocumentEvent.EventType.CHANGE);

			try {
				Image newImage = Toolkit.getDefaultToolkit().createImage(file.toURL());

				Dictionary images = (Dictionary) doc
								.getProperty(IMAGE_CACHE_PROPERTY);
				// The cache dictionary is created on demand when the document has none yet, and it
				// is stored so later reloads reuse it.
				if (images == null) {
					images = new Hashtable();
					doc.putProperty(IMAGE_CACHE_PROPERTY, images);
				}
				images.put(img.getImageURL(), newImage);

				img.changedUpdate(ev, rect, kit.getViewFactory());

				img.paint(img.getGraphics(), rect);
			} catch (MalformedURLException ex) {
				LogUtils.log(ex);
			}
		}
	}

	/**
	 * Loops for the life of the JVM: an interrupt is only logged and scanning continues. Because
	 * the thread is a daemon, the loop does not keep the application from exiting.
	 */
	public void run() {
		
		while (true) {
			runImpl();
			try {
				Thread.sleep(DELAY);
			} catch (InterruptedException ex) {
				LogUtils.log(ex);
			}
		}
	}

	protected void runImpl() {
		TabComponent tab = tabContainer.getCurrentTab();
		if (tab instanceof EditorTab) {
			EditorTab editor = (EditorTab) tab;

			if (editor.isEnabled() && editor.isEditable()) {
				scanNode(editor, editor.getIpDocument().getRootNode());
			}
		}
	}

	/**
	 * Depth-first walk over every child. Image nodes with a src attribute are handed to
	 * processImageTag, and every tag node is descended into, including image tags.
	 */
	private void scanNode(JTextPane editor, TagNode rootNode) {
		for (int i = 0; i < rootNode.getChildrenCount(); i++) {
			Node node = rootNode.getChild(i);
			if (NodeUtils.getTagName(node) == IMG_TAG_NAME) {
				if (NodeUtils.getAttributeValue(node, IMG_ATTRIBUTE_NAME) != null) {
					processImageTag(editor, node, NodeUtils.getAttributeValue(node, IMG_ATTRIBUTE_NAME));
				}
			}
			if (node instanceof TagNode) {
				scanNode(editor, (TagNode) node);
			}
		}
	}
}
