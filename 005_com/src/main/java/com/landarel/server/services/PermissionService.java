/*
 * Decides and stores per-user access rights on owned entities, backed by UserPermission rows read
 * and written through Hibernate sessions. initialize loads every Permission row into
 * PermissionRegistry and maps each permission class to the PermissionStrategy that judges it.
 * Every check (isPermitted, checkPermitted, filterEntities, getPermitted) dispatches to that map,
 * so initialize must run before any check. All writes funnel into setPermissionExactly, which
 * inserts, updates or deletes the one row keyed by target user, permission and entity.
 * setPermissions then derives companion read/write rows and list-directory rows up the parent
 * chain, while toggleCommonPermission flips recursive grants on a user's home directory.
 */
package com.landarel.server.services;

import com.landarel.entity.AbstractFileEntity;
import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Permission;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.permission.ListDirPermission;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.entity.permission.QueryTransformationManagementPermission;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.entity.permission.UserManagementPermission;
import com.landarel.entity.permission.WatchUserPermission;
import com.landarel.entity.permission.WriteEntityPermission;
import com.landarel.exception.ServerException;
import com.landarel.exception.ServerSecurityException;
import com.landarel.server.db.Sessions;
import com.landarel.server.services.permission.AdvancedPermissionStrategy;
import com.landarel.server.services.permission.DefaultWatchUserPermissionStrategy;
import com.landarel.server.services.permission.ListDirPermissionStrategy;
import com.landarel.server.services.permission.PermissionStrategy;
import com.landarel.server.services.permission.SimplePermissionStrategy;
import com.landarel.services.IServerSideConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.type.Type;

import org.apache.log4j.Logger;

public class PermissionService {

    private static Logger logger = Logger.getLogger(PermissionRegistry.class
            .getName());

    /**
     * Values kept in UserPermission.value: 1 accepts and 0 restricts; the recursive variants 2 and
     * 3 are written in this class only by toggleCommonPermission, on a home directory.
     */
    public static final Byte ACCEPT = new Byte((byte) 1);

    public static final Byte ACCEPT_RECURSIVELLY =
            new Byte((byte) 2);

    public static final Byte RESTRICT = new Byte((byte) 0);

    public static final Byte RESTRICT_RECURSIVELLY =
            new Byte((byte) 3);

    /**
     * Key is a permission class such as ReadEntityPermission.class and value is the strategy
     * instance deciding it; it is written only in initialize and read by getPermissionStrategy
     * without synchronization.
     */
    private static Map permissionOnStrategyMap;

    static {
        permissionOnStrategyMap = new HashMap();
    }


    /**
     * A holder of UserManagementPermission may set any row; anyone else may only choose the users
     * they watch and grant rights on the files they may write.
     */
    public static void checkMayGrant(User caller, UserPermission p[])
            throws HibernateException, ServerSecurityException {
        Session ses = null;
        try {
            ses = Sessions.openSession();
            if ( isPermitted(ses, caller, null, UserManagementPermission.class) ) {
                return;
            }
            for (int i = 0; i < p.length; i++) {
                Permission permission = PermissionRegistry.getPermissionById(p[i].getPermissionId());
                if ( permission instanceof WatchUserPermission && caller.getId().equals(p[i].getTargetUserId()) ) {
                    continue;
                }
                if ( permission == null || permission.getEntityClass() == null ) {
                    throw new ServerSecurityException();
                }
                checkPermitted(ses, caller, (IOwnedEntity) ses.load(permission.getEntityClass(), p[i].getEntityId()),
                               WriteEntityPermission.class);
            }
        } finally {
            Sessions.closeSession(ses);
        }
    }

    /**
     * Turns a false answer from isPermitted into a ServerSecurityException carrying the user, the
     * entity and the permission class; a true answer returns silently.
     */
    public static void checkPermitted(Session ses,
                                      User whoWantsEntity,
                                      IOwnedEntity whomWantsEntity,
                                      Class targetPermissionClass)
            throws HibernateException, ServerSecurityException {

        if ( !isPermitted(ses, whoWantsEntity, whomWantsEntity,
                          targetPermissionClass) ) {
            throw ServerSecurityException.createNotPermitted(
                    whoWantsEntity, whomWantsEntity, targetPermissionClass);
        }
    }

    /**
     * The row targets the entity's own owner (iFileEntity.getUserId()) and uses the write
     * permission registered for the entity's concrete class; only save is called, so the caller
     * owns the session, transaction and flush.
     */
    public static void createWritePermission(Session ses,
                                             IFileEntity iFileEntity,
                                             Byte value) throws HibernateException {

        UserPermission p = new UserPermission(
                PermissionRegistry
                        .getWriteFilePermission(iFileEntity.getClass())
                        .getId(),
                iFileEntity.getUserId(),
                iFileEntity.getId(), value);

        ses.save(p);
    }

    /**
     * Filters in place: rejected elements are removed through the iterator and the same list
     * object is returned, so the caller's list is changed. Every element must implement
     * IOwnedEntity or the cast throws ClassCastException; an empty list comes back unchanged.
     */
    public static List filterEntities(Session ses,
                                      User targetUser,
                                      List targetList,
                                      Class targetPermissionClass) throws HibernateException {

        Iterator it = targetList.iterator();
        // The strategy is looked up once, keyed directly by the caller's class, so
        // targetPermissionClass must be one of the keys put by initialize; otherwise the first
        // element fails on a null strategy.
        PermissionStrategy permissionStrategy =
                PermissionService.getPermissionStrategy(
                        targetPermissionClass);

        while ( it.hasNext() ) {
            IOwnedEntity ownedEntity = (IOwnedEntity) it.next();

            if ( !permissionStrategy.isPermitted(ses, targetUser, ownedEntity,
                                                 targetPermissionClass) ) {
                it.remove();
            }
        }

        return targetList;
    }


    /**
     * Reports only explicit settings: for each user the strategy's getExactlyPermission answers
     * TRUE, FALSE or null, and only non-null answers become rows, as ACCEPT or RESTRICT. The rows
     * are built in memory and never saved; the method opens and closes its own session.
     */
    public static UserPermission[] getExactlyEntityPermittes(
            IOwnedEntity whomWantsEntity, IUser[] permittedUsers,
            Class targetPermissionClass) throws HibernateException {

        Session ses = null;

        try {
            ses = Sessions.openSession();

            Permission permission =
                    PermissionRegistry.getPermission(targetPermissionClass,
                                                     whomWantsEntity
                                                             .getClass());
            List result = new ArrayList();

            // Here the key is the runtime class of the registered Permission object, not the
            // caller's class, so the lookup succeeds only if that class is itself a map key.
            PermissionStrategy permissionStrategy =
                    getPermissionStrategy(permission.getClass());

            for (int i = 0; i < permittedUsers.length; i++) {

                Boolean isPermitted = permissionStrategy
                        .getExactlyPermission(ses, permittedUsers[i],
                                              whomWantsEntity, permission);

                // Null means the user has no explicit setting for this entity, so that user is
                // left out of the result.
                if ( isPermitted != null ) {
                    UserPermission p = new UserPermission();
                    p.setEntityId(whomWantsEntity.getId());
                    p.setPermissionId(permission.getId());
                    p.setTargetUserId(permittedUsers[i].getId());
                    if ( isPermitted.booleanValue() ) {
                        p.setValue(ACCEPT);
                    } else {
                        p.setValue(RESTRICT);
                    }
                    result.add(p);
                }

            }

            // toArray fills and returns the pre-sized array, giving a correctly typed
            // UserPermission[]; an empty user array gives an empty result.
            UserPermission[] userPermissions = new UserPermission[result.size()];
            return (UserPermission[]) result.toArray(userPermissions);

        } finally {
            Sessions.closeSession(ses);
        }
    }


    /**
     * Builds ACCEPT rows for every user other than the owner whom the read strategy allows, taking
     * users from UserService. Denied users get no row, so the result never holds RESTRICT.
     * Example: an owner and three other users, two of them allowed, gives an array of length 2.
     */
    public static UserPermission[] getPermissions(
            IOwnedEntity whomWantsEntity)
            throws HibernateException, ServerException {

        Session ses = null;

        try {
            ses = Sessions.openSession();

            Permission permission =
                    PermissionRegistry.getPermission(ReadEntityPermission.class,
                                                     whomWantsEntity
                                                             .getClass());
            List result = new ArrayList();

            User[] users = new UserService().getUsers();
            PermissionStrategy permissionStrategy =
                    getPermissionStrategy(permission.getClass());

            for (int i = 0; i < users.length; i++) {
                // The owner is skipped by comparing ids with equals, so the result describes only
                // rights held by others.
                if ( !whomWantsEntity.getUserId().equals(users[i].getId()) ) {
                    if ( permissionStrategy.isPermitted(ses, users[i],
                                                        whomWantsEntity,
                                                        ReadEntityPermission.class)
                            ) {
                        UserPermission p = new UserPermission();
                        p.setEntityId(whomWantsEntity.getId());
                        p.setPermissionId(permission.getId());
                        p.setTargetUserId(users[i].getId());
                        p.setValue(ACCEPT);

                        result.add(p);
                    }
                }

            }

            UserPermission[] userPermissions = new UserPermission[result.size()];
            return (UserPermission[]) result.toArray(userPermissions);

        } finally {
            Sessions.closeSession(ses);
        }
    }


    /**
     * Returns null for any class not put by initialize, and for every class before initialize has
     * run.
     */
    public static PermissionStrategy getPermissionStrategy(
            Class targetPermissionClass) {
        return (PermissionStrategy) permissionOnStrategyMap.get(
                targetPermissionClass);
    }


    /**
     * result[i] answers for p[i], so the array is parallel to the input. The target user is
     * reloaded by id inside the new session so the strategy gets a User bound to that session; an
     * empty input still opens the session and loads the user.
     */
    public static boolean[] getPermitted(IOwnedEntity[] p,
                                         IUser _targetUser,
                                         Class targetPermissionClass)
            throws HibernateException {

        Session ses = null;

        try {
            boolean[] result = new boolean[p.length];
            ses = Sessions.openSession();

            User targetUser = (User) ses.load(User.class, _targetUser.getId());

            for (int i = 0; i < p.length; i++) {
                result[i] = isPermitted(ses, targetUser, p[i],
                                        targetPermissionClass);
            }
            return result;

        } finally {
            Sessions.closeSession(ses);
        }
    }


    /**
     * Gives the user an ACCEPT row for every Permission stored in the database except write-entity
     * ones, all in one transaction committed at the end; if anything throws first, the finally
     * block rolls back before closing the session.
     */
    public static void grantAll(User user) throws HibernateException {
        Session ses = null;
        Transaction tx = null;

        try {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();

            List permissionList = ses.find("from Permission");

            // Sized to all permissions; slots for WriteEntityPermission entries stay null and the
            // array only holds the saved objects.
            UserPermission[] grants = new UserPermission[permissionList.size()];

            for (int i = 0; i < grants.length; i++) {

                Permission p = (Permission) permissionList.get(i);

                if ( !(p instanceof WriteEntityPermission) ) {
                    grants[i] = new UserPermission();
                    grants[i].setPermissionId( p.getId() );
                    grants[i].setTargetUserId(user.getId());
                    grants[i].setValue(ACCEPT);
                    // Entity id 0 marks a grant that is not tied to one entity, the same value
                    // setPermissionExactly assigns to management permissions that arrive without
                    // an entity id.
                    grants[i].setEntityId(new Long(0));

                    ses.save( grants[i] );
                }
            }

            tx.commit();

        } finally {
            try {
                if (tx != null) {
                    tx.rollback();
                }
            } catch (HibernateException ex) {
                logger.error("Rollback transaction: ", ex);
            }
            Sessions.closeSession(ses);
        }

    }


    /**
     * Runs in two phases: registers each stored Permission in PermissionRegistry, then fills the
     * strategy map. A failure while reading is logged and swallowed, so the map is still filled
     * even when the registry stays empty. Read and write use separate AdvancedPermissionStrategy
     * instances, while user management and query-transformation management share one
     * SimplePermissionStrategy instance; a second call replaces the map entries.
     */
    public static void initialize() {

        Session ses = null;

        try {
            ses = Sessions.openSession();

            List permissions = ses.find(
                    "from Permission as permission");

            logger.debug("Permissions: " + permissions);

            Iterator it = permissions.iterator();
            while (it.hasNext()) {
                Permission p = (Permission) it.next();
                // a restart initializes again; each permission is registered once
                if (PermissionRegistry.getPermissionById(p.getId()) == null) {
                    PermissionRegistry.registerPermission(p);
                }
            }

        } catch (Exception ex) {
            logger.error("Permissions reading", ex);
        }

        permissionOnStrategyMap.put(
                ReadEntityPermission.class, new AdvancedPermissionStrategy()
        );

        permissionOnStrategyMap.put(
                WatchUserPermission.class,
                new DefaultWatchUserPermissionStrategy());

        permissionOnStrategyMap.put(
                WriteEntityPermission.class, new AdvancedPermissionStrategy()
        );

        PermissionStrategy simpleStrategy = new SimplePermissionStrategy();

        permissionOnStrategyMap.put(
                UserManagementPermission.class, simpleStrategy);

        permissionOnStrategyMap.put(
                QueryTransformationManagementPermission.class, simpleStrategy);

        permissionOnStrategyMap.put(
                ListDirPermission.class, new ListDirPermissionStrategy()
        );

        // Reached even when reading failed, because the catch above swallows every exception.
        Sessions.closeSession(ses);
    }


    /**
     * For rights not bound to an entity: the entity passed on is null, so the strategy registered
     * for targetPermissionClass must cope with a missing entity. The method opens and closes its
     * own session.
     */
    public static boolean isPermitted(IUser user,
                                      Class targetPermissionClass)
            throws HibernateException {
        Session ses = null;
        try {
            ses = Sessions.openSession();
            return isPermitted(ses, user, null,
                               targetPermissionClass);

        } finally {
            Sessions.closeSession(ses);
        }
    }


    public static boolean isPermitted(
            Session ses,
            IUser whoWantsEntity,
            IOwnedEntity whomWantsEntity,
            Class targetPermissionClass)
            throws HibernateException {

        // Every check ends here; an unregistered class yields a null strategy and this call throws
        // NullPointerException.
        return getPermissionStrategy(targetPermissionClass)
                .isPermitted(ses, whoWantsEntity, whomWantsEntity, targetPermissionClass);
    }


	/**
	 * Walks from the entity of p up through its ancestors. At each directory it lists the whole
	 * content as the directory's owner, keeps what the list-dir strategy lets the target user see,
	 * and when nothing remains it looks for an existing list row for that user and ancestor. The
	 * walk continues to the root either way; any exception is logged and swallowed, so ancestors
	 * above the failure point are left untouched.
	 */
	public static void setDisableListPermissionForParents(Session ses, UserPermission p) throws HibernateException{
			// The ListDirPermission registered without an entity class is fetched, then re-fetched
			// by its id; its id and class drive both the filter and the row lookup below.
			Permission permission = PermissionRegistry.getPermissionById(
					PermissionRegistry.getPermission(ListDirPermission.class).getId());
			Permission realPermission =PermissionRegistry.getPermissionById(p.getPermissionId());
		Class permittedClass = realPermission.getEntityClass();
		try{
			Object obj = ses.load(permittedClass, p. getEntityId());

			if(obj instanceof AbstractFileEntity){
				
				AbstractFileEntity parent = ((AbstractFileEntity)obj).getParentDir();

				while(parent != null){
					IFileEntity[] entities = DirectoryService.getDirectoryContent((Dir)parent, IServerSideConstants.FILTER_ALL, ((Dir)parent).getUser());
					// The target user is loaded again on every ancestor from p's target user id.
					User curUser = (User) ses.load(User.class,p.getTargetUserId());
					// A copy is filtered because filterEntities removes elements in place; the
					// entities array itself stays intact.
					ArrayList tmpList = new ArrayList();
					
					for(int i = 0; i < entities.length; i++){
						tmpList.add(entities[i]);
					}
					 if (PermissionService.filterEntities(ses, curUser, tmpList, permission.getClass()).size() == 0){
					 	UserPermission up  = new UserPermission(permission.getId(), curUser.getUserId(), parent.getId(), ACCEPT);
           
					 	List pList = ses.find(
							"from UserPermission where targetUserId = ? and permissionId = ? and entityId = ?",
							new Object[]{
								up.getTargetUserId(), permission.getId(), parent.getId()
							},
							new Type[]{Hibernate.LONG, Hibernate.LONG, Hibernate.LONG});
							
						// When such a row exists, deletion is requested with the newly built
						// object up, which carries the same user, permission and entity key.
						if(pList.size() >0){
							ses.delete(up);
						}						
					 	
					 }
					 parent = parent.getParentDir();
				}
			}
		}catch(Exception e){
			logger.error("Cannot set permission: ", e);
		}
				
			
			}
    /**
     * Acts only on read or write rows, recognised by their stored class-name strings. First it
     * derives a companion row: a read RESTRICT also restricts write on the same entity, and any
     * ACCEPT also accepts read. Then it sets list-dir rights from the entity's parent upward.
     * Example: write ACCEPT on file F inside directory D writes read ACCEPT on F, then list ACCEPT
     * on D and every ancestor of D.
     */
    private static void setListDirPermission(Session ses, UserPermission currentUserPermission) throws HibernateException{
        Permission realPermission = (Permission) ses.load(Permission.class, currentUserPermission.getPermissionId());
        if(realPermission.getClassName().equals("com.landarel.entity.permission.ReadEntityPermission") ||
           realPermission.getClassName().equals("com.landarel.entity.permission.WriteEntityPermission")){
            // This unbraced if governs only the if/else-if chain that follows; the list-dir
            // handling further down runs even for a null value.
            if(currentUserPermission.getValue() != null)
            if(realPermission.getClassName().equals("com.landarel.entity.permission.ReadEntityPermission") &&
               currentUserPermission.getValue().equals(PermissionService.RESTRICT)){
                //write permission
                Permission p = PermissionRegistry.getPermission(WriteEntityPermission.class, realPermission.getEntityClass());
                UserPermission up = new UserPermission(p.getId(), currentUserPermission.getTargetUserId(), currentUserPermission.getEntityId(), PermissionService.RESTRICT);
                // Both companion rows go through setPermissionExactly, so an existing row for the
                // same key is updated instead of duplicated.
                setPermissionExactly(ses, up);
            }else if(currentUserPermission.getValue().equals(PermissionService.ACCEPT)){
                Permission p = PermissionRegistry.getPermission(ReadEntityPermission.class, realPermission.getEntityClass());
                 UserPermission up = new UserPermission(p.getId(), currentUserPermission.getTargetUserId(), currentUserPermission.getEntityId(), PermissionService.ACCEPT);     
                setPermissionExactly(ses, up);
            }
            
            
			// The list-dir permission is looked up without an entity class; its id keys the row
			// built for the parent directory.
			ListDirPermission allFilePermission = (ListDirPermission)PermissionRegistry.getPermission(ListDirPermission.class);
            // The entity is loaded with the class registered for the permission and cast to
            // AbstractFileEntity, so this path expects read/write permissions registered for file
            // entity classes.
            AbstractFileEntity afe =(AbstractFileEntity)ses.load(realPermission.getEntityClass(), currentUserPermission.getEntityId());
			// The new row points at the parent directory of the entity, not at the entity, and is
			// always ACCEPT.
			UserPermission current =  new UserPermission(allFilePermission.getId(),  currentUserPermission.getTargetUserId(), afe.getParentDirId(), ACCEPT); 
			// Only an ACCEPT value spreads list rights upward; RESTRICT, null and any other value
			// go to the removal walk instead.
			if(currentUserPermission.getValue() != null && currentUserPermission.getValue().equals(PermissionService.ACCEPT))
				setListPermissionRecursivellyUp(ses, current);
			else
				setDisableListPermissionForParents(ses, currentUserPermission);
            
            
      }
    }
    
    /**
     * Writes p only when the Dir it points to holds nothing listable for the target user according
     * to checkDisableListPermission; entities that are not Dir are ignored, and exceptions are
     * printed rather than thrown.
     */
    private static void setListPermission(Session ses, UserPermission p){
		Permission realPermission =PermissionRegistry.getPermissionById(p.getPermissionId());
		Class permittedClass = realPermission.getEntityClass();
		try{
			Object obj = ses.load(permittedClass, p. getEntityId());
	
			if(obj instanceof Dir){
				if (!checkDisableListPermission(ses, (Dir)obj, p.getTargetUser()))
					setPermissionExactly(ses, p);
			}
		}catch(HibernateException e){
			e.printStackTrace();
		}catch(ServerException e){
			e.printStackTrace();
		}
	}
    /**
     * Рекурсивно проверяет содержимое папки. Возвращает TRUE, если хотя бы
     * один файл разрешает list (при вложенной папке результат берётся из неё).
     */
    private static boolean checkDisableListPermission(Session ses, Dir curDir, IUser target) throws HibernateException, ServerException{
		PermissionStrategy ps = getPermissionStrategy(ListDirPermission.class);
		boolean activePermission = false;
		// Content is listed with the same arguments used elsewhere in this class: FILTER_ALL and the
		// directory's owner.
		IFileEntity[] entities = DirectoryService.getDirectoryContent(curDir, IServerSideConstants.FILTER_ALL, curDir.getUser());
		for(int i = 0; i < entities.length; i++){
			AbstractFileEntity aFileEntiry = (AbstractFileEntity) entities[i];
			if(aFileEntiry instanceof Dir){
				// The first subdirectory met ends the loop with its own answer, so files listed
				// after it in this directory are not checked.
				return checkDisableListPermission(ses, DirectoryService.getDirectoryById(ses, aFileEntiry.getId()), target);
			}else{
				if(ps.isPermitted(ses, target, aFileEntiry, ListDirPermission.class) == true)
					activePermission = true;
			}
		}
		if(activePermission == true){
			return true;//если хоть одна файл разрешает list
		}else return false;//все файлы запрещают list
	}
	/**
	 * Writes p itself first, then loads the entity p points to and writes a row with the same
	 * target user and value for every ancestor, using the ListDirPermission registered for that
	 * ancestor's class. Exceptions after the first write are logged and swallowed, so the caller's
	 * transaction still commits the rows already written.
	 */
	private static void setListPermissionRecursivellyUp(Session ses, UserPermission p)throws HibernateException{
		Permission realPermission =PermissionRegistry.getPermissionById(p.getPermissionId());
		setPermissionExactly(ses, p);
		Class permittedClass = realPermission.getEntityClass();
		try{
			Object obj = ses.load(permittedClass, p. getEntityId());
	
			if(obj instanceof AbstractFileEntity){
				AbstractFileEntity parent = ((AbstractFileEntity)obj).getParentDir();
				while(parent != null){
					UserPermission  newPermission = new UserPermission();
					newPermission.setEntityId (parent.getId());
					Permission permission =  PermissionRegistry.getPermission(ListDirPermission.class,((Object) parent).getClass()); 
		            newPermission.setPermissionId (permission.getId());
		            newPermission.setTargetUserId(p.getTargetUserId());
					
		            newPermission.setValue(p.getValue());
					setPermissionExactly(ses, newPermission);
					parent = parent.getParentDir();
				}
			
			}
		}catch(Exception e){
			logger.error("Cannot set permission: ", e);
		}
	}
    /**
     * Writes one row keyed by target user, permission and entity. With no row yet, p itself is
     * saved, even with a null value; with a row, a null value deletes it and any other value
     * overwrites it, and only the first match is touched. Example: an existing RESTRICT row and p
     * carrying ACCEPT leaves that row at ACCEPT.
     */
    private static void setPermissionExactly(Session ses, UserPermission p) throws HibernateException {
        Permission permission = (Permission) ses.load(Permission.class, p.getPermissionId());
        // A null entity id becomes the global id 0 for the two management permissions; for any
        // other permission the else branch returns and nothing is written.
        if(p.getEntityId() == null &&
               (permission.getClassName().equals(QueryTransformationManagementPermission.class.getName()) ||
                permission.getClassName().equals(UserManagementPermission.class.getName()) )){

                    p.setEntityId(new Long(0));
                }else
		if(p.getEntityId() == null)
			return;
		
            List pList = ses.find(
            "from UserPermission where targetUserId = ? and permissionId = ? and entityId = ?",
                new Object[]{
                    p.getTargetUserId(), p.getPermissionId(), p.getEntityId()
            },
            new Type[]{Hibernate.LONG, Hibernate.LONG, Hibernate.LONG})
            ;
        if (pList.size() == 0) {
            ses.save(p);
        } else {
            UserPermission up = (UserPermission) pList.get(0);
            
        
            if (p.getValue() == null) {
                        ses.delete(up);
            } else {
			up.setValue(p.getValue());
            ses.update(up);
            }
            // Only the update and delete path flushes here; a plain save waits for the surrounding
            // transaction or session.
            ses.flush();
        }
    }

    /**
     * Uses two transactions on one session: the first writes every row exactly and commits, the
     * second derives companion and list-dir rows and commits. Rows from the first phase therefore
     * stay stored even if the second phase fails. A HibernateException is logged and rethrown, and
     * the finally block rolls back the latest transaction before closing the session.
     */
    public static void setPermissions(UserPermission p[], int permissionMode)
            throws HibernateException {
        Session ses = null;
        Transaction tx = null;
        try {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();

            for (int i = 0; i < p.length; i++) {
                setPermissionExactly(ses, p[i] );
            }

            tx.commit();
            
            // The second transaction starts only after the exact rows are committed, so
            // setListDirPermission reads the values just written.
            tx = ses.beginTransaction();

            for (int i = 0; i < p.length; i++) {
                setListDirPermission(ses, p[i]);
            }

            tx.commit();
            
        } catch (HibernateException ex) {
            logger.error("Set permission: ", ex);
            throw ex;
        } finally {
            try {
                if (tx != null) {
                    tx.rollback();
                }
            } catch (HibernateException ex) {
                logger.error("Rollback transaction: ", ex);
            }
            Sessions.closeSession(ses);
        }
    }

    /**
     * Распространяет право чтения на все родительские папки сущности.
     */
    private static void setPermissionsRecursivellyUp(Session ses, UserPermission p) throws HibernateException {

        // p itself is not written here; each ancestor gets a row with p's user and value under the
        // read permission registered for that ancestor's class, and exceptions are logged and
        // swallowed.
        Permission realPermission =
                PermissionRegistry.getPermissionById(p.getPermissionId());
        Class permittedClass = realPermission.getEntityClass();

        try {
            Object obj = ses.load(permittedClass, p.getEntityId());
            if (obj instanceof AbstractFileEntity) {
                AbstractFileEntity parent = ((AbstractFileEntity) obj)
                        .getParentDir();
                while (parent != null) {
                    UserPermission newPermission = new UserPermission();
                    newPermission.setEntityId(parent.getId());
                    Permission permission = PermissionRegistry.getPermission( ReadEntityPermission.class, ((Object) parent).getClass() );
                    newPermission.setPermissionId(permission.getId());
                    newPermission.setTargetUserId(p.getTargetUserId());
                    newPermission.setValue( p.getValue() );

                    setPermissionExactly(ses, newPermission);

                    parent = parent.getParentDir();
                }

            }
        } catch (Exception ex) {
            logger.error("Cannot set permission: ", ex);
        }
    }


    /**
     * Toggles, in one transaction, the recursive grant that target holds on source's home
     * directory for every Permission the registry lists under permissionClass.
     */
    public static void toggleCommonPermission(Class permissionClass,
                                              IUser source,
                                              IUser target)
            throws HibernateException {

        Session ses = null;
        Transaction tx = null;
        try {
            ses = Sessions.openSession();
            tx = ses.beginTransaction();

            Permission[] permissionToToggle = PermissionRegistry.getPermissions(permissionClass);

            for (int i = 0; i < permissionToToggle.length; i++ ) {
                toggleCommonPermission(ses,
                                       permissionToToggle[i],
                                       source,
                                       target);
            }

            tx.commit();
            tx = null;

        } finally {
            try {
                if (tx != null) {
                    tx.rollback();
                }
            } catch (HibernateException ex) {
                logger.error("Rollback transaction: ", ex);
            }
            Sessions.closeSession(ses);
        }
    }


    /**
     * Reads the row for target, permission and source's home directory. An existing
     * ACCEPT_RECURSIVELLY turns into RESTRICT_RECURSIVELLY and any other value into
     * ACCEPT_RECURSIVELLY. With no row, the current answer decides: permitted now stores
     * RESTRICT_RECURSIVELLY, otherwise ACCEPT_RECURSIVELLY, so the first toggle inverts the
     * effective state. Example: permitted with no row saves RESTRICT_RECURSIVELLY, and the next
     * call turns it into ACCEPT_RECURSIVELLY.
     */
    private static void toggleCommonPermission(Session ses,
                                               Permission permission,
                                               IUser source,
                                               IUser target)
            throws HibernateException {

        User user = (User) ses.load(User.class, source.getId());
        List pList = ses.find(
                "from UserPermission where targetUserId = ? and permissionId = ? and entityId = ?",
                new Object[]{
                    target.getId(),
                    permission.getId(),
                    source.getHomeDirId()
                },
                new Type[]{Hibernate.LONG, Hibernate.LONG, Hibernate.LONG}
        );
        if (pList.size() > 0) {
            UserPermission userPermission = (UserPermission) pList.get(0);
            // The stored value must be non-null here, since equals is called on it.
            if (userPermission.getValue().equals(ACCEPT_RECURSIVELLY)) {
                userPermission.setValue(RESTRICT_RECURSIVELLY);
                ses.update(userPermission);
            } else {
                userPermission.setValue(ACCEPT_RECURSIVELLY);
                ses.update(userPermission);
            }
        } else {
            User targUser = (User) ses.load(User.class, target.getId());
            // Source is the asking user and the target User is the entity checked, with the
            // strategy keyed by the permission's runtime class.
            if (isPermitted(ses, source, targUser, permission.getClass())) {
                UserPermission up = new UserPermission();
                up.setEntityId(source.getHomeDirId());
                up.setTargetUserId(target.getId());
                up.setValue(RESTRICT_RECURSIVELLY);
                up.setPermissionId(permission.getId());
                ses.save(up);
            } else {
                UserPermission up = new UserPermission();
                up.setEntityId(source.getHomeDirId());
                up.setTargetUserId(target.getId());
                up.setValue(ACCEPT_RECURSIVELLY);
                up.setPermissionId(permission.getId());
                ses.save(up);
            }
        }
        // Flushed so a later call in the same transaction finds the row just saved or updated.
        ses.flush();
    }


    /**
     * All members are static, so no instances are made.
     */
    private PermissionService() {
    }

}
