/*
 * Keeps an HTML editor document in which every branch element (IPBlockElement) carries a TagNode
 * and every leaf (IPLeafElement) carries a TextNode, so the node tree and the Swing element tree
 * stay linked in both directions. Element replacements fire nodeAdded and nodeRemoved to
 * IPDocumentChangeListener, and attribute edits fire tagNodeAttributeChanged. Tags that HTML4 does
 * not know are laid out with a start-marker paragraph and an end-marker paragraph, and insertion,
 * removal and node lookup treat positions on those markers specially. Nodes are turned into
 * ElementSpec arrays by addSpecs before insertion. Most edits are dropped when the nearest
 * semantic node's permission is "read-only", and removal runs in normal or preserving mode through
 * IPElementBuffer.
 */
package com.landarel.editor.model;

import com.landarel.client.editor.IPCannotRemoveExeption;
import com.landarel.editor.IPStyleConstants;
import com.landarel.editor.IPTagRegistry;
import com.landarel.editor.event.IPAttributeChangedEvent;
import com.landarel.editor.event.IPDocumentChangeListener;
import com.landarel.editor.event.IPTagNodeEvent;
import com.landarel.html.HTML4;
import com.landarel.html.VisualHTMLDocument;
import com.landarel.html.VisualHTMLDocument.HTMLElementBuffer;
import com.landarel.html.VisualHTMLDocument.VisualHTMLReader;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class IPDocument extends VisualHTMLDocument {

	/**
	 * Document property keys; the prefix map is installed empty by both constructors, and the
	 * default URI and prefix are read back through getProperty.
	 */
	public final static String DefaultNamespaceURIProperty = "_default_namespaceuri_property_";
	public final static String DefaultNamespaceProperty = "_default_prefix_property_";
	/**
	 * Attribute key that carries an existing node inside ElementSpec attributes, so the element
	 * constructors adopt that node instead of creating a new one; each constructor removes the key
	 * again once the node is taken.
	 */
	private final static String FOREIGN_NODE_KEY = "foreign-node";
	public final static String PrefixMappingProperty = "_prmap_property_";

	/**
	 * Values for filterServiceAttr, which this class only stores and returns through
	 * setFilterServiceAttributes and getFilterServiceAttributes.
	 */
	public static final int FILTER_SERVICE_ATTRS_WITH_TAG_PERMISSIONS_MODE = 2;
	public static final int FILTER_SERVICE_ATTRS_WITHOUT_TAG_PERMISSIONS_MODE = 1;

	public static final int NO_FILTER_CONTENT_MODE = 0;

	/**
	 * Values for removeMode, read by IPElementBuffer.remove; with any other value that method
	 * removes no elements.
	 */
	public static final int NORMAL_REMOVE_MODE = 0;
	/**
	 * Codes returned by getMarker: BEFORE means the character at the position is a marker's space,
	 * AFTER means it is the newline that follows that space, and POS_NORMAL means no marker.
	 */
	public static final int POS_AFTER_END_MARKER = 3;
	public static final int POS_AFTER_START_MARKER = 1;
	public static final int POS_BEFORE_END_MARKER = 2;
	public static final int POS_BEFORE_START_MARKER = 0;
	public static final int POS_NORMAL = -1;
	public static final int PRESERVING_REMOVE_MODE = 1;
	/**
	 * Maps a style key to the HTML attribute with the same meaning, so removeSimilarAttributes
	 * clears both; setting StyleConstants.Alignment thus also drops an old HTML align value.
	 */
	private static final Map SIMILAR_ATTRIBUTES_MAP = new HashMap();

	static {
		SIMILAR_ATTRIBUTES_MAP.put(StyleConstants.Alignment, HTML.Attribute.ALIGN);
	}

	/**
	 * True for every marker code from getMarker (0 to 3), false for POS_NORMAL; used to tell
	 * positions on or next to a marker.
	 */
	public static boolean isNearDocBounds(int pos) {
		if (isOutOfDocBounds(pos) || pos == POS_BEFORE_END_MARKER
				|| pos == POS_AFTER_START_MARKER)
			return true;
		return false;
	}

	/**
	 * True only for a start marker's space or an end marker's newline, the two positions that
	 * getSemanticNodeAtPosition treats as outside the tag.
	 */
	public static boolean isOutOfDocBounds(int pos) {
		if (pos == POS_BEFORE_START_MARKER || pos == POS_AFTER_END_MARKER)
			return true;
		return false;
	}

	/**
	 * When set, change, undoable-edit and attribute-changed events are suppressed; nodeAdded and
	 * nodeRemoved are still fired.
	 */
	private boolean blockEvent;
	private int filterServiceAttr;
	/**
	 * When true, getLength reports 0, which also shrinks the range that setParagraphAttributes
	 * clamps to.
	 */
	private boolean override_doc_length = false;
	private int removeMode = NORMAL_REMOVE_MODE;

	/**
	 * Both constructors install an empty prefix map and a fresh root from createDefaultRoot.
	 */
	public IPDocument(AbstractDocument.Content c, StyleSheet styles) {
		super(c, styles);
		putProperty(PrefixMappingProperty, new HashMap());
		// Replacing buffer makes the root it builds the default root and sends all structural
		// changes, including removal, through IPElementBuffer.
		buffer = new IPElementBuffer(this, createDefaultRoot());
	}

	public IPDocument(StyleSheet ss) {
		super(ss);
		putProperty(PrefixMappingProperty, new HashMap());
		buffer = new IPElementBuffer(this, createDefaultRoot());
	}

	/**
	 * Declares the default prefix on the element as an xmlns:<prefix> attribute; setDefaultPrefix
	 * and setDefaultNamespaceURI are expected to have been called first.
	 */
	public void addDefaultNamespaceURI(IPBlockElement element) {
		writeLock();
		element.addAttribute("xmlns:" + getDefaultPrefix(), getDefaultNamespaceURI());
		writeUnlock();
	}

	/**
	 * Add the listener to receive events whether is some change, removed, add nodes
	 */
	public void addIPDocumentChangeListener(IPDocumentChangeListener listener) {
		// Listeners share listenerList with the base document's listeners; the fire methods below
		// pick out only the entries registered under IPDocumentChangeListener.class.
		listenerList.add(IPDocumentChangeListener.class, listener);

	}

	/**
	 * Emits one marker paragraph: an implied block holding a one-space run with the marker
	 * attributes in m_set, then a newline run, then the block's end. Each marker therefore takes
	 * two characters, which is why insertString removes two characters around a marker.
	 */
	protected void addMarkerSpecs(List list, AttributeSet m_set) {
		SimpleAttributeSet set = new SimpleAttributeSet();
		set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
		list.add(new ElementSpec(set.copyAttributes(), ElementSpec.StartTagType));
		// Clearing the set is allowed because the previous spec already received a copy.
		set.removeAttributes(set);
		set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
		set.addAttributes(m_set);
		list.add(new ElementSpec(set.copyAttributes(), ElementSpec.ContentType,
				" ".toCharArray(), 0, 1));
		set.removeAttributes(set);
		set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
		// The last spec takes the set itself rather than a copy, since the set is not reused after
		// this.
		list.add(new ElementSpec(set, ElementSpec.ContentType, "\n".toCharArray(),
				0, 1));
		list.add(new ElementSpec(null, ElementSpec.EndTagType));
	}

	/**
	 * Flattens a node subtree into ElementSpecs depth first: a text node becomes one content spec;
	 * a tag node becomes a start spec with its attributes, prefix, namespace URI and tag name,
	 * then marker paragraphs when the tag is unknown, then its children in order, then an end
	 * spec.
	 */
	private void addSpecs(Node node, ArrayList list) {
		// Case where node is text node
		if (node instanceof TextNode) {
			char[] content = ((TextNode) node).getText().toCharArray();
			SimpleAttributeSet set = new SimpleAttributeSet();
			
			set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
			// A text node not yet backed by an element of this document is passed along, so the
			// new IPLeafElement adopts it rather than creating a new TextNode.
			if (!(((TextNode) node).getImpl() instanceof IPLeafElement))
				set.addAttribute(FOREIGN_NODE_KEY, node);
			list.add(new ElementSpec(set, ElementSpec.ContentType, content, 0,
					content.length));
		} else // Case where node is tag node
		if (node instanceof TagNode) {
			// Build start tag element spec
			SimpleAttributeSet set = new SimpleAttributeSet();
			AttributeList attr_list = ((TagNode) node).getAttributeList();
			Enumeration e = attr_list.getAttributeNames();
			while (e.hasMoreElements()) {
				String attr = e.nextElement().toString();
				set.addAttribute(attr, attr_list.getAttribute(attr));
			}
			String prefix = ((TagNode) node).getPrefix();
			String prefix_uri = ((TagNode) node).getNamespaceUri();
			if (prefix != null) {
				set.addAttribute(IPStyleConstants.PREFIX_ATTRIBUTE, prefix);
			}
			if (prefix_uri != null)
				set.addAttribute(IPStyleConstants.NAMESPACE_URI_ATTRIBUTE,
						prefix_uri);

			// Add NameAttribute
			Object name = ((TagNode) node).getName();
			// A name that HTML.getTag maps to a tag but HTML4.getTag rejects becomes an UnknownTag
			// of that name, so it gets start and end markers below; IMPLIED is kept as is.
			Object tag = HTML.getTag((String) name);
			// as the reader: names HTML4 leaves to the schemas (a "title") are unknown tags
			tag = (tag != HTML.Tag.IMPLIED && HTML4.getTag((String) name) == null) ? new HTML.UnknownTag((String) name) : tag;
			// Same adoption rule as for text nodes, handled by the IPBlockElement constructor.
			if (!(((TagNode) node).getNodeImpl() instanceof IPBlockElement))
				set.addAttribute(FOREIGN_NODE_KEY, node);
			set.addAttribute(StyleConstants.NameAttribute, tag);
			list.add(new ElementSpec(set.copyAttributes(), ElementSpec.StartTagType));
			// Mark begin of text node
			if (tag instanceof HTML.UnknownTag) {
				// The start marker repeats the tag name plus START_TAG_MARKER, which
				// IPStyleConstants.isStartTagMarker looks for.
				set.removeAttributes(set);
				set.addAttribute(StyleConstants.NameAttribute, tag);
				set.addAttribute(IPStyleConstants.START_TAG_MARKER, "true");

				addMarkerSpecs(list, set);
			}

			// Add eventually text and tag inside our current tag
			int childCount = ((TagNode) node).getChildrenCount();
			for (int i = 0; i < childCount; i++) {
				Node child = ((TagNode) node).getChild(i);
				// Tag children recurse; text children get a plain content spec without
				// FOREIGN_NODE_KEY, so nested text always gets a fresh TextNode, unlike a text
				// node passed in at the top level.
				if (child instanceof TagNode) {
					addSpecs(child, list);
				} else

				if (child instanceof TextNode) {
					set.removeAttributes(set);
					set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
					char[] content = ((TextNode) child).getText().toCharArray();
					list.add(new ElementSpec(set.copyAttributes(),
							ElementSpec.ContentType, content, 0, content.length));
				}
			}

			// Mark end of text node
			if (tag instanceof HTML.UnknownTag) {
				// The end marker mirrors the start marker with END_TAG_MARKER and is placed after
				// every child.
				set.removeAttributes(set);
				set.addAttribute(StyleConstants.NameAttribute, tag);
				set.addAttribute(IPStyleConstants.END_TAG_MARKER, "true");
				addMarkerSpecs(list, set);
			}
			list.add(new ElementSpec(null, ElementSpec.EndTagType));
		}
	}

	/**
	 * Throws IPCannotRemoveExeption when a read-only node lies wholly inside the range; nodes that
	 * only overlap it pass. The last character of an element is at getEndOffset() - 1, so an
	 * element spanning 10 to 20 with endOffs 19 counts as covered and throws. Only semantic tag
	 * children are visited.
	 */
	private void checkNodeHierarchyWritable(TagNode tagNode, int startOffs,
			int endOffs) throws IPCannotRemoveExeption {
		IPBlockElement element = (IPBlockElement) tagNode.getNodeImpl();
		if (element.getStartOffset() >= startOffs &&
				(element.getEndOffset() - 1 <= endOffs) &&
				(tagNode.getPermission() == "read-only")) {
			throw new IPCannotRemoveExeption(tagNode, "error.cannotRemoveTag");
		}
		for (int i = 0; i < tagNode.getChildrenCount(); i++) {
			if (tagNode.getChild(i) instanceof TagNode) {
				TagNode tagChild = (TagNode) tagNode.getChild(i);
				if (tagChild.isSemantic())
					checkNodeHierarchyWritable(tagChild, startOffs, endOffs);
			}
		}
	}

	/**
	 * Spec arrays from this method are what insertNode and IPBlockElement.addChild pass to the
	 * insert methods.
	 */
	protected ElementSpec[] convertNode(Node node) {
		ArrayList list = new ArrayList();
		addSpecs(node, list);
		ElementSpec[] specs = (ElementSpec[]) list.toArray(new ElementSpec[0]);
		return specs;
	}

	/**
	 * After the base builds elements from the specs, a leading start spec renames the root's node:
	 * the root gets a new TagNode with that tag's name, the spec's prefix or else the default
	 * prefix, and an xmlns declaration for the default prefix. Every top-level child node is then
	 * re-parented to the new node.
	 */
	protected void create(ElementSpec[] data) {
		super.create(data);
		Element root = getDefaultRootElement();
		if (root instanceof IPBlockElement && data.length > 0 &&
				data[0].getType() == ElementSpec.StartTagType) {
			// Attributes of the root are changed here, so the write lock is held for the whole
			// step.
			writeLock();
			AttributeSet attr = data[0].getAttributes();
			String prefix = (String) attr
					.getAttribute(IPStyleConstants.PREFIX_ATTRIBUTE);
			String default_prefix = getDefaultPrefix();
			if (default_prefix != null)
				((IPBlockElement) root).addAttribute("xmlns:" + getDefaultPrefix(),
						getDefaultNamespaceURI());
			prefix = (prefix == null) ? default_prefix : prefix;
			// setNode below detaches the root's previous node before adopting this one.
			TagNode node = NodeFactory.createNode(attr.getAttribute(
					StyleConstants.NameAttribute).toString(),
					((IPBlockElement) root).getNamespaceURI());
			((IPBlockElement) root).setPrefix(prefix);
			((IPBlockElement) root).setNode(node);
			// The cast assumes each top-level child is a branch element, which createBranchElement
			// guarantees for branches.
			int elementCount = root.getElementCount();
			for (int i = 0; i < elementCount; i++) {
				((IPBlockElement) root.getElement(i)).getNode().setParent(node);
			}
			writeUnlock();
		}
	}

	/**
	 * Every branch element is an IPBlockElement, so each gets a TagNode as it is created.
	 */
	@Override
	protected Element createBranchElement(Element parent, AttributeSet a) {
		return new IPBlockElement(this, parent, a);
	}
	

	
	/**
	 * Builds the initial tree: a root named with the unknown tag "Root", holding one P paragraph
	 * with one content leaf over offsets 0 to 1, the single newline an empty Swing document
	 * contains.
	 */
	@Override
	protected AbstractElement createDefaultRoot() {
		writeLock();
		MutableAttributeSet attrs = new SimpleAttributeSet();
		// Build the root element
		attrs.addAttribute(StyleConstants.NameAttribute, new HTML.UnknownTag("Root"));
		BranchElement html = (BranchElement) createBranchElement(null, attrs
				.copyAttributes());
		// Build a HTML.Tag.P
		attrs.removeAttributes(attrs);
		attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
		BranchElement paragraph = (BranchElement) createBranchElement(html, attrs
				.copyAttributes());
		// Build required leaf element
		attrs.removeAttributes(attrs);
		attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
		
		// The leaf covers 0 to 1 so the empty document's newline belongs to an element.
		LeafElement brk = (LeafElement) createLeafElement(paragraph, attrs, 0, 1);
		// Insert the created elemnts in the actual document
		Element[] buff = new Element[1];
		buff[0] = brk;
		// Children are attached through replace, which in IPBlockElement also links nodes and
		// fires nodeAdded.
		paragraph.replace(0, 0, buff);
		buff[0] = paragraph;
		html.replace(0, 0, buff);
		writeUnlock();
		return html;
	}

	/**
	 * When attr has no prefix, it is replaced by a new set holding only the default prefix and
	 * URI, so other attributes passed in are not forwarded; when the default prefix is null the
	 * set stays empty.
	 */
	public AttributeSet createEmbeddedElement(String name, AttributeSet attr) {
		String namespace = (String) attr.getAttribute(IPStyleConstants.PREFIX_ATTRIBUTE);
		if (namespace == null) {
			SimpleAttributeSet set = new SimpleAttributeSet();
			String prefix = getDefaultPrefix();
			String prefix_uri = getDefaultNamespaceURI();
			if (prefix != null) {
				set.addAttribute(IPStyleConstants.PREFIX_ATTRIBUTE, prefix);
				if (prefix_uri != null)
					set.addAttribute(IPStyleConstants.NAMESPACE_URI_ATTRIBUTE,
							prefix_uri);
			}
			attr = set;
		}
		return super.createEmbeddedElement(name, attr);
	}

	/**
	 * Every leaf is an IPLeafElement, so each run gets a TextNode.
	 */
	protected Element createLeafElement(Element parent, AttributeSet a,
			int startOffs, int endOffs) {
		return new IPLeafElement(this, parent, a, startOffs, endOffs);
	}

	/**
	 * One newline content run with a copy of the given attributes, used to give new paragraphs
	 * their line end.
	 */
	private ElementSpec createLineElementSpec(AttributeSet aSet) {
		return new ElementSpec(aSet.copyAttributes(), ElementSpec.ContentType,
				"\n".toCharArray(), 0, 1);
	}

	/**
	 * Finds the first node in document that is not read-only. If not found,
	 * returns null.
	 * 
	 * @return The first found non-read-only node or null if not such node
	 *         is found.
	 */
	public TagNode findFirstEditableNode() {
		return findFirstEditableNode(getRootNode());
	}

	/**
	 * Finds the first node in subtree that is not read-only. If not found,
	 * returns null. This method is recursive and it searches the semantic
	 * children of read-only nodes.
	 * 
	 * @param node The node to start search from.
	 * @return The first found non-read-only node or null if not such node
	 *         is found.
	 */
	private TagNode findFirstEditableNode(TagNode node) {
		// Preorder search: a writable node is returned before any of its children, so a writable
		// root is returned itself. Only semantic tag children are descended into.
		if (node.getPermission() != "read-only")
		    return node;
		for (int i = 0; i < node.getChildrenCount(); i++) {
		    if (node.getChild(i) instanceof TagNode)  {
		        TagNode child = (TagNode) node.getChild(i);
		        if (child.isSemantic()) {
			        TagNode result = findFirstEditableNode(child);
			        if (result != null)
			        	return result;
		        }
		    }
		}
		return null;
    }

	/**
	 * Find tag node with given unique ID in the document.
	 * @param id The uniqueId to find.
	 * @return The tag node found or null if there is no tag with that id.
	 */
	public TagNode findTagWithInternalId(Long id) {
		return findTagWithInternalId(getRootNode(), id);
	}

	/**
	 * Find tag node with given unique ID in the given subtree.
	 * @param root The root of subtree.
	 * @param id The uniqueId to find.
	 * @return The tag node found or null if there is no tag with that id.
	 */
	private TagNode findTagWithInternalId(TagNode root, Long id) {
		// id must be non-null. The search is preorder and skips non-semantic tag nodes together
		// with everything below them.
		if (id.equals(root.getUniqueId())) {
			return root;
		}
		for (int i = 0; i < root.getChildrenCount(); i++) {
			Node child = root.getChild(i);
			if (child instanceof TagNode && ((TagNode) child).isSemantic()) {
				TagNode result = findTagWithInternalId((TagNode) child, id);
				if (result != null)
					return result;
			}
		}
		return null;
	}

	/**
	 * Firer for DocumentEvent.EventType.CHANGE event
	 */
	protected void fireChangedUpdate(DocumentEvent e) {
		// blockEvent silences Swing change events for views and listeners.
		if (blockEvent)
			return;
		super.fireChangedUpdate(e);
	}

	/**
	 * Fires an nodeAdded event if any nodes
	 * have been added.
	 *
	 * @param parent The parent node
	 * @param child The child nodes
	 * @param index The index
	 */
	protected void fireNodeAdded(TagNode parent, Node child[], int index) {
		// The listener array stores class and listener in pairs, so the loop steps by two from the
		// end, notifying the last registered listener first.
		IPTagNodeEvent event = new IPTagNodeEvent(this, parent, child, index);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == IPDocumentChangeListener.class) {
				((IPDocumentChangeListener) listeners[i + 1]).nodeAdded(event);
			}
		}
	}

	/**
	 * Fires an nodeRemoved event if any nodes
	 * have been removed.
	 *
	 * @param parent The parent node
	 * @param child The child nodes
	 * @param index The index
	 */
	protected void fireNodeRemoved(TagNode parent, Node child[], int index) {
		IPTagNodeEvent event = new IPTagNodeEvent(this, parent, child, index);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == IPDocumentChangeListener.class) {
				((IPDocumentChangeListener) listeners[i + 1]).nodeRemoved(event);
			}
		}
	}

	/**
	 * Fires an attribute changed event if some attribute is changed
	 */
	protected void fireTagNodeAttributeChange(TagNode node, String attrName,
			String oldValue) {
		// Attribute change events obey blockEvent, unlike node added and removed events.
		if (blockEvent)
			return;
		IPAttributeChangedEvent event = new IPAttributeChangedEvent(this, node,
				attrName, oldValue);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == IPDocumentChangeListener.class) {
				((IPDocumentChangeListener) listeners[i + 1])
						.tagNodeAttributeChanged(event);
			}
		}
	}

	protected void fireUndoableEditUpdate(UndoableEditEvent e) {
		if (blockEvent)
			return;
		super.fireUndoableEditUpdate(e);
	}

	/**
	 * Fires CHANGE event to the end of the document
	 */
	public void fireUpdate() {
		// Covers the document from offset 0, with a length one less than getLength.
		fireChangedUpdate(new DefaultDocumentEvent(0, getLength() - 1,
				DocumentEvent.EventType.CHANGE));
	}

	public boolean getBlockEvent() {
		return blockEvent;
	}

	public String getDefaultNamespaceURI() {
		return (String) getProperty(DefaultNamespaceURIProperty);
	}

	public String getDefaultPrefix() {
		return (String) getProperty(DefaultNamespaceProperty);
	}

	public Element getElementAt(int pos) {
		// Returns the marker leaf when pos is on a marker's space, or the marker's space when pos
		// is on the newline right after it; otherwise null. With a marker paragraph at 10 to 12,
		// positions 10 and 11 both return the leaf at 10.
		Element c = getCharacterElement(pos);
		//if start marker or end marker then return it
		if (IPStyleConstants.isStartTagMarker(c.getAttributes()) ||
				IPStyleConstants.isEndTagMarker(c.getAttributes()))
			return c;
		//Return the first marker
		c = c.getParentElement().getElement(0);
		// The first child of the paragraph containing pos is the marker's space when pos is on the
		// marker's newline.
		if (IPStyleConstants.isStartTagMarker(c.getAttributes()) ||
				IPStyleConstants.isEndTagMarker(c.getAttributes()))
			return c;
		return null;
	}

	public int getFilterServiceAttributes() {
		return filterServiceAttr;
	}

	public int getLength() {
		// The override reports an empty document without touching content.
		if (!override_doc_length)
			return super.getLength();
		else
			return 0;
	}

	public int getMarker(int pos) {
		// With a start marker paragraph at 10 to 12, position 10 gives POS_BEFORE_START_MARKER and
		// 11 gives POS_AFTER_START_MARKER; the end marker gives 2 and 3 the same way, and any
		// other position gives POS_NORMAL.
		Element c = getCharacterElement(pos);
		if (IPStyleConstants.isStartTagMarker(c.getAttributes()))
			return POS_BEFORE_START_MARKER;
		if (IPStyleConstants.isEndTagMarker(c.getAttributes()))
			return POS_BEFORE_END_MARKER;
		c = c.getParentElement().getElement(0);
		if (IPStyleConstants.isStartTagMarker(c.getAttributes()))
			return POS_AFTER_START_MARKER;
		if (IPStyleConstants.isEndTagMarker(c.getAttributes()))
			return POS_AFTER_END_MARKER;
		return POS_NORMAL;
	}

	public Element getMarkerHost(Element marker) {
		// A marker leaf sits in its marker paragraph, which sits in the tag element it marks; that
		// tag element is returned.
		if (IPStyleConstants.isStartTagMarker(marker.getAttributes()) ||
				IPStyleConstants.isEndTagMarker(marker.getAttributes())) {
			return marker.getParentElement().getParentElement();
		}
		return null;
	}

	public Node getNodeAtPosition(int pos) {
		// Every leaf is an IPLeafElement, so the cast holds for any position inside the document.
		Node node = ((IPLeafElement) getCharacterElement(pos)).getNode();
		return node;
	}

	public int getNodeEndPosition(Node node) {
		// Start and end offsets come from the backing element; a node that has no element in this
		// document raises IllegalArgumentException.
		if (node instanceof TextNode) {
			TextNode textNode = (TextNode) node;
			if (!(textNode.getImpl() instanceof IPLeafElement))
				throw new IllegalArgumentException("TextNode has not document impl");
			return ((IPLeafElement) textNode.getImpl()).getEndOffset();
		}
		TagNode tagNode = (TagNode) node;
		if (!(tagNode.getNodeImpl() instanceof IPBlockElement))
			throw new IllegalArgumentException("TagNode has not document impl");
		return ((IPBlockElement) tagNode.getNodeImpl()).getEndOffset();
	}

	public int getNodeStartPosition(Node node) {
		if (node instanceof TextNode) {
			TextNode textNode = (TextNode) node;
			if (!(textNode.getImpl() instanceof IPLeafElement))
				throw new IllegalArgumentException("TextNode has not document impl");
			return ((IPLeafElement) textNode.getImpl()).getStartOffset();
		}
		TagNode tagNode = (TagNode) node;
		if (!(tagNode.getNodeImpl() instanceof IPBlockElement))
			throw new IllegalArgumentException("TagNode has not document impl");
		return ((IPBlockElement) tagNode.getNodeImpl()).getStartOffset();
	}

	public HTMLEditorKit.ParserCallback getReader(int position) {
		// A URL stored as the stream description becomes the base used to resolve relative
		// references while reading.
		Object d = getProperty(StreamDescriptionProperty);
		if (d instanceof URL) {
			setBase((URL) d);
		}
		return new IPDocReader(this, position);
	}

	public HTMLEditorKit.ParserCallback getReader(int position, int pop, int push,
			HTML.Tag insert) {
		Object d = getProperty(StreamDescriptionProperty);
		if (d instanceof URL) {
			setBase((URL) d);
		}
		return new IPDocReader(this, position, pop, push, insert);
	}

	public int getRemoveMode() {
		return removeMode;
	}

	public TagNode getRootNode() {
		// The root element is always an IPBlockElement, so its node is the top of the node tree.
		return ((IPBlockElement) getDefaultRootElement()).getNode();
	}
    public TagNode getSemanticNodeAtPosition(int pos) { 
    	// Takes the leaf at pos, then the first semantic parent of the leaf's parent node.
    	Node node = getNodeAtPosition(pos);
    	TagNode semantic = node.getParent().getFirstSemanticParent();
    	// A semantic node with no parent is the top of the tree and is returned as is.
    	if (semantic.getParent() == null)
    		return semantic;
    	// A start marker's space or an end marker's newline counts as outside the tag: with a
    	// start marker at 10 to 12, position 10 yields the enclosing semantic node while 11 yields
    	// the tag's own.
    	int markerPos = getMarker(pos);
    	if (markerPos == POS_BEFORE_START_MARKER || markerPos == POS_AFTER_END_MARKER) {
    		return semantic.getParent().getFirstSemanticParent();
    	}
    	return semantic;
    }

	public String getText() {
		// The end position lies past the last character, so the text read includes the final
		// newline Swing keeps; on a BadLocationException an empty string is returned.
		int startPos = getStartPosition().getOffset();
		int endPos = getEndPosition().getOffset();
		try {
			return getText(startPos, endPos - startPos);
		}
		catch (BadLocationException e) {
			e.printStackTrace();
		}
		return "";
	}

	public void insertNode(TagNode parent, TagNode child, int offset) {
		//Check the parent node
		NodeImpl pImpl = parent.getNodeImpl();
		// offset must lie inside parent, since the loop below climbs from the leaf at offset until
		// it meets that element.
		if (!(pImpl instanceof Element)) {
			throw new RuntimeException(
					"Unsupported node implementation: " + parent.getName());
		}
		Element pElement = (Element) pImpl;
		// The child subtree is converted first, so its specs are ready for either branch.
		ElementSpec[] specs = convertNode(child);
		try {
			// Inserting at the parent's start offset is handed to insertBeforeStart with the
			// parent; every other offset inserts inside it.
			if (pElement.getStartOffset() != offset) {
				Element c = getCharacterElement(offset);
				// pop counts the levels from the leaf at offset up to the parent; for a leaf
				// inside a paragraph inside the parent it is 2.
				int pop = 0;
				while (!c.equals(pElement)) {
					pop++;
					c = c.getParentElement();
				}
				// The specs go in at offset with the parent's attributes.
				insert(offset, pop, 0, specs, c.getAttributes(), true);
				// off is the total length of all specs, for example 4 for a three-letter text plus
				// one newline, so the remove below deletes the one character right after the
				// inserted content.
				int off = 0;
				for (int i = 0; i < specs.length; i++) {
					off += specs[i].getLength();
				}
				remove(offset + off, 1);
			}
			else {
				insertBeforeStart(pElement, specs);
			}
		}
		catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Insert specified string to a tag node. Placement of string depends on
	 * offset. If offset is in the range of tag but not near start tag marker
	 * and end tag marker then string is inserted to that range, if offset is on
	 * end marker then string is inserted to tag range but after and if offset
	 * is on start marker then string is inserted before start marker. That is
	 * if offset of insertion is not in the range of tag that accepts
	 * content(for example between start marker of paragraph and body of
	 * paragraph there is no position that is able to accept string) then that
	 * tag(P for example) is removed but not children tags and string is
	 * inserted in the children in his range. After that string is placed in
	 * that tag that accepts content.
	 */
	public void insertString(int offs, String text, AttributeSet a)
			throws BadLocationException {
		//If insertion on read-only block then do nothing
        if (getSemanticNodeAtPosition(offs).getPermission() == "read-only") {
            return;
        }
		//If there is no marker at the position then
		//do simple insert, else transfer this element
		//to P and modify ancestors
		Element element = getElementAt(offs);
		// Null means offs is in an ordinary paragraph, not on or next to a marker, so plain
		// insertion applies.
		if (element == null) {
			super.insertString(offs, text, a);
			return;
		}
		int pos = getMarker(offs);
		Element host = getMarkerHost(element);
		//Prevent insertion before first marker and after last marker
		if (host.getParentElement() == null &&
				(offs == host.getStartOffset() || offs == host.getEndOffset() - 1)) {
			// On the root, text is refused at its first offset and at its last character, so
			// nothing lands in front of the first marker or after the last one.
			return;
		}
		
		// A new P holding one newline run with the caller's attributes, used where the text must
		// go into a fresh paragraph.
		ElementSpec[] pBuf = new ElementSpec[3];
		SimpleAttributeSet set = new SimpleAttributeSet();
		set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
		pBuf[0] = new ElementSpec(set.copyAttributes(), ElementSpec.StartTagType);
		set.removeAttributes(set);
		set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
		if (a != null) {
			set.addAttributes(a);
		}
		pBuf[1] = createLineElementSpec(set);
		pBuf[2] = new ElementSpec(null, ElementSpec.EndTagType);
		//filter string from CR
		if (text.startsWith("\n")) {
			// One leading newline is dropped, so "\nabc" is inserted as "abc"; only one is
			// removed.
			text = text.substring(1);
		}
		// The structural edits and the text insertion run between startUndoableEditTransaction and
		// commitUndoableEditTransaction; an exception before the commit skips it.
		startUndoableEditTransaction();
		Element parent = element.getParentElement();
		// Each branch rebuilds the blocks around the marker so that offs ends in a paragraph that
		// accepts text; the two characters removed match a marker paragraph's space and newline.
		if (pos == POS_BEFORE_START_MARKER) {
			insertBeforeStart(host, pBuf);
			insertAfterEnd(parent, getElementSpecs(parent));
			remove(offs, 2);
		}
		else if (pos == POS_AFTER_START_MARKER) {
			// After the start marker, a copy of the marker paragraph is placed before it and offs
			// moves one forward; super.remove skips the permission and marker handling of this
			// class's remove.
			insertBeforeStart(parent, getElementSpecs(parent));
			offs++;
			super.remove(offs, 1);
		}
		else if (pos == POS_BEFORE_END_MARKER) {
			// Before an end marker, a new P goes in front of the marker paragraph and the two
			// marker characters at offs are removed.
			insertBeforeStart(parent, pBuf);
			remove(offs, 2);
		}
		else {
			// getElementAt was non-null, so getMarker returned 0 to 3 and this branch handles only
			// POS_AFTER_END_MARKER: a newline run, two end tags and the new P split the structure
			// at offs.
			ElementSpec[] elPBuf = new ElementSpec[6];
			set.removeAttributes(set);
			set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
			elPBuf[0] = createLineElementSpec(set);
			elPBuf[1] = new ElementSpec(null, ElementSpec.EndTagType);
			elPBuf[2] = new ElementSpec(null, ElementSpec.EndTagType);
			System.arraycopy(pBuf, 0, elPBuf, 3, 3);
			insert(offs, elPBuf);
			offs++;
			// The extra newline is removed without the hierarchy check, which applies only to
			// removals from callers.
			removeImpl(offs, 1, false);
		}
		// Text goes in at offs after all structural steps, so it lands in the paragraph prepared
		// above.
		super.insertString(offs, text, a);
		commitUndoableEditTransaction();
	}

	/**
	 * Remove subtree(s) between given offsets 
	 */
	public void remove(int offs, int len) throws BadLocationException {
		// Caller removals always check that no read-only node lies wholly inside the range.
		removeImpl(offs, len, true);
	}

	/**
	 * Removes all document change listeners.
	 */
	public void removeAllIPDocumentChangeListeners() {
		// The listeners are read into an array first, so removing them does not disturb the
		// iteration.
		EventListener[] listeners = listenerList
				.getListeners(IPDocumentChangeListener.class);
		for (int i = 0; i < listeners.length; i++) {
			listenerList.remove(IPDocumentChangeListener.class,
					(IPDocumentChangeListener) listeners[i]);
		}
	}

	public void removeElements(Element e, int index, int count)
			throws BadLocationException {
		boolean transaction = false;
		// When every child would go, an implied paragraph with a newline is first inserted at the
		// start, so the element never ends up empty.
		if (e.getElementCount() == count) {
			transaction = true;
			startUndoableEditTransaction();
			ElementSpec[] specs = new ElementSpec[3];
			SimpleAttributeSet set = new SimpleAttributeSet();
			set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
			specs[0] = new ElementSpec(set.copyAttributes(), ElementSpec.StartTagType);
			// The NameAttribute is overwritten to CONTENT for the newline run, after specs[0] has
			// taken its own IMPLIED copy.
			set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
			specs[1] = new ElementSpec(set, ElementSpec.ContentType, "\n".toCharArray(), 0, 1);
			specs[2] = new ElementSpec(null, ElementSpec.EndTagType);
			insertAfterStart(e, specs);
			// index is moved past the new paragraph: with 3 children and count 3, the element has
			// 4 after the insert and index becomes 1, removing the original three.
			index = e.getElementCount() - count;
		}
		super.removeElements(e, index, count);
		if (transaction) {
			commitUndoableEditTransaction();
		}
	}

	private void removeImpl(int offs, int len, boolean checkPermissions)
			throws BadLocationException {
        // A position inside a read-only semantic node makes the whole removal a silent no-op.
        TagNode tagNode = getSemanticNodeAtPosition(offs);
        if (tagNode.getPermission() == "read-only") {
            return;
        }
		// IPCannotRemoveExeption is thrown before any change when a read-only node lies wholly
		// inside the range.
		if (checkPermissions)
			checkNodeHierarchyWritable(tagNode, offs, offs + len);

		// A zero length is accepted only after both permission checks have passed.
		if (len == 0)
			return;
		//Find marker nodes in the range and remove whole subtree
		Element el = getCharacterElement(offs);
		//If start marker then it is block element else simple case
		if (IPStyleConstants.isStartTagMarker(el.getAttributes())) {
			//Find the parent element
			Element parent = el.getParentElement().getParentElement()
					.getParentElement();
			//If there is no parent then do nothing
			if (parent == null) {
				// A start marker is three levels below the host's parent; when the host is the
				// root there is none and nothing is removed.
				return;
			}
			// From the start marker on, removal widens to whole children of the host's parent:
			// only children whose last character is within end count, and offs moves to the end of
			// the last one.
			int end = offs + len;
			int index = parent.getElementIndex(offs);
			int count = 0;
			el = parent.getElement(index);
			//If end is not exceeded then move forward
			while (el != null && el.getEndOffset() - 1 <= end) {
				count++;
				offs = el.getEndOffset();
				el = parent.getElement(index + count);
			}
			// When not even the first child fits, nothing is removed at all.
			if (count != 0) {
				startUndoableEditTransaction();
				// The leftover text, 30 to 32 in the example, is removed before the whole
				// children, while offs still points at valid offsets.
				if (offs < end) {
					super.remove(offs, end - offs);
				}
				removeElements(parent, index, count);
				commitUndoableEditTransaction();
			}
		}
		else
			super.remove(offs, len);
	}

	/**
	 * Removes a node change listener.
	 *
	 * @param l The listener.
	 */
	public void removeIPDocumentChangeListener(IPDocumentChangeListener l) {
		listenerList.remove(IPDocumentChangeListener.class, l);
	}

	private void removeSimilarAttributes(MutableAttributeSet set,
			AttributeSet newAttrs) {
		// Every key in newAttrs is removed from set along with its mapped equivalent, so a new
		// Alignment also drops an old HTML align.
		Enumeration en = newAttrs.getAttributeNames();
		while (en.hasMoreElements()) {
			Object name = en.nextElement();
			set.removeAttribute(name);
			if (SIMILAR_ATTRIBUTES_MAP.containsKey(name))
				set.removeAttribute(SIMILAR_ATTRIBUTES_MAP.get(name));
		}
	}

	protected void renameElement(Element element, HTML.Tag tag) {
		// For block elements the prefix is read before the rename and set again after it, so the
		// element keeps its namespace prefix.
		if (!(element instanceof IPBlockElement)) {
			super.renameElement(element, tag);
		}
		else {
			IPBlockElement block = (IPBlockElement) element;
			String prefix = block.getPrefix();
			super.renameElement(element, tag);
			block.setPrefix(prefix);
		}
	}

	public void setBlockEvents(boolean value) {
		blockEvent = value;
	}

	public void setCharacterAttributes(int offset, int length, AttributeSet s,
			boolean replace) {
        if (getSemanticNodeAtPosition(offset).getPermission() == "read-only") {
            return;
        }
		try {
			writeLock();
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset, length,
					DocumentEvent.EventType.CHANGE);

			// split elements that need it
			buffer.change(offset, length, changes);
			// A copy of s is given to the undo edits so later changes to s do not alter them.
			AttributeSet sCopy = s.copyAttributes();
			int lastEnd = Integer.MAX_VALUE;
			TagNode semantic_parent = null;
			// The loop walks the character runs in the range; buffer.change has split runs at both
			// ends, so each run lies wholly inside.
			for (int pos = offset; pos < (offset + length); pos = lastEnd) {
				// Each group of consecutive runs with the same semantic ancestor marks that
				// ancestor once with client_modified_text set to "true".
				Element run = getCharacterElement(pos);
				TagNode c_semantic_parent =
						((IPBlockElement)run.getParentElement()).getNode().getFirstSemanticParent();
				if (c_semantic_parent != semantic_parent) {
					c_semantic_parent.getAttributeList().setAttribute("client_modified_text", "true");
					semantic_parent = c_semantic_parent;
				}
				lastEnd = run.getEndOffset();
				// When the run does not advance past pos the range ran off the document's end, and
				// the loop stops.
				if (pos == lastEnd) {
					// offset + length beyond document
					// bound
					break;
				}
				MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
				// AttributeUndoableEdit copies the run's current attributes, so it must be created
				// before they are changed below.
				changes.addEdit(new AttributeUndoableEdit(run, sCopy, replace));
				if (replace) {
					attr.removeAttributes(attr);
				}
				attr.addAttributes(s);
			}

			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
		} finally {
			writeUnlock();
		}
	}

	/**
	 * Set default namespace URI of this document to some value.
	 * @param uri The URI to set of.
	 */
	public void setDefaultNamespaceURI(String uri) {
		putProperty(DefaultNamespaceURIProperty, uri);
	}

	/**
	 * Set default prefix of this document.
	 * @param prefix The prefix to set to/
	 */
	public void setDefaultPrefix(String prefix) {
		putProperty(DefaultNamespaceProperty, prefix);
	}

	public void setFilterServiceAttributes(int value) {
		filterServiceAttr = value;
	}

	public void setOverrideDocLength(boolean override) {
		override_doc_length = override;
	}

	/**
	 * Changes set of attributes of paragraphs in specified postion. Marker
	 * containers are skipped; paragraphs that are not HTML.Tag.P are renamed
	 * to HTML.Tag.P.
	 */
	public void setParagraphAttributes(int offset, int length, AttributeSet s,
			boolean replace) {
		try {
			writeLock();
			// The range is widened to whole paragraphs: offset moves back to its paragraph's start
			// and length reaches the end of the paragraph holding end.
			int end = Math.min(offset + length, getLength());
			Element e = getParagraphElement(offset);
			offset = e.getStartOffset();

			e = getParagraphElement(end);
			length = Math.max(0, e.getEndOffset() - offset);
			DefaultDocumentEvent changes = new DefaultDocumentEvent(offset,
					length, DocumentEvent.EventType.CHANGE);
			AttributeSet sCopy = s.copyAttributes();
			// sp is s plus a P name, used for paragraphs whose name is not P so they become P.
			SimpleAttributeSet sp = new SimpleAttributeSet();
			sp.addAttributes(s);
			sp.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
			int lastEnd = Integer.MAX_VALUE;
			// Each pass applies to the paragraph at pos and moves on to its end offset.
			for (int pos = offset; pos <= end; pos = lastEnd) {
				Element paragraph = getParagraphElement(pos);
				// When the same paragraph comes back, as at the document's end, lastEnd is raised
				// by one so pos still moves forward and the loop ends once pos passes end.
				if (lastEnd == paragraph.getEndOffset()) {
					lastEnd++;
				}
				else {
					lastEnd = paragraph.getEndOffset();
				}
				// Marker paragraphs keep their attributes, so the marker flags and names are never
				// overwritten.
				if (!IPTagRegistry.isMarkerContainer(paragraph)) {
					MutableAttributeSet attr = (MutableAttributeSet) paragraph
							.getAttributes();
					changes.addEdit(new AttributeUndoableEdit(paragraph, sCopy,
							replace));
					if (replace) {
						attr.removeAttributes(attr);
					}
					else {
						removeSimilarAttributes(attr, s);
					}
					// With replace the set was just cleared and has no name, so it gets sp and
					// becomes P; an H1 paragraph gets sp too, while a P only gets s.
					attr.addAttributes((attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.P) ? s
							: sp);
				}
			}
			changes.end();
			fireChangedUpdate(changes);
			fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
		} finally {
			writeUnlock();
		}
	}

	public void setRemoveMode(int value) {
		removeMode = value;
	}
	
	/**
	 * Branch element that backs a TagNode of the document.
	 */
	public static class IPBlockElement extends HTMLDocument.BlockElement implements NodeImpl {
		/**
		 * The node this element backs; it is null only while the constructor is still running.
		 */
		private TagNode node;
        final IPDocument ownerDocument;

		/**
		 * node is still null while the prefix is set, so addAttribute skips the read-only check
		 * and fires no event. Then a node from FOREIGN_NODE_KEY is adopted or a new one is
		 * created, and it is bound to this element, given an attribute-list view of it, and linked
		 * to the parent's node.
		 */
		public IPBlockElement(IPDocument document, Element parent, AttributeSet attrs) {
			document.super(parent, attrs);
            ownerDocument = document;
			String nsPrefix = getPrefix();
			nsPrefix = (nsPrefix == null) ? document.getDefaultPrefix() : nsPrefix;
			setPrefix(nsPrefix);
			String nsUri = getNamespaceURI();
			if (attrs.isDefined(FOREIGN_NODE_KEY)) { //When we replace node or add node then it is already exists
				node = (TagNode) attrs.getAttribute(FOREIGN_NODE_KEY);
				// super.removeAttribute is used so this class's read-only guard, which applies now
				// that node is set, cannot keep the key in place.
				super.removeAttribute(FOREIGN_NODE_KEY);
			}
			else { //When it is a new element
				node = NodeFactory.createNode(getName(), nsUri);
			}
			node.setNodeImpl(this);
			node.getAttributeList().setAttrListImpl(document.new NodeAttributeListImpl(this));
			node.setParent((parent == null) ? null : ((IPBlockElement) parent).getNode());
		}

		/**
		 * Changes to tag-permission and tag-permission-description still pass under a read-only
		 * ancestor, so permissions can be changed even where other attributes cannot.
		 */
		public void addAttribute(Object name, Object value) {
			// if read-only drop changes
			if (node != null && name != "tag-permission" &&
					name != "tag-permission-description" &&
					node.getFirstSemanticParent().getPermission() == "read-only") {
				return;
			}
			super.addAttribute(name, value);
			if (node != null)
				ownerDocument.fireTagNodeAttributeChange(node, name.toString(), "");
		}

		/**
		 * A set is let through under a read-only ancestor when it defines either permission
		 * attribute; the event carries empty names.
		 */
		public void addAttributes(AttributeSet attr) {
			// if read-only drop changes
			if (node != null && !attr.isDefined("tag-permission") &&
					!attr.isDefined("tag-permission-description") &&
					node.getFirstSemanticParent().getPermission() == "read-only") {
				return;
			}
			super.addAttributes(attr);
			if (node != null)
				ownerDocument.fireTagNodeAttributeChange(node, "", "");
		}

		public void addChild(Node child) {
			addChild(child, getChildCount());
		}

		public void addChild(Node child, int index) {
			// if read-only drop changes
			if (node != null && node.getFirstSemanticParent().getPermission() ==
					"read-only") {
				return;
			}
			// index may equal the child count, which means appending.
			if (index < 0 || index > getChildrenCount()) {
				throw new IllegalArgumentException("Index " + index +
						" not in range");
			}
			try {
				// For elements IPTagRegistry.isSemanticElement accepts, the first and last
				// children are the marker paragraphs, so index is moved between them: with 3
				// children, index 0 becomes 1 and index 3 becomes 2.
				if (IPTagRegistry.isSemanticElement(this)) {
					if (index == 0)
						index++;
					if (index == getChildrenCount())
						index--;
				}
				// Inserting before an existing child uses insertBeforeStart; only appending at the
				// very end uses insertBeforeEnd.
				if (index != getChildCount()) {
					ownerDocument.insertBeforeStart(
							getElement(index), ownerDocument.convertNode(child));
				}
				else {
					ownerDocument.insertBeforeEnd(this, ownerDocument.convertNode(child));
				}
			}
			catch (BadLocationException e) {
				e.printStackTrace();
			}
		}

		public Node getChild(int index) {
			// A leaf child gives its TextNode and a branch child its TagNode.
			Element child = getElement(index);
			if (child.isLeaf()) {
				return ((IPLeafElement) child).getNode();
			}
			return ((IPBlockElement) child).getNode();
		}

		public int getChildIndex(Node child) {
			// The node list is rebuilt on each call, and nodes are compared with equals; -1 means
			// not found.
			List list = getChildren();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if (list.get(i).equals(child))
					return i;
			}
			return -1;
		}

	    public List getChildren() {
			ArrayList list = new ArrayList();
			int count = getChildrenCount();
			for (int i = 0; i < count; i++) {
		        list.add(getChild(i));
		    }
			return list;
	    }

		public int getChildrenCount() {
	        return getElementCount();
	    }
		
		/**
		 * Get namespace URI of the tag.
		 * @return Namespace URI of the tag,
		 * if no namespace URI defined then
		 * return default namespace URI.
		 * If there is no default namespace URI
		 * defined then return null.
		 *
		 */
		public String getNamespaceURI() {
			// getAttribute also reads ancestors through the resolve parent, so an xmlns declared
			// higher up applies; with none, the document default is used.
			String namespace_uri = (String) getAttribute("xmlns:" + getPrefix());
			if (namespace_uri == null) {
				return ownerDocument.getDefaultNamespaceURI();
			}
			return namespace_uri;
		}

		public TagNode getNode() {
			return node;
		}

		private Object getOwnAttribute(Object key) {
			// Only names defined on this element are searched, so a prefix is never inherited from
			// an ancestor, unlike getAttribute.
			Enumeration e = getAttributeNames();
			while (e.hasMoreElements()) {
				Object name = e.nextElement();
				if (name.equals(key)) {
					return (String) getAttribute(name);
				}
			}
			return null;
		}

		public String getPrefix() {
			return (String) getOwnAttribute(IPStyleConstants.PREFIX_ATTRIBUTE);
		}

		/**
		 * Unlike addAttribute, removal has no exemption for permission attributes.
		 */
		public void removeAttribute(Object name) {
			// if read-only drop changes
			if (node != null && node.getFirstSemanticParent().getPermission() ==
					"read-only") {
				return;
			}
			super.removeAttribute(name);
			if (node != null)
				ownerDocument.fireTagNodeAttributeChange(node, name.toString(), "");
		}

		public void removeAttributes(AttributeSet attrs) {
			// if read-only drop changes
			if (node != null && node.getFirstSemanticParent()
					.getPermission() == "read-only") {
				return;
			}
			super.removeAttributes(attrs);
			if (node != null)
				ownerDocument.fireTagNodeAttributeChange(node, "", "");
		}

		public void removeAttributes(Enumeration names) {
			// if read-only drop changes
			if (node != null && node.getFirstSemanticParent()
					.getPermission() == "read-only") {
				return;
			}
			super.removeAttributes(names);
			if (node != null)
				ownerDocument.fireTagNodeAttributeChange(node, "", "");
		}

		/**
		 * Goes through the document's removeElements, so removing the last child leaves a
		 * placeholder paragraph.
		 */
		public void removeChild(int index) {
			// if read-only drop changes
			if (node != null && node.getFirstSemanticParent()
					.getPermission() == "read-only") {
				return;
			}
			try {
				ownerDocument.removeElements(this, index, 1);
			}
			catch (BadLocationException e) {
				e.printStackTrace();
			}
		}

		public void removeChild(Node child) {
			int index = getChildIndex(child);
			if (index != -1)
				removeChild(index);
		}

		public void replace(int offset, int length, Element[] elems) {
			// Nodes are collected before super.replace, because removed elements can no longer be
			// reached through getElement afterwards.
			Node[] removed = new Node[length];
			Node[] added = new Node[elems.length];
			for (int i = 0; i < length; i++) {
				Element el = getElement(offset + i);
				removed[i] = (el instanceof IPBlockElement) ?
						((IPBlockElement) getElement(offset + i)).getNode() :
						((IPLeafElement) getElement(offset + i)).getNode();
			}
			int count = elems.length;
			for (int i = 0; i < count; i++) {
				Element el = elems[i];
				added[i] = (el instanceof IPBlockElement) ?
						((IPBlockElement) elems[i]).getNode() :
						((IPLeafElement) elems[i]).getNode();
			}
			super.replace(offset, length, elems);
			// Removal is reported before addition, both at the same child index, and only when
			// there is something to report.
			if (length != 0)
				ownerDocument.fireNodeRemoved(getNode(), removed, offset);
			if (added.length != 0)
				ownerDocument.fireNodeAdded(getNode(), added, offset);
		}

		/**
		 * Set namespace URI for this tag.
		 * @param namespaceUri The namespace URI to set.
		 */
		public void setNamespaceURI(String namespaceUri) {
			if (namespaceUri == null) {
				return;
			}
			// The current value may come from an ancestor or the document default; xmlns:<prefix>
			// is written locally only when it differs.
			String old_value = getNamespaceURI();
			//If values are the same then do nothing
			if (old_value == null || !old_value.equals(namespaceUri)) {
				addAttribute("xmlns:" + getPrefix(), namespaceUri);
			}
		}

		/**
		 * Set new TagNode for this element implementation, detaching the old
		 * one from its parent.
		 * @param newNode The node to attach.
		 */
		void setNode(TagNode newNode) {
			//Set the old node parent to null - this makes it not child
			//of parent it
			node.setParent(null);
			// The old node was detached from its parent above; the new node is bound to this
			// element, given a fresh attribute-list view and linked to the parent element's node.
			node = newNode;
			Element parent = getParentElement();
			node.setNodeImpl(this); //Mark this as new node
			//Associate node with attribute list (changes to node will change the document as well)
			node.getAttributeList().setAttrListImpl(ownerDocument.new NodeAttributeListImpl(this));
			node.setParent((parent == null) ? null : ((IPBlockElement) parent).getNode()); //Paste node into parent node
		}

		public void setPrefix(String prefix) {
			if (prefix != null)
				addAttribute(IPStyleConstants.PREFIX_ATTRIBUTE, prefix);
		}

		public String toString() {
			Enumeration en = getAttributeNames();
			StringBuffer b = new StringBuffer();
			b.append(getStartOffset() + "-" + getEndOffset() + "[");
			while (en.hasMoreElements()) {
				b.append(en.nextElement() + ", ");
			}
			return b.toString();
		}
	}

	public static class IPDocReader extends VisualHTMLReader {
		/**
		 * Unknown tags open and close through this action, so they become branch elements of the
		 * document.
		 */
		private HTMLDocument.HTMLReader.TagAction blockAction;
		private HTML.Tag insert;
        final IPDocument ownerDocument;

		public IPDocReader(IPDocument document, int position) {
			this(document, position, 0, 0, null);
		}

		public IPDocReader(IPDocument document, int position, int pop, int push, HTML.Tag insert) {
			super(document, position, pop, push, insert);
            ownerDocument = document;
			// The action is created from this reader and writes to this reader's parse buffer.
			blockAction = new HTMLDocument.HTMLReader.BlockAction();
			this.insert = insert;
		}

		/**
		 * Returns the specs gathered so far as an array.
		 */
		public ElementSpec[] getSpecs() {
			ElementSpec[] specs = parseBuffer.toArray(new ElementSpec[parseBuffer
					.size()]);
			return specs;
		}

		/**
		 * Enables unknown tags processing.
		 */
		public void handleEndTag(HTML.Tag t, int pos) {
			// Known tags follow the base reader; unknown ones are closed by the block action
			// opened in handleStartTag.
			if (!(t instanceof HTML.UnknownTag)) {
				super.handleEndTag(t, pos);
			}
			else {
				blockAction.end(t);
			}
		}

		/**
		 * Closes the implied paragraph before (after content) and after the
		 * simple tag.
		 */
		public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
			// If the last spec is content, the open implied paragraph is closed before the tag, so
			// the tag does not join the text in front of it.
			ElementSpec prev = (parseBuffer.size() > 0) ? parseBuffer
					.lastElement() : null;
			if (prev != null && prev.getType() == ElementSpec.ContentType) {
				blockClose(HTML.Tag.IMPLIED);
			}

			super.handleSimpleTag(t, a, pos);
			// The implied paragraph is closed again after the tag, so text that follows starts in
			// a new one.
			blockClose(HTML.Tag.IMPLIED);
		}

		/**
		 * Enables unknown tags processing.
		 */
		public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int position) {
			// The base HTMLReader compares the insert tag by identity, so an equal tag from the
			// parser, such as an UnknownTag with the same name, is replaced by the insert instance
			// itself.
			if (t.equals(insert))
				t = insert;
			if (!(t instanceof HTML.UnknownTag)) {
				super.handleStartTag(t, a, position);
			}
			else {
				blockAction.start(t, a);
			}
		}
	}

    /**
     * Gives a TagNode's attribute list a live view of its element's attributes, keyed by string
     * names.
     */
    class NodeAttributeListImpl implements AttributeListImpl {

        /**
         * The element whose attributes this view reads and changes.
         */
        Element element;

        public NodeAttributeListImpl(Element el) {
            element = el;
        }

        public String getAttribute(String key) {
        	// Keys are matched by their string form, so the key "align" finds
        	// HTML.Attribute.ALIGN; StyleConstants and HTML.Tag keys are skipped and the value is
        	// returned as a string.
        	AttributeSet attrs = element.getAttributes();
        	Enumeration e = attrs.getAttributeNames();
        	while (e.hasMoreElements()) {
        		Object lkey = e.nextElement();
        		if (lkey instanceof StyleConstants || lkey instanceof HTML.Tag) continue;
        		if (key.equals(lkey.toString())) {
					return attrs.getAttribute(lkey).toString();
				}
        	}
            return null;
        }

        public Enumeration getAttributeNames() {
        	Vector temp = new Vector();
        	Enumeration e = element.getAttributes().getAttributeNames();
        	while (e.hasMoreElements()) {
				Object name = e.nextElement();
				// Only String and HTML.Attribute keys are listed, so style keys such as the
				// element's name stay hidden.
				if ((name instanceof String) || (name instanceof HTML.Attribute)) {
					temp.add(name);
				}
        	}
            return temp.elements();
        }

        public void removeAttribute(String name) {
			IPDocument.this.removeElementAttribute(element, name);
        }

        public String setAttribute(String name, String value) {
            String old_value = getAttribute(name);
            if (value != null) {
            	// A known HTML attribute name is stored under its HTML.Attribute key, except on
            	// unknown-tag elements, which keep the raw string: "align" on a P becomes
            	// HTML.Attribute.ALIGN, on an unknown tag it stays "align".
            	Object c_name = HTML.getAttributeKey(name);
            	// A null value removes the attribute instead; either way the old value or null is
            	// returned.
            	c_name = (c_name == null || element.getAttributes().getAttribute(StyleConstants.NameAttribute)
            			instanceof HTML.UnknownTag) ? name : c_name;
            	IPDocument.this.setElementAttribute(element, c_name, value);
            }
            else {
                removeAttribute(name);
            }
            return old_value;
        }

        /**
         * Counts the same names getAttributeNames lists.
         */
        public int size() {
        	int count = 0;
        	Enumeration e = getAttributeNames();
        	while (e.hasMoreElements()) {
        		count++;
        		e.nextElement();
			}
            return count;
        }
    }

    public static class IPElementBuffer extends HTMLElementBuffer {

        /**
         * The highest element where the removal range first spans several children or reaches a
         * leaf; it is reset at the start of each preserving removal.
         */
        private Element fork;
        final IPDocument ownerDocument;

        public IPElementBuffer(IPDocument document, Element root) {
            super(document, root);
            ownerDocument = document;
        }

		public void remove(int offset, int length,
				AbstractDocument.DefaultDocumentEvent event) {
			// Normal mode uses the base removal; preserving mode removes the whole children
			// covered and descends into partly covered edges, over the range offset to offset +
			// length.
			if (ownerDocument.removeMode == IPDocument.NORMAL_REMOVE_MODE) {
				super.remove(offset, length, event);
			}
			else if (ownerDocument.removeMode == IPDocument.PRESERVING_REMOVE_MODE) {
                fork = null;
                removeElements(ownerDocument.getDefaultRootElement(), offset, offset + length, event);
            }
		}

        private void removeElements(Element elem, int start, int end,
                                    AbstractDocument.DefaultDocumentEvent event) {
            if(elem.isLeaf())
                return;

            // start and end are located among this element's children; if both fall in the same
            // branch child, the removal descends into it.
            int first_index = elem.getElementIndex(start);
            int last_index = elem.getElementIndex(end);

            Element first_elem = elem.getElement(first_index);
            Element last_elem =  elem.getElement(last_index);

            if(first_index != last_index || first_elem.isLeaf() ) {
                if(fork == null)
                    fork = elem;

                int first_start = first_elem.getStartOffset();
                int last_end  = last_elem.getEndOffset();

                // The first child is consumed when it starts after start, or starts exactly at
                // start and is a leaf; the last child is consumed when it ends at or before end.
                boolean first_consumed = (first_start > start) || (first_start == start && first_elem.isLeaf());
                boolean last_consumed  = (last_end <= end);

                int rindx1 = first_consumed ? first_index : first_index + 1;
                int rindx2 = last_consumed ? last_index  : last_index  -  1;

                // Partly covered edge children are trimmed by recursion before this level replaces
                // its own children.
                if(!first_consumed)
                    removeElements(first_elem, start, end, event);

                if(!last_consumed) {
                    removeElements(last_elem, start, end, event);
                    // At the fork, a partly covered last child is added to the replaced range and
                    // handed back as the single added element, so it stays in place. Children 0 to
                    // 5, 5 to 10 and 10 to 20 with start 3 and end 12 give removed children 1 and
                    // 2, with child 2 added back.
                    if(fork == elem)
                        rindx2++;
                }

                // Nothing is wholly covered at this level, so no replace or edit is recorded.
                if(rindx1 > rindx2)
                    return;

                int length = rindx2 - rindx1 + 1;
                Element[] removed = new Element[length];
                Element[] added = fork == elem && !last_consumed ? new Element[] { last_elem } : new Element[0];

                for(int i = rindx1; i <= rindx2; i++)
                    removed[i - rindx1] = elem.getElement(i);

                ((HTMLDocument.BlockElement) elem).replace(rindx1, length, added);

                // Recording the removed and added elements lets the edit be undone and redone.
                event.addEdit(new AbstractDocument.ElementEdit(elem, rindx1, removed, added));
            } else {
                // Both ends lie in the same branch child, so only that subtree is affected.
                removeElements(first_elem, start, end, event);
            }
        }
    }

	public static class IPLeafElement extends HTMLDocument.RunElement implements
			TextNodeImpl {
		/**
		 * The text node this run backs, adopted from FOREIGN_NODE_KEY or created in the
		 * constructor.
		 */
		private TextNode node;
        final IPDocument ownerDocument;

		public IPLeafElement(IPDocument document, 
				Element parent, AttributeSet attrs, int startOffs, int endOffs) {
			document.super(parent, attrs, startOffs, endOffs);
            ownerDocument = document;
			if (attrs.isDefined(FOREIGN_NODE_KEY)) { //When we replace node or add node then it is already exists
				node = (TextNode) attrs.getAttribute(FOREIGN_NODE_KEY);
				// This class has no read-only guard of its own, so the key is always removed.
				removeAttribute(FOREIGN_NODE_KEY);
			}
			else //When we add new text, we need some TextNode to work with it
				node = new TextNode();
			// The node is bound to this run and linked to the parent's TagNode; a non-null parent
			// must be an IPBlockElement.
			node.setImpl(this);
			node.setParent((parent == null) ? null : ((IPBlockElement) parent).getNode());
		}

		public String getNamespaceURI() {
			// As for blocks, xmlns:<prefix> may come from an ancestor through the resolve parent,
			// with the document default as the last resort.
			String namespace_uri = (String) getAttribute("xmlns:" + getPrefix());
			if (namespace_uri == null) {
				return ownerDocument.getDefaultNamespaceURI();
			}
			return namespace_uri;
		}

		public TextNode getNode() {
			return node;
		}

		private Object getOwnAttribute(Object key) {
			Enumeration e = getAttributeNames();
			while (e.hasMoreElements()) {
				Object name = e.nextElement();
				if (name.equals(key)) {
					return (String) getAttribute(name);
				}
			}
			return null;
		}

		public String getPrefix() {
			return (String) getOwnAttribute(IPStyleConstants.PREFIX_ATTRIBUTE);
		}

        /**
         * Text of the element, or null if its range is invalid.
         */
		public String getText() {
			int start = getStartOffset();
			int end = getEndOffset();
			try {
				return ownerDocument.getText(start, end - start);
			}
			catch (BadLocationException e) {
			}
			// Null is returned when the run's offsets no longer fit the document.
			return null;
		}

		/**
		 * Set namespace URI for this tag.
		 * @param namespaceUri The namespace URI to set.
		 */
		public void setNamespaceURI(String namespaceUri) {
			if (namespaceUri == null) {
				return;
			}
			// The local xmlns:<prefix> is written only when the value differs from the inherited
			// or default one; null is ignored.
			String old_value = getNamespaceURI();
			//If values are the same then do nothing
			if (old_value == null || !old_value.equals(namespaceUri)) {
				addAttribute("xmlns:" + getPrefix(), namespaceUri);
			}
		}

		public void setPrefix(String prefix) {
			if (prefix != null)
				addAttribute(IPStyleConstants.PREFIX_ATTRIBUTE, prefix);
		}

		public String toString() {
			Enumeration en = getAttributeNames();
			StringBuffer b = new StringBuffer();
			b.append(getStartOffset() + "-" + getEndOffset() + "[");
			while (en.hasMoreElements()) {
				b.append(en.nextElement() + ", ");
			}
			// The run's text follows its offsets and attribute names.
			b.append("] {" + getText() + "}");
			return b.toString();
		}
	}
}
