package com.landarel.client.components.chooser;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.DirectoryService;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Utilities;
import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Shortcut;
import com.landarel.services.IServerSideConstants;

import java.util.HashSet;
import java.util.Set;

public class ServerFileFilters {
	protected static abstract class AbstractHomesFilter implements IServerFileFilter {
		protected Set acceptableHomes;
		protected IUser user;
		
		public AbstractHomesFilter(IUser user) {
			super();
			this.user = user;
		}

		public boolean accept(IFileEntity file) {
			if(file instanceof Dir  && file.getParentDirId()==null) {
				// home
				if(!acceptableHomes.contains(file))
					return false;
			}
			return true;
		}

		public Set getAcceptableHomes() {
			return acceptableHomes;
		}
		
		public Dir getDirectory() {
			return null;
		}
	}
	/**
	 * Filter that allows browsing all the folders on the server except the user's own home
	 */
	public static class AllUsersFileFilter implements IServerFileFilter {
		private IUser user;

		public AllUsersFileFilter(IUser user) {
			super();
			this.user = user;
		}
		/**
		 * Rejects the user's own home dir
		 */
		public boolean accept(IFileEntity file) {
			if(file instanceof Dir) {
				if  (((Dir)file).getId().equals(user.getHomeDirId())) {
					return false;
				}
			}
			return true;
		}
		
		public Dir getDirectory() {
			return null;
		}
	}
	

	/**
	 * Accepts only the homes of other users that are not children of the user's parents
	 */
	public static class ExcludeServerFileFilter extends AbstractHomesFilter {
		/**
		 * Construct acceptance set.
		 * 
		 */
		public ExcludeServerFileFilter(IUser user) {
			super(user);

			acceptableHomes = new HashSet();

			try {
				Object[] availHomes = DirectoryService.getInstance().getContent(null, IServerSideConstants.FILTER_NONE);
				IUser[] parents = ServerUserCache.getInstance().getParentsRecursivelly(user);
				
				for(int i = 0; i < availHomes.length; i++) {
					Dir dir = (Dir)availHomes[i];
					IUser u = ServerUserCache.getInstance().getUserByHomeId(dir.getId());
					if(!u.equals(user)  && !Utilities.isChild(u, parents))
						acceptableHomes.add(dir);
				}
			} catch(ServerSideException ex) {
				LogUtils.log(ex);
			}

		}
	}

	/**
	 * Filter that allows choosing files only from the user's Favorites folder
	 * 
	 */
	public static class FavoritesFilter implements IServerFileFilter {
		private Dir favorites;

		public FavoritesFilter(IUser user) {
			super();
			try {
				favorites = ServerUserCache.getInstance().getFavoritesDirectory(user);
			} catch(ServerSideException ex) {
				LogUtils.log(ex);
			}
		}

		/**
		 * No restriction once the favorites directory is known; browsing is limited by it
		 */
		public boolean accept(IFileEntity file) {
				return favorites != null;
		}
		
		public Dir getDirectory() {
			return favorites;
		}
	}

	
	/**
	 * Filter that allows choosing files from the user's Favorites folder
	 * excluding other files besides of Shortcuts or Dirs
	 * 
	 */
	public static class FavoriteShortcutsFilter implements IServerFileFilter {
		private Dir favorites;

		public FavoriteShortcutsFilter(IUser user) {
			super();
			try {
				favorites = ServerUserCache.getInstance().getFavoritesDirectory(user);
			} catch(ServerSideException ex) {
				LogUtils.log(ex);
			}
		}

		/**
		 * Accepts only dirs and shortcuts, once the favorites directory is known
		 */
		public boolean accept(IFileEntity file) {
			if (!(file instanceof Dir) && !(file instanceof Shortcut))
				return false;
			return favorites != null;
		}
		
		public Dir getDirectory() {
			return favorites;
		}
	}
	
	/**
	 * Accepts only the homes of other users that are children of the user's parents
	 */
	public static class GroupUserFilter extends AbstractHomesFilter {
		
		/**
		 * Construct acceptance set.
		 * 
		 */
		public GroupUserFilter(IUser user) throws ServerSideException {
			super(user);

			acceptableHomes = new HashSet();

			try {
				Object[] availHomes = DirectoryService.getInstance().getContent(null, IServerSideConstants.FILTER_NONE);
				IUser[] parents = ServerUserCache.getInstance().getParentsRecursivelly(user);
				
				for(int i = 0; i < availHomes.length; i++) {
					Dir dir = (Dir)availHomes[i];
					IUser u = ServerUserCache.getInstance().getUserByHomeId(dir.getId());
					if(!u.equals(user) && Utilities.isChild(u, parents))
						acceptableHomes.add(dir);
				}
					
			} catch(ServerSideException ex) {
				LogUtils.log(ex);
			}
		}
	}

	
	/**
	 * Filter that allows browsing the homes of all other users on the server 
	 */
	public static class VisibleUsersFilter extends AbstractHomesFilter {
		/**
		 * Construct acceptance set.
		 * 
		 */
		public VisibleUsersFilter(IUser user) {
			super(user);
			acceptableHomes = new HashSet();
			try {
				Object[] availHomes = DirectoryService.getInstance().getContent(null, IServerSideConstants.FILTER_NONE);                

				for(int i = 0; i < availHomes.length; i++) {
					Dir dir = (Dir) availHomes[i];
					IUser u =  ServerUserCache.getInstance().getUserByHomeId(dir.getId());
					if(!u.equals(user))
						acceptableHomes.add(dir);
				}
			} catch(ServerSideException ex) {
				LogUtils.log(ex);
			}
		}
	}
	
	/**
	 * Filters can be chosen only from the own home dir
	 */
	public static class ProfileFilter implements IServerFileFilter {

		private Dir home = new Dir();

		public ProfileFilter(IUser user) {
			home.setId(user.getHomeDirId());
		}

		public boolean accept(IFileEntity file) {
			return true; // no restriction
		}
		
		public Dir getDirectory() {
			return home;
		}
	}

}
