package com.landarel.editor.event;

import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;

import java.util.EventObject;

public class IPTagNodeEvent extends EventObject {
    /** Children nodes inserted */
    private Node[] children;

    /** Insertion point */
    private int index;

    /** Point of insertion into the tree */
    private TagNode parent;

    /**
     * Creates a <code>IPTagNodeEvent</code>.
     *
     * @param source the <code>source</code>
     * object responsible for <code>TagNode</code> event
     * @param children the inserted children
     * @param index the insertion point
     * @param parent the tag node where the insertion took place
     */
    public IPTagNodeEvent (Object source, TagNode parent,
            Node[] children, int index) {
        super (source);
        this.children = children;
        this.index = index;
        this.parent = parent;
    }

    /**
     * Getter method. Returnes <code>IPTagNodeEvent</code>'s children
     *
     * @return inserted children
     */
    public Node[] getChildren () {
        return children;
    }

    /**
     * Getter method. Returnes insertion point
     *
     * @return the children insertion point
     */
    public int getIndex () {
        return index;
    }

    /**
     * Getter method. Returnes position into the tree
     *
     * @return the root tag node of the subtree added
     */
    public TagNode getParent () {
        return parent;
    }
}
