package com.landarel.client.actions;

/**
 * Marks the classes that register or look up the client's actions by their
 * keys; the keys are written as literals where they are used.
 */
public interface ActionConstants {
}
