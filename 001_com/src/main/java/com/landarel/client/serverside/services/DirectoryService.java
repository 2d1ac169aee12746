/*
 * Singleton client service for reading directories from the server. It registers itself with
 * OnlineStatusManager on creation and keeps the top-level listing, meaning the result for a null
 * directory, in memory. That cache is cleared as soon as the manager reports offline, so the next
 * request after going back online asks the server again. Each listing fetched from the server also
 * has its permissions registered in ServerUserPermissionCache for the current user before it is
 * returned.
 */
package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.cache.ServerUserPermissionCache;
import com.landarel.client.util.net.OnlineStatusEvent;
import com.landarel.client.util.net.OnlineStatusListener;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.User;

import java.net.SocketTimeoutException;
import java.rmi.UnmarshalException;

public class DirectoryService implements OnlineStatusListener {

	private static DirectoryService Instance;

	private Object[] homeDirectories;
	
	public static DirectoryService getInstance(){
		// Created on the first call; creation also subscribes the instance to online status
		// changes.
		if (Instance == null) Instance = new DirectoryService();
		return Instance;
	}
	
	private DirectoryService(){
		OnlineStatusManager.getInstance().addListener(this);
	}
	
	/**
	 * Returns children of directory with specified filter. For a null
	 * directory the home directories are returned and cached while online.
	 * 
	 * @param directory
	 *            directory to read children
	 * @param filter
	 *            options to filter directory contents.
	 * @throws ServerSideException
	 */
	public Object[] getContent(Dir directory, short filter)
			throws ServerSideException {
		try {
			// A cached home listing is returned without a server call or a new permission
			// registration.
			if (directory == null && homeDirectories != null) return homeDirectories;
			
			IFileEntity[] result = ServerKeeper.getServerSide().getDirectoryContent(directory, filter, Session.getUID());
			ServerUserPermissionCache.getInstance().registerPermissionsFor(result, ServerUserCache.getUser());
			if (directory == null) homeDirectories = result;
			return result;
		} catch (UnmarshalException ex) {
			if (ex.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");
			}
			throw ServerSideException.create("error.cannotGetUsers", ex);
		} catch (Exception ex) {
			// Any other failure, including one from the permission cache, is reported with the
			// directory name, or with an empty name for the home listing.
			String name = null;
			if (directory != null) name = directory.getName();
			else name = "";
			throw ServerSideException.create("error.cannotGetDirectoryContent",
					new String[] { name }, ex);
		}

	}

	/**
	 * Returns home directories of user
	 * 
	 * @param user
	 * @return
	 * @throws ServerSideException
	 */
	public Dir[] getUserDirectories(User user) throws ServerSideException {
		try {
			return ServerKeeper.getServerSide().getUserDirectories(user,
					Session.getUID());
		} catch (UnmarshalException ex) {
			if (ex.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");
			}
			throw ServerSideException.create("error.cannotGetUsers", ex);
		} catch (Throwable ex) {
			throw ServerSideException.create("error.cannotGetUserDirectories",
					ex);
		}
	}

	public void statusChanged(OnlineStatusEvent evt) {
		// Only going offline clears the cache; coming online does nothing, which leaves the
		// refetch to the next getContent call with a null directory.
		if (!OnlineStatusManager.getInstance().isOnline()){
			homeDirectories = null; 
		}
	}
	
	
}
