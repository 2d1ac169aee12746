/*
 * Declares the remote contract a client uses to reach the server over Java RMI, grouped into
 * session, permission, schema, document, search, user hierarchy, file, attachment and user
 * operations. Apart from the two login overloads and the two element-lock listings, every method
 * takes a MUID named sessionMuid as its last argument, and the password login returns a MUID.
 * Every method declares RemoteException, which java.rmi requires of methods on a Remote interface.
 * Arguments and results that are not remote objects travel as serialized copies, so changes a
 * caller makes to a returned entity stay on its side.
 */
package com.landarel.services;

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
import com.landarel.entity.QueryTransformation;
import com.landarel.entity.SavedDocumentInfo;
import com.landarel.entity.Schema;
import com.landarel.entity.SchemaAttribute;
import com.landarel.entity.SchemaElement;
import com.landarel.entity.SchemaElementRelation;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.exception.NotLoggedUserException;
import com.landarel.exception.ServerException;
import com.landarel.search.SearchRequest;
import com.landarel.util.MUID;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Extending Remote makes this a remote type for java.rmi, and extending IServerSideConstants lets
 * callers use the FILTER_*, SET_PERMISSION_* and login-mode constants by simple name; the FILTER_*
 * values are shorts, the type getDirectoryContent takes as filterType.
 */
public interface IServerSideRemote extends Remote, IServerSideConstants {

    // common methods
    MUID echo(String text, MUID sessionMuid) throws ServerException, RemoteException;

    /**
     * The int mode has the type of the READ_ONLY_LOGIN_MODE, VALUABLE_LOGIN_MODE and
     * FORCED_VALUABLE_LOGIN_MODE constants; the MUID returned is of the type every other call
     * takes as sessionMuid.
     */
    MUID login(String userName, String password, int mode) throws ServerException, RemoteException;

    /**
     * This overload takes no user name or password and declares NotLoggedUserException instead of
     * ServerException, so callers catch a different checked exception than for the password login.
     */
    MUID login(MUID randomIdentifier) throws NotLoggedUserException, RemoteException;

    void logout(MUID sessionMuid) throws ServerException, RemoteException;

    User whoAmI(MUID sessionMuid) throws ServerException, RemoteException;

    //============================================
    //		Permission section
    //============================================

    void setUserPermissions(UserPermission[] userPermissions, int mode, MUID sessionMuid) throws ServerException,
            RemoteException;

    UserPermission[] getEntityPermissions(IOwnedEntity ownedEntity, MUID sessionMuid) throws ServerException,
            RemoteException;

    boolean isLogged(MUID sessionMuid) throws ServerException, RemoteException;

    void lockElement(Long elementId, MUID sessionMuid) throws ServerException, RemoteException;

    void unlockElement(Long elementId, MUID sessionMuid) throws ServerException, RemoteException;

    /**
     * Permissions are named by Class objects here and in getPermitted and
     * getExactlyEntityPermitted; java.lang.Class is Serializable, so these arguments can be
     * marshalled by RMI.
     */
    void toggleCommonPermission(Class resourceName, IUser assignerUser, IUser assignedUser, MUID sessionMuid)
            throws ServerException, RemoteException;

    /**
     * Array form of getPermitted: takes several owned entities in one call and answers with a
     * boolean[], while the overload below takes no entity and returns a single boolean.
     */
    boolean[] getPermitted(IOwnedEntity[] ownedEntities, IUser user, Class permissionName, MUID sessionMuid)
            throws ServerException, RemoteException;

    boolean getPermitted(Class permissionName, IUser user, MUID sessionMuid) throws ServerException, RemoteException;

    UserPermission[] getExactlyEntityPermitted(IOwnedEntity ownedEntity, Class resourceName, MUID sessionMuid)
            throws ServerException, RemoteException;

    Permission[] getRegisteredPermissions(MUID sessionMuid) throws ServerException, RemoteException;

    //============================================
    //		Schema section
    //============================================

    SchemaElement getSchemaElement(Long headerId, MUID sessionMuid) throws ServerException, RemoteException;

    /**
     * Looks schema elements up by the same urlIdentifier string that saveXMLSchema and getSchema
     * take, and returns an array rather than a single element.
     */
    SchemaElement[] getSchemaElements(String urlIdentifier, MUID sessionMuid) throws ServerException, RemoteException;

    /**
     * All arguments but the session are Strings, so the compiler cannot catch two of them swapped,
     * e.g. name and urlIdentifier; callers must keep this order.
     */
    void saveXMLSchema(
            String testText, String name, String urlIdentifier, String identAttr, String idAttrOneToOne,
            String parentId, MUID sessionMuid) throws ServerException, RemoteException;

    String getSchema(String urlIdentifier, MUID sessionMuid) throws ServerException, RemoteException;

    Schema[] getSchemas(MUID sessionMuid) throws ServerException, RemoteException;

    /**
     * The result type is com.landarel.entity.Document, not the org.jdom.Document used in
     * CommonUtilities.
     */
    Document[] deleteSchema(String xmlSchemaName, MUID sessionMuid) throws ServerException, RemoteException;

    SchemaAttribute getAttribute(Long attributeId, MUID sessionMuid) throws ServerException, RemoteException;

    SchemaAttribute[] getAttributesForSchemaElement(Long tagId, MUID sessionMuid) throws ServerException,
            RemoteException;

    PossibleAttributeValue getPossibleAttributeValue(Long possibleAttributeValueId, MUID sessionMuid)
            throws ServerException, RemoteException;

    PossibleAttributeValue[] getPossibleAttributeValuesForAttribute(Long attributeId, MUID sessionMuid)
            throws ServerException, RemoteException;

    SchemaElementRelation[] getSchemaElementChildrenForParent(Long parentId, MUID sessionMuid) throws
            ServerException,
            RemoteException;

// Document section

    String getElementParentXML(Long elementInternalId, MUID sessionMuid) throws ServerException, RemoteException;

    String getXMLDocument(Document document, MUID sessionMuid) throws ServerException, RemoteException;

    /**
     * Overloaded with getXMLNode(Long, MUID) below; a call passing a null literal as the first
     * argument does not compile, since neither Document nor Long is more specific.
     */
    String getXMLNode(Document document, MUID sessionMuid) throws ServerException, RemoteException;

    /**
     * The only save call here that also takes a format tag name; it returns a SavedDocumentInfo
     * rather than void.
     */
    SavedDocumentInfo saveXMLDocument(Document document, String formatTagName, MUID sessionMuid) throws ServerException, RemoteException;

    /**
     * Both ids are Long, so the schema element id must come first and the internal element id
     * second; a swap still compiles.
     */
    Element getElementByInternalId(Long schemaElementId, Long elementInternalId, MUID sessionMuid) throws
            ServerException,
            RemoteException;

    String getXMLSkelet(Long documentId, MUID sessionMuid) throws ServerException, RemoteException;

    String getXMLNode(Long elementInternalId, MUID sessionMuid) throws ServerException, RemoteException;

    Document getDocumentOfElement(Long elementInternalId, MUID sessionMuid) throws ServerException, RemoteException;

// Search section

    String getXMLSearchResult(SearchRequest searchRequest, MUID sessionMuid) throws ServerException, RemoteException;

    //User-parent(s)

    void setUserParentIdentifiers(IUser iUser, Long[] parentId, MUID sessionMuid) throws ServerException,
            RemoteException;

    /**
     * Read side of setUserParentIdentifiers; getUserChildIdentifiers below mirrors the pair for
     * child ids.
     */
    Long[] getUserParentIdentifiers(IUser iUser, MUID sessionMuid) throws ServerException, RemoteException;

    //User- child(s)

    void setUserChildIdentifiers(IUser iUser, Long[] childId, MUID sessionMuid) throws ServerException,
            RemoteException;

    Long[] getUserChildIdentifiers(IUser iUser, MUID sessionMuid) throws ServerException, RemoteException;

// File section

    IFileEntity[] getDirectoryContent(Dir dir, short filterType, MUID sessionMuid) throws ServerException,
            RemoteException;

    void renameFile(IFileEntity iFileEntity, String newFileName, MUID sessionMuid) throws ServerException,
            RemoteException;

    void moveFile(IFileEntity iFileEntity, Dir newParent, MUID sessionMuid) throws ServerException,
            RemoteException;

    /**
     * Links by ids alone; both are Long, so argument order matters and a swap still compiles.
     */
    void attach(Long modelElementId, Long attachmentId, MUID sessionMuid) throws ServerException, RemoteException;

    IFileEntity createFile(IFileEntity iFileEntity, MUID sessionMuid) throws ServerException, RemoteException;

    /**
     * Takes a Class next to the id and returns only IFileEntity, so callers needing a concrete
     * type cast the result.
     */
    IFileEntity getFileById(Class fileType, Long fileId, MUID sessionMuid) throws ServerException, RemoteException;

    Dir[] getUserDirectories(User user, MUID sessionMuid) throws ServerException, RemoteException;

    void deleteFile(IFileEntity iFileEntity, MUID sessionMuid) throws ServerException, RemoteException;

// Attachment section

    Long copyAttachment(Attachment destinationAttachment, Attachment sourceAttachment, MUID sessionMuid)
            throws ServerException, RemoteException;

    /**
     * Attachment content crosses RMI as byte arrays, one array per call here and in
     * writeAttachmentContentBlock.
     */
    byte[] readAttachmentContentBlock(Long attachmentId, boolean locking, MUID sessionMuid) throws ServerException,
            RemoteException;

    void writeAttachmentContentBlock(Long attachmentId, byte[] buffer, boolean append, MUID sessionMuid)
            throws ServerException, RemoteException;

    Attachment[] getAttachments(Long elementId, MUID sessionMuid) throws ServerException, RemoteException;

// User section

    Object[] getEntityPaths(Class entityType, Long[] entityIds, MUID sessionMuid) throws ServerException,
            RemoteException;

    /**
     * Single-id form of getEntityPaths; both return Object[], so callers must know the element
     * types to cast them.
     */
    Object[] getEntityPath(Class entityType, Long entityId, MUID sessionMuid) throws ServerException, RemoteException;

    User createUser(User user, MUID sessionMuid) throws ServerException, RemoteException;

    void deleteUser(User user, MUID sessionMuid) throws ServerException, RemoteException;

    IUser[] getUsers(MUID sessionMuid) throws ServerException, RemoteException;

    IUser[] getVisibleUsers(MUID sessionMuid) throws ServerException, RemoteException;

    /**
     * Unlike the rest of the interface, this method and getVisibleElementLocks take no session
     * MUID; this one takes a user id, the next an IUser.
     */
    ElementLock[] getElementLocks(Long userId) throws ServerException, RemoteException;

    ElementLock[] getVisibleElementLocks( IUser user ) throws ServerException, RemoteException;

    User updateUser(User user, MUID sessionMuid) throws ServerException, RemoteException;

    /**
     * One of two changePassword overloads: this one takes a single password string, the next takes
     * old and new passwords.
     */
    void changePassword(IUser iUser, String passwordConfirm, MUID sessionMuid) throws ServerException, RemoteException;

    void changePassword(
            IUser iUser, String oldPassword, String newPassword, MUID sessionMuid) throws ServerException,
            RemoteException;

    QueryTransformation[] getQueryTransformationHeaders(MUID sessionMuid) throws ServerException, RemoteException;

    String getXMLElement(Long elementInternalId, MUID sessionMuid) throws ServerException, RemoteException;

    /**
     * The boxed Long result type lets the server answer null.
     */
    Long getParentElementId(Long elementInternalId, MUID sessionMuid) throws ServerException, RemoteException;

}
