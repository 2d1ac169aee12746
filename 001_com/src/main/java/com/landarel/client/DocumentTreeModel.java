/*
 * Adapts an IPDocument's node tree to Swing's TreeModel, showing either every node or, when the
 * Config flag is on, only semantic tag nodes. In filtered mode the visible children of a tag are
 * the semantic tags found by descending through non-semantic tags. These lists are cached per
 * parent in childrenListMap and built on first use. setDoc moves the inner document listener to
 * the new document and calls reload, which clears the cache and fires a structure change. The
 * listener turns document add, remove and attribute events into TreeModelEvents, with paths from
 * getPathForNode and indices taken from whichever child list is active.
 */
package com.landarel.client;

import com.landarel.client.util.Config;
import com.landarel.editor.event.IPAttributeChangedEvent;
import com.landarel.editor.event.IPDocumentChangeListener;
import com.landarel.editor.event.IPTagNodeEvent;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;
import com.landarel.editor.model.TextNode;
import com.landarel.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class DocumentTreeModel implements TreeModel {
    /**
     * Registered on the current document by setDoc; it reads the outer filterEnabled flag and
     * cache so that each event's path and indices match what getChild and getIndexOfChild return.
     */
    private class NodeDocumentListener implements IPDocumentChangeListener {
        /**
         * Shared body for add and remove events. In filtered mode the event's direct children are
         * replaced by the semantic tags they stand for, and their indices come from the cached
         * semantic list of the visible parent.
         */
        private void dispathAddRemoveEvent(IPTagNodeEvent e, boolean isAddEvent) {
            Node[] children = e.getChildren();

            Object[] path = getPathForNode(e.getParent());
            int[] indices;

            if (filterEnabled) {
                if (path[0] != getRoot())
                    return;

                // The last path element is the nearest visible ancestor (a semantic tag or the
                // root), and its cached list is the one the event's children belong to.
                Object semanticParent = path[path.length - 1];

                if (isAddEvent) {
                    // For an add the stale list is dropped before the lookup, so the rebuilt list
                    // already holds the new nodes and indexOf finds them.
                    resetChildrenList(semanticParent);
                }

                List semanticChildrenList = getSemanticChildrenList(semanticParent);

                List semanticChildren = new ArrayList();
                List candidates = new ArrayList();
                // Non-semantic tags are replaced by their semantic descendants, and text nodes are
                // never shown. For example, adding a plain tag that wraps two semantic tags yields
                // two candidates.
                for (int i = 0; i < children.length; i++) {
                    Node node = children[i];
                    if (node instanceof TagNode) {
                        if (isSemantic((TagNode) node))
                            candidates.add(node);
                        else
                            buildSemanticChildrenList(node, candidates);
                    }
                }
                int[] childrenIndices = new int[candidates.size()];
                int semanticCount = 0;
                for (int i = 0; i < candidates.size(); i++) {
                    Node node = (Node) candidates.get(i);
                    // A candidate missing from the list (-1) is skipped. For a remove the list is
                    // still the old one here, so the indices are the positions before removal.
                    int childIndex = semanticChildrenList.indexOf(node);
                    if (childIndex != -1) {
                        semanticChildren.add(node);
                        childrenIndices[semanticCount] = childIndex;
                        semanticCount++;
                    }
                }

                // Nothing visible changed, so listeners get no event.
                if (semanticCount == 0)
                    return;

                children = (Node[]) semanticChildren.toArray(new Node[semanticChildren.size()]);
                // Trims the indices to the found count; for example, three candidates with two
                // found gives a two-element array.
                indices = new int[semanticCount];
                System.arraycopy(childrenIndices, 0, indices, 0, semanticCount);

                if (!isAddEvent) {
                    // For a remove the cache is reset only after the lookup, because the removed
                    // nodes can be found only in the old list.
                    resetChildrenList(semanticParent);
                }

            } else {
                // Unfiltered mode treats the children as a consecutive run starting at the event
                // index; for example, index 4 with two children gives indices 4 and 5.
                indices = new int[children.length];
                for (int i = 0; i < children.length; i++)
                    indices[i] = e.getIndex() + i;
            }
            if (isAddEvent)
                fireTreeNodesInserted(this, path, indices, children);
            else
                fireTreeNodesRemoved(this, path, indices, children);
        }

        public void nodeAdded(IPTagNodeEvent e) {
            dispathAddRemoveEvent(e, true);
        }

        public void nodeRemoved(IPTagNodeEvent e) {
            dispathAddRemoveEvent(e, false);
        }

        /**
         * Fires a change for the node whose attribute changed, at its position in the active child
         * list of its visible parent.
         */
        public void tagNodeAttributeChanged(IPAttributeChangedEvent e) {
            TagNode node = e.getNode();
            TagNode parent = node.getParent();

            // this is root node - it is always visible
            if (parent == null) {
                fireTreeNodesChanged(this, new Object[] { getRoot() }, null, null);
                return;
            }

            Object[] path = getPathForNode(parent);
            Object[] children;
            int[] indices;

            if (filterEnabled) {
                if (path[0] != getRoot())
                    return;

                // only semantic tag nodes are shown in filtered tree
                if (!(node instanceof TagNode) || !isSemantic(node))
                    return;

                // The last element is the nearest visible ancestor; indexOf returns -1 when the
                // node is not in that ancestor's cached list, and the check below then drops the
                // event.
                TagNode semanticParent = (TagNode) path[path.length - 1];
                int index = getSemanticChildrenList(semanticParent).indexOf(node);

                children = new Object[] { node };
                indices = new int[] { index };

            } else {
                // Unfiltered mode takes the position straight from the parent tag's own children.
                indices = new int[] { node.getParent().getChildIndex(node) };
                children = new Object[] { node };
            }

            // changed node was not filtered - it is not accessible
            if (indices[0] == -1)
                return;

            fireTreeNodesChanged(this, path, indices, children);
        }
    }

    /**
     * A tag is semantic when its schema's tag type equals Constants.SEMANTIC_TAG; in filtered mode
     * this test alone decides which tags are shown.
     */
    private static boolean isSemantic(TagNode tag) {
        if (tag.getNodeSchema().getTagType() == Constants.SEMANTIC_TAG)
            return true;
        else
            return false;
    }

    /**
     * Maps a parent node to its list of semantic descendants. getSemanticChildrenList fills
     * entries on demand, resetChildrenList drops single entries and reload clears them all.
     */
    private Map childrenListMap = new HashMap();

    /** Local copy of document. */
    private IPDocument doc;

    /** Local copy of document change listener. */
    private NodeDocumentListener documentListener = new NodeDocumentListener();

    /** Non-null empty model root is used when no document is assigned */
    private Object emptyDocRoot = new Object();

    /** Flag saying that semantic nodes filter is enabled. */
    private boolean filterEnabled = Config.getBooleanProperty("document.structure.filtered", true);

    /**
     * Holds listener class/listener pairs that the fire methods walk.
     */
    private EventListenerList listenerList = new EventListenerList();

    public DocumentTreeModel() {
        super();
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    /**
     * Walks depth first, appending semantic tags to childrenList in document order and descending
     * only into non-semantic tags. It stops at a semantic tag, so that tag's own semantic
     * descendants go in its own list. Returns the list it was given.
     */
    private List buildSemanticChildrenList(Object parent, List childrenList) {
        TagNode node = (TagNode) parent;
        List children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Node child = (Node) children.get(i);
            if (child instanceof TagNode) {
                if (isSemantic((TagNode) child))
                    childrenList.add(child);
                else
                    buildSemanticChildrenList(child, childrenList);
            }
        }
        return childrenList;
    }

    /**
     * The listener array holds class/listener pairs, so it is walked from the end in steps of two;
     * one event object is created lazily and shared by all listeners.
     */
    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        TreeModelEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null)
                    e = new TreeModelEvent(source, path, childIndices, children);
                ((TreeModelListener) listeners[i + 1]).treeNodesChanged(e);
            }
        }
    }

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type.
     * 
     * @see EventListenerList
     */
    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        TreeModelEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null)
                    e = new TreeModelEvent(source, path, childIndices, children);
                ((TreeModelListener) listeners[i + 1]).treeNodesInserted(e);
            }
        }
    }

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type.
     * 
     * @see EventListenerList
     */
    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        TreeModelEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null)
                    e = new TreeModelEvent(source, path, childIndices, children);
                ((TreeModelListener) listeners[i + 1]).treeNodesRemoved(e);
            }
        }
    }

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type.
     * 
     * @see EventListenerList
     */
    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        TreeModelEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null)
                    e = new TreeModelEvent(source, path, childIndices, children);
                ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
            }
        }
    }

    /**
     * Expects parent to be a TagNode. In filtered mode the index is read from the cached semantic
     * list, so an index outside that list throws from List.get.
     */
    public Object getChild(Object parent, int index) {
        TagNode parentTag = (TagNode) parent;
        if (filterEnabled) {
            return (Node) getSemanticChildrenList(parentTag).get(index);
        }
        return parentTag.getChild(index);
    }

    public int getChildCount(Object parent) {
        // Non-tag parents, such as text nodes or the placeholder root used without a document,
        // report no children, which makes isLeaf true for them.
        if (!(parent instanceof TagNode))
            return 0;
        TagNode parentTag = (TagNode) parent;
        return filterEnabled ? getSemanticChildrenList(parentTag).size() : parentTag.getChildrenCount();
    }

    public int getIndexOfChild(Object parent, Object child) {
        if (!(parent instanceof TagNode))
            return 0;
        TagNode parentTag = (TagNode) parent;
        Node childNode = (Node) child;
        // Both branches look up the child in the active list of children.
        return filterEnabled ? getSemanticChildrenList(parentTag).indexOf(childNode) : parentTag.getChildIndex(childNode);
    }

    /**
     * Filtered mode starts from the node, or a text node's parent tag, and climbs through
     * getFirstSemanticParent, prepending each result; then it makes sure the root comes first.
     * Unfiltered mode prepends every ancestor up to the top, including the node itself.
     */
    public Object[] getPathForNode(Node node) {
        LinkedList pathList = new LinkedList();
        if (filterEnabled) {
            TagNode currentNode = node instanceof TagNode ? (TagNode) node : ((TextNode) node).getParent();
            do {
                TagNode semanticTag = currentNode.getFirstSemanticParent();
                // When no semantic ancestor is left, the climb ends.
                if (semanticTag == null) {
                    break;
                }
                pathList.addFirst(semanticTag);
                currentNode = semanticTag.getParent();
            } while (currentNode != null);

            // filtered model should always return path containing root node
            if (pathList.size() == 0 || pathList.getFirst() != getRoot())
                pathList.addFirst(getRoot());
        } else {
            // Yields the full chain from the top ancestor down to the node.
            Node currentNode = node;
            while (currentNode != null) {
                pathList.addFirst(currentNode);
                currentNode = currentNode.getParent();
            }
        }

        return pathList.toArray();
    }

    public Object getRoot() {
        // emptyDocRoot keeps the root non-null when there is no document; it is not a TagNode, so
        // the tree shows it with no children.
        return doc != null ? doc.getRootNode() : emptyDocRoot;
    }

    /**
     * Returns the cached list, or builds it with buildSemanticChildrenList and stores it; callers
     * share the stored list object.
     */
    protected List getSemanticChildrenList(Object parent) {
        List childrenList = (List) childrenListMap.get(parent);
        if (childrenList == null) {
            childrenList = buildSemanticChildrenList(parent, new ArrayList());
            childrenListMap.put(parent, childrenList);
        }
        return childrenList;
    }

    public boolean isLeaf(Object node) {
        // node is leaf when there are no children
        if (getChildCount(node) == 0)
            return true;
        else
            return false;
    }

    /**
     * Completely reload tree structure.
     * This action automaticaly invalidates cache of children list.
     */
    public void reload() {
        // Clearing first makes later child queries rebuild every list from the current document.
        childrenListMap.clear();
        fireTreeStructureChanged(this, new Object[] { getRoot() }, null, null);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    private void resetChildrenList(Object parent) {
        childrenListMap.remove(parent);
    }

    /**
     * Detaches the listener from the old document before attaching it to the new one, so the old
     * document's events stop reaching this model. Passing null leaves only the empty placeholder
     * root.
     */
    public void setDoc(IPDocument doc) {
        if (this.doc != null)
            this.doc.removeIPDocumentChangeListener(documentListener);
        this.doc = doc;
        if (this.doc != null)
            this.doc.addIPDocumentChangeListener(documentListener);

        reload();
    }

    /**
     * Edits made in the tree are not applied; the model changes only through document events and
     * reload.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }
}
