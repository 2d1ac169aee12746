/*
 * Describes a change of tab type as a pair of classes, old and new, fixed at construction.
 */
package com.landarel.client.event;

import java.util.EventObject;

public class TabTypeChangedEvent extends EventObject {
    private Class newClass;
    private Class oldClass;
    
    public TabTypeChangedEvent(Object source, Class oldClass, Class newClass) {
        super(source);
        this.oldClass = oldClass;
        this.newClass = newClass;
    }

    public Class getNewClass() {
        return newClass;
    }

    public Class getOldClass() {
        return oldClass;
    }

    /**
     * For example, this gives "com.landarel.client.event.TabTypeChangedEvent: class A->class B",
     * and a null class prints as "null".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName()).append(": ");
        sb.append(oldClass).append("->").append(newClass);
        return sb.toString();
    }
}
