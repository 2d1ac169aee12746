/*
 * Walks a TagNode tree to find semantic tags and to check required attributes. Non-semantic tags
 * are searched through, so collectSemanticChildren returns only the nearest semantic tags on each
 * branch. The identifier collector then repeats that step from each one it finds, which reaches
 * every deeper level. isCompleted recurses depth-first and returns false at the first semantic tag
 * whose required attributes are not filled.
 */
package com.landarel.editor.model;

import com.landarel.util.Constants;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DocumentUtils {
    private static void collectSemanticChildren (TagNode parent, Collection collection) {
        List children = parent.getChildren ();

        for (int i = 0; i < children.size (); i++) {
            Node child = (Node)children.get (i);

            if (child instanceof TagNode) {
                TagNode tag = (TagNode)child;

                if (tag.isSemantic ()) {
                    collection.add (tag);
                } else {
                    // Non-tag children such as text are ignored, and a non-semantic tag is
                    // searched rather than added, so the search stops at the first semantic tag on
                    // each path.
                    collectSemanticChildren (tag, collection);
                }
            }
        }
    }

    public static void collectSemanticChildrenIdentifiersRecursivelly (TagNode node, Collection collection) {
        List children = new ArrayList ();

        collectSemanticChildren (node, children);

        for (int i = 0; i < children.size (); i++) {
            TagNode tag = (TagNode)children.get (i);

            // Each identifier is added before those of its descendants, boxed as a Long. The ids
            // cover all semantic tags below node but never node itself.
            collection.add (new Long (tag.getId ()));
            collectSemanticChildrenIdentifiersRecursivelly (tag, collection);
        }
    }

    public static TagNode[] getBranchSemanticChildren (TagNode node) {
        ArrayList list = new ArrayList ();

        collectSemanticChildren (node, list);

        // Only the nearest semantic tags are returned; semantic tags nested inside them are not
        // included.
        return (TagNode[])list.toArray (new TagNode[list.size ()]);
    }

    /**
     * Checks if document is completed: no required attribute is missing.
     */
    public static boolean isCompleted (IPDocument doc) {
        return isCompleted (doc.getRootNode ());
    }

    private static boolean isCompleted (TagNode node) {
        // required attributes are checked only for semantic tags
        if (node.getNodeSchema ().getTagType () == Constants.SEMANTIC_TAG) {
            // Non-semantic tags are not checked for required attributes, but their children still
            // are.
            if (!node.getAttributeList ().isRequiredAttributesFilled ()) {
                return false;
            }
        }

        List children = node.getChildren ();

        for (int i = 0; i < children.size (); i++) {
            Object child = children.get (i);

            if (child instanceof TagNode) {
                TagNode tagNode = (TagNode)child;

                if (!isCompleted (tagNode)) {
                    return false;
                }
            }
        }

        return true;
    }
}
