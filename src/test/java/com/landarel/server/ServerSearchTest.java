/*
 * Tests getXMLSearchResult with requests built here. A fresh user saves a document of notes, and
 * each search is measured by counting the children of the result's root element. The first test
 * searches by tag, by tag plus attribute value, and by keyword. The second goes past the server's
 * hit limit and expects the exception to carry the cut result. The third searches across users
 * with two operands in one request.
 */
package com.landarel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.landarel.entity.Document;
import com.landarel.entity.User;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.exception.TooLongSearchResultException;
import com.landarel.search.OperandCondition;
import com.landarel.search.SearchRequest;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.MUID;

import java.util.ArrayList;

import org.jdom.Element;
import org.junit.Test;

/** Search by tag, attribute and full text; a result above maximum.number.tag.search. */
public class ServerSearchTest {

	/**
	 * The namespace the generated notes use and that every operand searches under.
	 */
	static final String RN_URI = "http://www.institute.example/ResearchNotes";

	/**
	 * Takes category and text in pairs, so the argument count must be even. For example,
	 * notes("a", "x", "b", "y") gives two note elements titled "Note 0" and "Note 1". An odd count
	 * reads past the end of the array and throws.
	 */
	static String notes(String... notes) {
		StringBuilder xml = new StringBuilder("<rn:researchNotes xmlns:rn=\"" + RN_URI + "\">");
		for (int i = 0; i < notes.length; i += 2) {
			xml.append("<rn:note category=\"").append(notes[i]).append("\"><rn:title>Note ").append(i / 2)
					.append("</rn:title><rn:text>").append(notes[i + 1]).append("</rn:text></rn:note>");
		}
		return xml.append("</rn:researchNotes>").toString();
	}

	/** A request for the logged user's own elements (empty user list). */
	static SearchRequest request(String tag, String attribute, String value, String keywords) {
		// Callers pass null for the parts they do not filter on; at most one attribute-value pair
		// is set.
		OperandCondition operand = new OperandCondition();
		operand.setTagName(tag);
		operand.setUri(RN_URI);
		if (attribute != null) {
			operand.getAttributes().put(attribute, value);
		}
		operand.setKeywords(keywords);
		SearchRequest request = new SearchRequest();
		request.setName("test");
		// A raw, empty list asks for the logged user's own elements; callers may add entries, as
		// the all-users test does.
		request.setUserList(new ArrayList());
		request.getOperandList().add(operand);
		return request;
	}

	/**
	 * Each direct child of the root is one hit, and the root must be named ipad_search_result.
	 */
	static int hits(String resultXml) throws Exception {
		Element root = ServerDocumentsTest.parse(resultXml);
		assertEquals("ipad_search_result", root.getName());
		return root.getChildren().size();
	}

	@Test
	public void searchByTagAttributeAndFullText() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		ServerUsersTest.newUser(server, admin, "s_hank", false);
		MUID ses = ServerFixture.login("s_hank", "s_hank");
		User hank = server.whoAmI(ses);
		server.saveXMLDocument(new Document(hank.getId(), hank.getHomeDirId(), "Week"), notes("news",
				"The centrifuge is back", "news", "Seminar on Friday", "idea", "Label the racks"), ses);

		// The document holds three notes, so a search on the note tag alone finds three.
		assertEquals(3, hits(server.getXMLSearchResult(request("note", null, null, null), ses)));
		String news = server.getXMLSearchResult(request("note", "category", "news", null), ses);
		assertEquals(2, hits(news));
		// A keyword search on "text" returns the matching text element itself, carrying its
		// owner's id as an attribute.
		Element text = (Element) ServerDocumentsTest.parse(
				server.getXMLSearchResult(request("text", null, null, "centrifuge"), ses)).getChildren().get(0);
		assertEquals("The centrifuge is back", text.getText());
		assertEquals(hank.getId().toString(), text.getAttributeValue("ipad_user_id"));
		// Only one of the three texts contains the word, so the search has one hit.
		assertEquals(1, hits(server.getXMLSearchResult(request("text", null, null, "centrifuge"), ses)));
	}

	@Test
	public void tooLongResultCarriesThePartialResult() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		ServerUsersTest.newUser(server, admin, "s_ivy", false);
		MUID ses = ServerFixture.login("s_ivy", "s_ivy");
		User ivy = server.whoAmI(ses);
		// maximum.number.tag.search is 5 in the test settings: five hits are no overflow
		server.saveXMLDocument(new Document(ivy.getId(), ivy.getHomeDirId(), "Five"), notes("idea", "a", "idea", "b",
				"idea", "c", "idea", "d", "idea", "e"), ses);
		// Exactly five note hits do not exceed the limit.
		assertEquals(5, hits(server.getXMLSearchResult(request("note", null, null, null), ses)));
		// Together the two documents hold twelve notes, which is above the limit of five.
		server.saveXMLDocument(new Document(ivy.getId(), ivy.getHomeDirId(), "Many"), notes("idea", "a", "idea", "b",
				"idea", "c", "idea", "d", "idea", "e", "idea", "f", "idea", "g"), ses);
		try {
			server.getXMLSearchResult(request("note", null, null, null), ses);
			fail("seven hits above a limit of five");
		} catch (TooLongSearchResultException e) {
			// The exception reports the limit and carries a result cut to that many hits.
			assertEquals(5, e.getMaxSize());
			assertEquals(5, hits(e.getResult()));
		}
	}

	@Test
	public void searchOverAllUsersAppliesToEveryOperand() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		MUID admin = ServerFixture.login("admin", "admin");
		User kim = ServerUsersTest.newUser(server, admin, "s_kim", false);
		User lee = ServerUsersTest.newUser(server, admin, "s_lee", false);
		MUID leeSes = ServerFixture.login("s_lee", "s_lee");
		server.saveXMLDocument(new Document(lee.getId(), lee.getHomeDirId(), "Shared"), notes("news", "x", "idea", "y"), leeSes);
		// Lee grants Kim read permission, so that Kim's search below can reach Lee's document.
		server.toggleCommonPermission(ReadEntityPermission.class, lee, kim, leeSes);
		// "all users" is a user list holding only null; each operand adds its hits
		SearchRequest request = request("note", "category", "news", null);
		// The operand of a second request is moved into the first, giving one request with a
		// "news" operand and an "idea" operand on note.
		request.getOperandList().addAll(request("note", "category", "idea", null).getOperandList());
		request.getUserList().add(null);
		// Kim's session sees Lee's one news note and one idea note, two hits in all.
		assertEquals(2, hits(server.getXMLSearchResult(request, ServerFixture.login("s_kim", "s_kim"))));
	}
}
