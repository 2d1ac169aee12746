/*
 * Carries a tree selection to listeners. It holds the selected node and two flags that tell the
 * receiver whether to scroll the tab and whether to activate it. All values are fixed at
 * construction and only read afterwards.
 */
package com.landarel.client.event;

import com.landarel.editor.model.Node;

import java.util.EventObject;

/**
 * Событие аналогичное TreeSelectionEvent.
 * Создается при выборе в дереве любого узла.
 */
public class NodeSelectedEvent extends EventObject {
    private Node node;
    private boolean activateTab;
    private boolean scrollTab;

    /**
     * Callers must pass scrollTab before activateTab, which is the reverse of the field order.
     */
    public NodeSelectedEvent(Object source, Node node, boolean scrollTab, boolean activateTab) {
        super(source);
        this.node = node;
        this.scrollTab = scrollTab;
        this.activateTab = activateTab;
    }

    public Node getNode() {
        return node;
    }

    public boolean shouldActivateTab() {
        return activateTab;
    }

    public boolean shouldScrollTab() {
        return scrollTab;
    }
}
