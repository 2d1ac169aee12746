/*
 * Collects search elements in a sorted set that holds each element once, and can later flag every
 * collected element as a target.
 */
package com.landarel.server.services.search;

import com.landarel.entity.Element;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stores elements collected during a search.
 */
public class ElementsSet {

	/**
	 * A TreeSet orders entries by their natural ordering, so every added Element must be
	 * comparable; getSet hands out this same set, not a copy.
	 */
	private Set set = new TreeSet();
	
	/**
	 * Add element handler to set.
	 * A target element is always passed to the set; a non-target element
	 * is added only if the set does not contain it yet.
	 * @param elementHandler entry to add
	 */
	public void add(Element elementHandler) {
		// A target element goes straight to the set; a non-target one is first checked with
		// contains, which uses the same ordering as add.
		if (elementHandler.isTarget()) {
			set.add(elementHandler);
		} else if (!set.contains(elementHandler)) {
			set.add(elementHandler);
		}
	}
	
	/**
	 * Return the stored records set
	 * @return the stored records set
	 */
	public Set getSet() {
		return set;
	}

	/**
	 * Mark all items in the list as target elements.
	 */
	public void markAllTarget() {
		// Elements are changed in place, so callers holding the set from getSet see the new flags.
		for (Iterator iter = set.iterator(); iter.hasNext(); ) {
			Element elementHandler =  (Element)iter.next();
			elementHandler.setTarget(true);
		}
	}
}
