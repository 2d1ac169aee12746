/*
 * Stand-in for org.semanticdesktop.common.iterator.ShiftIterator (outside code, not served by any
 * public repository): a small replacement with only what the server's DumperService and
 * AttachmentZombiKillerService use.
 *
 * An iterator whose items come one by one from shiftItem(); a null item ends the iteration.
 */
package org.semanticdesktop.common.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class ShiftIterator implements Iterator {

	private Object next;
	private boolean shifted;

	/** Returns the next item, or null when there is none. */
	protected abstract Object shiftItem();

	public boolean hasNext() {
		if (!shifted) {
			next = shiftItem();
			shifted = true;
		}
		return next != null;
	}

	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		shifted = false;
		Object item = next;
		next = null;
		return item;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
