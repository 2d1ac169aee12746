/*
 * Builds the browse page: a dTree script of the current user's directories, a second tree of other
 * users' directories, HTML table rows for the contents of the selected directory, and, when a
 * document is selected, a script tree of that document's structure. The page is assembled in
 * setAdditionalAttributes, which stores each piece as a request attribute. Directory trees come
 * from the recursive printDirList, which passes a running node id through the recursion so each
 * tree's ids are unique. Documents, queries and shortcuts each become one table row through the
 * create*Row helpers.
 */
package com.landarel.web.actions;

import com.landarel.entity.Dir;
import com.landarel.entity.IUser;
import com.landarel.entity.Query;
import com.landarel.entity.Shortcut;
import com.landarel.entity.User;
import com.landarel.util.MUID;
import com.landarel.web.SessionIdRegistry;
import com.landarel.web.UserDataCache;
import com.landarel.web.UserInfoCahceRegistry;
import com.landarel.web.Utilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class BrowseAction extends SessionAction {

    private static final String DIRS_TREE_NAME = "dirs";

    /**
     * {0} is the JavaScript variable name and {1} the quoted name; args {"dirs", "'dirs'"} give
     * "dirs = new dUserTree('dirs');". The quotes are passed as an argument because MessageFormat
     * treats apostrophes inside a pattern as quoting.
     */
    private static final String USER_TREE_SCRIPT_START = "<script type=\"text/javascript\">\n{0} = new dUserTree({1});\n";

    private static final String TREE_SCRIPT_START = "<script type=\"text/javascript\">\n{0} = new dTree({1});\n";

    /**
     * Writes the finished tree into the page and closes the script element opened by one of the
     * start templates.
     */
    private static final String TREE_SCRIPT_END = "document.write({0});\n</script>\n";

    private static final String USER_TREE_NAME = "users";


    protected String createContent(Long aId, UserDataCache cache, boolean useCache) throws Exception {
        // Contents are sorted with the cache's file comparator; entries that are not documents,
        // queries or shortcuts produce no row.
        Object[] content = cache.getDirectoryContent(cache.getDir(aId));
        Arrays.sort(content, cache.getFileComparator());
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < content.length; i++) {
            if (content[i] instanceof com.landarel.entity.Document) {
                com.landarel.entity.Document doc = (com.landarel.entity.Document) content[i];
                printDocument(buff, doc, cache);
            } else if (content[i] instanceof Query) {
                printQuery(buff, (Query) content[i], cache);
            } else if (content[i] instanceof Shortcut) {
                printShortcut(buff, (Shortcut) content[i], cache);
            }
        }
        return buff.toString();
    }

    /**
     * Creates the dTree script with the structure of a document.
     * @param aId - id of the document
     * @return script with document skeleton, hrefs those to anchors on a separate page.
     * @throws Exception
     */
    private String createDocumentTree(Long aId, UserDataCache cache, boolean useCache) throws Exception {
        // Each document gets its own tree variable, for example id 42 gives "d42", so it does not
        // clash with the "dirs" and "users" trees.
        String name = getDocumentTreeName(aId);
        String[] args = new String[]{name, "'" + name + "'"};
        StringBuffer b = new StringBuffer(MessageFormat.format(TREE_SCRIPT_START, args));
        b.append(args[0] + ".config.useIcons=false;\n");
        b.append(cache.getDocumentStructure(aId, args[0], useCache));
        b.append(MessageFormat.format(TREE_SCRIPT_END, args));
        return b.toString();
    }

    private String createUserDirectoriesTable(UserDataCache cache, boolean useCache) throws Exception {
        String[] args = new String[]{DIRS_TREE_NAME, "'" + DIRS_TREE_NAME + "'"};
        StringBuffer buffer = new StringBuffer(MessageFormat.format(USER_TREE_SCRIPT_START, args));
        // Adds the root node 0 with parent -1. Since printDirList starts from node id 1 and
        // increments before printing, the first directory gets id 2 under root 0.
        buffer.append("dirs.add(0, -1, '', '');\n");
        Dir[] dirs = cache.getUserDirectories(useCache);
        printDirList(buffer, DIRS_TREE_NAME, dirs, null, 1, 0, cache.getSelf().getId(), cache);
        buffer.append(MessageFormat.format(TREE_SCRIPT_END, args));
        return buffer.toString();
    }

    @SuppressWarnings("unchecked")
    private List findDirs(Dir[] dirs, Long parentId, Long ownerId) {
        List list = new ArrayList();
        for (int i = 0; i < dirs.length; i++) {
            Long id = dirs[i].getParentDirId();
            if (id == null && parentId == null) {
                list.add(dirs[i]);
            } else if (id != null && id.equals(parentId)) {
                list.add(dirs[i]);
            }
        }
        return list;
    }

    private String generateCollapseAllTag(String treeObjName) {
        StringBuffer b = new StringBuffer();
        // Emits an image whose onclick calls closeAll on the named tree object.
        b.append("<img src=\"images/minus1.gif\" alt=\"Collapse All\" styleClass=\"navItem\" onmouseover=\"this.className='navItemOver'\" onmouseout=\"this.className='navItem'\" onclick=\"");
        b.append(treeObjName + ".closeAll();\n");
        b.append("\" />");
        return b.toString();
    }

    private String generateExpandAllTag(String treeObjName) {
        StringBuffer b = new StringBuffer();
        // Emits an image whose onclick calls openAll on the named tree object.
        b.append("<img src=\"images/plus1.gif\" alt=\"Expand All\" styleClass=\"navItem\" onmouseover=\"this.className='navItemOver'\" onmouseout=\"this.className='navItem'\" onclick=\"");
        b.append(treeObjName + ".openAll();\n");
        b.append("\" />");
        return b.toString();
    }

    protected String getActionName() {
        return "Browse.do";
    }

    /**
     * Returns the name of selected  tree used by dTree documentStructure
     * @param aId is identity number of a document
     * @return the name of a tree
     */
    private String getDocumentTreeName(Long aId) {
        return "d" + aId;
    }

    protected Long getId(HttpServletRequest request) {
        String id = request.getParameter("id");
        MUID muid = SessionIdRegistry.getInstance().getId(request);
        try {
            // A missing or empty "id" selects the user's home directory. A non-numeric id, or a
            // session without a cache, throws inside the try and ends with null.
            return ((id == null) || (id.length() <= 0)) ? UserInfoCahceRegistry.getInstance().getUserCache(muid).getSelf().getHomeDirId() : new Long(id);
        } catch (Exception e) {
        }
        return null;
    }

    protected Class idsToClass(Long aId1, Long aId2) {
        // A second id means a document is selected inside the directory; otherwise the target is
        // the directory itself.
        if (aId2 != null) {
            return com.landarel.entity.Document.class;
        }
        return Dir.class;
    }

    @SuppressWarnings("unchecked")
    private int printDirList(StringBuffer aBuffer, String treeName, Dir[] dirs, Long parentId, int nodeId, int parentNodeId, Long ownerId, UserDataCache cache) throws Exception {

        Dir d;
        String url;

        // Recurses per directory and returns the last node id used. For a top-level dir A with a
        // child B and nodeId 1, A gets 2 under parentNodeId, B gets 3 under 2, and 3 is returned.
        List acceptedDirs = findDirs(dirs, parentId, ownerId);
        Collections.sort(acceptedDirs, cache.getFileComparator());
        for (int i = 0; i < acceptedDirs.size(); i++) {
            d = (Dir) acceptedDirs.get(i);
            url = Utilities.getUrlForAction(getActionName(), d.getId(), null);
            boolean isGroup = false;
            // Only top-level directories are home directories, so only they look up their owning
            // user to decide the group flag.
            if (d.getParentDirId() == null) {
                IUser user = cache.getUserByHomeId(d.getId());
                isGroup = user.isGroup();
            }
            Utilities.printNode(aBuffer, treeName, ++nodeId, parentNodeId, cache.getDirectoryName(d), url, isGroup);
            // nodeId has just been incremented to this directory's id, so passing it as both
            // arguments numbers the children after it and parents them to this node.
            nodeId = printDirList(aBuffer, treeName, dirs, d.getId(), nodeId, nodeId, ownerId, cache);
        }
        return nodeId;
    }

    /**
     * Print one document as the row of HTML table
     * @param buffer output buffer
     * @param doc component for print
     */
    private void printDocument(StringBuffer buffer, com.landarel.entity.Document doc, UserDataCache cache) throws Exception {
        buffer.append("<TR height=25>");
        buffer.append(createDocumentRow(doc, cache));
        buffer.append("</TR>\n");
    }

    /**
     * Print one query as the row of HTML table
     * @param buffer output buffer
     * @param query component for print
     */
    private void printQuery(StringBuffer buffer, Query query, UserDataCache cache) {
        buffer.append("<TR height=25>");
        buffer.append(createQueryRow(query));
        buffer.append("</TR>\n");
    }

    /**
     * Print one shortcut as the row of HTML table
     * @param buffer output buffer
     * @param shortcut component for print
     */
    private void printShortcut(StringBuffer buffer, Shortcut shortcut, UserDataCache cache) throws Exception {
        String row = createShortcutRow(shortcut, cache);
        // A shortcut whose row comes back empty is skipped entirely, without an empty table row.
        if (!row.equals("")) {
            buffer.append("<TR height=25>");
            buffer.append(row);
            buffer.append("</TR>\n");
        }
    }

    /**
     * Synchronized on the action instance, so at most one request at a time builds this list.
     */
    private synchronized void printUsersList(StringBuffer buff, UserDataCache cache, boolean useCache) throws Exception {
        User[] users = cache.getUsersWithoutSelf();
        String[] args = new String[]{USER_TREE_NAME, "'" + USER_TREE_NAME + "'"};
        buff.append(MessageFormat.format(USER_TREE_SCRIPT_START, args) + "\n");
        buff.append(USER_TREE_NAME + ".add(0, -1, '', '');\n");

        StringBuffer b = new StringBuffer();
        // One nodeId runs across all users so every directory gets a unique id in the single
        // "users" tree; users whose directory array is null add no nodes.
        int nodeId = 1;
        for (int i = 0; i < users.length; i++) {
            Dir[] dirs = cache.getUserDirectories(users[i], useCache);
            if (dirs != null) {
                nodeId = printDirList(b, USER_TREE_NAME, dirs, null, nodeId, 0, users[i].getId(), cache);
            }
        }

        buff.append(b.toString());
        buff.append(MessageFormat.format(TREE_SCRIPT_END, args) + "\n");
    }

    @SuppressWarnings({"unchecked"})
    protected void setAdditionalAttributes(HttpServletRequest request, Long aId1, Long aId2, UserDataCache cache, boolean useCache) throws Exception {
        request.setCharacterEncoding("UTF-8");
        // Every attribute is set under a fixed name that the page reads, such as "dirs",
        // "dirTreeExpand" and "usersTreeCollapse".
        request.setAttribute(DIRS_TREE_NAME, createUserDirectoriesTable(cache, useCache));
        request.setAttribute("dirTree" + "Expand", generateExpandAllTag(DIRS_TREE_NAME));
        request.setAttribute("dirTree" + "Collapse", generateCollapseAllTag(DIRS_TREE_NAME));

        StringBuffer users = new StringBuffer();
        printUsersList(users, cache, useCache);
        request.setAttribute(USER_TREE_NAME, users.toString());
        request.setAttribute(USER_TREE_NAME + "TreeExpand", generateExpandAllTag(USER_TREE_NAME));
        request.setAttribute(USER_TREE_NAME + "TreeCollapse", generateCollapseAllTag(USER_TREE_NAME));

        request.setAttribute("content", createContent(aId1, cache, useCache));

        // The document tree and its expand and collapse controls exist only when a document id is
        // given, so the page must handle these attributes being absent.
        if (aId2 != null) {
            String docTreeName = getDocumentTreeName(aId2);
            request.setAttribute("documentTree" + "Expand", generateExpandAllTag(docTreeName));
            request.setAttribute("documentTree" + "Collapse", generateCollapseAllTag(docTreeName));
            request.setAttribute("documentTree", createDocumentTree(aId2, cache, useCache));
        }
    }
}
