/*
 * Static client-side wrappers that forward document and element queries to the remote server
 * object from ServerKeeper, with each remote call passing the current Session UID. Every call
 * turns failures into ServerSideException with a message key. An UnmarshalException caused by a
 * socket timeout first shows a timeout dialog, a ServerException is kept as the cause, and other
 * RemoteExceptions are wrapped by key alone. Only saveXMLDocument uses the singleton instance, to
 * notify entity listeners after a successful save.
 */
package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Document;
import com.landarel.entity.Element;
import com.landarel.entity.SavedDocumentInfo;
import com.landarel.exception.ServerException;

import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

public class DocumentService extends AbstractEntityService {

	/**
	 * Lazily created singleton; in this class it serves only as the source of the entity-modified
	 * event fired by saveXMLDocument.
	 */
	private static DocumentService Instance;

	public static Document getDocumentOfElement(final Long elementId)
			throws ServerSideException {

		try {
			final Document document = ServerKeeper.getServerSide()
					.getDocumentOfElement(elementId, Session.getUID());
			return document;
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.getDocumentOfElement", ex);
		} catch (RemoteException e) {
			// Other remote failures are wrapped by message key alone, without the original
			// exception as cause.
			throw ServerSideException.create("error.getDocumentOfElement");
		}

	}

	public static String getDocumentXMLSkelet(final Long docId)
			throws ServerSideException {

		try {
			return ServerKeeper.getServerSide().getXMLSkelet(docId,
					Session.getUID());
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.getSkeletFromServer", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.getSkeletFromServer");
		}
	}

	public static Element getElementByInternalId(final Long documentId,
			final Long internalId) throws ServerSideException {

		try {
			return ServerKeeper.getServerSide().getElementByInternalId(
					documentId, internalId, Session.getUID());
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.getElement", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.getElement");
		}
	}

	public static Long getElementOwner(final Long elementId)
			throws ServerSideException {

		// The owner is taken to be the user id of the document that contains the element. This
		// costs one round trip through getDocumentOfElement, whose ServerSideException propagates
		// unchanged.
		final Document doc = getDocumentOfElement(elementId);
		return doc.getUserId();
	}

	public static String getElementParentXML(final Long elementId)
			throws ServerSideException {

		try {
			return ServerKeeper.getServerSide().getElementParentXML(elementId,
					Session.getUID());
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.getSkeletFromServer", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.getSkeletFromServer");
		}
	}

	public static DocumentService getInstance() {

		// Created on the first call and reused afterwards.
		if (Instance == null) {
			Instance = new DocumentService();
		}
		return Instance;
	}

	public static Long getParentElementId(final Long id)
			throws ServerSideException {

		try {
			final Long elementId = ServerKeeper.getServerSide()
					.getParentElementId(id, Session.getUID());
			return elementId;
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.getParentElement", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.getParentElement");
		}

	}

	public static String getXMLDocument(final Document document)
			throws ServerSideException {

		try {

			return ServerKeeper.getServerSide().getXMLDocument(document,
					Session.getUID());
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			// The document name is passed as the message argument so the error can name the
			// document.
			throw ServerSideException.create("error.getDocument",
					new String[] { document.getName() }, ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.getDocument");
		}

	}

	public static String getXMLElement(final Long elementId)
			throws ServerSideException {

		try {
			return ServerKeeper.getServerSide().getXMLElement(elementId,
					Session.getUID());
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.getSkeletFromServer", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.getSkeletFromServer");
		}
	}

	public static String getXMLNode(final Document doc)
			throws ServerSideException {

		try {
			return ServerKeeper.getServerSide().getXMLNode(doc,
					Session.getUID());
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.getSkeletFromServer", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.getSkeletFromServer");
		}
	}

	public static String getXMLNode(final Long nodeId)
			throws ServerSideException {

		try {
			return ServerKeeper.getServerSide().getXMLNode(nodeId,
					Session.getUID());
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.getSkeletFromServer", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.getSkeletFromServer");
		}
	}

	public static SavedDocumentInfo saveXMLDocument(Document document, String xml)
			throws ServerSideException {
		// The check compares exact classes, so any subclass triggers the copy below, even one that
		// adds no fields.
		Class runtimeClass = document.getClass();
		// Экземпляр подкласса заменяется на простой Document с теми же данными.
		if (runtimeClass != Document.class) {
			// Only the user id, parent directory id, name and id are copied; any other state held
			// by the subclass is not sent to the server.
			Document realDoc = new Document(document.getUserId(), document
					.getParentDirId(), document.getName());
			realDoc.setId(document.getId());
			document = realDoc;
		}

		try {
			SavedDocumentInfo result = ServerKeeper.getServerSide()
					.saveXMLDocument(document, xml, Session.getUID());
				// Listeners get the document the server returned, not the local copy, and only
				// after the remote save succeeds. Code 0 is the same code FileService.create
				// passes.
				getInstance().fireEntityModified(result.getDocument(), 0);
			return result;
		} catch (UnmarshalException e) {
			if (e.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");

			}
			throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (ServerException ex) {
			// This uses the possibly replaced document, but the copy keeps the caller's name, so
			// the message names the caller's document.
			throw ServerSideException.create("error.saveDocument",
					new String[] { document.getName() }, ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.saveDocument");
		}

	}

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private DocumentService() {
		super();
	}

}
