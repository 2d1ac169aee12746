/*
 * Base class that gives entity services a listener list for change events. Listeners are held
 * through weak references, so registering does not keep a listener alive. References whose
 * listener was collected are dropped while firing. Subclasses call fireEntityModified after a
 * change, and every live listener is notified in registration order.
 */
package com.landarel.client.serverside.services;

import com.landarel.client.serverside.event.IServerEntityListener;
import com.landarel.client.serverside.event.ServerEntityModifiedEvent;
import com.landarel.entity.IPersistentEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEntityService {

	@SuppressWarnings("unchecked")
	private List listenerList;

	@SuppressWarnings("unchecked")
	public synchronized void addEntityModifiedListener(IServerEntityListener listener) {
		// The list is created on first registration; until then, firing and removal return at
		// once.
		if (listenerList == null) {
			listenerList = new ArrayList();
		}
		WeakReference ref = new WeakReference(listener);
		listenerList.add(ref);

	}

	@SuppressWarnings("unchecked")
	protected void fireEntityModified(IPersistentEntity entity, int action) {
		if (listenerList == null) {
			return;
		}
		ServerEntityModifiedEvent evt = new ServerEntityModifiedEvent(this, entity, action);

		for (int i = 0; i < listenerList.size(); i++) {
			WeakReference ref = (WeakReference) listenerList.get(i);
			Object listener = ref.get();
			if (listener == null) {
				listenerList.remove(ref);
				// stay on this index, the next reference has moved into it
				i--;
			} else if (listener instanceof IServerEntityListener) {
				((IServerEntityListener) listener).entityModified(evt);
			}
		}

	}

	@SuppressWarnings("unchecked")
	public synchronized void removeEntityModifiedListener(IServerEntityListener listener) {
		if (listenerList == null) {
			return;
		}

		for (int i = 0; i < listenerList.size(); i++) {
			WeakReference ref = (WeakReference) listenerList.get(i);

			if (ref.get() == listener) {
				// Only the first reference to the same instance is removed, compared by identity,
				// so a listener added twice needs two removals.
				listenerList.remove(i);
				return;
			}
		}

	}

}
