/*
 * Tests file operations of the shared server as users created by each test. Folders, documents,
 * queries and shortcuts are created in the user's home, then renamed, moved, listed and deleted,
 * and entity paths are read back after the moves. The second test checks refusals: a folder moved
 * into its own subfolder, and a document and a query moved into another user's home. NOTES is the
 * sample document that the other server tests save too.
 */
package com.landarel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.Query;
import com.landarel.entity.Shortcut;
import com.landarel.entity.User;
import com.landarel.exception.ServerException;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.MUID;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Folders, documents, queries and shortcuts: create, rename, move, delete, directory content and entity paths. */
public class ServerFilesTest {

	/**
	 * Qualified root and children, plus an element from a second namespace inside mixed text; the
	 * document tests check each of these details.
	 */
	static final String NOTES = "<rn:researchNotes xmlns:rn=\"http://www.institute.example/ResearchNotes\" project=\"Cells\">"
			+ "<rn:note category=\"news\" date=\"2026-01-05\"><rn:title>Freezer repaired</rn:title>"
			+ "<rn:text>The <format:b xmlns:format=\"http://www.vendor.example/lab/format\">-80</format:b> freezer works again.</rn:text>"
			+ "</rn:note></rn:researchNotes>";

	/**
	 * Collects names into a set, so listings compare regardless of order.
	 */
	static Set<String> names(IFileEntity[] files) {
		Set<String> names = new HashSet<String>();
		for (IFileEntity f : files) {
			names.add(f.getName());
		}
		return names;
	}

	@Test
	public void createRenameMoveListAndDeleteFiles() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		ServerUsersTest.newUser(server, admin, "f_dave", false);
		MUID ses = ServerFixture.login("f_dave", "f_dave");
		User dave = server.whoAmI(ses);

		Dir reports = (Dir) server.createFile(new Dir(dave.getHomeDirId(), "Reports", dave.getId()), ses);
		Dir archive = (Dir) server.createFile(new Dir(dave.getHomeDirId(), "Archive", dave.getId()), ses);
		try {
			// A second folder with the same name in the same parent must be refused.
			server.createFile(new Dir(dave.getHomeDirId(), "Archive", dave.getId()), ses);
			fail("two folders with one name");
		} catch (ServerException expected) {
		}
		// The local reports object keeps its old name; the server stores the new one, as the path
		// check below shows.
		server.renameFile(reports, "Reports 2026", ses);

		Document doc = server.saveXMLDocument(new Document(dave.getId(), reports.getId(), "Notes"), NOTES, ses).getDocument();
		Query query = new Query();
		query.setName("Mine");
		query.setParentDirId(reports.getId());
		// The smallest request the search serializer accepts: a name and an operand list.
		query.setQuery("<searchRequest><name>Mine</name><operandList/></searchRequest>");
		query = (Query) server.createFile(query, ses);
		Shortcut link = new Shortcut(null, dave.getId(), reports.getId(), "To notes");
		// A shortcut points at its target by class name and id.
		link.setEntityClassName(Document.class.getName());
		link.setEntityId(doc.getId());
		link = (Shortcut) server.createFile(link, ses);

		Set<String> content = names(server.getDirectoryContent(reports, (short) 7, ses));
		assertTrue(content.toString(), content.containsAll(java.util.Arrays.asList("Notes", "Mine", "To notes")));
		// A null folder lists the top level, where the user's home appears under the login name.
		assertTrue(names(server.getDirectoryContent(null, (short) 0, ses)).contains("f_dave"));

		// moving the document and the folder shows in their paths
		server.moveFile(doc, archive, ses);
		server.moveFile(reports, archive, ses);
		// The path runs from the top folder down to the entity: home, Archive, then the document.
		Object[] path = server.getEntityPath(Document.class, doc.getId(), ses);
		assertEquals("f_dave", ((Dir) path[0]).getName());
		assertEquals("Archive", ((Dir) path[1]).getName());
		assertEquals("Notes", ((Document) path[2]).getName());
		// One path per requested id; it is read from its end, where the moved folder follows its
		// new parent.
		Object[] dirPath = (Object[]) server.getEntityPaths(Dir.class, new Long[] {reports.getId()}, ses)[0];
		assertEquals("Archive", ((Dir) dirPath[dirPath.length - 2]).getName());
		assertEquals("Reports 2026", ((Dir) dirPath[dirPath.length - 1]).getName());
		server.renameFile(doc, "Notes 2", ses);
		assertEquals("Notes 2", server.getFileById(Document.class, doc.getId(), ses).getName());

		// a folder with files can't be deleted; emptied it can
		try {
			// The document has been moved out, but reports still holds the query and the shortcut.
			server.deleteFile(reports, ses);
			fail("deleted a folder that is not empty");
		} catch (ServerException expected) {
		}
		server.deleteFile(query, ses);
		server.deleteFile(link, ses);
		server.deleteFile(reports, ses);
		// The document now lives in archive, so after these deletes archive is empty.
		server.deleteFile(doc, ses);
		assertEquals(new HashSet<String>(), names(server.getDirectoryContent(archive, (short) 7, ses)));
	}

	@Test
	public void movesIntoOwnSubfolderOrIntoAFolderWithoutWriteRightAreRefused() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		ServerUsersTest.newUser(server, admin, "f_erin", false);
		MUID ses = ServerFixture.login("f_erin", "f_erin");
		User erin = server.whoAmI(ses);
		ServerUsersTest.newUser(server, admin, "f_frank", false);
		Dir frankHome = new Dir();
		// Only the id is set; the server finds the target folder by id.
		frankHome.setId(server.whoAmI(ServerFixture.login("f_frank", "f_frank")).getHomeDirId());

		Dir outer = (Dir) server.createFile(new Dir(erin.getHomeDirId(), "Outer", erin.getId()), ses);
		Dir inner = (Dir) server.createFile(new Dir(outer.getId(), "Inner", erin.getId()), ses);
		try {
			// Moving outer into inner would make a folder its own ancestor.
			server.moveFile(outer, inner, ses);
			fail("moved a folder into its own subfolder");
		} catch (ServerException expected) {
		}
		Document doc = server.saveXMLDocument(new Document(erin.getId(), outer.getId(), "Notes"), NOTES, ses).getDocument();
		Query query = new Query();
		query.setName("Mine");
		query.setParentDirId(outer.getId());
		query.setQuery("<searchRequest><name>Mine</name><operandList/></searchRequest>");
		query = (Query) server.createFile(query, ses);
		// Both kinds of file must be refused on a move into a home without write rights.
		for (IFileEntity file : new IFileEntity[] {doc, query}) {
			try {
				server.moveFile(file, frankHome, ses);
				fail("moved " + file.getName() + " into another user's home");
			} catch (ServerException expected) {
			}
		}
		// Nothing moved, so outer still holds exactly inner, the document and the query.
		assertEquals(names(new IFileEntity[] {inner, doc, query}), names(server.getDirectoryContent(outer, (short) 7, ses)));
	}
}
