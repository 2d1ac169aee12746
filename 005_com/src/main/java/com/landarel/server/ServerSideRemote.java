/*
 * Exposes the server's operations to remote clients over Java RMI and routes each call to a
 * service object for directories, documents, queries, schemas, attachments, users, permissions,
 * shortcuts or element locks. A typical method first checks the caller's session id with
 * LoginService: a plain login check for reads, a write-mode check for changes. It then resolves
 * the logged user, calls the matching service, and on failure logs the argument and throws a
 * ServerException. The file-entity operations pick a service by testing the entity's runtime type
 * in a fixed order. The service instances are shared by all calls on one exported object, and the
 * LoginService can be swapped through its setter.
 */
package com.landarel.server;

import com.landarel.entity.Attachment;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.Element;
import com.landarel.entity.ElementLock;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Permission;
import com.landarel.entity.PossibleAttributeValue;
import com.landarel.entity.Query;
import com.landarel.entity.QueryTransformation;
import com.landarel.entity.SavedDocumentInfo;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;
import com.landarel.entity.SchemaElementRelation;
import com.landarel.entity.Shortcut;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.entity.permission.UserManagementPermission;
import com.landarel.exception.EntityNotFoundException;
import com.landarel.exception.NotLoggedUserException;
import com.landarel.exception.ServerException;
import com.landarel.exception.ServerSecurityException;
import com.landarel.search.SearchRequest;
import com.landarel.server.services.AttachmentService;
import com.landarel.server.services.DirectoryService;
import com.landarel.server.services.DocumentService;
import com.landarel.server.services.EchoService;
import com.landarel.server.services.ElementLockService;
import com.landarel.server.services.LoginService;
import com.landarel.server.services.PermissionService;
import com.landarel.server.services.QueryService;
import com.landarel.server.services.SchemaService;
import com.landarel.server.services.SearchService;
import com.landarel.server.services.ShortcutService;
import com.landarel.server.services.UserService;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.MUID;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * The usual error shape here: a ServerException from a service is logged and rethrown unchanged,
 * while any other Throwable is logged and replaced by a new ServerException. Methods that catch
 * only Throwable also turn a ServerException into a new one.
 */
public class ServerSideRemote extends UnicastRemoteObject implements IServerSideRemote { // UnicastRemoteObject is implementator of java.io.Serializable
    /**
     * Static, so one logger serves every instance; each message carries the call's arguments as
     * context for the stack trace.
     */
    private static Logger logger = Logger.getLogger(ServerSideRemote.class.getName());

    /**
     * Created once in the constructor and shared by every remote call on this instance, so any
     * state these services keep is seen by all clients of this object.
     */
    private AttachmentService attachmentService;
    private DocumentService documentService;
    private EchoService echoService;
    /**
     * Initialized at declaration rather than in the constructor, and it is the only service with a
     * setter, so it can be replaced after construction; every session check and user lookup goes
     * through whichever instance is set.
     */
    private LoginService loginService = new LoginService();
    private QueryService queryService;
    private SchemaService schemaService;
    private SearchService searchService;
    private UserService userService;
    private ElementLockService elementLockService;

    /**
     * The UnicastRemoteObject constructor exports this object for remote calls, which is why it
     * can throw RemoteException before any service exists.
     */
    public ServerSideRemote() throws RemoteException {
        super();

        echoService        = new EchoService();
        schemaService      = new SchemaService();
        documentService    = new DocumentService();
        searchService      = new SearchService();
        userService        = new UserService();
        queryService       = new QueryService();
        attachmentService  = new AttachmentService();
        elementLockService = new ElementLockService();

        // A static call, so it runs again each time a ServerSideRemote is constructed, after the
        // services above are created.
        PermissionService.initialize();
    }

    /**
     * Write-mode check first, so a read-only session fails with NotLoggedUserException before the
     * attachment service is touched.
     */
    public void attach(Long documentId, Long attachmentId, MUID sesId) throws ServerException {
        checkLoggedInWriteMode(sesId);

        try {
            // The logged user is looked up inside the try, so a failure in that lookup is logged
            // and wrapped like a failure in attach itself.
            attachmentService.attach(documentId, attachmentId, loginService.getLoggedUser(sesId));
        } catch (ServerException ex) {
            logger.error(documentId + ", " + attachmentId, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error(documentId + ", " + attachmentId, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Passes both the user whose password changes and the logged-in caller, so the service can
     * compare the two; no old password is needed here.
     */
    public void changePassword(IUser user, String newPasswordDigest, MUID sesId) throws ServerException {
        checkLoggedInWriteMode(sesId);

        try {
            userService.changePassword(user, loginService.getLoggedUser(sesId), newPasswordDigest);
        } catch (ServerException ex) {
            logger.error("Change password", ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error("Change password", ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * This overload passes the old password digest in place of the caller, so the check rests on
     * that digest rather than on who is logged in.
     */
    public void changePassword(IUser user, String oldPasswordDigest, String newPasswordDigest, MUID sesId) throws ServerException {
        checkLoggedInWriteMode(sesId);

        try {
            userService.changePassword(oldPasswordDigest, newPasswordDigest, user);
        } catch (ServerException ex) {
            logger.error("Change password", ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error("Change password", ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Used by read-only operations; a session that is logged in but in read-only mode passes this
     * check.
     */
    private void checkLogged(MUID sesId) throws NotLoggedUserException {
        if (!loginService.isLogged(sesId)) {
            throw new NotLoggedUserException();
        }
    }

    /**
     * Used by every operation that changes data; a session opened in read-only login mode fails
     * here with the same exception as a session that is not logged in.
     */
    private void checkLoggedInWriteMode(MUID sesId) throws NotLoggedUserException {
        if (!loginService.isLoggedInWriteMode(sesId)) {
            throw new NotLoggedUserException();
        }
    }

    /**
     * Returns the Long from the attachment service unchanged.
     */
    public Long copyAttachment(Attachment source, Attachment target, MUID sesId) throws ServerException {
        checkLoggedInWriteMode(sesId);

        try {
            return attachmentService.copyAttachment(source, target, loginService.getLoggedUser(sesId));
        } catch (ServerException ex) {
            logger.error(source + " " + target, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error(source + " " + target, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Dispatches on the entity's runtime type, and the first matching instanceof wins. For Query,
     * QueryTransformation and Attachment the id from the save is written back onto the object that
     * was passed in, and that same object is returned.
     */
    public IFileEntity createFile(IFileEntity file, MUID sesId) throws ServerException, RemoteException {
        checkLoggedInWriteMode(sesId);

        // Resolved before the try, so anything this lookup throws reaches the caller without being
        // logged here.
        User user = loginService.getLoggedUser(sesId);

        try {
            // Only the parent id is known, so a bare Dir carrying just that id stands in for the
            // parent when the directory service is called.
            if (file instanceof Dir) {
                Dir parentDir = new Dir();
                parentDir.setId(file.getParentDirId());

                // The logged user is not handed to the directory service in this branch.
                return DirectoryService.createDirectory(file.getName(), parentDir);
            } else if (file instanceof Document) {
                // Caught by the Throwable branch below, so the client sees a ServerException
                // rather than UnsupportedOperationException.
                throw new UnsupportedOperationException();
            } else if (file instanceof Query) {
                Query q = (Query) file;
                Long newId = queryService.saveQuery(q, user);
                q.setId(newId);

                return q;
            } else if (file instanceof QueryTransformation) {
                QueryTransformation qt = (QueryTransformation) file;
                Long newId = queryService.saveTransformation(qt, user);
                qt.setId(newId);

                return qt;
            } else if (file instanceof Attachment) {
                Attachment att = (Attachment) file;
                Long newId = attachmentService.saveAttachment(att, user);
                att.setId(newId);

                return att;
            } else if (file instanceof Shortcut) {
                // Unlike the branches above, the shortcut service's own return value is passed
                // back.
                return ShortcutService.saveShortcut((Shortcut) file, user);
            } else {
                // An unknown entity type becomes IllegalArgumentException, which the Throwable
                // branch logs and turns into a ServerException.
                throw new IllegalArgumentException(file.toString());
            }
        } catch (ServerException ex) {
            logger.error("Create " + file, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error("Create " + file, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Returns the User the service gives back, not the argument.
     */
    public User createUser(User user, MUID sesId) throws ServerException, RemoteException {
        checkLoggedInWriteMode(sesId);

        try {
            return userService.createUser(user, new String[0]);
        } catch (ServerException ex) {
            logger.error(user, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error(user, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Dir and Shortcut are handed to their services as objects; the other types are deleted by id
     * alone. The instanceof order matters in the same way as in createFile.
     */
    public void deleteFile(IFileEntity file, MUID sesId) throws ServerException, RemoteException {
        checkLoggedInWriteMode(sesId);

        User user = loginService.getLoggedUser(sesId);

        try {
            if (file instanceof Dir) {
                DirectoryService.deleteDirectory((Dir) file, user);
            } else if (file instanceof Document) {
                documentService.delete(file.getId(), user);
            } else if (file instanceof Query) {
                queryService.deleteQuery(file.getId(), user);
            } else if (file instanceof QueryTransformation) {
                queryService.deleteTransformation(file.getId(), user);
            } else if (file instanceof Attachment) {
                attachmentService.deleteAttachment(file.getId(), user);
            } else if (file instanceof Shortcut) {
                ShortcutService.deleteShortcut((Shortcut) file, user);
            } else {
                throw new IllegalArgumentException(file.toString());
            }
        } catch (ServerException ex) {
            logger.error("Delete file " + file, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error("Delete file " + file, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Catches Exception rather than Throwable, so an Error from the schema service leaves this
     * method without being logged or wrapped. The Document array comes straight from the service.
     */
    public Document[] deleteSchema(String uri, MUID sesId) throws ServerException {
        checkLoggedInWriteMode(sesId);

        try {
            return schemaService.checkAndDeleteSchema(uri);
        } catch (ServerException ex) {
            logger.error(uri, ex);
            throw ex;
        } catch (Exception ex) {
            logger.error(uri, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public void deleteUser(User user, MUID sesId) throws ServerException, RemoteException {
        checkLoggedInWriteMode(sesId);

        try {
            userService.deleteUser(user);
        } catch (ServerException ex) {
            logger.error(user, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error(user, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Gives back the caller's own session id once checkLogged passes, so a client can use it as a
     * liveness and session probe.
     */
    public MUID echo(String message, MUID sesId) throws ServerException {
        checkLogged(sesId);
        return sesId;
    }

    /**
     * Only a Throwable catch, so even a ServerException from the service is logged and replaced by
     * a new ServerException built from its message.
     */
    public Attachment[] getAttachments(Long documentId, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return attachmentService.getAttachments(documentId);
        } catch (Throwable ex) {
            logger.error(documentId, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public SchemaAttribute getAttribute(Long id, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return schemaService.getAttribute(id);
        } catch (Throwable ex) {
            logger.error(id, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public SchemaAttribute[] getAttributesForSchemaElement(Long schemaElementId, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return schemaService.getAttributesForSchemaElement(schemaElementId);
        } catch (Throwable ex) {
            logger.error(schemaElementId, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * The short filter is passed through unchanged; the logged user is supplied so the directory
     * service can decide what the caller sees.
     */
    public IFileEntity[] getDirectoryContent(Dir directory, short filter, MUID sesId) throws ServerException, RemoteException {
        checkLogged(sesId);

        try {
            return DirectoryService.getDirectoryContent(directory, filter, loginService.getLoggedUser(sesId));
        } catch (ServerException ex) {
            logger.error(directory, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error(directory, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * An EntityNotFoundException is rethrown as it is, so the client can still tell a missing
     * entity apart; any other ServerException falls into the Throwable branch and is rebuilt from
     * its message.
     */
    public Document getDocumentOfElement(Long elementId, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return documentService.getDocumentOfElement(elementId);
        } catch (EntityNotFoundException ex) {
            logger.error(elementId, ex);
            throw ex;
        } catch (Throwable e) {
            logger.error(elementId, e);
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * Both ids are included in the log message, since the internal id is only meaningful together
     * with its document.
     */
    public Element getElementByInternalId(Long documentId, Long internalId, MUID sesId) throws ServerException, RemoteException {
        checkLogged(sesId);

        try {
            User user = loginService.getLoggedUser(sesId);
            return documentService.getElementByInternalId(documentId, internalId, user);
        } catch (ServerException ex) {
            logger.error("Get element by internal id: " + documentId + " " + internalId, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error("Get element by internal id: " + documentId + " " + internalId, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public String getElementParentXML(Long elementId, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return documentService.getElementParentXML(elementId);
        } catch (Throwable e) {
            logger.error(elementId, e);
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * The raw Class argument is passed through to DirectoryService together with the logged user.
     */
    public Object[] getEntityPath(Class cl, Long id, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return DirectoryService.getEntityPath(cl, id, loginService.getLoggedUser(sesId));
        } catch (ServerException ex) {
            logger.error(cl + ", " + id, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error(cl + ", " + id, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Arrays.asList makes the log show the id values rather than the array's identity.
     */
    public Object[] getEntityPaths(Class cl, Long[] ids, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return DirectoryService.getEntityPaths(cl, ids, loginService.getLoggedUser(sesId));
        } catch (ServerException ex) {
            logger.error(cl + ", " + Arrays.asList(ids), ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error(cl + ", " + Arrays.asList(ids), ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Wraps with the Throwable itself rather than only its message, unlike most methods here.
     */
    public UserPermission[] getEntityPermissions(IOwnedEntity entity, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return PermissionService.getPermissions(entity);
        } catch (Throwable ex) {
            logger.error(entity, ex);
            throw new ServerException(ex);
        }
    }

    /**
     * Compares classes with ==, so only the exact classes listed match. An instance's subclass, or
     * any other class, falls through to IllegalArgumentException. Only the Document, Query and
     * Shortcut lookups receive the logged user.
     */
    public IFileEntity getFileById(Class fileClass, Long fileId, MUID sesId) throws ServerException, RemoteException {
        checkLogged(sesId);

        User user = loginService.getLoggedUser(sesId);

        try {
            // Directories cannot be fetched by id here; the exception is wrapped by the Throwable
            // branch.
            if (fileClass == Dir.class) {
                throw new UnsupportedOperationException();
            } else if (fileClass == Document.class) {
                return documentService.getDocumentById(fileId, user);
            } else if (fileClass == Query.class) {
                // A static call on QueryService, while the transformation lookup below goes
                // through the instance field.
                return QueryService.getQueryById(fileId, user);
            } else if (fileClass == QueryTransformation.class) {
                return queryService.getTransformationById(fileId);
            } else if (fileClass == Attachment.class) {
                return attachmentService.getAttachment(fileId);
            } else if (fileClass == Shortcut.class) {
                return ShortcutService.getShortcutById(fileId, user);
            } else {
                throw new IllegalArgumentException(fileClass.toString());
            }
        } catch (ServerException ex) {
            logger.error("get file " + fileClass + " " + fileId, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error("get file " + fileClass + " " + fileId, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Exposes the shared LoginService so other server code can work with the same sessions this
     * object checks.
     */
    public LoginService getLoginService() {
        return loginService;
    }

    /**
     * Wraps with the Throwable itself, not just its message.
     */
    public Long getParentElementId(Long elementId, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return documentService.getParentElementId(elementId);
        } catch (Throwable e) {
            logger.error(elementId, e);
            throw new ServerException(e);
        }
    }

    /**
     * Checks the user passed in, not the caller, so a logged-in client can ask about any user's
     * permission class.
     */
    public boolean getPermitted(Class permissionClass, IUser user, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return PermissionService.isPermitted(user, permissionClass);
        } catch (Throwable ex) {
            logger.error(permissionClass, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Delegates the whole entity array in one call; the service's boolean array is returned
     * unchanged.
     */
    public boolean[] getPermitted(IOwnedEntity[] entities, IUser user, Class permissionClass, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return PermissionService.getPermitted(entities, user, permissionClass);
        } catch (Throwable ex) {
            logger.error(user, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * getVisibleUsers repeats the login check and wraps its own failures, so the candidate users
     * are only those visible to the caller.
     */
    public UserPermission[] getExactlyEntityPermitted(IOwnedEntity entity, Class permissionClass, MUID sesId) throws ServerException, RemoteException {
        checkLogged(sesId);

        try {
            return PermissionService.getExactlyEntityPermittes(entity, getVisibleUsers(sesId), permissionClass);
        } catch (Throwable ex) {
            logger.error(ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public PossibleAttributeValue getPossibleAttributeValue(Long id, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return schemaService.getPossibleAttributeValue(id);
        } catch (Throwable ex) {
            logger.error(id, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public PossibleAttributeValue[] getPossibleAttributeValuesForAttribute(Long attributeId, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return schemaService.getPossibleAttributeValuesForAttribute(attributeId);
        } catch (Throwable ex) {
            logger.error(attributeId, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Passes the caller's id, while getQueryTransformationHeaders below passes the whole User.
     */
    public Query[] getQueryList(MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return queryService.getQueryList(loginService.getLoggedUser(sesId).getId());
        } catch (Throwable ex) {
            logger.error("get query list", ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public QueryTransformation[] getQueryTransformationHeaders(MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return queryService.getTransformationHeaders(loginService.getLoggedUser(sesId));
        } catch (Throwable ex) {
            logger.error("get transform list", ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * No try block, so anything thrown by the registry reaches the client unlogged and unwrapped.
     */
    public Permission[] getRegisteredPermissions(MUID sesId) throws ServerException {
        checkLogged(sesId);

        return PermissionRegistry.getRegisteredPermissions();
    }

    /**
     * Like getRegisteredPermissions, there is no try here, so schema service failures are neither
     * logged nor wrapped.
     */
    public String getSchema(String url, MUID sesId) throws ServerException {
        checkLogged(sesId);

        return schemaService.getSchema(url);
    }

    public SchemaElement getSchemaElement(Long id, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return schemaService.getSchemaElement(id);
        } catch (Throwable ex) {
            logger.error(id, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Delegates to getSchemaElementChildren and returns the relations for the given parent id.
     */
    public SchemaElementRelation[] getSchemaElementChildrenForParent(Long id, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return schemaService.getSchemaElementChildren(id);
        } catch (Throwable ex) {
            logger.error("Get children for " + id, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public SchemaElement[] getSchemaElements(String schemaURI, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return schemaService.getSchemaElements(schemaURI);
        } catch (Throwable ex) {
            logger.error(schemaURI, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public Schema[] getSchemas(MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return schemaService.getSchemas();
        } catch (Throwable ex) {
            logger.error("Get schemas ", ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public Long[] getUserChildIdentifiers(IUser user, MUID sesId) throws ServerException, RemoteException {
        checkLogged(sesId);

        try {
            return userService.getChildIds(user);
        } catch (Throwable ex) {
            logger.error(user, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public Dir[] getUserDirectories(User user, MUID sesId) throws ServerException, RemoteException {
        checkLogged(sesId);

        try {
            return DirectoryService.getUserDirectories(user, loginService.getLoggedUser(sesId));
        } catch (ServerException ex) {
            logger.error("Get directories for " + user, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error("Get directories for " + user, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public Long[] getUserParentIdentifiers(IUser user, MUID sesId) throws ServerException, RemoteException {
        checkLogged(sesId);

        try {
            return userService.getParentIds(user);
        } catch (Throwable ex) {
            logger.error(user, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Returns every user the service lists, with no filtering by caller; getVisibleUsers below is
     * the caller-filtered variant.
     */
    public IUser[] getUsers(MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return userService.getUsers();
        } catch (Throwable ex) {
            logger.error("", ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Also called from getExactlyEntityPermitted. Failures are wrapped with the Throwable itself.
     */
    public IUser[] getVisibleUsers(MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return userService.getVisibleUsers(loginService.getLoggedUser(sesId));
        } catch (Throwable ex) {
            logger.error("", ex);
            throw new ServerException(ex);
        }
    }

    /**
     * The logged user is passed as the owner argument of the document lookup.
     */
    public String getXMLDocument(Document document, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            User owner = loginService.getLoggedUser(sesId);
            return documentService.getXMLDocument(document, owner);
        } catch (ServerException ex) {
            logger.error(document, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error(document, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public String getXMLElement(Long elementId, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return documentService.getXMLElement(elementId, loginService.getLoggedUser(sesId));
        } catch (ServerException e) {
            logger.error(elementId, e);
            throw e;
        } catch (Throwable e) {
            logger.error(elementId, e);
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * One overload takes a Document object and the other an element id; both keep a
     * ServerException from the service unchanged.
     */
    public String getXMLNode(Document doc, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return documentService.getXMLNode(doc);
        } catch (ServerException e) {
            logger.error(doc, e);
            throw e;
        } catch (Throwable e) {
            logger.error(doc, e);
            throw new ServerException(e.getMessage());
        }
    }

    public String getXMLNode(Long elementId, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return documentService.getXMLNode(elementId);
        } catch (ServerException e) {
            logger.error(elementId, e);
            throw e;
        } catch (Throwable e) {
            logger.error(elementId, e);
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * The search runs with the caller as user, so the result can depend on who asks.
     */
    public String getXMLSearchResult(SearchRequest searchRequest, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            User loggedUser = loginService.getLoggedUser(sesId);

            return searchService.getXMLSearchResult(searchRequest, loggedUser);
        } catch (ServerException ex) {
            logger.error(searchRequest, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error(searchRequest, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Only a Throwable catch, so any ServerException from the service is rebuilt from its message.
     */
    public String getXMLSkelet(Long documentId, MUID sesId) throws ServerException {
        checkLogged(sesId);

        try {
            return documentService.getXMLSkelet(documentId);
        } catch (Throwable e) {
            logger.error(documentId, e);
            throw new ServerException(e.getMessage());
        }
    }

    /**
     * Has no login check of its own, so it can be called with any id; a failure inside
     * LoginService is wrapped rather than reported as false.
     */
    public boolean isLogged(MUID sesId) throws ServerException {
        try {
            return loginService.isLogged(sesId);
        } catch (Throwable ex) {
            logger.error("isLogged", ex);
            throw new ServerException(ex);
        }
    }

    /**
     * Resumes or validates a session by its id, without the lock release that the password login
     * below performs.
     */
    public MUID login(MUID uid) throws NotLoggedUserException {
        return loginService.login(uid);
    }

    /**
     * The session is created first, and only then can its user be resolved to release that user's
     * element locks.
     */
    public MUID login(String login, String password, int mode) throws ServerException {
        MUID result =  loginService.login(login, password, mode);
        // any mode other than read-only releases the locks the user still holds
        if (mode != READ_ONLY_LOGIN_MODE) {
            // Uses the two-argument lookup on the freshly returned session id; any failure here
            // propagates after the login has already succeeded.
            elementLockService.unlockUserElements(loginService.getLoggedUser(result, true));
        }
        return result;
    }

    /**
     * No session check and no wrapping: whatever LoginService.logout throws goes straight to the
     * caller.
     */
    public void logout(MUID sesId) throws ServerException {
        loginService.logout(sesId);
    }

    /**
     * Dispatches on runtime type in the same order as the other file operations. Attachments
     * cannot be moved, and that exception is wrapped as a ServerException.
     */
    public void moveFile(IFileEntity file, Dir parent, MUID sesId) throws ServerException, RemoteException {
        checkLoggedInWriteMode(sesId);

        User user = loginService.getLoggedUser(sesId);

        try {
            if (file instanceof Dir) {
                DirectoryService.moveDirectory((Dir) file, parent, user);
            } else if (file instanceof Document) {
                documentService.move((Document) file, parent, user);
            } else if (file instanceof Query) {
                queryService.moveQuery((Query) file, parent, user);
            } else if (file instanceof QueryTransformation) {
                QueryTransformation qt = (QueryTransformation) file;
                // A transformation is moved by setting its parent and saving it again, so the save
                // path must accept an existing transformation.
                qt.setParentDir(parent);
                queryService.saveTransformation(qt, user);
            } else if (file instanceof Attachment) {
                throw new UnsupportedOperationException();
            } else if (file instanceof Shortcut) {
                ShortcutService.moveShortcut((Shortcut) file, parent, user);
            } else {
                throw new IllegalArgumentException(file.toString());
            }
        } catch (ServerException ex) {
            logger.error("Move " + file + " to " + parent, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error("Move " + file + " to " + parent, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * The isFirst flag tells the service whether this is the first block of a read sequence. The
     * user is resolved before the try, so a lookup failure is not logged here.
     */
    public byte[] readAttachmentContentBlock(Long attachmentId, boolean isFirst, MUID sesId) throws ServerException {
        checkLogged(sesId);

        User user = loginService.getLoggedUser(sesId);

        try {
            return attachmentService.readAttachmentContentBlock(user, attachmentId, isFirst);
        } catch (Throwable ex) {
            logger.error(attachmentId, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Queries and transformations are renamed by changing the name on the passed object and saving
     * it again; the id returned by those saves is ignored.
     */
    public void renameFile(IFileEntity file, String newName, MUID sesId) throws ServerException, RemoteException {
        checkLoggedInWriteMode(sesId);

        User user = loginService.getLoggedUser(sesId);

        try {
            if (file instanceof Dir) {
                DirectoryService.renameDirectory((Dir) file, newName, user);
            } else if (file instanceof Document) {
                documentService.rename(newName, (Document) file, user);
            } else if (file instanceof Query) {
                Query q = (Query) file;
                q.setName(newName);

                queryService.saveQuery(q, user);
            } else if (file instanceof QueryTransformation) {
                QueryTransformation qt = (QueryTransformation) file;
                qt.setName(newName);

                queryService.saveTransformation(qt, user);
            } else if (file instanceof Attachment) {
                throw new UnsupportedOperationException();
            } else if (file instanceof Shortcut) {
                ShortcutService.renameShortcut((Shortcut) file, newName, user);
            } else {
                throw new IllegalArgumentException(file.toString());
            }
        } catch (ServerException ex) {
            logger.error("Rename " + file + " to " + newName, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error("Rename " + file + " to " + newName, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * The XML and the document go to the service together with the caller, and the service's
     * SavedDocumentInfo is returned as it is.
     */
    public SavedDocumentInfo saveXMLDocument(Document document, String xml, MUID sesId) throws ServerException {
        checkLoggedInWriteMode(sesId);

        try {
            User loggedUser = loginService.getLoggedUser(sesId);

            return documentService.saveXMLDocument(document, xml, loggedUser);
        } catch (ServerException ex) {
            logger.error("Save " + document, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error("Save " + document, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Catches Exception rather than Throwable, so Errors from the schema service pass through
     * unlogged.
     */
    public void saveXMLSchema(String uri, String prefix, String name, String description, String schemaXML, String tagDescriptionFileName, MUID sesId) throws ServerException {
        checkLoggedInWriteMode(sesId);

        try {
            schemaService.saveXMLSchema(uri, prefix, name, description, schemaXML, tagDescriptionFileName);
        } catch (ServerException ex) {
            // A Schema is built from the four descriptive fields only so the log line shows them
            // together; tagDescriptionFileName and the XML are left out.
            logger.error(new Schema(uri, prefix, name, description), ex);
            throw ex;
        } catch (Exception ex) {
            logger.error(new Schema(uri, prefix, name, description), ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Replacing the LoginService changes which sessions every later check accepts, including those
     * already in progress.
     */
    public void setLoginService(LoginService loginService) {
        this.loginService = loginService;
    }

    /**
     * Replaces the user's child ids with the given array; as with the parent setter below, any
     * ServerException is rebuilt from its message.
     */
    public void setUserChildIdentifiers(IUser user, Long[] identifiers, MUID sesId) throws ServerException, RemoteException {
        checkLoggedInWriteMode(sesId);

        try {
            userService.setChildIds(user, identifiers);
        } catch (Throwable ex) {
            logger.error(user, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    public void setUserParentIdentifiers(IUser user, Long[] identifiers, MUID sesId) throws ServerException, RemoteException {
        checkLoggedInWriteMode(sesId);

        try {
            userService.setParentIds(user, identifiers);
        } catch (Throwable ex) {
            logger.error(user, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * The caller is resolved outside the try, then the grant check runs before any write.
     */
    public void setUserPermissions(UserPermission[] permissions, int permissionMode, MUID sesId) throws ServerException {
        checkLoggedInWriteMode(sesId);

        User user = loginService.getLoggedUser(sesId);

        try {
            // If the caller may not grant one of these permissions, checkMayGrant throws and
            // setPermissions never runs, so nothing from the array is written.
            PermissionService.checkMayGrant(user, permissions);
            PermissionService.setPermissions(permissions, permissionMode);
        } catch (Throwable ex) {
            logger.error("set user permissions", ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Requires write mode, and the caller must either be the source user or hold
     * UserManagementPermission. For example, with caller id 5 and source id 5 the toggle goes
     * ahead, while with source id 7 the caller also needs that permission.
     */
    public void toggleCommonPermission(Class permissionClass, IUser sourceUser, IUser targetUser, MUID sesId) throws ServerException {
        checkLoggedInWriteMode(sesId);

        User user = loginService.getLoggedUser(sesId);

        try {
            // the files shared are the source user's own
            if (!user.getId().equals(sourceUser.getId())
                    && !PermissionService.isPermitted(user, UserManagementPermission.class)) {
                // Caught by the Throwable branch below, so the client receives a plain
                // ServerException carrying this exception's message.
                throw new ServerSecurityException();
            }
            PermissionService.toggleCommonPermission(permissionClass, sourceUser, targetUser);
        } catch (Throwable ex) {
            logger.error("set user permissions", ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Returns the User from the service, which may differ from the argument.
     */
    public User updateUser(User user, MUID sesId) throws ServerException, RemoteException {
        checkLoggedInWriteMode(sesId);

        try {
            return userService.updateUser(user);
        } catch (ServerException ex) {
            logger.error(user, ex);
            throw ex;
        } catch (Throwable ex) {
            logger.error(user, ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * No separate login check; the outcome rests entirely on getLoggedUser, and whatever it throws
     * is wrapped with the Throwable itself.
     */
    public User whoAmI(MUID sesId) throws ServerException {
        try {
            return loginService.getLoggedUser(sesId);
        } catch (Throwable e) {
            throw new ServerException(e);
        }
    }

    /**
     * Uploads arrive in blocks: a call with isFirst true clears the stored content before
     * appending, and later calls only append. Three calls flagged true, false, false leave the
     * blocks concatenated in that order, and a new call with true starts over.
     */
    public void writeAttachmentContentBlock(Long attachmentId, byte[] data, boolean isFirst, MUID sesId) throws ServerException {
        checkLoggedInWriteMode(sesId);

        User user = loginService.getLoggedUser(sesId);

        try {
            // Without this reset, a second upload to the same attachment would append after the
            // old content.
            if (isFirst) {
                attachmentService.resetContent(user, attachmentId);
            }

            attachmentService.appendAttachmentContentBlock(user, attachmentId, data);
        } catch (Throwable ex) {
            logger.error(attachmentId + ", " + isFirst, ex);
            throw new ServerException(ex.getMessage());
        }
    }


    /**
     * Takes the session id only to find the user whose id owns the lock.
     */
    public void lockElement(Long elementId, MUID sesId) throws ServerException {
        // A null, zero or negative id is skipped without error; for example, 0L returns at once
        // and locks nothing.
        if (elementId != null && elementId > 0L) {
            // Resolved inside the id guard but before the try, so a lookup failure reaches the
            // caller unwrapped.
            User user = loginService.getLoggedUser(sesId);
            try {
                elementLockService.lockElement(elementId, user.getId());
            } catch (Throwable ex) {
                logger.error(ex);
                throw new ServerException(ex.getMessage());
            }
        }
    }

    /**
     * Unlike lockElement, there is no guard on the id; it goes to the lock service as given.
     */
    public void unlockElement(Long elementId, MUID sesId) throws ServerException {
        // The returned user is discarded, and anything this call throws is not caught here.
        loginService.getLoggedUser(sesId);
        try {
            elementLockService.unlockElement(elementId);
        } catch (Throwable ex) {
            logger.error(ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Takes no session id, so this lookup runs without any login check in this method.
     */
    public ElementLock[] getElementLocks(Long elementId) throws ServerException {
        try {
            return elementLockService.getElementLocks(elementId);
        } catch (Throwable ex) {
            logger.error(ex);
            throw new ServerException(ex.getMessage());
        }
    }

    /**
     * Also takes no session id; the visible locks are computed for the user passed in.
     */
    public ElementLock[] getVisibleElementLocks(IUser user) throws ServerException, RemoteException {
        try {
            return elementLockService.getVisibleElementLocks(user);
        } catch (Throwable ex) {
            logger.error(ex);
            throw new ServerException(ex.getMessage());
        }
    }
}
