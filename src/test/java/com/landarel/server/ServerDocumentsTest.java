/*
 * Saves the NOTES document as a new user of the shared server, reads it back through every
 * document and element accessor, then changes it and saves it again. Element ids come from the
 * ipad_id attributes the server adds to the XML it returns, and those ids are used to check the
 * accessors against each other. The second test locks a subtree, lists and releases locks, and
 * relies on a new writable login dropping the rest.
 */
package com.landarel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.landarel.entity.Document;
import com.landarel.entity.ElementLock;
import com.landarel.entity.SavedDocumentInfo;
import com.landarel.entity.User;
import com.landarel.exception.ServerException;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.MUID;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/** Documents: save, read back whole, by element, skeleton and parent; element locks. */
public class ServerDocumentsTest {

	/**
	 * The NOTES elements are namespace-qualified, so child lookups without this namespace would
	 * find nothing.
	 */
	static final Namespace RN = Namespace.getNamespace("http://www.institute.example/ResearchNotes");

	static Element parse(String xml) throws Exception {
		return new SAXBuilder().build(new StringReader(xml)).getRootElement();
	}

	@Test
	public void saveReadBackAndUpdateADocument() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		ServerUsersTest.newUser(server, admin, "d_erin", false);
		MUID ses = ServerFixture.login("d_erin", "d_erin");
		User erin = server.whoAmI(ses);

		SavedDocumentInfo info = server.saveXMLDocument(new Document(erin.getId(), erin.getHomeDirId(), "Lab book"),
				ServerFilesTest.NOTES, ses);
		Document doc = info.getDocument();
		assertEquals("http://www.institute.example/ResearchNotes", doc.getTypeUri());
		try {
			// A second new document with the same name in the same folder must be refused.
			server.saveXMLDocument(new Document(erin.getId(), erin.getHomeDirId(), "Lab book"), ServerFilesTest.NOTES, ses);
			fail("two documents with one name in a folder");
		} catch (ServerException expected) {
		}

		Element root = parse(server.getXMLDocument(doc, ses));
		// getName gives the local name, without the rn prefix.
		assertEquals("researchNotes", root.getName());
		assertEquals("Cells", root.getAttributeValue("project"));
		Element note = root.getChild("note", RN);
		assertEquals("news", note.getAttributeValue("category"));
		assertEquals("Freezer repaired", note.getChildText("title", RN));
		Element text = note.getChild("text", RN);
		assertTrue(text.getValue(), text.getValue().contains("-80"));
		assertEquals("the format tag stays markup in the text", 1,
				text.getChildren("b", Namespace.getNamespace("http://www.vendor.example/lab/format")).size());

		// ipad_id is the server's element id written into the returned XML; the element calls
		// below take these ids.
		Long noteId = Long.valueOf(note.getAttributeValue("ipad_id"));
		Long titleId = Long.valueOf(note.getChild("title", RN).getAttributeValue("ipad_id"));
		assertEquals("Freezer repaired", parse(server.getXMLElement(titleId, ses)).getText());
		assertEquals(noteId, server.getParentElementId(titleId, ses));
		assertEquals("note", parse(server.getElementParentXML(titleId, ses)).getName());
		assertEquals(doc.getId(), server.getDocumentOfElement(titleId, ses).getId());
		Element skeleton = parse(server.getXMLSkelet(doc.getId(), ses));
		// The skeleton keeps the element structure but drops the text.
		assertEquals("", skeleton.getChild("note", RN).getChild("title", RN).getText());
		// Two children: the note's title and text.
		assertEquals(2, parse(server.getXMLNode(noteId, ses)).getChildren().size());

		// change the title and save the document again
		note.getChild("title", RN).setText("Freezer repaired again");
		// Each change is flagged with a client_modified attribute on the changed element before
		// the save.
		note.getChild("title", RN).setAttribute("client_modified_text", "true");
		note.setAttribute("category", "experiment");
		note.setAttribute("client_modified_attr", "true");
		server.saveXMLDocument(doc, new org.jdom.output.XMLOutputter().outputString(root), ses);
		Element again = parse(server.getXMLDocument(doc, ses)).getChild("note", RN);
		assertEquals("Freezer repaired again", again.getChildText("title", RN));
		assertEquals("experiment", again.getAttributeValue("category"));
		// An unchanged ipad_id shows the note was updated in place, not replaced by a new element.
		assertEquals(noteId.toString(), again.getAttributeValue("ipad_id"));
	}

	@Test
	public void lockListAndUnlockElements() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		ServerUsersTest.newUser(server, admin, "d_finn", false);
		MUID ses = ServerFixture.login("d_finn", "d_finn");
		User finn = server.whoAmI(ses);
		Document doc = server.saveXMLDocument(new Document(finn.getId(), finn.getHomeDirId(), "Locked"),
				ServerFilesTest.NOTES, ses).getDocument();
		Element note = parse(server.getXMLDocument(doc, ses)).getChild("note", RN);
		Long noteId = Long.valueOf(note.getAttributeValue("ipad_id"));
		Long titleId = Long.valueOf(note.getChild("title", RN).getAttributeValue("ipad_id"));

		// locking an element locks its subtree
		server.lockElement(noteId, ses);
		// Asked for the title, it returns the single lock taken on the note.
		ElementLock[] locks = server.getElementLocks(titleId);
		assertEquals(1, locks.length);
		assertEquals(finn.getId(), locks[0].getUserId());
		// Three is the note plus its title and text.
		assertEquals(3, server.getVisibleElementLocks(finn).length);
		// Only a lower bound, since admin may also see locks held by other tests on the shared
		// server.
		assertTrue(server.getVisibleElementLocks(server.whoAmI(admin)).length >= 3);

		// Unlocking the title alone leaves no lock reported for it.
		server.unlockElement(titleId, ses);
		assertEquals(0, server.getElementLocks(titleId).length);
		// a new writable login releases the user's remaining locks
		ServerFixture.login("d_finn", "d_finn");
		assertFalse(server.getElementLocks(noteId).length > 0);
	}
}
