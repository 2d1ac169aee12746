package com.landarel.client.util.serverside;

import com.landarel.client.components.chooser.IServerFileFilter;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.cache.ServerUserPermissionCache;
import com.landarel.client.serverside.services.DirectoryService;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.permission.WriteEntityPermission;
import com.landarel.util.FileEntityComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Miscellaneous server-side utility methods.
 */
public class ServerSideUtils {
	/**
	 * Checks whether the current user is owner of the element.
	 * 
	 * @param elementId
	 *            serial number of the element
	 * @param parentElementId
	 *            serial number of parent element or <code>null</code>
	 */
	public static boolean checkElementOwnership(Long elementId, Long parentElementId) {
		return ElementOwnershipMapper.getInstance().isOwnElement(elementId, parentElementId);
	}
		
	/**
	 * Checks whether user has write permission over <code>document</code>.
	 * 
	 * @param document
	 *            document where write permission should be verified.
	 * @param user
	 *            user object
	 * @return <code>true</code> if the user has write permission
	 */
	public static boolean checkWritePermission(Document document, IUser user)
	{
		ServerUserPermissionCache cache = ServerUserPermissionCache.getInstance();
		
		return cache.isPermitted(document, user, WriteEntityPermission.class);
	}
	
	/**
	 * Composes subtree of the file system of a user. 
	 *
	 * @param filter file filter if only some files are required
	 * 
	 * @return root node of file subtree
	 */
	@SuppressWarnings("unchecked")
	public static DefaultMutableTreeNode getFileSubTree(IServerFileFilter filter)
	throws ServerSideException
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(filter.getDirectory());
		
		Comparator comparator = new FileEntityComparator(ServerUserCache.getInstance());

		// initialize root
		getFileSubTreeWithoutRoot(root, filter, comparator);
				
		return root;
	}

	@SuppressWarnings("unchecked")
	/**
	 * Internal procedure which recursively fills subtree from given root node.
	 */
	private static void getFileSubTreeWithoutRoot(DefaultMutableTreeNode root, IServerFileFilter filter, Comparator comparator)
		throws ServerSideException
	{
		Dir rootDir = (Dir) root.getUserObject();
		Object[] fileEntities = null;
		fileEntities = DirectoryService.getInstance().getContent(rootDir, (short) 0xff);

		List<Object> filteredList = new ArrayList<Object>(fileEntities.length);		
		for (int i = 0; i < fileEntities.length; i++) {
			if (filter.accept((IFileEntity) fileEntities[i])) {
				filteredList.add(fileEntities[i]);
			}
		}
		Collections.sort(filteredList, comparator);
		for (int i = 0; i < filteredList.size(); i++) {
			Object entity = filteredList.get(i);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(entity);
			root.add(node);
			if (entity instanceof Dir) {
				getFileSubTreeWithoutRoot(node, filter, comparator);
			}
		}
	}
}
