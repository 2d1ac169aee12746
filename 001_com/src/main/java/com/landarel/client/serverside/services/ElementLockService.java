/*
 * Client-side access to element locks held on the server: fetching the locks for an element or
 * those visible to a user, locking and unlocking, and arranging locks into a Swing tree. Locks
 * link to an owner lock through getOwnerElementLockId, and a lock whose owner id equals its own id
 * is treated as a root. Remote failures become ServerSideException, but getElementLocking and
 * isElementLocking swallow them and return null or true instead. The singleton extends
 * AbstractEntityService but fires no events itself.
 */
package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.ElementLock;
import com.landarel.entity.IUser;
import com.landarel.util.ElementLockComparatorFactory;

import java.net.SocketTimeoutException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class ElementLockService extends AbstractEntityService {

	private static ElementLockService Instance;

	public static ElementLockService getInstance() {

		if (Instance == null) {
			Instance = new ElementLockService();
		}
		return Instance;
	}

	private ElementLockService() {
		super();
	}

	public ElementLock[] getBelongsLocks(final ElementLock[] elementLocks,
			final ElementLock owner) {

		List result = new ArrayList();
		for (int i = 0; i < elementLocks.length; i++) {
			// A new owner comparator is built on each iteration. A lock is kept when it compares
			// equal to owner, so the result keeps the input order and may be empty.
			if (ElementLockComparatorFactory.createOwnerComparator().compare(
					elementLocks[i], owner) == 0) {
				result.add(elementLocks[i]);

			}
		}
		return (ElementLock[]) result.toArray(new ElementLock[result.size()]);

	}

	/**
	 * Возвращает список дочерних элементов-замков для заданного замка из
	 * указанного списка.
	 * 
	 * @param lastOwnerLock
	 *            замок, дочерние замки которого ищем.
	 * @param locks
	 *            список замков, в котором происходит поиск дочерних
	 *            замков.
	 * @return список ElementLock, владельцем которых является заданный замок.
	 */
	private ElementLock[] getElementLockChildren(
			final ElementLock lastOwnerLock, final ElementLock[] locks) {
		List children = new ArrayList();
		for (int i = 0; i < locks.length; i++) {
			// The first condition matches direct children. The second excludes a root, whose owner
			// id is its own id, so a root is never listed as its own child.
			if (locks[i].getOwnerElementLockId().equals(lastOwnerLock.getId())
					&& !locks[i].getOwnerElementLockId().equals(
							locks[i].getId())) {
				children.add(locks[i]);
			}
		}
		return (ElementLock[]) children
				.toArray(new ElementLock[children.size()]);
	}

	/**
	 * Returns the first lock whose element id equals elementId. It returns null both when none
	 * matches and when the fetch fails, so callers cannot tell the two cases apart.
	 */
	public ElementLock getElementLocking(final Long elementId) {

		try {
			ElementLock[] locks = getElementLocks(elementId);
			for (int i = 0; i < locks.length; i++) {
				if (locks[i].getElementId().equals(elementId)) {
					return locks[i];
				}
			}
			return null;
		} catch (ServerSideException ex) {
			return null;
		}

	}
	

	public ElementLock[] getElementLocks(final Long elementId)
			throws ServerSideException {

		try {
			// This remote call passes no session UID, unlike lockElement and unlockElement.
			return ServerKeeper.getServerSide().getElementLocks(elementId);
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (Exception ex) {
			// Any other exception, ServerException included, is wrapped with a literal message
			// built from the element id rather than a message key.
			throw ServerSideException.create("Can't getElementLocks for elementId "
					+ elementId.toString(), ex);
		}

	}

	public DefaultMutableTreeNode getTreeModel() throws ServerSideException {

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(
				"Locked Tags");
		// Only the locks visible to the cached current user appear in the tree.
		ElementLock[] lock = getVisibleElementLocks(ServerUserCache
				.getInstance().getUser());
		for (int i = 0; i < lock.length; i++) {

			// Example: A(id 1, owner 1), B(id 2, owner 1) and C(id 3, owner 2) give root → A → B.
			// C is neither a root nor a direct child of a root, so it is left out of the tree.
			if (lock[i].getOwnerElementLockId().equals(lock[i].getId())) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(
						lock[i]);
				root.add(node);
				// Only one level is added below each root. Each root rescans the whole visible
				// array, so the cost grows with the square of the lock count.
				ElementLock[] children = getElementLockChildren(lock[i], lock);
				for (int j = 0; j < children.length; j++) {
					node.add(new DefaultMutableTreeNode(children[j]));
				}
			}
		}
		return root;
	}

	public ElementLock[] getVisibleElementLocks(IUser user)
			throws ServerSideException {
		try {
			return ServerKeeper.getServerSide().getVisibleElementLocks(user);
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (Exception ex) {
			throw ServerSideException.create("Can't get elementLocks ",
					ex);
		}
	}

	/**
	 * Проверяет есть ли такой элемент в списке заблокированных.
	 * 
	 * @param elementId
	 *            id элемента
	 * @return true если заблокирован или список получить не удалось, иначе
	 *         false.
	 */
	public boolean isElementLocking(final Long elementId) {

		boolean result = false;
		try {
			ElementLock[] elementLock = getElementLocks(elementId);
			for (int i = 0; i < elementLock.length; i++) {
				if (elementLock[i].getElementId().equals(elementId)) {
					result = true;
					return result;
				}
			}
			return result;
		} catch (ServerSideException ex) {
			// A failed fetch yields true, the opposite fallback from getElementLocking, which
			// returns null.
			return true;
		}

	}

	public void lockElement(final Long elementId) throws ServerSideException {

		try {
			ServerKeeper.getServerSide().lockElement(elementId,
					Session.getUID());
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (Exception ex) {
			throw ServerSideException.create("Can't lock element "
					+ elementId.toString(), ex);
		}
	}

	public void unlockElement(final Long elementId)
			throws ServerSideException {

		try {
			ServerKeeper.getServerSide().unlockElement(elementId,
					Session.getUID());
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (Exception ex) {
			// The original exception is not attached; only the element id is passed as the message
			// argument.
			throw ServerSideException.create("error.server.cannotUnlock",
					new String[] { elementId.toString() });
		}

	}

}
