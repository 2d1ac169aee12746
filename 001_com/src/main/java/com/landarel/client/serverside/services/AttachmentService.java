/*
 * Static client-side wrapper around the remote server's attachment calls, each passing the current
 * session UID. Every method maps failures the same way. An UnmarshalException whose cause is a
 * SocketTimeoutException first shows a timeout error dialog, and all failures are rethrown as
 * ServerSideException with a message key. Server exceptions keep their cause; other remote
 * exceptions do not. Content travels in blocks: reading starts with readFirstContentBlock and
 * continues with readNextContentBlock, and saving creates the file, then writes blocks until the
 * local source returns null.
 */
package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Attachment;
import com.landarel.exception.ServerException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

public class AttachmentService {

	/**
	 * Adds attachmentId to document's attachment list.
	 * 
	 * @param documentId
	 * @param attachmentId
	 * @throws ServerSideException
	 */
	public static void attach(Long documentId, Long attachmentId) throws ServerSideException {
		try {
			ServerKeeper.getServerSide().attach(documentId, attachmentId, Session.getUID());
		} catch (UnmarshalException ex) {
			// Other unmarshal failures skip the dialog but are still rethrown below.
			if (ex.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");
			}
			throw ServerSideException.create("error.cannotGetUsers", ex);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.cannotAttach", ex);
		} catch (RemoteException ex) {
			throw ServerSideException.create("error.cannotAttach");
		}
	}

	/**
	 * Makes a copy of source attachment and sets it's parent to target.
	 * 
	 * @param source
	 * @param target
	 * @throws ServerSideException
	 */
	public static Long copyAttachment(Attachment source, Attachment target) throws ServerSideException {
		try {
			return ServerKeeper.getServerSide().copyAttachment(source, target, Session.getUID());
		} catch (UnmarshalException ex) {
			if (ex.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");
			}
			throw ServerSideException.create("error.cannotGetUsers", ex);
		} catch (ServerException ex) {
			// The source name fills the message placeholder.
			throw ServerSideException.create("error.cannotCopyAttachment", new String[] { source.getName() }, ex);
		} catch (RemoteException ex) {
			throw ServerSideException.create("error.cannotCopyAttachment", new String[] { source.getName() });
		}
	}

	/**
	 * Reads and returns the attachments of a document.
	 * 
	 * @param documentId
	 * @return
	 * @throws ServerSideException
	 */
	public static Attachment[] getAttachments(Long documentId) throws ServerSideException {
		try {
			return ServerKeeper.getServerSide().getAttachments(documentId, Session.getUID());
		} catch (UnmarshalException ex) {
			if (ex.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");
			}
			throw ServerSideException.create("error.cannotGetUsers", ex);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.cannotGetAttachments", ex);
		} catch (RemoteException ex) {
			throw ServerSideException.create("error.cannotGetAttachments");
		}

	}

	/**
	 * Opens attachment on server side for reading.
	 * 
	 * @param id
	 * @throws ServerSideException
	 */
	public static byte[] readFirstContentBlock(Long id) throws ServerSideException {
		try {
			// Passing true marks this as the opening read of the attachment, which
			// readNextContentBlock then continues by passing false.
			return ServerKeeper.getServerSide().readAttachmentContentBlock(id, true, Session.getUID());
		} catch (UnmarshalException ex) {
			if (ex.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");
			}
			throw ServerSideException.create("error.cannotGetUsers", ex);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.cannotReadAttachment", ex);
		} catch (RemoteException ex) {
			throw ServerSideException.create("error.cannotReadAttachment");
		}
	}

	/**
	 * Reads next content block of opened in read mode attachment.
	 * 
	 * @param id
	 * @return
	 * @throws ServerSideException
	 */
	public static byte[] readNextContentBlock(final Long id) throws ServerSideException {
		try {
			// Must follow readFirstContentBlock for the same id, since this call passes false and
			// so continues a read that is already open.
			return ServerKeeper.getServerSide().readAttachmentContentBlock(id, false, Session.getUID());
		} catch (UnmarshalException ex) {
			if (ex.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");
			}
			throw ServerSideException.create("error.cannotGetUsers", ex);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.cannotReadAttachment", ex);
		} catch (RemoteException ex) {
			throw ServerSideException.create("error.cannotReadAttachment");
		}
	}

	/**
	 * Stores the contents of attachment on server.
	 * 
	 * @param localAttachment
	 * @return Attachment with updated id.
	 * @throws ServerSideException
	 */
	public static Attachment saveAttachment(final Attachment localAttachment)
			throws ServerSideException {
		try {
			// create the file on server
			Attachment serverAttachment = (Attachment) ServerKeeper.getServerSide().createFile(localAttachment,
					Session.getUID());
			// write the blocks
			byte[] block = localAttachment.readFirstContentBlock();
			// first is true only for the first write, so the server can tell the opening block
			// from appended ones. For example, three local blocks give writes with true, false,
			// false, and the fourth read, returning null, ends the loop.
			boolean first = true;
			// If the first local read already returns null, no block is written and only the file
			// created on the server remains.
			while (block != null) {
				// Blocks go to the id of the created server attachment, not to the local one.
				ServerKeeper.getServerSide().writeAttachmentContentBlock(serverAttachment.getId(), block, first,
						Session.getUID());
				block = localAttachment.readNextContentBlock();
				first = false;
			}

			// Returns the server-created attachment, which carries the server's id.
			return serverAttachment;

		} catch (UnmarshalException ex) {
			if (ex.getCause() instanceof SocketTimeoutException) {
				GuiUtils.showErrorMessage(null, "server.timeout");
			}
			throw ServerSideException.create("error.cannotGetUsers", ex);
		} catch (ServerException ex) {
			throw ServerSideException.create("error.cannotSaveAttachment", new String[] { localAttachment.getName() }, ex);
		} catch (IOException ex) {
			// IOException also covers remote failures, since RemoteException extends it, as well
			// as local read errors; neither keeps a cause.
			throw ServerSideException.create("error.cannotSaveAttachment", new String[] { localAttachment.getName() });
		}
	}

	/**
	 * The constructor is private because the class only offers static methods.
	 */
	private AttachmentService() {
	}

}
