/*
 * Exercises the attachment services of the shared server through the remote interface, as ordinary
 * users created by each test. Content moves in blocks: a write with the first flag set starts the
 * file over and later writes append, while a read with the first flag set starts again from the
 * beginning. readAll relies on that block protocol. The tests use it to compare content after
 * writing, copying and overwriting, and to check that another user is refused on reads, writes and
 * takeover.
 */
package com.landarel.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.landarel.entity.Attachment;
import com.landarel.entity.Document;
import com.landarel.entity.User;
import com.landarel.exception.ServerException;
import com.landarel.server.util.Config;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.MUID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** Attachments: attach to a document, write and read content in blocks, copy. */
public class ServerAttachmentsTest {

	/**
	 * Asks for blocks until one is shorter than 50 KiB or null comes back; 60 000 bytes arrive as
	 * 51 200 and then 8 800. A length that is an exact multiple of 50 KiB ends only on the null
	 * block.
	 */
	static byte[] readAll(IServerSideRemote server, Long id, MUID ses) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] block = server.readAttachmentContentBlock(id, true, ses);
		while (block != null) {
			out.write(block);
			if (block.length < 50 * 1024) {
				break;
			}
			block = server.readAttachmentContentBlock(id, false, ses);
		}
		return out.toByteArray();
	}

	@Test
	public void attachWriteReadAndCopy() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		ServerUsersTest.newUser(server, admin, "a_gina", false);
		MUID ses = ServerFixture.login("a_gina", "a_gina");
		User gina = server.whoAmI(ses);
		Document doc = server.saveXMLDocument(new Document(gina.getId(), gina.getHomeDirId(), "With data"),
				ServerFilesTest.NOTES, ses).getDocument();

		Attachment att = new Attachment();
		att.setName("data.bin");
		att.setType("application/octet-stream");
		att = (Attachment) server.createFile(att, ses);

		// 60 000 bytes go in two blocks; a first block starts the file again
		byte[] content = new byte[60000];
		for (int i = 0; i < content.length; i++) {
			// The pattern i % 251 does not line up with the 51 200-byte boundary (51 200 % 251 =
			// 247), so a block written or read at the wrong offset changes the bytes.
			content[i] = (byte) (i % 251);
		}
		// This 3-byte block is discarded by the next first-block write; if first did not restart
		// the file, the read below would begin with 1, 2, 3.
		server.writeAttachmentContentBlock(att.getId(), new byte[] {1, 2, 3}, true, ses);
		// The first block is exactly 51 200 bytes, the size readAll treats as a full block.
		server.writeAttachmentContentBlock(att.getId(), Arrays.copyOfRange(content, 0, 50 * 1024), true, ses);
		server.writeAttachmentContentBlock(att.getId(), Arrays.copyOfRange(content, 50 * 1024, content.length), false, ses);
		server.attach(doc.getId(), att.getId(), ses);

		Attachment[] atts = server.getAttachments(doc.getId(), ses);
		assertEquals(1, atts.length);
		assertEquals("data.bin", atts[0].getName());
		assertArrayEquals(content, readAll(server, att.getId(), ses));

		Attachment target = new Attachment();
		target.setName("copy.bin");
		target.setDocumentId(doc.getId());
		// copyAttachment returns the new id; the target supplies the new name and the document the
		// copy joins.
		Long copyId = server.copyAttachment(atts[0], target, ses);
		assertArrayEquals(content, readAll(server, copyId, ses));
		assertEquals(2, server.getAttachments(doc.getId(), ses).length);

		// deleting the copy removes its record and then its file
		File copyFile = new File(Config.getProperty("attachments.dir"), copyId.toString());
		assertTrue(copyFile.exists());
		server.deleteFile(server.getFileById(Attachment.class, copyId, ses), ses);
		assertEquals(1, server.getAttachments(doc.getId(), ses).length);
		assertFalse(copyFile.exists());
		// After the delete the id is unknown, so even an appending write must fail.
		try {
			server.writeAttachmentContentBlock(copyId, new byte[] {1}, false, ses);
			fail("a block was taken for a deleted attachment");
		} catch (ServerException expected) {
		}
	}

	@Test
	public void anotherUserNeitherReadsNorChangesTheAttachmentOfAPrivateDocument() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		ServerUsersTest.newUser(server, admin, "a_hank", false);
		ServerUsersTest.newUser(server, admin, "a_ivy", false);
		MUID ses = ServerFixture.login("a_hank", "a_hank");
		User hank = server.whoAmI(ses);
		Document doc = server.saveXMLDocument(new Document(hank.getId(), hank.getHomeDirId(), "Private data"),
				ServerFilesTest.NOTES, ses).getDocument();
		Attachment att = new Attachment();
		att.setName("private.bin");
		att.setType("application/octet-stream");
		att = (Attachment) server.createFile(att, ses);
		byte[] content = new byte[60000];
		// One first-block write of 60 000 zero bytes, longer than a read block, so readAll needs
		// two reads to get it back.
		server.writeAttachmentContentBlock(att.getId(), content, true, ses);
		server.attach(doc.getId(), att.getId(), ses);

		MUID ivy = ServerFixture.login("a_ivy", "a_ivy");
		// A read without rights gives null rather than throwing.
		assertNull(server.readAttachmentContentBlock(att.getId(), true, ivy));
		// nor the next block of a read the owner has begun
		server.readAttachmentContentBlock(att.getId(), true, ses);
		assertNull(server.readAttachmentContentBlock(att.getId(), false, ivy));
		// Both a restarting and an appending write must be refused.
		for (boolean first : new boolean[] {true, false}) {
			try {
				server.writeAttachmentContentBlock(att.getId(), new byte[] {9}, first, ivy);
				fail("wrote into another user's attachment");
			} catch (ServerException expected) {
			}
		}
		// An attachment carrying an existing id is saved over that attachment, so this must be
		// checked against the owner's rights.
		Attachment takeOver = new Attachment();
		takeOver.setId(att.getId());
		takeOver.setDocumentId(doc.getId());
		takeOver.setName("taken.bin");
		try {
			server.createFile(takeOver, ivy);
			fail("took over another user's attachment");
		} catch (ServerException expected) {
		}
		// The refused takeover left both the name and the content unchanged.
		assertEquals("private.bin", server.getAttachments(doc.getId(), ses)[0].getName());
		assertArrayEquals(content, readAll(server, att.getId(), ses));
		// the owner saves it again under its id, as a changed local copy is saved back
		server.createFile(takeOver, ses);
		// A first-block write replaces all 60 000 bytes, leaving the single byte 4.
		server.writeAttachmentContentBlock(att.getId(), new byte[] {4}, true, ses);
		assertArrayEquals(new byte[] {4}, readAll(server, att.getId(), ses));
	}
}
