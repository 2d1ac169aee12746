/*
 * Static helpers for the client: formatting attribute sets and collections as strings, turning an
 * XML search result into an XML list of links, searching a Swing tree, building display paths and
 * relative URLs, reading version strings and building web portal links. Several helpers call into
 * the server side: FileService for element paths, ServerUserCache for the current user's home
 * folder and parent users, and Session for the session id. Those helpers expect a logged-in
 * session; the rest are pure string or URL work.
 */
package com.landarel.client.util;

import com.landarel.client.dialogs.OptionsDialog;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.serverside.IPServerConnection;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.AttributeList;
import com.landarel.editor.model.NodeFactory;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IUser;
import com.landarel.util.WebUtils;
import com.landarel.view.file.FilePresentationUtils;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.text.AttributeSet;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.ArrayUtils;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class Utilities
{
    /**
     * Fallbacks used when the package manifest carries no implementation version.
     */
    public static final String DEFAULT_PRODUCT_VERSION = "version 1.5.04";
    public static final String DEFAULT_PRODUCT_DATE = "2009-06-03";

    /**
     * Joins name=value pairs in enumeration order, with delim between them and none at the end;
     * e.g. a=1 and b=2 with ; give a=1;b=2. Values are looked up by the string form of each name.
     */
    public static String attrSetToString(AttributeList aset, String delim)
    {
        StringBuffer sb = new StringBuffer();

        for (Enumeration en = aset.getAttributeNames(); en.hasMoreElements();)
        {
            Object name = en.nextElement();
            sb.append(name + "=" + aset.getAttribute(name.toString()));

            if (en.hasMoreElements())
                sb.append(delim);
        }

        return sb.toString();
    }

    /**
     * Same format for a Swing AttributeSet, where each value is looked up by the name object
     * itself.
     */
    public static String attrSetToString(AttributeSet aset, String delim)
    {
        StringBuffer sb = new StringBuffer();

        for (Enumeration en = aset.getAttributeNames(); en.hasMoreElements();)
        {
            Object name = en.nextElement();
            sb.append(name + "=" + aset.getAttribute(name));

            if (en.hasMoreElements())
                sb.append(delim);
        }

        return sb.toString();
    }

    /**
     * Appends every element followed by a comma, then trims the last comma, so [1, 2] gives 1,2.
     * Empty input returns an empty string before the trim is reached.
     */
    public static String collectionToCommaString(Collection c)
    {
        if (c.isEmpty())
            return "";

        Iterator it = c.iterator();
        StringBuffer result = new StringBuffer();

        while (it.hasNext())
        {
            result.append(it.next() + ",");
        }

        return result.substring(0, result.length() - 1);
    }

    /**
     * Wraps msg in HTML that Swing components show in red; msg itself is not escaped.
     */
    public static String convertToErrorMessage(String msg)
    {
        return "<html><font color=red>" + msg + "</font></html>";
    }

    /**
     * Parses s as XML and reads the ipad_id attribute of each child of the root. It fetches all
     * their entity paths with one FileService call, then writes one link paragraph per child, in
     * child order, inside an ipad_search_result root. Any failure, from parsing to the server
     * call, is logged and s is returned unchanged.
     */
    public static String convertToHyperlinks(String s)
    {
        try
        {
            StringReader sr = new StringReader(s);

            SAXBuilder saxb = new SAXBuilder();
            // do not resolve external entities or DTDs
            saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element rootElement = saxb.build(sr).getRootElement();

            StringBuffer result = new StringBuffer(
                    "<?xml version=\"1.0\" encoding=\"UTF8\"?>\r\n");
            result.append("<ipad_search_result>");

            List children = rootElement.getChildren();

            Long[] ids = new Long[children.size()];

            // collect array of ids
            for (int i = 0; i < children.size(); i++)
            {
                ids[i] = getElementId((Element) children.get(i));
            }

            // paths is read by the same index as ids, so each entry is the path array for the
            // child at that position.
            Object[] paths = FileService
                    .getEntityPaths(com.landarel.entity.Element.class, ids);

            for (int i = 0; i < children.size(); i++)
            {
                String url = IPServerConnection.generateUrl(ids[i].longValue(), "tag");

                Object[] path = (Object[]) paths[i];

                // The showDirectory option, read once for every child, chooses the full folder
                // path over the path that starts at the document.
                boolean showDir = Preferences.userNodeForPackage(OptionsDialog.class).get(
                        "showDirectory", "").equals("true");

                result.append("<p><a href=\"" + url + "\" >"
                        + (showDir ? generatePath(path) : generateDocumentPath(path))
                        + "</a></p><br/>");
            }

            result.append("</ipad_search_result>");

            return result.toString();
        }
        catch (Exception ex)
        {
            LogUtils.log(ex);
            return s;
        }
    }

    /**
     * Searches depth-first in pre-order, testing each child before its own subtree, and returns
     * the first accepted node in that order. root itself is never tested, and null means no match.
     */
    public static DefaultMutableTreeNode findSubtree(DefaultMutableTreeNode root,
            ITreeNodeFilter filter)
    {
        for (int i = 0; i < root.getChildCount(); i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);

            if (filter.acceptNode(node))
                return node;

            if (! node.isLeaf())
            {
                DefaultMutableTreeNode result = findSubtree(node, filter);

                if (result != null)
                    return result;
            }
        }

        return null;
    }

    // cuts the first path element if it is the user's home directory
    public static String generatePath(Object[] files)
    {
        StringBuffer path = new StringBuffer();

        int start = 0;

        if ((files.length > 0) && (files[0] instanceof Dir))
        {
            Dir dir = (Dir) files[0];

            // Needs a current user in ServerUserCache; only the first entry is compared with that
            // user's home folder id.
            if (ServerUserCache.getUser().getHomeDirId().equals(dir.getId()))
                start++ ;
        }

        for (int i = start; i < files.length; i++)
        {
            if (i > start)
                path.append(Config.getServerPathSeparator());

            path.append(FilePresentationUtils.getName(files[i]));
        }

        // Names are joined with the server path separator, and & is escaped so the text can go
        // into the XML built by convertToHyperlinks. E.g. home, Projects, Plan with separator /
        // give Projects/Plan.
        String result = path.toString().replaceAll("&", "&amp;");

        return result;
    }

    // cuts all path elements before the first document or element
    public static String generateDocumentPath(Object[] files)
    {
        StringBuffer path = new StringBuffer();

        int start = 0;

        if (files.length > 0 && files[0] instanceof Dir)
        {
            Dir dir = (Dir) files[0];

            if (ServerUserCache.getUser().getHomeDirId().equals(dir.getId()))
                start++ ;
        }

        // Moves start to the first Document or Element entry; if there is none, start reaches
        // files.length and the result is empty. E.g. home, Projects and a document Plan give Plan.
        for (int i = start; i < files.length; i++)
        {
            if (files[i] instanceof Document || files[i] instanceof Element)
                break;

            start++ ;
        }

        for (int i = start; i < files.length; i++)
        {
            if (i > start)
                path.append(Config.getServerPathSeparator());

            path.append(FilePresentationUtils.getName(files[i]));
        }

        String result = path.toString().replaceAll("&", "&amp;");

        return result;
    }

    /**
     * A missing ipad_id gives 0; a non-numeric one throws NumberFormatException from the Long
     * constructor.
     */
    public static Long getElementId(org.jdom.Element element)
    {
        String atributeValue = element.getAttributeValue("ipad_id");
        return (atributeValue != null) ? new Long(atributeValue) : new Long(0);
    }

    public static Long getElementParentId(org.jdom.Element element)
    {
        String atributeValue = element.getAttributeValue("ipad_parent_id");
        return (atributeValue != null) ? new Long(atributeValue) : new Long(0);
    }

    /**
     * Returns the lowercased text after the last dot: archive.tar.GZ gives gz, while name. and a
     * name with no dot both give an empty string.
     */
    public static String getExtension(String fileName)
    {
        int index = fileName.lastIndexOf('.');
        if (index < 0)
            return "";
        return fileName.substring(index + 1).toLowerCase();
    }

    /**
     * A different protocol, host or port returns the target unchanged. A target inside the base
     * path at a segment boundary keeps only the part after it: base /a/b/ and target
     * /a/b/c/d.html?x=1 give c/d.html?x=1. Otherwise the paths are compared segment by segment.
     */
    public static String getRelativePath(URL base, URL target)
    {
        if (! base.getProtocol().equals(target.getProtocol())
                || ! base.getHost().equals(target.getHost())
                || base.getPort() != target.getPort())
            return target.toString();

        String basePath = base.getPath().replace(File.separatorChar, '/');
        String targetPath = target.getPath().replace(File.separatorChar, '/');

        // The boundary check stops base /a/b from matching a target such as /a/bc.
        if (targetPath.startsWith(basePath)
                && (targetPath.length() == basePath.length() || basePath.endsWith("/")
                        || targetPath.charAt(basePath.length()) == '/'))
        {
            String result = targetPath.substring(basePath.length());
            int index = 0;

            // Leading slashes are dropped so the result stays relative.
            while (index < result.length() && result.charAt(index) == '/')
                index++ ;

            result = result.substring(index);

            if (target.getQuery() != null)
                result += "?" + target.getQuery();

            if (target.getRef() != null)
                result += "#" + target.getRef();

            return result;
        }

        StringTokenizer st1 = new StringTokenizer(basePath, PATH_SEPARATOR);
        StringTokenizer st2 = new StringTokenizer(targetPath, PATH_SEPARATOR);

        String baseToken = "";
        String targetToken = "";

        StringBuffer buffer = new StringBuffer();

        // Walks both paths until the first differing segment, which adds one ../ for that base
        // segment; each base segment left over adds another. E.g. base /a/b/c and target /a/x/y: a
        // matches, b and x differ and c is left, giving ../../ then x and /y, so ../../x/y.
        while (st1.hasMoreTokens() && st2.hasMoreTokens())
        {
            baseToken = st1.nextToken();
            targetToken = st2.nextToken();

            if (! baseToken.equals(targetToken))
            {
                buffer.append(UP_DIR);
                break;
            }
        }

        while (st1.hasMoreTokens())
        {
            buffer.append(UP_DIR);
            baseToken = st1.nextToken();
        }

        // targetToken holds the first differing target segment, which starts the downward part.
        buffer.append(targetToken);

        if (st2.hasMoreTokens())
            buffer.append(PATH_SEPARATOR_CHAR);

        while (st2.hasMoreTokens())
        {
            targetToken = st2.nextToken();
            buffer.append(targetToken);

            if (st2.hasMoreTokens())
                buffer.append(PATH_SEPARATOR_CHAR);
        }

        if (target.getQuery() != null)
            buffer.append("?" + target.getQuery());

        if (target.getRef() != null)
            buffer.append("#" + target.getRef());

        // UP_DIR is built with File.separator, so this turns it back into / on systems whose
        // separator differs.
        return buffer.toString().replace(File.separatorChar, '/');
    }

    /**
     * Returns one schema info per URI, in NodeFactory's order; with addAnySchema a null entry is
     * put first.
     */
    public static List getSchemaInfos(boolean addAnySchema)
    {
        List schemaUriList = NodeFactory.getSchemaUriList();

        List result = new ArrayList();

        for (Iterator i = schemaUriList.iterator(); i.hasNext();)
        {
            String uri = (String) i.next();
            result.add(NodeFactory.getSchemaInfo(uri));
        }

        if (addAnySchema)
            result.add(0, null);

        return result;
    }

    /**
     * Reads the Implementation-Version of the GuiUtils package from its manifest, falling back to
     * the default version text.
     */
    public static String getVersionString()
    {
        String version = GuiUtils.class.getPackage().getImplementationVersion();

        if (version == null)
            version = DEFAULT_PRODUCT_VERSION;

        return version;
    }

    /**
     * Returns that same implementation version when present; only without one does it return the
     * default date.
     */
    public static String getVersionDateString()
    {
        String version = GuiUtils.class.getPackage().getImplementationVersion();

        if (version == null)
            version = DEFAULT_PRODUCT_DATE;

        return version;
    }

    /**
     * Returns null when no portal URL is configured. Offline, the bare portal URL is returned.
     * Online, the entity's path is appended and, if asked, a sesId parameter: joined with & when
     * the URL already has a ?, and with ? otherwise.
     */
    public static String getWebLink(Object entity, boolean includeSessionId)
    {
        String baseUrl = Config.getWebPortalUrl(); // get base application URL

        if ((baseUrl == null) || (baseUrl.length() == 0))
            return null;

        String url = baseUrl;

        if (OnlineStatusManager.getInstance().isOnline())
        {
            url += WebUtils.getUrlForEntity(entity);

            if (includeSessionId)
            {
                // if url already has parameters
                url += (url.indexOf('?') >= 0) ? ("&") : ("?");
                url += "sesId=" + Session.getUID();
            }
        }

        return url;
    }

    /**
     * True for text with :/ after its first character, or with a mailto: prefix; a path such as
     * C:/dir also counts.
     */
    public static boolean hasProtocol(String value)
    {
        return value.indexOf(":/") > 0 || value.startsWith("mailto:");
    }

    /**
     * True when user is itself in parents, or when any of its parents from ServerUserCache's
     * recursive lookup is in parents. Matching uses equals, and empty parents give false.
     */
    public static boolean isChild(IUser user, IUser[] parents)
            throws ServerSideException
    {
        if (ArrayUtils.contains(parents, user))
            return true;

        IUser[] p = ServerUserCache.getInstance().getParentsRecursivelly(user);

        for (int i = 0; i < parents.length; i++)
        {
            if (ArrayUtils.contains(p, parents[i]))
                return true;
        }

        return false;
    }

    /**
     * Expects a protocol name, not a whole URL: only the text file, in any case, matches.
     */
    public static boolean isFileProtocol(String url)
    {
        return url.equalsIgnoreCase("file");
    }

    public static boolean isServerProtocol(String protocol)
    {
        return protocol.equalsIgnoreCase("ipad");
    }

    /**
     * Applies each ILLEGAL_CHARS regex with the ESCAPED_CHARS entry at the same index, in order. %
     * is handled first so escapes added later are not escaped again: if the space were handled
     * first, a b would end as a%2520b instead of a%20b. A backslash becomes /.
     */
    public static String replaceNonURLCharacters(String value)
    {
        for (int i = 0; i < ILLEGAL_CHARS.length; i++)
        {
            value = value.replaceAll(ILLEGAL_CHARS[i], ESCAPED_CHARS[i]);
        }

        return value;
    }

    private static final String[] ESCAPED_CHARS = new String[]
    { "%25", "/", "%20", "%3F", "%5B", "%5D", "%3B", "%7B", "%7D", "%23", "" };

    /**
     * These are regex patterns, not literal text. Characters with a special meaning in regular
     * expressions are written as hex escapes so they match literally.
     */
    private static final String[] ILLEGAL_CHARS = new String[]
    { "%", "\\\\", " ", "\\x3F", "\\x5B", "\\x5D", "\\x3B", "\\x7B", "\\x7D", "\\x23", };

    private static final String PATH_SEPARATOR = "/";

    private static final char PATH_SEPARATOR_CHAR = '/';

    /**
     * Built with File.separator; getRelativePath converts it to / at the end.
     */
    private static final String UP_DIR = ".."
            + File.separator;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Utilities()
    {
    }
}
