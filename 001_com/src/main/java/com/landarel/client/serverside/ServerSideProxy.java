package com.landarel.client.serverside;

import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.LoginService;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.net.OnlineStatusManager;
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
import com.landarel.services.IServerSideRemote;
import com.landarel.util.MUID;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

public class ServerSideProxy implements IServerSideRemote {

    /**
     * Remote stub from Naming.lookup; null before the first call and again after a failed
     * reconnect, which makes the next getObject look it up anew.
     */
    private IServerSideRemote fInstance;

    /**
     * Session returned by the last server login; used in place of every caller-supplied session
     * argument, and replaced by getObject whenever it renews the login.
     */
    private MUID fSessionId;

    private String fBaseUrl;

    /**
     * Remembered login name; while non-null, getObject logs in again automatically, and null turns
     * that off.
     */
    private String fLogin;

    /**
     * Digest stored together with fLogin for automatic relogin; cleared with it on logout or on a
     * failed reconnect.
     */
    private String fPasswordDigest;

    /**
     * Login mode passed back to the server on relogin; it is not reset by logout, but is only used
     * while fLogin is set.
     */
    private int fMode;

    /**
     * No connection is made here; the URL is only looked up on the first call through getObject.
     */
    public ServerSideProxy(String baseUrl) {

        fBaseUrl = baseUrl;
    }

    /**
     * The sesId argument is not used; getObject() is evaluated before the fSessionId argument, so
     * the call carries any session renewed during getObject.
     */
    public void attach(Long documentId, Long attachmentId, MUID sesId) throws ServerException, RemoteException {

        getObject().attach(documentId, attachmentId, fSessionId);
    }

    public void changePassword(IUser user, String newPasswordDigest, MUID sesId) throws ServerException,
        RemoteException {

        getObject().changePassword(user, newPasswordDigest, fSessionId);
    }

    public void changePassword(IUser user, String oldPasswordDigest, String newPasswordDigest, MUID sesId)
        throws ServerException, RemoteException {

        getObject().changePassword(user, oldPasswordDigest, newPasswordDigest, fSessionId);
    }

    /**
     * Replaces the stub with a fresh lookup. A bad URL and an unbound name both become the same
     * ServerException message key, while RemoteException from the registry passes through to the
     * caller.
     */
    private void connect() throws ServerException, RemoteException {

        try {
            fInstance = (IServerSideRemote) Naming.lookup(fBaseUrl);
        } catch (MalformedURLException e) {
            throw new ServerException("error.cannotConnectToserver");
        } catch (NotBoundException e) {
            throw new ServerException("error.cannotConnectToserver");
        }
    }

    public Long copyAttachment(Attachment source, Attachment target, MUID sesId) throws ServerException,
        RemoteException {

        return getObject().copyAttachment(source, target, fSessionId);
    }

    public IFileEntity createFile(IFileEntity file, MUID sesId) throws ServerException, RemoteException {

        return getObject().createFile(file, fSessionId);
    }

    public User createUser(User user, MUID sesId) throws ServerException, RemoteException {

        return getObject().createUser(user, fSessionId);
    }

    public void deleteFile(IFileEntity file, MUID sesId) throws ServerException, RemoteException {

        getObject().deleteFile(file, fSessionId);
    }

    public Document[] deleteSchema(String uri, MUID sesId) throws ServerException, RemoteException {

        return getObject().deleteSchema(uri, fSessionId);
    }

    public void deleteUser(User user, MUID sesId) throws ServerException, RemoteException {

        getObject().deleteUser(user, fSessionId);
    }

    public MUID echo(String message, MUID sesId) throws ServerException, RemoteException {

        return getObject().echo(message, fSessionId);
    }

    public Attachment[] getAttachments(Long documentId, MUID sesId) throws ServerException, RemoteException {

        return getObject().getAttachments(documentId, fSessionId);
    }

    public SchemaAttribute getAttribute(Long id, MUID sesId) throws ServerException, RemoteException {

        return getObject().getAttribute(id, fSessionId);
    }

    public SchemaAttribute[] getAttributesForSchemaElement(Long schemaElementId, MUID sesId) throws ServerException,
        RemoteException {

        return getObject().getAttributesForSchemaElement(schemaElementId, fSessionId);
    }

    public IFileEntity[] getDirectoryContent(Dir directory, short filter, MUID sesId) throws ServerException,
        RemoteException {

        return getObject().getDirectoryContent(directory, filter, fSessionId);
    }

    public Document getDocumentOfElement(Long elementId, MUID sesId) throws ServerException, RemoteException {

        return getObject().getDocumentOfElement(elementId, fSessionId);
    }

    public Element getElementByInternalId(Long documentId, Long internalId, MUID sesId) throws ServerException,
        RemoteException {

        return getObject().getElementByInternalId(documentId, internalId, fSessionId);
    }

    public String getElementParentXML(Long elementId, MUID sesId) throws ServerException, RemoteException {

        return getObject().getElementParentXML(elementId, fSessionId);
    }

    public Object[] getEntityPath(Class cl, Long id, MUID sesId) throws ServerException, RemoteException {

        return getObject().getEntityPath(cl, id, fSessionId);
    }

    public Object[] getEntityPaths(Class cl, Long[] ids, MUID sesId) throws ServerException, RemoteException {

        return getObject().getEntityPaths(cl, ids, fSessionId);
    }

    /**
     * As elsewhere, the uid argument is ignored in favour of the stored session.
     */
    public UserPermission[] getEntityPermissions(IOwnedEntity entity, MUID uid) throws ServerException, RemoteException {

        return getObject().getEntityPermissions(entity, fSessionId);
    }

    public IFileEntity getFileById(Class fileClass, Long fileId, MUID sesId) throws ServerException, RemoteException {

        return getObject().getFileById(fileClass, fileId, fSessionId);
    }

    /**
     * Synchronized so that only one thread at a time reconnects, changes fSessionId or logs in
     * again, since all delegating methods share these fields.
     */
    protected synchronized IServerSideRemote getObject() throws RemoteException, ServerException {

        // Lazy first connection; a failed lookup throws here and leaves fInstance null.
        if (fInstance == null) {

            connect();
        }

        boolean logged = false;

        // With no stored session there is nothing to check, and logged stays false.
        if (fSessionId != null) {
            try {

                logged = fInstance.isLogged(fSessionId);
            } catch (RemoteException e) {

                // The isLogged call failed remotely, so the stub is treated as stale: look it up
                // again and drop the session so the relogin step below creates a new one.
                try {

                    connect();
                    this.fSessionId = null;

                } catch (RemoteException ex) {

                    // Reconnecting failed as well: forget the stub and the credentials, so no
                    // automatic relogin is tried, clear the user cache, mark the client offline,
                    // close the login session and rethrow to the caller.
                    fInstance = null;
                    fLogin = null;
                    fPasswordDigest = null;
                    ServerUserCache.getInstance().uninitialize();
                    OnlineStatusManager.getInstance().setOnline(false);

                    LogUtils.log(ex);
                    LoginService.closeSession();
                    throw ex;

                }

            }
        }

        // Example: the server expired the session, so isLogged returns false; fLogin is set, so
        // login runs again with the stored digest and mode and fSessionId gets the new id. Without
        // stored credentials the stub is returned with whatever session state it has.
        if (fLogin != null && (fSessionId == null || !logged)) {

            fSessionId = fInstance.login(fLogin, fPasswordDigest, fMode);
        }

        return fInstance;
    }

    public Long getParentElementId(Long elementId, MUID sesId) throws ServerException, RemoteException {

        return getObject().getParentElementId(elementId, fSessionId);
    }

    public boolean getPermitted(Class permissionClass, IUser user, MUID uid) throws ServerException, RemoteException {

        return getObject().getPermitted(permissionClass, user, fSessionId);
    }

    public boolean[] getPermitted(IOwnedEntity[] entities, IUser user, Class permissionClass, MUID uid)
        throws ServerException, RemoteException {

        return getObject().getPermitted(entities, user, permissionClass, fSessionId);
    }

    public PossibleAttributeValue getPossibleAttributeValue(Long id, MUID sesId) throws ServerException,
        RemoteException {

        return getObject().getPossibleAttributeValue(id, fSessionId);
    }

    public PossibleAttributeValue[] getPossibleAttributeValuesForAttribute(Long attributeId, MUID sesId)
        throws ServerException, RemoteException {

        return getObject().getPossibleAttributeValuesForAttribute(attributeId, fSessionId);
    }

    public QueryTransformation[] getQueryTransformationHeaders(MUID sesId) throws ServerException, RemoteException {

        return getObject().getQueryTransformationHeaders(fSessionId);
    }

    public Permission[] getRegisteredPermissions(MUID sesId) throws ServerException, RemoteException {

        return getObject().getRegisteredPermissions(fSessionId);
    }

    public String getSchema(String url, MUID sesId) throws ServerException, RemoteException {

        return getObject().getSchema(url, fSessionId);
    }

    public SchemaElement getSchemaElement(Long id, MUID sesId) throws ServerException, RemoteException {

        return getObject().getSchemaElement(id, fSessionId);
    }

    public SchemaElementRelation[] getSchemaElementChildrenForParent(Long id, MUID sesId) throws ServerException,
        RemoteException {

        return getObject().getSchemaElementChildrenForParent(id, fSessionId);
    }

    public SchemaElement[] getSchemaElements(String schemaURI, MUID sesId) throws ServerException, RemoteException {

        return getObject().getSchemaElements(schemaURI, fSessionId);
    }

    public Schema[] getSchemas(MUID sesId) throws ServerException, RemoteException {

        return getObject().getSchemas(fSessionId);
    }

    public Long[] getUserChildIdentifiers(IUser user, MUID sesId) throws ServerException, RemoteException {

        return getObject().getUserChildIdentifiers(user, fSessionId);
    }

    public Dir[] getUserDirectories(User user, MUID sesId) throws ServerException, RemoteException {

        return getObject().getUserDirectories(user, fSessionId);
    }

    public Long[] getUserParentIdentifiers(IUser user, MUID sesId) throws ServerException, RemoteException {

        return getObject().getUserParentIdentifiers(user, fSessionId);
    }

    public IUser[] getUsers(MUID sesId) throws ServerException, RemoteException {

        return getObject().getUsers(fSessionId);
    }

    public IUser[] getVisibleUsers(MUID sesId) throws ServerException, RemoteException {

        return getObject().getVisibleUsers(fSessionId);
    }

    public String getXMLDocument(Document document, MUID sesId) throws ServerException, RemoteException {

        return getObject().getXMLDocument(document, fSessionId);
    }

    public String getXMLElement(Long elementId, MUID sesId) throws ServerException, RemoteException {

        return getObject().getXMLElement(elementId, fSessionId);
    }

    public String getXMLNode(Document doc, MUID sesId) throws ServerException, RemoteException {

        return getObject().getXMLNode(doc, fSessionId);
    }

    public String getXMLNode(Long elementId, MUID sesId) throws ServerException, RemoteException {

        return getObject().getXMLNode(elementId, fSessionId);
    }

    public String getXMLSearchResult(SearchRequest searchRequest, MUID sesId) throws ServerException, RemoteException {

        return getObject().getXMLSearchResult(searchRequest, fSessionId);
    }

    public String getXMLSkelet(Long documentId, MUID sesId) throws ServerException, RemoteException {

        return getObject().getXMLSkelet(documentId, fSessionId);
    }

    /**
     * Goes through getObject first, so a stale session may already have been renewed before the
     * stored id is checked.
     */
    public boolean isLogged(MUID sesId) throws ServerException, RemoteException {

        return getObject().isLogged(fSessionId);
    }

    /**
     * The declared throws clause has no ServerException, so one from getObject or the server is
     * rethrown as a RemoteException carrying only its message.
     */
    public MUID login(MUID uid) throws NotLoggedUserException, RemoteException {

        try {
            return getObject().login(fSessionId);
        } catch (ServerException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * getObject runs first and may log in again with previous credentials; the new credentials are
     * stored only after the server login succeeds, so a failed login keeps the old ones.
     */
    public MUID login(String login, String passwordDigest, int mode) throws ServerException, RemoteException {

        fSessionId = getObject().login(login, passwordDigest, mode);
        fLogin = login;
        fPasswordDigest = passwordDigest;
        fMode = mode;

        return fSessionId;
    }

    /**
     * Fields are cleared only after the server logout returns; if it throws, the session and
     * credentials stay and getObject may keep logging in automatically.
     */
    public void logout(MUID sesId) throws ServerException, RemoteException {


        getObject().logout(fSessionId);

        fSessionId = null;
        fLogin = null;
        fPasswordDigest = null;

    }

    public void moveFile(IFileEntity file, Dir parent, MUID sesId) throws ServerException, RemoteException {

        getObject().moveFile(file, parent, fSessionId);
    }

    public byte[] readAttachmentContentBlock(Long attachmentId, boolean isFirst, MUID sesId) throws ServerException,
        RemoteException {

        return getObject().readAttachmentContentBlock(attachmentId, isFirst, fSessionId);
    }

    public void renameFile(IFileEntity file, String newName, MUID sesId) throws ServerException, RemoteException {

        getObject().renameFile(file, newName, fSessionId);
    }

    public SavedDocumentInfo saveXMLDocument(Document document, String xml, MUID sesId) throws ServerException,
        RemoteException {

        return getObject().saveXMLDocument(document, xml, fSessionId);
    }

    public void saveXMLSchema(String uri, String prefix, String name, String description, String schemaXML,
            String tagDescriptionFileName, MUID sesId) throws ServerException, RemoteException {

        getObject().saveXMLSchema(uri, prefix, name, description, schemaXML, tagDescriptionFileName, fSessionId);
    }

    public void setUserChildIdentifiers(IUser user, Long[] identifiers, MUID sesId) throws ServerException,
        RemoteException {

        getObject().setUserChildIdentifiers(user, identifiers, fSessionId);
    }

    public void setUserParentIdentifiers(IUser user, Long[] identifiers, MUID sesId) throws ServerException,
        RemoteException {

        getObject().setUserParentIdentifiers(user, identifiers, fSessionId);
    }

    public void setUserPermissions(UserPermission[] permissions, int permissionMode, MUID uid) throws ServerException,
        RemoteException {

        getObject().setUserPermissions(permissions, permissionMode, fSessionId);
    }

    public void toggleCommonPermission(Class permissionClass, IUser sourceUser, IUser targetUser, MUID uid)
        throws ServerException, RemoteException {

        getObject().toggleCommonPermission(permissionClass, sourceUser, targetUser, fSessionId);
    }

    public User updateUser(User user, MUID sesId) throws ServerException, RemoteException {

        return getObject().updateUser(user, fSessionId);
    }

    public User whoAmI(MUID sesId) throws ServerException, RemoteException {

        return getObject().whoAmI(fSessionId);
    }

    public void writeAttachmentContentBlock(Long attachmentId, byte[] data, boolean isFirst, MUID sesId)
        throws ServerException, RemoteException {

        getObject().writeAttachmentContentBlock(attachmentId, data, isFirst, fSessionId);
    }

    /**
     * Sends an echo and then checks the session, returning false on any exception instead of
     * throwing. Both calls pass through getObject, so a check can reconnect or relogin as a side
     * effect.
     */
    public boolean hasConnectConnect() {

        try {

            echo("ping", fSessionId);
            return isLogged(fSessionId);

        } catch (Exception e) {

            return false;
        }
    }

    public UserPermission[] getExactlyEntityPermitted(IOwnedEntity entity, Class permissionClass, MUID sesId)
        throws ServerException, RemoteException {

        return getObject().getExactlyEntityPermitted(entity, permissionClass, fSessionId);
    }

	public void lockElement(Long elementId, MUID sesId) throws ServerException, RemoteException {
		
		getObject().lockElement(elementId, fSessionId);
	}

	public void unlockElement(Long elementId, MUID sesId) throws ServerException, RemoteException {

		getObject().unlockElement(elementId, fSessionId);
	}

	/**
	 * Unlike the other delegating methods, this call passes no session id to the server.
	 */
	public ElementLock[] getElementLocks(Long elementId) throws ServerException, RemoteException {
		
		return getObject().getElementLocks(elementId);
	}

    public ElementLock[] getVisibleElementLocks(IUser user) throws ServerException, RemoteException {
        return null;
    }

}
