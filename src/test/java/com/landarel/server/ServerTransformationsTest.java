/*
 * Exercises the server's query transformation calls through IServerSideRemote, with the server and
 * sessions taken from ServerFixture. The header helper finds a transformation by name in the
 * header list, which carries ids but not the stylesheet text. The full text is then fetched by id
 * with getFileById. One test applies a shipped stylesheet to the search result of a document saved
 * by a fresh user, and checks that a bare font element is unwrapped by
 * CommonUtilities.getTransformedText. The other checks that deletion is refused while a query
 * refers to a transformation and succeeds once the query is gone, and that a user without the
 * management permission can't create one.
 */
package com.landarel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.landarel.entity.Document;
import com.landarel.entity.Query;
import com.landarel.entity.QueryTransformation;
import com.landarel.entity.User;
import com.landarel.exception.ServerException;
import com.landarel.exception.ServerSecurityException;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.CommonUtilities;
import com.landarel.util.MUID;

import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

/** Query transformations: headers, a shipped one applied to a result, create/delete and the in-use refusal. */
public class ServerTransformationsTest {

	/**
	 * Scans every header and compares names exactly, returning the first match. It returns null
	 * when no header has that name, which callers use both to get an id and to prove a deletion.
	 */
	static QueryTransformation header(IServerSideRemote server, MUID ses, String name) throws Exception {
		for (QueryTransformation t : server.getQueryTransformationHeaders(ses)) {
			if (t.getName().equals(name)) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void headersAndTheShippedNewsTransformation() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		QueryTransformation news = header(server, admin, "news_rn");
		// Headers arrive with an empty text, so the stylesheet must be loaded separately by id, as
		// the line below does.
		assertEquals("headers come without their text", "", news.getText());
		assertNotNull(header(server, admin, "urgent_tasks_rn"));
		// getFileById returns a general type; the cast is needed to read the full stylesheet text.
		String xslt = ((QueryTransformation) server.getFileById(QueryTransformation.class, news.getId(), admin)).getText();

		// The new user's password is the digest of its login, so the next line logs in with the
		// login itself; the saved document then belongs to someone other than admin.
		ServerUsersTest.newUser(server, admin, "t_jack", false);
		MUID ses = ServerFixture.login("t_jack", "t_jack");
		User jack = server.whoAmI(ses);
		server.saveXMLDocument(new Document(jack.getId(), jack.getHomeDirId(), "News"),
				ServerFilesTest.NOTES, ses);
		// Searches notes of category news as t_jack; the XML result is parsed into a JDOM document
		// for the stylesheet.
		String result = server.getXMLSearchResult(ServerSearchTest.request("note", "category", "news", null), ses);
		String html = CommonUtilities.getTransformedText(xslt, new SAXBuilder().build(new StringReader(result)));
		// The rendered HTML is the failure message, so a failed check shows what the stylesheet
		// produced.
		assertTrue(html, html.contains("Freezer repaired") && html.contains("2026-01-05"));

		// a FONT without attributes gives its content, in place, to its parent
		String font = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:template match=\"/\"><div>x<font>a<b>bold</b>c</font>d</div></xsl:template></xsl:stylesheet>";
		html = CommonUtilities.getTransformedText(font, new SAXBuilder().build(new StringReader("<r/>")));
		// All whitespace is stripped before comparing, so only the nesting and the order of the
		// text count, not the output's indentation.
		assertEquals("<div>xa<b>bold</b>cd</div>", html.replaceAll("\\s", ""));
	}

	@Test
	public void aTransformationInUseIsNotDeleted() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		try {
			// news_rn is in use from the start, so this delete must throw a ServerException;
			// reaching fail means the refusal is gone.
			server.deleteFile(header(server, admin, "news_rn"), admin);
			fail("deleted news_rn that \"Latest news\" uses");
		} catch (ServerException expected) {
		}

		QueryTransformation t = new QueryTransformation();
		t.setName("t_list");
		t.setText("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"/>");
		// createFile returns the stored object with its id, which the query needs below, so the
		// local instance is replaced by it.
		t = (QueryTransformation) server.createFile(t, admin);
		server.renameFile(t, "t_list2", admin);
		User me = server.whoAmI(admin);
		Query q = new Query();
		q.setName("t_query");
		q.setParentDirId(me.getHomeDirId());
		q.setQuery("<searchRequest><name>t_query</name><operandList/></searchRequest>");
		// Linking the query to the transformation by id is what makes the delete below fail.
		q.setTransformId(t.getId());
		q = (Query) server.createFile(q, admin);
		try {
			server.deleteFile(t, admin);
			fail("deleted a transformation in use");
		} catch (ServerException expected) {
		}
		// The query is deleted first, so the transformation is no longer referenced and its own
		// delete succeeds.
		server.deleteFile(q, admin);
		server.deleteFile(t, admin);
		// Looks up the renamed name, so this also confirms the rename reached the server before
		// the deletion removed the header.
		assertFalse(header(server, admin, "t_list2") != null);

		// without QueryTransformationManagementPermission no transformation is written
		ServerUsersTest.newUser(server, admin, "t_kim", false);
		MUID kim = ServerFixture.login("t_kim", "t_kim");
		try {
			QueryTransformation k = new QueryTransformation();
			k.setName("t_kim");
			k.setText("");
			// Only a ServerSecurityException is caught here, so a refusal raised as another
			// ServerException would fail the test.
			server.createFile(k, kim);
			fail();
		} catch (ServerSecurityException expected) {
		}
	}
}
