/*
 * Base for entity services, providing helpers to roll back transactions and to check write
 * permission. A database failure during a permission check is turned into a not-permitted
 * exception, so the check then denies access.
 */
package com.landarel.server.services;

import com.landarel.entity.IFileEntity;
import com.landarel.entity.User;
import com.landarel.entity.permission.WriteEntityPermission;
import com.landarel.exception.ServerSecurityException;
import com.landarel.server.db.Sessions;
import com.landarel.server.util.LoggerIpad;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

public abstract class AbstractEntityService {
	private static LoggerIpad logger;
	
	static {
		Class clazz = AbstractEntityService.class;
		logger = new LoggerIpad(clazz.getName());
	}

	/**
	 * Does nothing for null, so callers can pass a transaction that was never begun. Rollback
	 * failures are logged, not thrown, which lets this run inside finally blocks.
	 */
	protected static void rollback(Transaction tr) {
		if (tr != null)
			try {
				tr.rollback();
			} catch (HibernateException e1) {
				logger.error("rollback error",e1);
			}
	}
	/**
	 * Opens a session just for the check and closes it in finally whether the check passes, is
	 * refused or fails.
	 */
	protected static  void checkWritePermission(IFileEntity entity,
    User user) throws ServerSecurityException {
  Session ses = null;
  try {
    ses = Sessions.openSession();              
    if (!PermissionService.isPermitted(ses,user, entity, WriteEntityPermission.class)) 
      throw ServerSecurityException.createNotPermitted(user, entity, WriteEntityPermission.class);            
  } catch (HibernateException e) {
    logger.error("permission check error", e);
    throw ServerSecurityException.createNotPermitted(user, entity, WriteEntityPermission.class);
  } finally {
    Sessions.closeSession(ses);
  }
}


/**
 * Uses the caller's session and leaves it open; the caller stays responsible for closing it.
 */
protected static void checkWritePermission(Session ses, IFileEntity entity, User user) throws ServerSecurityException {    
    try {              
        if (!PermissionService.isPermitted(ses,user, entity, WriteEntityPermission.class))        
          throw ServerSecurityException.createNotPermitted(user, entity, WriteEntityPermission.class);        
    } catch (HibernateException e) {    
        logger.error("permission check error", e);
        throw ServerSecurityException.createNotPermitted(user, entity, WriteEntityPermission.class);
    }        
}

}
