/*
 * Drives the portal over HTTP with WebPortalFixture.Browser instances, each holding its own
 * cookies, so every test starts with an independent web session. saveDocument runs once first,
 * using an RMI session to store an attachment, a document whose text links to it, and the link
 * between the two. It keeps their ids in static fields from which later tests build URLs and
 * expected markup. The t1 to t9 prefixes and NAME_ASCENDING fix the run order, so the quick search
 * is the portal's first request. find returns the first regex group and fails with the whole page
 * when nothing matches.
 */
package com.landarel.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landarel.entity.Attachment;
import com.landarel.entity.Document;
import com.landarel.entity.SavedDocumentInfo;
import com.landarel.entity.User;
import com.landarel.server.ServerFixture;
import com.landarel.services.IServerSideRemote;
import com.landarel.util.HashUtil;
import com.landarel.util.MUID;
import com.landarel.web.WebPortalFixture.Browser;

import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The portal's jobs over HTTP: the portal runs in Jetty (WebPortalFixture) against the RMI server
 * on the data InitDb loads, plus one ResearchNotes document with an attachment that admin saves
 * through the server first. The quick search runs first: it must work as the first request the
 * portal gets.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebPortalTest {

	/**
	 * t8 compares the downloaded body with these bytes one by one.
	 */
	private static final byte[] ATTACHMENT = "measured values\n".getBytes(StandardCharsets.UTF_8);

	/**
	 * Kept so t2 can hand it to the portal as sesId and t6 can save another document.
	 */
	private static MUID desktopSession;
	private static Long homeId;
	private static Long documentId;
	private static Long rootElementId;

	@BeforeClass
	public static void saveDocument() throws Exception {
		IServerSideRemote server = ServerFixture.server();
		desktopSession = ServerFixture.login("admin", "admin");
		User admin = server.whoAmI(desktopSession);
		homeId = admin.getHomeDirId();
		Attachment attachment = new Attachment();
		attachment.setName("values.txt");
		attachment.setType("text/plain");
		// The attachment is created first so its id exists; the content is then written to that
		// id.
		Long attachmentId = server.createFile(attachment, desktopSession).getId();
		server.writeAttachmentContentBlock(attachmentId, ATTACHMENT, true, desktopSession);
		// The note text holds the non-ASCII word t1 searches for and a link carrying the
		// attachment id; t8 expects the rendered element to link to the attachment page.
		String xml = "<researchNotes xmlns=\"http://www.institute.example/ResearchNotes\" project=\"Portal\">"
				+ "<note category=\"news\" author=\"admin\"><title>Zebrafish results</title>"
				+ "<text>The zebrafish grew after Züchtung. <a xmlns=\"http://www.vendor.example/lab/format\" href=\"ipad:///attach?id="
				+ attachmentId + "\">values</a></text></note></researchNotes>";
		SavedDocumentInfo saved = server.saveXMLDocument(new Document(admin.getId(), homeId, "Portal notes"), xml,
				desktopSession);
		// These ids feed the Browse and ViewContent URLs that later tests request and match.
		documentId = saved.getDocument().getId();
		rootElementId = saved.getDocument().getRootElementId();
		server.attach(documentId, attachmentId, desktopSession);
	}

	private static Browser loggedIn() throws Exception {
		Browser browser = new Browser();
		// page throws unless the status is 200, so a login answered with another status fails
		// here.
		browser.page("/Login.do", "userName", "admin", "password", "admin");
		return browser;
	}

	private static String find(String regex, String page) {
		Matcher m = Pattern.compile(regex).matcher(page);
		// The message holds both the regex and the page, so a missing match can be diagnosed.
		assertTrue(regex + " in\n" + page, m.find());
		return m.group(1);
	}

	@Test
	public void t1_quickSearchGivesLinksOrNothingFound() throws Exception {
		// a page left open by a user the portal remembers: the search is the first request it gets
		Browser browser = new Browser();
		// The value is the login, three tildes, then the password digest, the same form t3 reads
		// back from the portal; the path scopes the cookie to the context.
		HttpCookie remember = new HttpCookie("iPad-login-cookie", "admin~~~" + HashUtil.digest("admin"));
		remember.setPath("/ipad");
		browser.cookies.getCookieStore().add(URI.create(WebPortalFixture.baseUrl()), remember);
		// The non-ASCII term is form-encoded as UTF-8; the result must link the saved document by
		// an id2 number.
		String page = browser.page("/Dashboard.do", "mode", "2", "schema", "", "tag", "", "searchText", "Züchtung");
		find("<a href=/ipad/ViewContent.do\\?id2=(\\d+)>Portal notes", page);

		page = browser.page("/Dashboard.do", "mode", "2", "schema", "", "tag", "", "searchText", "okapi");
		// A term found in no document gives the "Nothing found." message.
		assertTrue(page, page.contains("Nothing found."));
		// a blank search text is no search
		page = browser.page("/Dashboard.do", "mode", "2", "schema", "", "tag", "", "searchText", " ");
		assertTrue(page, page.contains("Latest news"));
	}

	@Test
	public void t2_desktopWebLinkOpensPortalAsThatUser() throws Exception {
		Browser browser = new Browser();
		// Passing the desktop RMI session as sesId logs this new browser in as admin without the
		// login form.
		String page = browser.page("/Browse.do?id=" + homeId + "&sesId=" + desktopSession);
		assertTrue(page, page.contains("dirs = new dUserTree('dirs');"));
		assertTrue(page.contains("Portal notes"));
		// the web session stays logged in as admin
		assertTrue(browser.page("/Dashboard.do").contains("Latest news"));
	}

	@Test
	public void t3_welcomeShowsLoginPageOrWithRememberCookieTheDashboard() throws Exception {
		Browser browser = new Browser();
		// Without cookies, the welcome page is the login form.
		assertTrue(browser.page("/").contains("name=\"userName\""));
		browser.page("/Login.do", "userName", "admin", "password", "admin", "rememberPassword", "on");
		HttpCookie remember = browser.cookie("iPad-login-cookie");
		// Pins the cookie format that t1 builds by hand.
		assertEquals("admin~~~" + HashUtil.digest("admin"), remember.getValue());

		Browser next = new Browser();
		// A fresh browser holding only the cookie reaches the dashboard, so the cookie alone logs
		// it in.
		next.cookies.getCookieStore().add(URI.create(WebPortalFixture.baseUrl()), remember);
		String page = next.page("/Welcome.do");
		assertTrue(page, page.contains("Latest news"));
	}

	@Test
	public void t4_loginShowsDashboardOrItsErrors() throws Exception {
		Browser browser = new Browser();
		String page = browser.page("/Login.do", "userName", "admin", "password", "admin");
		assertTrue(page, page.contains("Latest news") && page.contains("Recently updated"));
		// the box was not checked: nothing is remembered
		assertNull(browser.cookie("iPad-login-cookie"));

		page = new Browser().page("/Login.do", "userName", "admin", "password", "wrong");
		// A wrong password returns the login form with the error; an empty user name gets the same
		// message.
		assertTrue(page, page.contains("Wrong user name or password.") && page.contains("name=\"userName\""));
		page = new Browser().page("/Login.do", "userName", "", "password", "admin");
		assertTrue(page, page.contains("Wrong user name or password."));
	}

	@Test
	public void t5_dashboardRendersReportsAndLinksFavourites() throws Exception {
		String page = loggedIn().page("/Dashboard.do");
		// "Latest news" finds the note of category news
		String report = find("(?s)Latest news</h3>\\s*<div class=\"report\">(.*?)</div>\\s*<h3>", page);
		assertTrue(report, report.contains("Zebrafish results"));
		find("<a href=\"/ipad/ViewContent.do\\?id=(\\d+)\">Recently updated</a>", page);
	}

	@Test
	public void t6_browseShowsFolderTreesContentAndDocumentOutline() throws Exception {
		Browser browser = loggedIn();
		String page = browser.page("/Browse.do");
		assertTrue(page, page.contains("dirs = new dUserTree('dirs');") && page.contains("users = new dUserTree('users');"));
		// Captures the whole href with the home and document ids; it is opened below after
		// removing the context prefix, because page adds the base URL.
		String link = find("<A href=\"(/ipad/Browse.do\\?id=" + homeId + "&id2=" + documentId + ")\">Portal notes</A>", page);
		// a stored name is shown as text
		IServerSideRemote server = ServerFixture.server();
		server.saveXMLDocument(new Document(server.whoAmI(desktopSession).getId(), homeId, "Plans <draft> & notes"),
				"<researchNotes xmlns=\"http://www.institute.example/ResearchNotes\"/>", desktopSession);
		// The angle brackets and ampersand in the stored name must appear escaped in the listing.
		assertTrue(browser.page("/Browse.do").contains(">Plans &lt;draft&gt; &amp; notes</A>"));

		page = browser.page(link.substring("/ipad".length()));
		// Opening the document builds a tree named after the document id, whose root links to
		// ViewContent by the root element id.
		assertTrue(page, page.contains("d" + documentId + " = new dTree('d" + documentId + "');"));
		assertTrue(page.contains(",'/ipad/ViewContent.do?id2=" + rootElementId + "');"));
	}

	@Test
	public void t7_viewContentRendersQueryAndElement() throws Exception {
		Browser browser = loggedIn();
		// The query id is read from the dashboard link, since the server assigns it.
		String queryId = find("<a href=\"/ipad/ViewContent.do\\?id=(\\d+)\">Recently updated</a>", browser.page("/Dashboard.do"));
		String page = browser.page("/ViewContent.do?id=" + queryId);
		assertTrue(page, page.contains(">Recently updated</A>") && page.contains("<div class=\"content\">"));

		page = browser.page("/ViewContent.do?id2=" + rootElementId);
		// The match stops before the umlaut, so it doesn't depend on how the page encodes that
		// character.
		assertTrue(page, page.contains("The zebrafish grew after Z"));
		// an element that is not there: the error page
		page = browser.page("/ViewContent.do?id2=999999");
		// An element id with no element behind it must give the error page, still with status 200.
		assertTrue(page, page.contains("The data can't be retrieved from the server."));
	}

	@Test
	public void t8_attachmentPageStreamsTheAttachment() throws Exception {
		Browser browser = loggedIn();
		String page = browser.page("/ViewContent.do?id2=" + rootElementId);
		// The attachment link is taken from the rendered element, then requested with send, which
		// returns raw bytes and leaves the status check to the test.
		String link = find("href=\"(/ipad/pages/attachment.jsp\\?id=\\d+)\"", page);
		HttpResponse<byte[]> response = browser.send(link.substring("/ipad".length()));
		assertEquals(200, response.statusCode());
		assertArrayEquals(ATTACHMENT, response.body());
		// The download's Content-Disposition must name the attachment's file.
		assertTrue(response.headers().firstValue("Content-Disposition").get().contains("values.txt"));
	}

	@Test
	public void t9_logoutEndsTheSession() throws Exception {
		Browser browser = new Browser();
		// Logs in with the remember box set, so logout must also remove the cookie.
		browser.page("/Login.do", "userName", "admin", "password", "admin", "rememberPassword", "on");
		String page = browser.page("/Logout.do");
		assertTrue(page, page.contains("name=\"userName\""));
		assertNull(browser.cookie("iPad-login-cookie"));
		// After logout the dashboard asks for a login and shows no report.
		page = browser.page("/Dashboard.do");
		assertTrue(page, page.contains("Please log in.") && !page.contains("Latest news"));
	}
}
