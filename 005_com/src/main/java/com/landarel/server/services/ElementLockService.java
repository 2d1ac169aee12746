/*
 * Stores and queries ElementLock rows that mark elements as locked by a user. Locking an element
 * writes a row for it and for each descendant not already locked. Each of those rows points
 * through ownerElementLockId to the first row saved, so unlockElement can remove one lock
 * operation's rows with a single delete. Lookups cover an element together with its descendants,
 * using a comma-separated id list built from the loaded child tree. DocumentService calls
 * checkFileLocked before deleting a document.
 */
package com.landarel.server.services;

import com.landarel.entity.Document;
import com.landarel.entity.Element;
import com.landarel.entity.ElementLock;
import com.landarel.entity.IUser;
import com.landarel.entity.User;
import com.landarel.exception.ServerException;
import com.landarel.exception.ServerSecurityException;
import com.landarel.server.db.Sessions;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.type.Type;

public class ElementLockService extends AbstractEntityService {
	/** 
	 * To check ,whether File is locked. 
	 * If locked, Exception will be throw.
	 * @throws ServerException 
	 */   
	public void checkFileLocked(Document file) 
	throws ServerException {
		try {
				Element root=file.getRoot();
				if (( getElementLocks( root.getId()  )  ).length>0)
					throw ServerSecurityException.createFileLocked(file);
				ElementService elementService = new ElementService();				
				Element[] elements=elementService.getDocumentElements(file);
				for (int i=0;i < elements.length;i++){
					if ((getElementLocks(elements[i].getId())).length>0)
						throw ServerSecurityException.createFileLocked(file);}
			}catch (HibernateException e) {
				e.printStackTrace();
				throw new ServerException("Lock state could not be read for document: " + e.getMessage());
			}		
	}
	/**
	 * Builds a depth-first, pre-order, comma-separated id list. For example, element 5 with
	 * children 7 (which has child 9) and 8 gives "5,7,9,8".
	 */
	private String getChildElementIdRecursion(Element element){
        String ids = element.getId().toString();
		Iterator iter=element.getChildren().iterator();
		while(iter.hasNext()) 
		{
			Element child=(Element) iter.next();
			ids = ids+","+getChildElementIdRecursion(child);
		}
		return ids;
	}	
	private Element getElementById(Long elementId,Session ses)throws HibernateException, ServerException{
		Element element;
		element =(Element) ses.load(Element.class, elementId);
		if (element==null)throw new ServerException("Element was not found for id="+elementId);
		return element;
	}
	/**
	 * Returns locks on the element or any of its descendants. The transaction is begun but never
	 * committed here.
	 */
	public ElementLock [] getElementLocks(Long elementId)
	throws HibernateException, ServerException {
        Session sess = null;
		Transaction tx = null;
		Element element;        
		try
		{
			sess = Sessions.openSession();        
			tx = sess.beginTransaction();
			element=getElementById(elementId,sess);			
			String findQuery = "FROM ElementLock where elementId in ("+getChildElementIdRecursion(element)+")";
            List result = sess.find(findQuery);            
			return (ElementLock[])result.toArray(new ElementLock[result.size()]);
        }          
		catch (HibernateException ex){
			throw ex;
		} 
        finally {
         rollback(tx);
         Sessions.closeSession(sess);
        }		
	}	
	/**
	 * Admins get every lock, while other users get only the locks they hold.
	 */
	public ElementLock [] getVisibleElementLocks(IUser user)
	throws HibernateException  {
		UserService userService=new UserService();
		if(userService.isAdmin(user)){
	        Session sess = null;
			Transaction tx = null;
	        
			try
			{
				sess = Sessions.openSession();        
				tx = sess.beginTransaction();
				String findQuery = "FROM ElementLock";
	            List result = sess.find(findQuery); 

				return (ElementLock[])result.toArray(new ElementLock[result.size()]);
	        }          
			catch (HibernateException ex){
				throw ex;
			} 
	        finally {
	         rollback(tx);
	         Sessions.closeSession(sess);
	        }		
		}else{
	        Session sess = null;
			Transaction tx = null;
	        
			try
			{
				sess = Sessions.openSession();        
				tx = sess.beginTransaction();
                String findQuery = "FROM ElementLock where userId = "+user.getId();
                List result = sess.find(findQuery);            
				return (ElementLock[])result.toArray(new ElementLock[result.size()]);
	        }          
			catch (HibernateException ex){
				throw ex;
			} 
	        finally {
	         rollback(tx);
	         Sessions.closeSession(sess);
	        }
		}
	}
	/**
	 * Linear scan for a lock on the given element id.
	 */
	private boolean hasLock(ElementLock [] eLocks, Long childElementId){
		boolean locked = false;
		for (int x=0;x<eLocks.length;x++)
			if(childElementId.equals(eLocks[x].getElementId())){
				locked = true;
				break;}		
		return locked;
	}
	/**
	 * Locks the element and its subtree for the user, skipping ids that are already locked.
	 * Existing locks are read by getElementLocks in a separate session, outside this transaction.
	 */
	public void lockElement(Long elementId,Long userId)throws HibernateException, ServerException{
        Session sess = null;
		Transaction tx = null;
		Element element;
		try
		{
			sess = Sessions.openSession();
			tx = sess.beginTransaction();
			element=getElementById(elementId,sess);			
			ElementLock eLock;
			// 1.Check if locks on Tree	     
			Calendar rightNow = Calendar.getInstance();
			Date now = rightNow.getTime();
			ElementLock [] eLocks = getElementLocks(elementId);			
			String [] result = getChildElementIdRecursion(element).split(",");
			Long ownerElementLockId=null;
			for (int x=0;x<result.length;x++)	{
				// trim tolerates whitespace around the ids from the split.
				Long childElementId=Long.valueOf(result[x].trim());
				if(!hasLock(eLocks,childElementId)){
					eLock = new ElementLock();
					eLock.setUserId(userId);
					eLock.setElementId(childElementId);
					eLock.setTimeLocked(now);
					eLock.setOwnerElementLockId(ownerElementLockId);
					sess.save(eLock);
					// The first saved lock is flushed to obtain its generated id and becomes its
					// own owner. Later locks reference it. For example, locking 5 with children 7
					// and 8, where 7 is already locked, saves 5 with owner equal to its id, say
					// 100, skips 7, and saves 8 with owner 100.
					if (ownerElementLockId==null){
						sess.flush();
						ownerElementLockId=eLock.getId();
						eLock.setOwnerElementLockId(ownerElementLockId);
						sess.update(eLock);
					}
				}
			}
			tx.commit();
        }     
		catch (HibernateException ex){
			throw ex;
		} 
        finally {
         rollback(tx);
         Sessions.closeSession(sess);
        }		
	}
	/**
	 * Descendant locks that an earlier, separate lockElement call created have a different owner,
	 * so they are not removed.
	 */
	public void unlockElement(Long elementId) throws HibernateException, ServerException {
        Session sess = null;
		Transaction tx = null;
		try
		{
			sess = Sessions.openSession();
			tx = sess.beginTransaction();
			// the element's lock and the locks of its subtree, which point at it as their owner
			sess.delete("from ElementLock where elementId = ? or ownerElementLockId in "
					+ "(select l.id from ElementLock l where l.elementId = ?)",
					new Object [] { elementId, elementId }, 
					new Type[] { Hibernate.LONG, Hibernate.LONG });
			tx.commit();
        }          
		catch (HibernateException e) {
			throw e;
         } 
        finally {
         rollback(tx);
         Sessions.closeSession(sess);
        }
	}
	/**
	 * Reads the user's locks and calls unlockElement for each one. Each call opens its own session
	 * and commits on its own, so the outer transaction only reads. A HibernateException is caught
	 * with no action taken.
	 */
	public void unlockUserElements(User user) throws ServerException{
        Session sess = null;
		Transaction tx = null;
		try
		{
			sess = Sessions.openSession();        
			tx = sess.beginTransaction();
            String findQuery = "FROM ElementLock where userId = "+user.getId();
            List result = sess.find(findQuery);   
            for (int i=0;i<result.size();i++) {
            	unlockElement(((ElementLock)result.get(i)).getElementId());
            }
            tx.commit();        
        }          
		catch (HibernateException e) {
        } 
        finally {
         rollback(tx);
         Sessions.closeSession(sess);
        }
	}
}
