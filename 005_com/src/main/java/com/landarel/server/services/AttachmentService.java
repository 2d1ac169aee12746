/*
 * Stores and serves attachments, where each AttachmentLife record links an owner id, an optional
 * document and a content file on disk. Content is written by resetContent followed by repeated
 * appendAttachmentContentBlock calls. It is read block by block through
 * readAttachmentContentBlock: the first call opens a session, and later calls reuse it through two
 * per-instance maps keyed by attachment id. Because of this, one reading sequence must go through
 * the same service object. Changes are guarded by checkWritable or an owner comparison, reads by
 * document read permission, and the other methods open and close their own session.
 */
package com.landarel.server.services;

import com.landarel.entity.Attachment;
import com.landarel.entity.AttachmentLife;
import com.landarel.entity.AttachmentsHelper;
import com.landarel.entity.Document;
import com.landarel.entity.User;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.entity.permission.WriteEntityPermission;
import com.landarel.exception.ServerException;
import com.landarel.exception.ServerSecurityException;
import com.landarel.server.db.Sessions;
import com.landarel.server.util.LoggerIpad;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.io.FileUtils;

public class AttachmentService extends AbstractEntityService {
  
    protected static LoggerIpad logger = new LoggerIpad(AttachmentService.class.getName());
	
	/**
	 * Attachment objects loaded by the first block read, kept until the end of content or an
	 * error; each is paired with the sessionCache entry under the same id.
	 */
	private HashMap attachmentCache = new HashMap();
	/**
	 * Sessions left open between block reads for the attachments in attachmentCache; they are
	 * closed only through closeCachedSession.
	 */
	private HashMap sessionCache = new HashMap();
	
	public AttachmentService() {
		super();
	}

	/**
	 * Appends data to the end of the content file, because the stream is opened in append mode;
	 * calling resetContent first starts from an empty file. The access is logged in finally
	 * whether or not the write succeeded, with a null document if loading failed.
	 */
	public void appendAttachmentContentBlock(User user, Long id, byte[] data) throws HibernateException, IOException, ServerSecurityException {
		Session ses = null;
		AttachmentLife attachmentLife = null;
		try {
			ses = Sessions.openSession();
			attachmentLife = (AttachmentLife) ses.load(AttachmentLife.class, id);
			checkWritable(ses, user, attachmentLife);
			OutputStream targetStream = new BufferedOutputStream(new FileOutputStream(attachmentLife.getFilePath(), true));
			targetStream.write(data);
			targetStream.close();
		} 
		catch (HibernateException e) {
			logger.error("db err: ", e);
			throw e;
		} 
		catch (IOException e1) {
			logger.error("io err: ", e1);
			throw e1;
		}
		finally {
			Document doc = attachmentLife != null ? attachmentLife.getDocument() : null;
			logger.info(user, "Write Attachment Block", doc , attachmentLife);
			Sessions.closeSession(ses);
		}
	}
	/**
	 * The user must own both the document and the attachment, compared by user id, before the
	 * document id is set and committed.
	 */
	public void attach(Long documentId, Long attachmentId, User user) throws HibernateException, ServerSecurityException {
		Session ses = null;
		Transaction tx = null;
		AttachmentLife attachmentLife = null;
		try {
			ses = Sessions.openSession();
			Document document = (Document) ses.load(Document.class, documentId);
			if (!user.getId().equals(document.getUserId()))
				throw ServerSecurityException.createNotOwner(user, document);
			attachmentLife = (AttachmentLife) ses.load(AttachmentLife.class, attachmentId);
			if (!user.getId().equals(attachmentLife.getUserId()))
				throw ServerSecurityException.createNotOwner(user, attachmentLife);
			tx = ses.beginTransaction();
			attachmentLife.setDocumentId(documentId);
			ses.update(attachmentLife);
			tx.commit();

		} finally {
			rollback(tx);
			Document doc = attachmentLife != null ? attachmentLife.getDocument() : null;
			logger.info(user, "Binding Attachment to Document", doc , attachmentLife);
			Sessions.closeSession(ses);
		}
	}
	/**
	 * The content and the record of an attachment are changed by its owner, or by a user who may
	 * write the document that holds it.
	 */
	private static void checkWritable(Session ses, User user, AttachmentLife attachmentLife) throws HibernateException, ServerSecurityException {
		// The owner always passes. Anyone else needs the attachment to be bound to a document and
		// needs write permission on it, so an unbound attachment is writable only by its owner.
		if (!user.getId().equals(attachmentLife.getUserId()) && (attachmentLife.getDocument() == null
				|| !PermissionService.isPermitted(ses, user, attachmentLife.getDocument(), WriteEntityPermission.class)))
			throw ServerSecurityException.createNotOwner(user, attachmentLife);
	}
    /**
     * Removes both cache entries before closing, so the id is dropped even when close fails;
     * nothing happens when no session is cached for the id.
     */
    private void closeCachedSession(Long id) {	    	
		Session cachedSession = (Session) sessionCache.get(id);
		if (cachedSession != null) {
		    try {
				attachmentCache.remove(id);
				sessionCache.remove(id);		    	
				cachedSession.close();
			} catch (HibernateException hex) {
				logger.error("close session error", hex);
			}
		}
    }

	/**
	 * Requires read permission on the source's document. A new record is saved for target first,
	 * and its returned id names the copied file in the source file's directory, e.g. new id 42
	 * gives <source dir>/42. Hibernate and IO failures are logged and return null.
	 */
	public Long copyAttachment(Attachment source, Attachment target, User user) throws ServerException {
		Session ses = null;
		try {
			logger.debug("Copy " + source + " to " + target);
			ses = Sessions.openSession();
			Document doc = DocumentService.getDocument(ses, source.getDocumentId());
			if (PermissionService.isPermitted(ses, user, doc, ReadEntityPermission.class) == false) throw ServerSecurityException.createNotPermitted(user, doc, ReadEntityPermission.class); 
			AttachmentLife persistSource = (AttachmentLife) ses.load(AttachmentLife.class, source.getId());
			Long result = saveAttachment(target, user);
			File srcFile = new File(persistSource.getFilePath());
			File targetFile = new File(srcFile.getParent(), result.toString());
			logger.debug("\tCopying " + srcFile + " to " + targetFile);
			FileUtils.copyFile(srcFile, targetFile);
			return result;
		}
		catch (HibernateException ex) {
			logger.error(ex);
			return null;
		}
		catch (IOException ex) {
			logger.error(ex);
			return null;
		}
		finally {
			Sessions.closeSession(ses);
		}
	}
	/**
	 * Only the owner may delete. The record deletion is committed before AttachmentsHelper.delete
	 * is called, so a failed commit skips that call.
	 */
	public void deleteAttachment(Long attachmentId, User user) throws HibernateException, IOException, ServerSecurityException {
		Session ses = null;
		Transaction tx = null;
		try {
			ses = Sessions.openSession();
			AttachmentLife attachmentLife = (AttachmentLife) ses.load(AttachmentLife.class, attachmentId);
			if (!user.getId().equals(attachmentLife.getUserId()))
				throw ServerSecurityException.createNotOwner(user, attachmentLife);
			tx = ses.beginTransaction();
			ses.delete(attachmentLife);
			tx.commit();
			AttachmentsHelper.delete(attachmentId);

		} finally {
			rollback(tx);
			Sessions.closeSession(ses);
		}
	}
	/**
	 * Hibernate failures are logged and return null instead of throwing.
	 */
	public Attachment getAttachment(Long id) {
		Session ses = null;
		try {
			logger.debug("getAtt...");
			ses = Sessions.openSession();
			AttachmentLife attachmentLife = (AttachmentLife) ses.load(AttachmentLife.class, id);
			Attachment attachment = new Attachment(attachmentLife);
			return attachment;
		} 
		catch (HibernateException e) {
			logger.error("db err: " + e);
			return null;
		} finally {
			Sessions.closeSession(ses);
		}
	}
	/**
	 * Returns an empty array when the document has no attachments; each record is wrapped in a new
	 * Attachment in query order.
	 */
	public Attachment[] getAttachments(Long documentId) throws HibernateException {
		Session ses = null;
		try {
			ses = Sessions.openSession();
			List list = ses.find("from AttachmentLife as attach where attach.documentId = ?", documentId, Hibernate.LONG);
			Attachment[] atts = new Attachment[list.size()];
			for (int i = 0; i < list.size(); i++) {
				AttachmentLife attachmentLife = (AttachmentLife) list.get(i);
				atts[i] = new Attachment(attachmentLife);
			}
			return atts;
		} finally {
			Sessions.closeSession(ses);
		}
	}
	/**
	 * Call first with isFirst true, then with false until null comes back. The first call ends any
	 * earlier sequence for the id, opens a session and caches it together with the loaded
	 * attachment; later calls read the next block from the cached object. Read permission is
	 * checked on every call, but only when the attachment has a document. A call with false and
	 * nothing cached returns null.
	 */
	public byte[] readAttachmentContentBlock(User user, Long id, boolean isFirst) {
		byte result[] = (byte[]) null;
		AttachmentLife cachedAttachment = null;
		try {
			if (isFirst) {
				closeCachedSession(id);
				Session cachedSession = Sessions.openSession();
				sessionCache.put(id, cachedSession);
				cachedAttachment = (AttachmentLife) cachedSession.load(AttachmentLife.class, id);
				attachmentCache.put(id, cachedAttachment);
				if (cachedAttachment.getDocument() != null)
					PermissionService.checkPermitted(cachedSession, user, cachedAttachment.getDocument(), ReadEntityPermission.class);
				result = cachedAttachment.readFirstContentBlock();
				logger.info(user, "Read First Attachment Block", cachedAttachment.getDocument(), cachedAttachment);
			} else {
				cachedAttachment = (AttachmentLife) attachmentCache.get(id);
				if (cachedAttachment != null) {
					if (cachedAttachment.getDocument() != null)
						PermissionService.checkPermitted((Session) sessionCache.get(id), user, cachedAttachment.getDocument(), ReadEntityPermission.class);
					result = cachedAttachment.readNextContentBlock();
					logger.info(user, "Read Attachment Block", cachedAttachment.getDocument(), cachedAttachment);
				}
			}
			// The null test short-circuits before cachedAttachment is used, and clearing the cache
			// at end of content means the next read needs a new first call.
			if ((result == null) || cachedAttachment.isEndOfContent()) {
			    closeCachedSession(id);
			}
		} catch (Exception e) {
			logger.error("Error: " + e);
		    closeCachedSession(id);
		}
		return result;
	}
	/**
	 * Replaces the content file with an empty one after the write check. Database and IO errors
	 * are only logged, while a permission refusal is thrown.
	 */
	public void resetContent(User user, Long id) throws ServerSecurityException {
		Session ses = null;
		try {				
			logger.debug("resetAtt...");
			ses = Sessions.openSession();			
			AttachmentLife attachmentLife = (AttachmentLife) ses.load(AttachmentLife.class, id);			
			checkWritable(ses, user, attachmentLife);
			File file = new File(attachmentLife.getFilePath());
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		} 
		catch (HibernateException e) {
		    logger.error("db err: " + e);
		} 
		catch (IOException e1) {
		    logger.error("io err: " + e1);
		} finally {
			Sessions.closeSession(ses);
		}
	}
	/**
	 * Without an id, a new record is created and owned by user. With an id, the stored record must
	 * be writable and keeps its original owner. It is evicted so that a new object with the same
	 * id can go to saveOrUpdate, which Hibernate refuses while another instance with that id is
	 * attached to the session. Hibernate errors return null.
	 */
	public Long saveAttachment(Attachment attachment, User user) throws ServerSecurityException {
		Session ses = null;		
		Transaction tx = null;
		try {
			logger.debug("saveAtt...");
			ses = Sessions.openSession();
			Long owner = user.getId();
			if (attachment.getId() != null) {
				AttachmentLife existing = (AttachmentLife) ses.load(AttachmentLife.class, attachment.getId());
				checkWritable(ses, user, existing);
				owner = existing.getUserId();
				ses.evict(existing);
			}
			AttachmentLife attachmentLife = new AttachmentLife();
			attachmentLife.setId(attachment.getId());
			attachmentLife.setDocumentId(attachment.getDocumentId());
			attachmentLife.setName(attachment.getName());
			attachmentLife.setType(attachment.getType());
			attachmentLife.setUserId(owner);		
			tx = ses.beginTransaction();		
			ses.saveOrUpdate(attachmentLife);
			// Reloads the record's state from the database before the commit.
			ses.refresh(attachmentLife);
			logger.debug("attach.docID = " + attachmentLife.getDocumentId());
			tx.commit();
			return attachmentLife.getId();
		} 
		catch (HibernateException e) {
		    e.printStackTrace();
		    logger.error("db err: " + e);
		    return null;
		} finally {
			rollback(tx);
			Sessions.closeSession(ses);
		}
	}
}
