/*
 * Static helpers shared by the web actions: session checks, login and logout against the server
 * side, decoding a session id from text, message lookup, building action URLs, emitting dTree
 * JavaScript node calls, formatting XML content and streaming attachments. Login goes through
 * doLogin, which asks ServerKeeper's server side for a MUID, then loginImpl registers that MUID
 * with SessionIdRegistry and the request. doLogout reverses this and drops the user's
 * UserDataCache. The tree printers append text to a StringBuffer owned by the caller and pass a
 * running node id through recursive calls, so ids stay unique within one tree.
 */
package com.landarel.web;

import com.landarel.entity.Attachment;
import com.landarel.services.IServerSideConstants;
import com.landarel.util.CommonUtilities;
import com.landarel.util.MUID;
import com.landarel.util.WebConstants;
import com.landarel.util.WebUtils;
import com.landarel.web.templates.ServerTemplateTransformer;
import com.landarel.web.templates.TemplatesHTMLGenerator;

import java.io.DataInput;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.struts.util.MessageResources;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This class implements general routines for any web application in iPad
 * project.
 */
public class Utilities implements WebConstants, com.landarel.util.Constants {

    /**
     * Struts message bundle "resources.application", loaded once when the class is initialised;
     * the one-argument getMessage reads from it regardless of request locale.
     */
    private static final MessageResources messages = MessageResources.getMessageResources("resources.application");

    /**
     * A null MUID returns false without contacting the server; otherwise the server side decides
     * whether that session is still logged in.
     */
    public static boolean checkSession(MUID muid) throws Exception {
        return muid != null && ServerKeeper.getServerSide().isLogged(muid);
    }

    /**
     * Decode MUID from its string representation
     * @param muid
     * @return decoded MUID
     * @throws IOException
     */
    public static MUID decodeMUID(String muid) throws IOException {
        // Expects three hexadecimal parts separated by colons, such as "1a:ff:3", which gives
        // uniqueId 26, timeOfCreation 255 and counter 3. With only one colon, firstIndex equals
        // lastIndex, the middle part is empty and parsing throws NumberFormatException.
        int firstIndex = muid.indexOf(':');
        int lastIndex = muid.lastIndexOf(':');

        // Parsing in radix 16 keeps the sign rule of the target type, so a unique part above
        // 7fffffff or a counter above 7fff throws NumberFormatException instead of wrapping
        // around.
        int uniqueId = Integer.parseInt(muid.substring(0, firstIndex), 16);
        long timeOfCreation = Long.parseLong(muid.substring(firstIndex + 1, lastIndex), 16);
        short counter = Short.parseShort(muid.substring(lastIndex + 1), 16);
        // The parts are handed to MUID.read through a DataInput adapter, so the MUID is rebuilt by
        // its own reader instead of by a constructor here.
        return MUID.read(new MuidDataInput(uniqueId, timeOfCreation, counter));
    }

    /**
     * Make login to the system if there is special cookie with login data
     * @param request
     * @return MUID for the result session
     * @throws Exception
     */
    public static MUID doAutomaticallyLogin(HttpServletRequest request) throws Exception {
        // The cookie value has the form "login~~~digest"; for example "user~~~xyz" gives login
        // "user" and digest "xyz". A cookie with max age zero is skipped.
        Cookie cookie = findLoginCookie(request);
        if (cookie != null && cookie.getMaxAge() != 0) {
            String value = cookie.getValue();
            int pos = value.indexOf("~~~");
            // pos > 0 rejects both a missing separator (-1) and an empty login (0).
            if (pos > 0) {
                String login = value.substring(0, pos);
                String passwordDigest = value.substring(pos + "~~~".length());
                // The stored digest is passed as the password argument, so the server side must
                // accept it in that form.
                return doLogin(request, login, passwordDigest);
            }
        }
        return null;
    }

    /**
     * Logs in with an existing session id; loginImpl registers the result only when it is not
     * null.
     */
    public static MUID doLogin(HttpServletRequest request, MUID sesId) throws Exception {
        MUID result = ServerKeeper.getServerSide().login(sesId);
        loginImpl(request, result);
        return result;
    }

    public static MUID doLogin(HttpServletRequest request, String username, String password) throws Exception {
        if ((username == null) || (password == null)) {
            return null;
        }

        // Password logins always use the read-only login mode; a null result means the login
        // failed and nothing is registered.
        MUID result = ServerKeeper.getServerSide().login(username, password, IServerSideConstants.READ_ONLY_LOGIN_MODE);
        loginImpl(request, result);
        return result;
    }

    /**
     * Logout from the system. Clean any remembered user data.
     */
    public static void doLogout(HttpServletRequest request) throws Exception {
        // A session that is no longer valid on the server is not logged out there, but the
        // request's registration is still removed below in every case.
        MUID sesId = SessionIdRegistry.getInstance().getId(request);
        if (checkSession(sesId)) {
            // The user's cache is uninitialised and unregistered before the server logout, while
            // sesId still identifies a live session.
            UserDataCache cache = UserInfoCahceRegistry.getInstance().getUserCache(sesId);
            if (cache != null) {
                cache.uninitialize();
                UserInfoCahceRegistry.getInstance().unregisterUser(sesId);
            }
            ServerKeeper.getServerSide().logout(sesId);
        }
        SessionIdRegistry.getInstance().unregister(request);
    }

    /**
     * Return cookie for remembered login data.
     * @param request
     * @return cookie with remembered login data or null
     */
    public static Cookie findLoginCookie(HttpServletRequest request) {
        // getCookies returns null when the request carries no cookies, hence the check. The first
        // cookie with the matching name wins.
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].getName().equals("iPad-login-cookie")) {
                    return cookies[i];
                }
            }
        }
        return null;
    }

    /**
     * Return formatted text for data in XML format. 
     * @param aContent - XML text
     * @param uidStylesheet - XSL stylesheet, or null for HTML templates
     * @param muid - session ID
     * @return text formatted by HTML or XSL stylesheet.
     * @throws Exception
     */
    public static String getFormattedText(String aContent, String uidStylesheet, MUID muid) throws Exception {
        // aContent must be well-formed XML; otherwise the SAX build throws and no formatting is
        // attempted.
        SAXBuilder sb = new SAXBuilder();
        Document jDoc = sb.build(new StringReader(aContent));
        // A null stylesheet selects the HTML template generator, which also receives the session
        // id; any other value is treated as a stylesheet id for the XSL transform.
        if (uidStylesheet == null) {
            return TemplatesHTMLGenerator.generateHTML(jDoc, muid);
        }
        return CommonUtilities.getTransformedText(uidStylesheet, jDoc);
    }

    public static String getMessage(String key) {
        return messages.getMessage(key);
    }

    public static String getMessage(String id, ServletRequest request) {
        // Relies on Struts having stored its message resources and locale as request attributes;
        // if the resources attribute is absent, the lookup fails with a NullPointerException.
        MessageResources resources = (MessageResources) request.getAttribute("org.apache.struts.action.MESSAGE");
        Locale locale = (Locale) request.getAttribute("org.apache.struts.action.LOCALE");
        return resources.getMessage(locale, id);
    }

    public static String getUrlForAction(String actionName, Long id, Long id2) {
        // Builds the query string only from the ids present. For example "Browse.do", 5, 7 gives
        // "/<project>/Browse.do?id=5&id2=7", and a null id with id2 7 gives "?id2=7".
        StringBuffer buff = new StringBuffer();
        if (id != null) {
            buff.append("?id=" + id);
        }
        if (id2 != null) {
            // Chooses '&' only when id already opened the query string.
            buff.append(buff.length() > 0 ? '&' : '?');
            buff.append("id2=" + id2);
        }
        return "/" + Config.getProjectName() + "/" + actionName + buff.toString();
    }

    /**
     * This method registers the session of a successful login in the request.
     * @param request
     * @param sesId - session ID, or null if login failed
     * @throws Exception
     */
    private static void loginImpl(HttpServletRequest request, MUID sesId) throws Exception {
        // A null sesId marks a failed login and leaves the request and registries unchanged.
        if (sesId != null) {
            SessionIdRegistry.getInstance().register(request, sesId);
            request.setAttribute("sesId", sesId);
            // The schema cache is global: the first successful login initialises it with that
            // session, and later logins skip this step.
            if (!SchemaCache.isInitialized()) {
                SchemaCache.initialize(sesId);
            }
        }
    }

    /**
     * Print start memory status
     * @param name
     * @param startTime
     */
    public static void printMemoryStatus(String name, long startTime) {
        Runtime runtime = Runtime.getRuntime();
        // Prints elapsed milliseconds since startTime and the used heap (total minus free) in KiB.
        System.out.println(name + "\ttime: " + (System.currentTimeMillis() - startTime) + "\tmem: " + ((runtime.totalMemory() - runtime.freeMemory()) / 1024));
    }

    /**
     * Print dtree call for adding of directory node to the tree
     * @param aNode
     * @param id
     * @param name
     * @param link
     */
    public static void printNode(StringBuffer aNode, String treeName, int id, int pregid, String name, String link) {
        // Emits one dTree call such as "dirs.add(3,1,'Docs','/p/Browse.do?id=5');". Name and link
        // are escaped so they cannot close the single-quoted JavaScript strings; the tree name and
        // ids are inserted as given.
        aNode.append(treeName + ".add(" + id + "," + pregid + ",'" + escapeJavaScriptString(name) + "','" + escapeJavaScriptString(link) + "');\n");
    }

    /**
     * Print dtree call for adding of directory node to the tree
     * @param aNode
     * @param id
     * @param name
     * @param link
     */
    public static void printNode(StringBuffer aNode, String treeName, int id, int pregid, String name, String link, boolean isGroup) {
        // Same as the six-argument form, with a fifth dTree argument 1 or 0 that marks group
        // nodes.
        int isGroupNumber = isGroup ? 1 : 0;
        aNode.append(treeName + ".add(" + id + "," + pregid + ",'" + escapeJavaScriptString(name) + "','" + escapeJavaScriptString(link) + "'," + isGroupNumber + ");\n");
    }

    /**
     * Returns null for null input, which the string concatenation in printNode then writes as the
     * text "null".
     */
    private static String escapeJavaScriptString(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                out.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    out.append('0');
                }
                out.append(hex);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * This method creates simple tree consisting of document components. And adds
     * nodes for one component and its childs to the StringBuffer.
     * @param aContents  - string buffer for tree
     * @param aParent - the root of a document component tree
     * @param id - last defined node identifier (unique within a page)
     * @param aParentId - the identifier of parent node
     * @return last identifier
     */
    @SuppressWarnings("unchecked")
    public static int printSkelet(StringBuffer aContents, String treeName, Element aParent, int id, int aParentId, UserDataCache cache, ServerTemplateTransformer transformer) {
        // Numbers nodes depth-first in pre-order. Starting with id 0 under parent 0, a component
        // with two leaf children gets node 1, its children get 2 and 3 with parent 1, and the call
        // returns 3.
        Long componentId = WebUtils.getId(aParent);
        String name = transformer.transform(aParent, 6);
        // Single quotes in the transformed name are swapped for backquotes before printNode
        // escapes the remaining characters.
        String clearedName = name.replace('\'', '`');
        String url = "/" + Config.getProjectName() + "/ViewContent.do?id2=" + componentId;
        printNode(aContents, treeName, ++id, aParentId, clearedName, url);
        // Captures this node's id before the loop, because id keeps growing as children are
        // printed and every child must point back to this node.
        int parentId = id;
        List children = aParent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            id = printSkelet(aContents, treeName, (Element) children.get(i), id, parentId, cache, transformer);
        }
        return id;
    }

    @SuppressWarnings({"deprecation"})
    public static void readAttachment(JspFactory jspFactory, HttpServletRequest request, HttpServletResponse response) throws Exception {
        OutputStream os = null;

        try {
            os = response.getOutputStream();
            MUID muid = SessionIdRegistry.getInstance().getId(request);
            String blockIdStr = request.getParameter("id");
            // A missing or non-numeric "id" parameter throws NumberFormatException before any
            // headers are set.
            Long blockId = Long.valueOf(blockIdStr);

            Attachment att = (Attachment) ServerKeeper.getServerSide().getFileById(Attachment.class, blockId, muid);
            response.setContentType(att.getType());
            // The stored attachment name goes into the quoted filename of the Content-Disposition
            // header, so the browser downloads the file instead of displaying it.
            response.setHeader("Content-Disposition", "attachment; filename=\"" + att.getName() + "\"");

            boolean isFirst = true;
            int sum = 0;
            // Content is fetched block by block: the first call passes isFirst true and later
            // calls pass false. The loop ends on a null or empty block.
            byte[] bytes = ServerKeeper.getServerSide().readAttachmentContentBlock(blockId, isFirst, muid);
            while (bytes != null && bytes.length > 0) {
                isFirst = false;
                // sum accumulates the bytes written so they can be reported as the content length.
                sum += bytes.length;
                os.write(bytes);
                bytes = ServerKeeper.getServerSide().readAttachmentContentBlock(blockId, isFirst, muid);
            }
            response.setIntHeader("Content-length", sum);
        } finally {
            jspFactory = null;
            // The output stream is flushed and closed even when a lookup or read throws.
            if (os != null) {
                os.flush();
                os.close();
            }
        }
    }

    /**
     * Private constructor; the class holds only static members and is not instantiated.
     */
    private Utilities() {
    }

    // Supplies the decoded MUID parts to MUID.read()
    private static class MuidDataInput implements DataInput {

        /**
         * readInt, readLong and readShort return these fields no matter how often they are called;
         * every other read throws UnsupportedOperationException, so MUID.read must use only those
         * three.
         */
        private int unique;
        private long time;
        private short counter;

        public MuidDataInput(int unique, long time, short counter) {
            this.unique = unique;
            this.time = time;
            this.counter = counter;
        }

        public boolean readBoolean() throws IOException {
            throw new UnsupportedOperationException();
        }

        public byte readByte() throws IOException {
            throw new UnsupportedOperationException();
        }

        public char readChar() throws IOException {
            throw new UnsupportedOperationException();
        }

        public double readDouble() throws IOException {
            throw new UnsupportedOperationException();
        }

        public float readFloat() throws IOException {
            throw new UnsupportedOperationException();
        }

        public void readFully(byte[] b) throws IOException {
            throw new UnsupportedOperationException();
        }

        public void readFully(byte[] b, int off, int len) throws IOException {
            throw new UnsupportedOperationException();
        }

        public int readInt() throws IOException {
            return unique;
        }

        public String readLine() throws IOException {
            throw new UnsupportedOperationException();
        }

        public long readLong() throws IOException {
            return time;
        }

        public short readShort() throws IOException {
            return counter;
        }

        public int readUnsignedByte() throws IOException {
            throw new UnsupportedOperationException();
        }

        public int readUnsignedShort() throws IOException {
            throw new UnsupportedOperationException();
        }

        public String readUTF() throws IOException {
            throw new UnsupportedOperationException();
        }

        public int skipBytes(int n) throws IOException {
            throw new UnsupportedOperationException();
        }
    }
}
