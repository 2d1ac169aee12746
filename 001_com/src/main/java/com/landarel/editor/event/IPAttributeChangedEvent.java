package com.landarel.editor.event;

import com.landarel.editor.model.TagNode;

import java.util.EventObject;

/**
 * An event describing a tag attribute change.
 */
public class IPAttributeChangedEvent extends EventObject {
    private String  attrName;
    private TagNode node;
    private String  oldValue;

    public IPAttributeChangedEvent(Object source, TagNode node, String name, String oldValue) {
        super(source);
        this.attrName = name;
        this.node = node;
        this.oldValue = oldValue;
    }

    /**
     * @return the changed attribute name.
     */
    public String getAttrName() {
        return attrName;
    }

    /**
     * @return the node for which the attribute was changed, added, removed...
     */
    public TagNode getNode() {
        return node;
    }

    /**
     * @return <code>null</code> for a new attribute or the old value for a changed one.
     */
    public String getOldValue() {
        return oldValue;
    }
}
