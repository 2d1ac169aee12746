/*
 * Client-side file operations, namely create, delete, move, rename, lookup and entity paths,
 * forwarded to the remote server with the session UID. Successful changes update a per-instance
 * cache keyed by class and id, then fire entity-modified events with code 0 for create, 1 for move
 * and rename, and 2 for delete. getFileById reads through this cache. The constructor registers
 * the singleton as an online-status listener, and it empties the cache when the client goes
 * offline. Failures map to ServerSideException, naming the file where one is at hand.
 */
package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.net.OnlineStatusEvent;
import com.landarel.client.util.net.OnlineStatusListener;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;
import com.landarel.exception.ServerException;

import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

import org.apache.commons.collections.map.MultiKeyMap;

public class FileService extends AbstractEntityService implements
		OnlineStatusListener {

	private static FileService Instance;

	public static IFileEntity create(IFileEntity file)
			throws ServerSideException {

		try {
			file = ServerKeeper.getServerSide().createFile(file,
					Session.getUID());
			// The cache key uses the returned object's runtime class and server-assigned id, not
			// those of the argument.
			getInstance().fileCache.put(file.getClass(), file.getId(), file);
			getInstance().fireEntityModified(file, 0);
			return file;
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			// Here file is still the argument, because the assignment from createFile never
			// completed.
			throw ServerSideException.create("error.cannotCreate", new String[] { file
					.getName() }, ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.cannotCreate", new String[] { file
					.getName() });
		}

	}

	public static void delete(IFileEntity file) throws ServerSideException {

		try {
			ServerKeeper.getServerSide().deleteFile(file, Session.getUID());
			// Listeners are notified before the cache entry is removed, so a lookup made during
			// the event can still find the cached object.
			getInstance().fireEntityModified(file, 2);
			getInstance().fileCache.remove(file.getClass(), file.getId());
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.cannotDelete", new String[] { file
					.getName() }, ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.cannotDelete", new String[] { file
					.getName() });
		}

	}

	public static Object[] getEntityPath(final Class entityClass,
			final Long entityId) throws ServerSideException {

		try {
			// Paths are not cached, so each call is a round trip.
			final Object[] parents = ServerKeeper.getServerSide()
					.getEntityPath(entityClass, entityId, Session.getUID());
			return parents;
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.cannotGetEntityPath", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.cannotGetEntityPath");
		}

	}

	public static Object[] getEntityPaths(final Class entityClass,
			final Long[] entityIds) throws ServerSideException {
		try {
			// Batch form: one round trip for all ids, also uncached.
			final Object[] parents = ServerKeeper.getServerSide()
					.getEntityPaths(entityClass, entityIds, Session.getUID());
			return parents;
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.cannotGetEntityPath", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.cannotGetEntityPath");
		}

	}

	public static IFileEntity getFileById(final Class fileClass, final Long id)
			throws ServerSideException {

		try {
			// A hit requires fileClass to equal the class used when the entry was stored. create,
			// move and rename store under file.getClass(), so a lookup by an interface or
			// superclass misses those entries and goes to the server.
			if (getInstance().fileCache.containsKey(fileClass, id)) {
				return (IFileEntity) getInstance().fileCache.get(fileClass, id);
			}
			IFileEntity result = ServerKeeper.getServerSide().getFileById(
					fileClass, id, Session.getUID());
			// The server's result is stored under the requested class, so later calls with the
			// same class and id are served locally until the cache is cleared.
			getInstance().fileCache.put(fileClass, id, result);
			return result;
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.cannotGetFile", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.cannotGetFile");
		}
	}

	public static FileService getInstance() {
		// The first call also registers the listener, through the constructor.
		if (Instance == null) {
			Instance = new FileService();
		}
		return Instance;
	}

	public static void move(IFileEntity file, Dir parent)
			throws ServerSideException {

		try {
			// parent is changed to carry the current user's id before the remote call, so the
			// change remains even if the move fails.
			parent.setUserId(ServerUserCache.getInstance().getUser().getId());
			ServerKeeper.getServerSide()
					.moveFile(file, parent, Session.getUID());
			// The local object is updated only after the server accepts the move, then stored in
			// the cache again and announced with code 1.
			file.setParentDirId(parent.getId());
			getInstance().fileCache.put(file.getClass(), file.getId(), file);
			getInstance().fireEntityModified(file, 1);
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.cannotMove", new String[] { file
					.getName() }, ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.cannotMove", new String[] { file
					.getName() });
		}

	}

	public static void rename(IFileEntity file, String newName)
			throws ServerSideException {

		try {
			ServerKeeper.getServerSide().renameFile(file, newName,
					Session.getUID());
			// The name is set only after the server succeeds, so the error messages below report
			// the old name.
			file.setName(newName);
			getInstance().fileCache.put(file.getClass(), file.getId(), file);
			getInstance().fireEntityModified(file, 1);
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.cannotRename", new String[] { file
					.getName() }, ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.cannotRename", new String[] { file
					.getName() });
		}

	}

	/**
	 * Ключ - тип файла и id -> файл.
	 */
	private MultiKeyMap fileCache = new MultiKeyMap();

	private FileService() {
		super();
		// Field initializers have run by this point, so fileCache exists before any status event
		// can reach statusChanged.
		OnlineStatusManager.getInstance().addListener(this);
	}

	@Override
	public void statusChanged(OnlineStatusEvent event) {
		// The event object is not inspected; the current state is read from the manager, and going
		// back online leaves the cache to refill on demand.
		if (!OnlineStatusManager.getInstance().isOnline()) {
			// Cleared entries are fetched again from the server the next time getFileById asks for
			// them.
			getInstance().fileCache.clear();
		}
	}
}
