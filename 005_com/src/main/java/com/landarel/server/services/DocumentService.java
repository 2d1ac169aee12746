/*
 * Runs document operations on the Hibernate store. Each public method opens its own session
 * through Sessions and closes it in finally. Most methods load the Document or Element, check read
 * or write permission, and then either change rows or build XML through DocumentHelper's JDOM
 * trees. Deleting a document also removes its elements from the full-text index and refuses to run
 * while any of its elements is locked in ElementLockService. Methods that write begin a
 * transaction, commit it at the end, and call rollback in finally on every path.
 */
package com.landarel.server.services;

import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.Element;
import com.landarel.entity.SavedDocumentInfo;
import com.landarel.entity.Schema;
import com.landarel.entity.User;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.exception.EntityNotFoundException;
import com.landarel.exception.ServerException;
import com.landarel.exception.ServerSecurityException;
import com.landarel.server.db.Sessions;
import com.landarel.server.services.document.DocumentHelper;
import com.landarel.server.services.document.SaveDocumentWorker;
import com.landarel.server.services.fulltext.FullTextIndex;
import com.landarel.server.services.fulltext.tools.FullIndexTextFactory;
import com.landarel.server.util.LoggerIpad;
import com.landarel.util.CommonUtilities;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.ObjectNotFoundException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.type.Type;

public class DocumentService extends AbstractEntityService {

	/**
	 * The info calls below pass the acting user and the entity, so one log entry names who opened,
	 * saved, renamed or deleted what.
	 */
	private static LoggerIpad logger = new LoggerIpad(DocumentService.class.getName());
	
	/**
	 * Synchronized on this service instance. The order of steps is load, write check, lock check,
	 * then open the transaction, drop index entries and delete. Index entries are removed before
	 * the delete is committed.
	 */
	public synchronized void delete(Long docId, User user ) throws ServerException, HibernateException {
		Session ses = null;
		Transaction tx = null;
		Document document=null;
		try {           
			ses = Sessions.openSession();
			// Assigned before the checks so the log in finally can name the document. It stays
			// null if the load throws.
			document=getDocument(ses, docId);			
			checkWritePermission(ses, document, user);				
			// Throws if the root or any element of the document holds a lock. This runs before any
			// transaction is begun.
			new ElementLockService().checkFileLocked(document);
			tx = ses.beginTransaction();        
			List results = ses.find("from Element as element where element.documentId = ?", 
					docId, 
					Hibernate.LONG); 	       
			// The index is only opened when the document has elements to remove.
			if ((results != null) && (results.size() > 0)){
				// initIndex returns null on IOException. removeElementById and closeIndex both
				// skip a null index, so an index failure is logged and the delete still goes
				// ahead.
				FullTextIndex fullTextIndex = initIndex();
				for (Iterator it = results.iterator(); it.hasNext(); ) {
					Element element = (Element) it.next();
					removeElementById(fullTextIndex, element);
				}
				closeIndex(fullTextIndex);
			}
			// Hibernate's query form of delete removes every Document matching the HQL, here the
			// single one with this id.
			ses.delete("from Document as document where document.id = ?", 
						docId, 
						Hibernate.LONG); 	
			tx.commit();				
			
		} finally {			
			rollback(tx);
			logger.info(user,"Delete Document", document);
			Sessions.closeSession(ses);
		}
	}
	
	/**
	 * The document is returned only after the read check passes. wrapDocumentType then fills in
	 * rootElementId and typeUri before returning.
	 */
	public Document getDocumentById(Long documentId, User loggedUser) throws HibernateException, ServerException {
		Session ses = null;
		try {
			ses = Sessions.openSession();
			final Document document = getDocument(ses, documentId);	
			PermissionService.checkPermitted(ses, loggedUser, document, ReadEntityPermission.class);
			wrapDocumentType(ses, document);
			
			return document;

		} finally {
			Sessions.closeSession(ses);
		}
	}
	/**
	 * The type URI comes from the given element's own schema, not looked up through the root as in
	 * wrapDocumentType. A missing element id becomes EntityNotFoundException.
	 */
	public Document getDocumentOfElement(Long elementId) throws HibernateException, EntityNotFoundException {
		Session ses = null;
		try {
			ses = Sessions.openSession();
			Element element =(Element) ses.load(Element.class, elementId);
			Document doc=element.getDocument();
			doc.setTypeUri(element.getSchemaElement().getSchema().getUri());			
			return doc;
		}catch (ObjectNotFoundException ex){
			throw EntityNotFoundException.createElementNotFound(elementId);
		} finally {
			Sessions.closeSession(ses);
		}
	}
	/**
	 * Finds the root element and copies its schema URI onto the document. If rootElementId is
	 * unset, it queries for the element flagged isRoot = 1, takes the first match and stores its
	 * id on the document. If no root row exists, both typeUri and rootElementId are left
	 * unchanged.
	 */
	public static void wrapDocumentType(Session ses,Document document)throws HibernateException{
		Element root = null;
		if (document.getRootElementId()==null){
			List elements = ses.find(" from Element as element where element.documentId = ? and element.isRoot = 1",
					document.getId(),
					Hibernate.LONG);
			if (elements.size()>0) {
				root = (Element)elements.get(0);
				document.setRootElementId(root.getId());
			}
		}		
		else
			root =(Element) ses.load(Element.class, document.getRootElementId());
		if (root!= null)
			document.setTypeUri(root.getSchemaElement().getSchema().getUri());
	}
	
	/**
	 * Throws ServerSecurityException when the document has no parent directory, or when that
	 * directory's owner differs from the document's userId.
	 */
	private void checkDirectoryOwnership(Session ses, Document document) throws HibernateException, ServerSecurityException {
		Long dirId = document.getParentDirId();
		if(dirId == null) {
			throw new ServerSecurityException();
		}
		Dir dir = (Dir) ses.load(Dir.class, dirId);		
		if(!dir.getUserId().equals(document.getUserId())) {
			throw new ServerSecurityException();
		}
	}
	
	private void checkName(String name) throws ServerException {
		CommonUtilities.checkName(name);
	}
	
	/**
	 * Fails if any document in the directory has exactly this name. Because a document's own row
	 * is counted, renaming a document to its current name fails here.
	 */
	private void checkNameOriginality(Session ses, Long dirId, String docName) throws HibernateException, ServerException {
		List list = ses.find("from Document where dirId = ? and documentName = ?",
				new Object[] { dirId, docName }, 
				new Type[] { Hibernate.LONG, Hibernate.STRING });
		if(list.size() > 0) {
			throw ServerException.createDocumentAlreadyExists(docName);
		}			
	}
	
	/**
	 * Ends indexing. An IOException is logged and not rethrown, so the caller's delete still
	 * commits.
	 */
	private void closeIndex(FullTextIndex fullTextIndex ){	
		try {
			if (fullTextIndex!=null)
				fullTextIndex.doneIndexing();
		} catch (IOException ex) {
			logger.error(ex);
		}
	}
	
	/**
	 * Gets the shared index from the factory and starts indexing. The result is null when either
	 * step throws IOException, so callers must check for null.
	 */
	private FullTextIndex initIndex(){						
		FullTextIndex fullTextIndex=null;
			try {
				fullTextIndex = FullIndexTextFactory.getFullTextIndexInstance();
				fullTextIndex.initIndexing();
				
			} catch (IOException ex) {
				logger.error(ex);
				fullTextIndex=null;
			}		
		return fullTextIndex;
	}
	
	/**
	 * Reads only the ids of the arguments and reloads both entities in this session. Write
	 * permission is needed on both the document and the target directory, and the name must be
	 * free in the target directory.
	 */
	public Document move(Document document, Dir newParentDir, User user ) throws ServerException, HibernateException{
		Session ses = null;
		Transaction tx = null;
		try {
			ses = Sessions.openSession();
			tx = ses.beginTransaction();
			Document docToMove=getDocument(ses,document.getId());
			checkWritePermission(ses, docToMove, user);
			Dir targetDir = (Dir) ses.load(Dir.class, newParentDir.getId());
			checkWritePermission(ses, targetDir, user);
			checkNameOriginality(ses, targetDir.getId(), docToMove.getName());
			docToMove.setParentDirId(targetDir.getId());
			// Ownership passes to the target directory's owner, so the document's owner stays
			// equal to its directory's owner.
			docToMove.setUserId(targetDir.getUserId()); 
			ses.update(docToMove);			
			ses.flush();
			 
			tx.commit();			
			return docToMove;

		} finally {		
			rollback(tx);
			Sessions.closeSession(ses);
		}
	}
	
	/**
	 * Skips the call when the index could not be opened. A failure for one element is logged and
	 * the loop goes on.
	 */
	private void removeElementById(FullTextIndex fullTextIndex ,Element element) {	
		try {
			if (fullTextIndex!=null)
				fullTextIndex.removeElementById(element.getId());
		} catch (IOException ex) {
			logger.error(ex);
		}
		
	}
	
	/**
	 * Needs write permission, a name accepted by CommonUtilities.checkName, and a name not used by
	 * another document in the same directory.
	 */
	public Document rename(String newName, Document document, User user ) throws HibernateException, ServerException{
		Session ses = null;
		Transaction tx = null;
		try {
			ses = Sessions.openSession();
			tx = ses.beginTransaction();
			Document docToRename=getDocument(ses,document.getId());
			checkWritePermission(ses, docToRename, user);
			checkName(newName);
			checkNameOriginality(ses, docToRename.getParentDirId(), newName);
			// Detaches the loaded instance so the rename is not tracked automatically. update
			// reattaches it, and flush writes the new name.
			ses.evict(docToRename);
			docToRename.setName(newName);		
			ses.update(docToRename);			
			ses.flush();
			 
			tx.commit();			
			return docToRename;

		} finally {		
			rollback(tx);
			// Logs the caller's document argument, which still holds the old name.
			logger.info(user,"Rename Document", document);
			Sessions.closeSession(ses);
		}
	}
	
	/**
	 * A null id means a new document. Only in that case does this method set the owner and run the
	 * directory, permission and name checks. For an existing id it calls SaveDocumentWorker
	 * directly.
	 */
	public SavedDocumentInfo saveXMLDocument(final Document document, final String xml,
			final User loggedUser)
	throws Exception {
		Session ses = null;
		SavedDocumentInfo docInfo=null;
		try {
			
			ses = Sessions.openSession();
			boolean newDocument = document.getId() == null;
			if(newDocument) {
				// The owner is set before checkDirectoryOwnership, so that check requires the
				// target directory to belong to the logged user.
				document.setUserId(loggedUser.getId());
				checkDirectoryOwnership(ses, document);
				checkWritePermission(ses, document, loggedUser);
				checkName(document.getName());
				checkNameOriginality(ses, document.getParentDirId(), document.getName());
			} 
			docInfo=SaveDocumentWorker.save(ses, document, xml, newDocument);
			return docInfo;
		} catch(Exception ex) {
			logger.error(ex);
			throw ex;
		} finally {
			// Logs the saved document when the worker returned, otherwise the input document.
			logger.info(loggedUser,"Save Document", docInfo != null ? docInfo.getDocument() : document);
			Sessions.closeSession(ses);
		}
	}
	
	/**
	 * Turns Hibernate's ObjectNotFoundException into EntityNotFoundException. Since load may
	 * return a proxy, a missing row can also show up later, when a field is first read.
	 */
	public static Document getDocument(Session ses, Long id) throws EntityNotFoundException, HibernateException{
		try {
			return (Document) ses.load(Document.class, id);
		} catch(ObjectNotFoundException e) {
		    throw EntityNotFoundException.createDocumentNotFound(id);
		}
	}
	
	/**
	 * Needs a document with a root element. It builds the JDOM tree under the root in the given
	 * session, serialises it, and then undoes the CDATA wrapping.
	 */
	public static String getDocumentXML(Session ses, final Document document)
	throws Exception {
		StringBuffer xmlBuffer = new StringBuffer();
		Element root = document.getRoot();			
		DocumentHelper documentHelper =new DocumentHelper();		
		org.jdom.Element        jdomRoot = documentHelper.generateJDOMTreeForElementId(root.getId(),ses);
		org.jdom.Document     jdomDocument = new org.jdom.Document(jdomRoot);
		String results=DocumentHelper.outputXML(jdomDocument);
		results =DocumentHelper.unDoSurroundWithCDATA(results);				
		xmlBuffer.append(results);
		return xmlBuffer.toString();
	}
	
	/**
	 * For an element with no parent, returns a fixed XML document with an empty element. Otherwise
	 * it returns the parent's subtree serialised the same way as getDocumentXML.
	 */
	public String getElementParentXML(Long elementId)
	throws Exception {
		Session ses = null;
		try {		
			ses = Sessions.openSession();
			Element element =(Element) ses.load(Element.class, elementId);
			// Do Jdom version
			Long parentId=element.getParentId();
			String result ="<?xml version=\"1.0\" encoding=\"UTF8\"?>\r\n<empty/>\r\n";
			if (parentId==null){
				return result;
			}
			DocumentHelper documentHelper =new DocumentHelper();		
			org.jdom.Element      jElementParent=  documentHelper.generateJDOMTreeForElementId(parentId, ses);
			org.jdom.Document  jDoc = new org.jdom.Document(jElementParent);
			result= DocumentHelper.outputXML(jDoc);
			result =DocumentHelper.unDoSurroundWithCDATA(result);
			return result;
		} finally {
			Sessions.closeSession(ses);
		}
	}
	
	/**
	 * Returns null when the element has no parent.
	 */
	public Long getParentElementId(Long elementId)
	throws HibernateException {
		Session ses = null;
		try {		
			ses = Sessions.openSession();
			Element element =(Element) ses.load(Element.class, elementId);
			return element.getParentId();
		} finally {
			Sessions.closeSession(ses);
		}
	}


	/**
	 * The read permission is checked on the document first. Returns null when no element has this
	 * internal id, and the first match if several do.
	 */
	public Element getElementByInternalId(Long documentId, Long internalId, User loggedUser)throws HibernateException, ServerException{
		Session ses = null;		
		try {
			ses = Sessions.openSession();
			final Document document = getDocument(ses, documentId);
			PermissionService.checkPermitted(ses, loggedUser, document, ReadEntityPermission.class);			
			List elements =	ses.find("from Element as element where element.documentId = ? and element.internalId = ?",
					new Object [] { documentId, internalId },
					new Type[] { Hibernate.LONG, Hibernate.LONG });
			if (elements.size()==0)
				return null;
			else
				return (Element)elements.get(0);				
		}catch (ObjectNotFoundException ex){
			throw EntityNotFoundException.createElementNotFound(internalId);
		} finally {
			Sessions.closeSession(ses);
		}
	}
	
	/**
	 * Reloads the document by id before the read check. The log in finally then records the
	 * reloaded instance when the load succeeded.
	 */
	public String getXMLDocument(Document document,final User loggedUser)throws Exception{
		Session ses = null;
		try {
			ses = Sessions.openSession();
			document = getDocument(ses, document.getId());
			PermissionService.checkPermitted(ses, loggedUser, document, ReadEntityPermission.class);			
			
			return getDocumentXML(ses, document);
		} finally {			
			logger.info(loggedUser,"Open Document", document);
			Sessions.closeSession(ses);
		}		
	}
	
	/**
	 * Loads the element, then its document, for the read check. Either entity is still null in the
	 * finally log if its load failed.
	 */
	public String getXMLElement(Long elementId, final User loggedUser)
	throws Exception {
		Session ses = null;
		Document doc=null;
		Element element=null;
		try {		
			ses = Sessions.openSession();
			element =(Element) ses.load(Element.class, elementId);
			doc =(Document) ses.load(Document.class, element.getDocumentId());
			PermissionService.checkPermitted(ses, loggedUser, doc, ReadEntityPermission.class);
			// Do Jdom version			
			DocumentHelper documentHelper =new DocumentHelper();		
			org.jdom.Element        jElement = documentHelper.generateJDOMTreeForElementId(elementId, ses);
			org.jdom.Document     jDoc = new org.jdom.Document(jElement);
			String results= DocumentHelper.outputXML(jDoc);
			results =DocumentHelper.unDoSurroundWithCDATA(results);
			return results;
		}catch (ObjectNotFoundException ex){
			throw EntityNotFoundException.createElementNotFound(elementId);
		} finally {
			logger.info(loggedUser,"Open Tag", doc, element);
			Sessions.closeSession(ses);
		}
	}

	/**
	 * Serialises the node built by populateJDOMNode for the document's root. Unlike the tree
	 * methods above, it skips the CDATA undo step.
	 */
	public String getXMLNode(Document doc )
	throws Exception {
		Session sess = null;
		try {		
			sess = Sessions.openSession();
			DocumentHelper documentHelper =new DocumentHelper();			
			org.jdom.Element jElement = documentHelper.populateJDOMNode(documentHelper.getRoot(doc, sess).getId(), sess);
			org.jdom.Document  jDoc = new org.jdom.Document(jElement);
			return DocumentHelper.outputXML(jDoc);
		} finally {
			Sessions.closeSession(sess);
		}
	}
	/**
	 * Same as the document overload, but starts from the given element id.
	 */
	public String getXMLNode(Long elementId ) throws Exception {
		Session sess = null;
		try {
			sess = Sessions.openSession();			
			DocumentHelper documentHelper =new DocumentHelper();			
			org.jdom.Element jElement = documentHelper.populateJDOMNode(elementId, sess);
			org.jdom.Document jDoc = new org.jdom.Document(jElement);
			return DocumentHelper.outputXML(jDoc);
		} finally {
			Sessions.closeSession(sess);
		}
		
	}

	/**
	 * Serialises the tree returned by generateJDOMSkeletForDocumentId. No CDATA undo step is
	 * applied.
	 */
	public String getXMLSkelet(Long documentId)
	throws Exception {
		Session ses = null;
		try {		
			ses = Sessions.openSession();			
			DocumentHelper documentHelper =new DocumentHelper();		
			org.jdom.Element        jElement = documentHelper.generateJDOMSkeletForDocumentId(documentId, ses);
			org.jdom.Document     jDoc = new org.jdom.Document(jElement);
			String results= DocumentHelper.outputXML(jDoc);
			return results;
		} finally {
			Sessions.closeSession(ses);
		}
	}
	
	/**
	 * Follows root, then schema element, then schema, and needs a document with a root element.
	 */
	public Schema getSchemaByDocumentId(final Long documentId)
	throws Exception {
		Session ses = null;		
		try {
			ses = Sessions.openSession();
			Document document = getDocument(ses, documentId);
			return document.getRoot().getSchemaElement().getSchema();
		} 
		finally {			
			Sessions.closeSession(ses);
		}		
	}
}
