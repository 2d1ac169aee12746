package com.landarel.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.landarel.entity.Attachment;
import com.landarel.entity.Document;
import com.landarel.entity.User;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.MUID;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** Attachments: attach to a document, write and read content in blocks, copy. */
public class ServerAttachmentsTest {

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
			content[i] = (byte) (i % 251);
		}
		server.writeAttachmentContentBlock(att.getId(), new byte[] {1, 2, 3}, true, ses);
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
		Long copyId = server.copyAttachment(atts[0], target, ses);
		assertArrayEquals(content, readAll(server, copyId, ses));
		assertEquals(2, server.getAttachments(doc.getId(), ses).length);
	}
}
