/*
 * Caches, for one user session identified by its MUID, what the web layer fetches from
 * ServerKeeper.getServerSide(): the user list and every user's directories, rendered reports, tags
 * and document outlines, search results, and the dashboard and toolbar favourites built from them.
 * The constructor resolves the current user and loads all users, which registers every directory
 * in dirIdOnDirMap so that later lookups by id work. Each rendered report, tag or outline is
 * stored next to the raw entity it came from, and a ClearTask on clearTimer removes both entries
 * together after DATA_LIFE_TIME. Search results, dashboard and favourites maps are kept until the
 * object is dropped. Timer tasks lock on the instance before touching its state.
 */
package com.landarel.web;

import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Query;
import com.landarel.entity.QueryTransformation;
import com.landarel.entity.Shortcut;
import com.landarel.entity.User;
import com.landarel.exception.EntityNotFoundException;
import com.landarel.exception.ServerSecurityException;
import com.landarel.exception.TooLongSearchResultException;
import com.landarel.search.OperandCondition;
import com.landarel.search.SearchRequest;
import com.landarel.search.SearchRequestSerializer;
import com.landarel.services.IServerSideConstants;
import com.landarel.util.CommonUtilities;
import com.landarel.util.FileEntityComparator;
import com.landarel.util.MUID;
import com.landarel.util.UserComparator;
import com.landarel.web.templates.ServerTemplateTransformer;
import com.landarel.web.templates.ServerTemplateTransformerBuilder;
import com.landarel.web.templates.TemplatesHTMLGenerator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class UserDataCache implements FileEntityComparator.IUserProvider
{
    /**
     * Config values are multiplied by 60*1000, so they are read as minutes; for example, 30 gives
     * 1,800,000 ms.
     */
    private static final long DATA_LIFE_TIME =
        Config.getCacheLifeTime() * 60*1000;
    /**
     * Delay before the auto logout scheduled by scheduleAutoLogout, converted from minutes to
     * milliseconds the same way.
     */
    private static final long SESSION_LIFE_TIME =
        Config.getSessionLifeTime() * 60*1000;

    /**
     * Daemon timer, so pending evictions never keep the JVM alive; after uninitialize cancels it,
     * scheduling on it throws IllegalStateException.
     */
    private Timer clearTimer = new Timer(true);

    private Map reportsMap = new HashMap();
    private Map tagsMap = new HashMap();
    /**
     * Created lazily by getUserFavoritesMap and keyed by user title; this and the next map are
     * never evicted.
     */
    private Map userToFavoriteQueriesMap;
    private Map homeIdOnUserMap;

    private Dir[] directories;
    private User self_;
    private User[] users_;
    /**
     * These three maps hold the raw entity behind each cached rendering and are cleared by the
     * same ClearTask as their rendered partner; getQuery, getDocument and getJDomElement return
     * null until the matching fetch has run.
     */
    private Map queryIdOnQueryMap = new HashMap();
    private Map documentIdOnDocumentMap = new HashMap();
    private Map elementIdOnJDomElementMap = new HashMap();
    /**
     * Filled only through registerDirs, so getDir knows a directory only after some directory list
     * containing it was loaded.
     */
    private Map dirIdOnDirMap = new HashMap();
    private Map dashboardReportMap;

    private Map documentStructureMap = new HashMap();
    private Comparator fileComparator;
    /**
     * Keyed by getRequestSignature, not by the raw condition string, and never evicted.
     */
    private Map searchConditionOnSearchResultMap = new HashMap();
    private MUID uid;
    /**
     * Home directory id to that user's directories, filled by getUsers; getUserDirectories(User,
     * boolean) treats a missing key as an unknown user.
     */
    private Map userDirectories = new HashMap();
    private Timer logoutTimer;

    /**
     * Builds a project-relative link with no leading slash; for example, project "app" and id 42
     * give "app/ViewContent.do?id2=42", and convertToHyperlinks adds the "/".
     */
    private static String generateQueryUrl(Long queryId)
    {
        StringBuffer result = new StringBuffer();
        result.append(Config.getProjectName() + "/ViewContent.do?id2=" + queryId);
        return result.toString();
    }

    /**
     * Dirs, documents and queries give their own name, and a JDOM element is rendered through a
     * template transformer chosen by its namespace URI; any other object yields "".
     */
    private static String getName(Object file)
    {
        if (file instanceof Dir)
        {
            return ((Dir)file).getName();
        }
        else if (file instanceof Document)
        {
            return ((Document)file).getName();
        }
        else if (file instanceof Query)
        {
            return ((Query)file).getName();
        }
        else if (file instanceof Element)
        {
            Element el = (Element)file;
            String uri = el.getNamespaceURI();
            ServerTemplateTransformer transformer = new ServerTemplateTransformerBuilder().createTransformerByUri(uri, 1);
            String result = transformer.transform((Element)file, 6);
            return result;
        }
        return "";
    }

    /**
     * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b"; null
     * yields "".
     */
    private static String escapeHtml(String text)
    {
        if (text == null)
        {
            return "";
        }
        StringBuffer result = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': result.append("&amp;"); break;
                case '<': result.append("&lt;"); break;
                case '>': result.append("&gt;"); break;
                case '"': result.append("&quot;"); break;
                case '\'': result.append("&#39;"); break;
                default: result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * A missing ipad_id attribute maps to 0, and a non-numeric one throws NumberFormatException.
     */
    private static Long getNodeId(Element element)
    {
        String id = element.getAttributeValue("ipad_id");
        return id != null ? new Long(id) : new Long(0);
    }

    /**
     * The order matters: getUsers needs uid, and the comparator needs this object as its user
     * provider.
     */
    public UserDataCache(MUID uid) throws Exception
    {
        this.uid = uid;

        self_ = ServerKeeper.getServerSide().whoAmI(uid);
        getUsers();

        fileComparator = new FileEntityComparator(this);
    }

    /**
     * Walks a directory tree depth-first and appends presentations to queryList: a header entry
     * (null map and id) carrying the folder path, then one entry per query or shortcut. Subfolders
     * extend the path with the configured separator; for example, "" plus "Reports" gives
     * "Reports", and inside it "Sales" gives "Reports" + separator + "Sales". The dashboard folder
     * is skipped wherever it appears.
     */
    private void addUserFavorites(Dir dir_, List queryList, String parentDirsPath_) throws Exception
    {
        Object[] content = ServerKeeper.getServerSide().
            getDirectoryContent(dir_, IServerSideConstants.FILTER_ALL, uid);
        Arrays.sort(content, new FileEntityComparator(this, false));
        // Makes sure a folder's header is emitted at most once, just before its first query or
        // shortcut; top-level items (empty path) get no header.
        boolean parentDirsPathUsed = false;
        for (int i = 0; i < content.length; i++)
        {
            if (content[i] instanceof Dir)
            {
                Dir dir_Child = (Dir)content[i];
                if (!"__SYSTEM_DASHBOARD".equals(dir_Child.getName()))
                {
                    String name;
                    name = parentDirsPath_;
                    if (name.length() > 0)
                    {
                        name += Config.getPathSeparator();
                    }
                    name += dir_Child.getName();
                    addUserFavorites(dir_Child, queryList, name);
                }
            }
            else if (content[i] instanceof Query)
            {
                Query q = (Query)content[i];
                if (parentDirsPath_.length() > 0 && !parentDirsPathUsed)
                {
                    DashboardQueryPresentation presentation =
                        new DashboardQueryPresentation(null, null, parentDirsPath_);
                    queryList.add(presentation);
                    parentDirsPathUsed = true;
                }
                // Query entries carry their own id under "id"; shortcut entries below use "id2"
                // and the id -1 instead.
                HashMap hm = new HashMap();
                hm.put("id", q.getId());
                DashboardQueryPresentation presentation =
                    new DashboardQueryPresentation(hm, q.getId(), q.getName());
                queryList.add(presentation);
            }
            else if (content[i] instanceof Shortcut)
            {
                HashMap hm = new HashMap();
                Shortcut shortcut = (Shortcut)content[i];
                if (parentDirsPath_.length() > 0 && !parentDirsPathUsed)
                {
                    DashboardQueryPresentation presentation =
                        new DashboardQueryPresentation(null, null, parentDirsPath_);
                    queryList.add(presentation);
                    parentDirsPathUsed = true;
                }
                if (shortcut.getEntityClass() == com.landarel.entity.Element.class)
                {
                    String description = shortcut.getName();

                    // An unnamed element shortcut is described by rendering the last entry of the
                    // element's path.
                    if (description == null)
                    {
                        try
                        {
                            Object obj[] =
                                ServerKeeper.getServerSide().getEntityPath(com.landarel.entity.Element.class,
                                    shortcut.getEntityId(), uid);
                            final Element element = (Element)obj[obj.length - 1];
                            ServerTemplateTransformer  templateTransformer =
                                new ServerTemplateTransformerBuilder()
                                .createTransformerByUri(element.getNamespaceURI(),
                                    1);
                            String desc = templateTransformer.
                                transform(element,
                                    6);
                            description = desc;
                        }
                        catch (EntityNotFoundException e)
                        {
                            // A shortcut whose element no longer exists is left out, though a
                            // header already added for this folder stays.
                            continue;
                        }
                    }
                    hm.put("id2", shortcut.getEntityId());
                    DashboardQueryPresentation presentation =
                            new DashboardQueryPresentation(hm, new Long(-1), description);
                        queryList.add(presentation);
                }
                else
                {
                    IFileEntity file = ServerKeeper.getServerSide().
                        getFileById(shortcut.getEntityClass(),
                        shortcut.getEntityId(), uid);
                    String description = shortcut.getName() != null ?
                        shortcut.getName() : file.getName();
                    Long id_;
                    // Document shortcuts link to the document's root element rather than to the
                    // document id.
                    if (file instanceof Document)
                    {
                        id_ = ((Document)file).getRootElementId();
                    }
                    else
                    {
                        id_ = file.getId();
                    }
                    hm.put("id2", id_);
                    DashboardQueryPresentation presentation =
                        new DashboardQueryPresentation(hm, new Long(-1), description);
                    queryList.add(presentation);
                }
            }
        }
    }

    /**
     * Parses a search-result XML string and returns an ipad_search_result wrapper with one
     * paragraph link per child element. All ids are collected first so that the paths come back
     * from one getEntityPaths call, where paths[i] belongs to ids[i].
     */
    public String convertToHyperlinks(String searchResult)
        throws Exception
    {
        SAXBuilder builder = new SAXBuilder();
        org.jdom.Document jDoc = builder.build(new StringReader(searchResult));

        final Element rootElement = jDoc.getRootElement();
        StringBuffer buff = new StringBuffer();
        buff.append("<ipad_search_result>");
        final List children = rootElement.getChildren();
        Long[] ids = new Long[children.size()];
        for (int i = 0; i < children.size(); i++)
        {
            ids[i] = getNodeId((Element)children.get(i));
        }

        Object[] paths = ServerKeeper.getServerSide().
            getEntityPaths(com.landarel.entity.Element.class, ids, uid);
        for (int i = 0; i < children.size(); i++)
        {
            final String url = generateQueryUrl(ids[i]);
            final Object[] path = (Object[])paths[i];
            buff.append("<p>" +
                "<a href=/" + url + ">" +
                generatePath(path) + "</a>" +
                "</p>" + "\n");
        }
        buff.append("</ipad_search_result>");
        return buff.toString();
    }

    /**
     * Adds every query in the user's dashboard folder to the map, keyed by query name, with its
     * content taken from the report cache; a later query with the same name overwrites an earlier
     * one.
     */
    private void fillDashboardMap(User user, Map dashboardReportMap) throws Exception
    {
        Dir dir_Dashboard = getDirByName
            (getUserDirectories(user, true), "__SYSTEM_DASHBOARD");
        if (dir_Dashboard == null)
        {
            return;
        }

        Object[] files = ServerKeeper.getServerSide().getDirectoryContent
            (dir_Dashboard, IServerSideConstants.FILTER_QUERY, uid);
        for (int i = 0; i < files.length; i++)
        {
            if (files[i] instanceof Query)
            {
                Query query = (Query)files[i];
                String content = getReportContent(query.getId(), true);
                dashboardReportMap.put(query.getName(), content);
            }
        }
    }

    /**
     * Stores the user's toolbar favourites under their title, but only if that title is not
     * already present and the list is not empty. It then recurses into every parent user found in
     * the cached user list, so ancestors' toolbars are added as well.
     */
    private void fillUserFavoritesMap(User user, Map userToFavoriteQueriesMap) throws Exception
    {
        String key = CommonUtilities.getUserTitle(user);
        if (!userToFavoriteQueriesMap.containsKey(key))
        {
            Dir[] directories = getUserDirectories(user, true);
            Dir dir_Toolbar = getDirByName(directories, "__SYSTEM_TOOLBAR");
            if (dir_Toolbar != null)
            {
                List presentationList = new ArrayList();
                addUserFavorites(dir_Toolbar,
                    presentationList, "");
                if (presentationList.size() > 0)
                {
                    userToFavoriteQueriesMap.put(key, presentationList);
                }
            }
        }

        Long[] parentIds =
            ServerKeeper.getServerSide().getUserParentIdentifiers
            (user, uid);

        for (int i = 0; i < parentIds.length; i++)
        {
            User parent = findUser(getUsers(), parentIds[i]);
            if (parent != null)
            {
                fillUserFavoritesMap(parent, userToFavoriteQueriesMap);
            }
        }
    }

    /**
     * Linear search by id; returns null when no user matches.
     */
    private User findUser(User[] users, Long parentId)
    {
        for (int i = 0; i < users.length; i++)
        {
            if (users[i].getId().equals(parentId))
            {
                return users[i];
            }
        }
        return null;
    }

    /**
     * A result exactly equal to the empty-result document gives the "nothing found" message;
     * callers trim the result first so that the comparison can match. Otherwise mode 2 tries
     * hyperlinks, and if that throws ServerSecurityException, or for any other mode, the XML is
     * formatted with the transformation text.
     */
    private String formatSearchResult(String searchResult, int mode, String transformationText) throws Exception
    {
        if ("<?xml version=\"1.0\" encoding=\"UTF8\"?>\r\n<ipad_search_result />".
            equals(searchResult))
        {
            return Utilities.getMessage("msg.nothingFound");
        }

        // mode 2 renders the result as a list of hyperlinks
        if (mode == 2)
        {
            try
            {
                return convertToHyperlinks(searchResult);
            }
            catch (ServerSecurityException e)
            {
            }
        }

        return Utilities.getFormattedText(searchResult, transformationText, uid);
    }

    /**
     * Joins the escaped names of a path with the configured separator, dropping the first entry
     * when it is the current user's home directory. For example, [home, Reports, q] becomes
     * "Reports" + separator + "q".
     */
    private String generatePath(Object[] files)
    {
        StringBuffer result = new StringBuffer();
        int start = 0;
        if (files[0] instanceof Dir)
        {
            Dir dir = (Dir)files[0];
            if (getSelf().getHomeDirId().equals(dir.getId()))
            {
                start++;
            }
        }
        for (int i = start; i < files.length; i++)
        {
            if (i > start)
            {
                result.append(Config.getPathSeparator());
            }
            result.append(escapeHtml(getName(files[i])));
        }
        return result.toString();
    }

    /**
     * Built once per cache as a name-sorted TreeMap. Parents' dashboards are consulted only when
     * the user's own dashboard yields no queries, and all parents then add into the same map.
     */
    public Map getDashboardReportMap() throws Exception
    {
        if (dashboardReportMap == null)
        {
            dashboardReportMap = new TreeMap();

            fillDashboardMap(self_, dashboardReportMap);

            if (dashboardReportMap.size() == 0)
            {
                Long[] parentIds =
                    ServerKeeper.getServerSide().getUserParentIdentifiers
                    (self_, uid);

                for (int i = 0; i < parentIds.length; i++)
                {
                    User parent = findUser(getUsers(), parentIds[i]);
                    if (parent != null)
                    {
                        fillDashboardMap(parent, dashboardReportMap);
                    }
                }
            }
        }
        return dashboardReportMap;
    }

    public Dir getDir(Long parentDirId)
    {
        return (Dir)dirIdOnDirMap.get(parentDirId);
    }

    private Dir getDirByName(Dir[] directories, String dirName)
    {
        for (int i = 0; i < directories.length; i++)
        {
            if (directories[i].getName().equals(dirName))
            {
                return directories[i];
            }
        }
        return null;
    }

    public Object[] getDirectoryContent(
            Dir dir) throws Exception
    {
        return ServerKeeper.getServerSide().getDirectoryContent(dir
            , IServerSideConstants.FILTER_ALL, getUid());
    }

    /**
     * Gives display names for the three system folders, and shows a root folder (no parent) under
     * its owner's title when the owner is known; single quotes are replaced with backticks, so the
     * result never contains one.
     */
    public String getDirectoryName(Dir dir)
    {
        if ("__SYSTEM_FAVORITES".equals(dir.getName()))
        {
            return "Favorites";
        }
        else if ("__SYSTEM_TOOLBAR".equals(dir.getName()))
        {
            return "Toolbar";
        }
        else if ("__SYSTEM_DASHBOARD".equals(dir.getName()))
        {
            return "Dashboard";
        }
        String result;
        if (dir.getParentDirId() != null)
        {
            result = dir.getName();
        }
        else
        {
            IUser user = getUserByHomeId(dir.getId());
            result = 
                user == null ? dir.getName() : CommonUtilities.getUserTitle(user);
        }
        return result.replace('\'', '`');
    }

    public synchronized Document getDocument(Long elementId)
    {
        return (Document)documentIdOnDocumentMap.get(elementId);
    }

    /**
     * Returns "" for a null id. On a cache miss, or when useCache is false, it fetches the
     * Document, parses its XML skeleton, renders an outline through Utilities.printSkelet with a
     * transformer for the root namespace, and caches both the outline and the Document for later
     * eviction.
     */
    public synchronized String getDocumentStructure(Long docId,
            String caption,
            boolean useCache) throws Exception
    {
        if (docId == null)
        {
            return "";
        }
        if (documentStructureMap.containsKey(docId) && useCache)
        {
            return (String)documentStructureMap.get(docId);
        }
        else
        {
            final Document doc =
                    (Document)ServerKeeper.getServerSide().getFileById
                        (Document.class, docId, getUid());
            documentIdOnDocumentMap.put(docId, doc);
            final String skeletStr =
                    ServerKeeper.getServerSide().
                    getXMLSkelet(docId, getUid());
            final SAXBuilder builder = new SAXBuilder();
            final org.jdom.Document jDoc =
                builder.build(new StringReader(skeletStr));
            final StringBuffer b = new StringBuffer();
            final Element root = jDoc.getRootElement();
            String uri = root.getNamespaceURI();
            ServerTemplateTransformer templateTransformer =
                new ServerTemplateTransformerBuilder().createTransformerByUri
                    (uri, 1);
            Utilities.printSkelet(b,
                    caption, root, 0,
                    -1, this, templateTransformer);
            String result = b.toString();
            documentStructureMap.put(docId, result);
            scheduleRemoveTask(docId, documentStructureMap, documentIdOnDocumentMap);
            return result;
        }
    }

    public Comparator getFileComparator()
    {
        return fileComparator;
    }

    public Dir getHomeDir()
    {
        return getDir(getSelf().getHomeDirId());
    }

    public synchronized Element getJDomElement(Long id)
    {
        return (Element)elementIdOnJDomElementMap.get(id);
    }

    /**
     * Always asks the server; nothing here is cached.
     */
    public Object[] getPath(Class cl, Long entityId) throws Exception
    {
        return ServerKeeper.getServerSide().getEntityPath(cl, entityId, uid);
    }

    public synchronized Query getQuery(Long id)
    {
        return (Query)queryIdOnQueryMap.get(id);
    }

    /**
     * Returns the cached rendering unless useCache is false. Otherwise it fetches the query, runs
     * its search, picks a display mode and formats the result, then caches both the text and the
     * Query for eviction after DATA_LIFE_TIME.
     */
    public synchronized String getReportContent(Long id, boolean useCache) throws Exception
    {
        if (reportsMap.containsKey(id) && useCache)
        {
            return (String)reportsMap.get(id);
        }

        Query query = (Query)ServerKeeper.getServerSide().getFileById
            (Query.class, id, uid);
        queryIdOnQueryMap.put(id, query);

        String searchResult = getSearchContent(query).trim();
        Byte resultType = query.getResultType();

        // The parent folder must already be registered through registerDirs, since its name
        // decides the mode.
        Dir dir_Parent = getDir(query.getParentDirId());
        int mode;

        // toolbar queries use mode 2 unless their result type is 1
        if ("__SYSTEM_TOOLBAR".equals(dir_Parent.getName()) &&
            (resultType == null || resultType.intValue() != 1))
        {
            // For example, a toolbar query with result type null or 3 gets mode 2, and one with
            // type 1 keeps mode 1; elsewhere, type 3 gives mode 3 and null gives mode 1.
            mode = 2;
        }
        else if (resultType != null)
        {
            mode = resultType.intValue();
        }
        else
        {
            mode = 1;
        }

        String transformText = getTransformText(query);
        final String content = formatSearchResult(searchResult, mode, transformText);

        reportsMap.put(id, content);
        scheduleRemoveTask(id, reportsMap, queryIdOnQueryMap);
        
        return content;
    }

    /**
     * Builds the cache key from the first operand only: URI, tag name and keywords, each followed
     * by a newline where present. Other operands and the user list do not affect the key.
     */
    private String getRequestSignature(SearchRequest searchRequest)
    {
        OperandCondition op =
            (OperandCondition)searchRequest.getOperandList().get(0);
        String result = "";
        final String separator = "\n";
        if (op.getUri() != null)
        {
            result += op.getUri() + separator;
        }
        if (op.getTagName() != null)
        {
            result += op.getTagName() + separator;
        }
        if (op.getKeywords() != null)
        {
            result += op.getKeywords();
        }
        return result;
    }

    /**
     * When the server reports a result that is too long, the result carried by the exception is
     * used instead.
     */
    private String getSearchContent(Query query) throws Exception
    {
        String searchResult;
        try
        {
            SearchRequest searchRequest = 
                SearchRequestSerializer.convert(query, users_);
            
            searchResult =
                ServerKeeper.getServerSide().getXMLSearchResult
                (searchRequest, uid);            
        }
        catch (TooLongSearchResultException e)
        {
            searchResult = e.getResult();
        }        
        return searchResult;
    }

    private String getSearchContent(SearchRequest searchRequest) throws Exception
    {
        String searchResult = null;
        try
        {
            searchResult =
                ServerKeeper.getServerSide().getXMLSearchResult
                (searchRequest, uid);            
        }
        catch (TooLongSearchResultException e)
        {
            searchResult = e.getResult();
        }        
        return searchResult;
    }
    
    /**
     * Converts the condition against the cached user list and reads a user list holding a single
     * null as no user filter. Results are cached by signature, always rendered as hyperlinks (mode
     * 2) with no transformation, and never evicted.
     */
    public String getSearchResult(String searchCondition, boolean useCache) throws Exception
    {
        SearchRequest searchRequest = 
           SearchRequestSerializer.convert(searchCondition, users_);

        if (searchRequest.getUserList().size() == 1 && 
            searchRequest.getUserList().get(0) == null)
        {
            searchRequest.setUserList(null);
        }
        
        String sign = getRequestSignature(searchRequest);
        if (useCache && searchConditionOnSearchResultMap.containsKey(sign))
        {
            return (String)searchConditionOnSearchResultMap.get(sign);
        }
        String searchResult = getSearchContent(searchRequest).trim();
        String formatted = formatSearchResult(searchResult,
            2, null);
        searchConditionOnSearchResultMap.put(sign, formatted);

        return formatted;
    }

    public User getSelf()
    {
        return self_;
    }

    /**
     * Fetches the element's XML, keeps its parsed root for getJDomElement, and caches the
     * generated HTML with eviction; useCache false forces a refetch.
     */
    public synchronized String getTagContent(Long id, boolean useCache) throws Exception
    {
        if (tagsMap.containsKey(id) && useCache)
        {
            return (String)tagsMap.get(id);
        }
        String text = ServerKeeper.getServerSide().getXMLElement(id, uid);
        SAXBuilder builder = new SAXBuilder();
        org.jdom.Document jDoc =
            builder.build(new StringReader(text));
        elementIdOnJDomElementMap.put(id, jDoc.getRootElement());
        final String result = TemplatesHTMLGenerator.generateHTML(jDoc, uid);
        tagsMap.put(id, result);
        scheduleRemoveTask(id, tagsMap, elementIdOnJDomElementMap);
        return result;
    }

    /**
     * Returns null when the query has no transformation, and the formatter then gets no
     * transformation text.
     */
    private String getTransformText(Query query) throws Exception
    {
        if (query.getTransformId() == null)
        {
            return null;
        }
        QueryTransformation transformation =
            (QueryTransformation)ServerKeeper.getServerSide().
                getFileById(QueryTransformation.class,
                query.getTransformId(), uid);
        return transformation.getText();
    }

    public MUID getUid()
    {
        return uid;
    }

    /**
     * The current user is answered without touching the map. The map is built once from getUsers;
     * because it is created before the try, a failure leaves it empty for good and every later
     * lookup returns null.
     */
    public IUser getUserByHomeId(Long dirId)
    {
        if (self_.getHomeDirId().equals(dirId))
        {
            return self_;
        }
        if (homeIdOnUserMap == null)
        {
            homeIdOnUserMap = new HashMap();
            try
            {
                User[] users = getUsers();
                for (int i = 0; i < users.length; i++)
                {
                    homeIdOnUserMap.put(
                        users[i].getHomeDirId(),
                        users[i]);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return (IUser)homeIdOnUserMap.get(dirId);
    }

    /**
     * With useCache false the directories are refetched and reregistered, replacing the earlier
     * array.
     */
    public Dir[] getUserDirectories(boolean useCache) throws Exception
    {
        if (directories == null || !useCache)
        {
            directories = ServerKeeper.getServerSide().getUserDirectories(self_, uid);
            registerDirs(directories);
        }
        return directories;
    }

    /**
     * Other users are known only if getUsers recorded their home directory id, and unknown users
     * yield null. A refresh reregisters their directories and replaces the stored array.
     */
    public Dir[] getUserDirectories(User user, boolean useCache) throws Exception
    {
        if (user.equals(self_))
        {
            return getUserDirectories(useCache);
        }

        Dir[] dirs;
        Long homeId = user.getHomeDirId();
        if (!userDirectories.containsKey(homeId))
        {
            return null;
        }
        dirs = (Dir[])userDirectories.get(homeId);
        if (dirs == null || !useCache)
        {
            dirs =
                ServerKeeper.getServerSide().getUserDirectories(user, uid);
            registerDirs(dirs);
            userDirectories.put(homeId, dirs);
        }
        return dirs;
    }

    /**
     * Built once; later changes on the server show up only in a new cache.
     */
    public Map getUserFavoritesMap() throws Exception
    {
        if (userToFavoriteQueriesMap == null)
        {
            userToFavoriteQueriesMap = new TreeMap();
            fillUserFavoritesMap(self_, userToFavoriteQueriesMap);
        }
        return userToFavoriteQueriesMap;
    }

    /**
     * Loads users once, fetching and registering every user's directories along the way, which is
     * what makes getDir and the home-id lookups work. The result is sorted with UserComparator.
     */
    public User[] getUsers() throws Exception
    {
        if (users_ == null)
        {
            IUser[] users =
                ServerKeeper.getServerSide().getUsers(getUid());
            // cache the directories of all users
            List userList = new ArrayList(users.length);
            for (int i = 0; i < users.length; i++)
            {
                Dir[] userDirs =
                    ServerKeeper.getServerSide().getUserDirectories((User)users[i], getUid());
                registerDirs(userDirs);
                userList.add(users[i]);
                userDirectories.put(
                    users[i].getHomeDirId(),
                    userDirs);
            }
            users_ = (User[])userList.toArray
                    (new User[userList.size()]);
            Arrays.sort(users_, new UserComparator());
        }
        return users_;
    }

    /**
     * The array is one shorter than the full list, so the current user is expected to appear in it
     * exactly once.
     */
    public User[] getUsersWithoutSelf() throws Exception
    {
        User[] users = getUsers();
        User[] temp = new User[users.length - 1];
        for (int i = 0, j = 0; i < users.length; i++)
        {
            if (users[i].equals(self_))
            {
                continue;
            }
            temp[j] = users[i];
            j++;
        }
        return temp;
    }

    /**
     * A directory seen again under the same id replaces the earlier object.
     */
    private void registerDirs(Dir[] directories)
    {
        for (int i = 0; i < directories.length; i++)
        {
            dirIdOnDirMap.put(
                directories[i].getId(),
                directories[i]);
        }
    }

    /**
     * Each call cancels the previous timer, so every call restarts the countdown; the logout runs
     * on a new daemon timer after SESSION_LIFE_TIME while holding this cache's lock, and any error
     * is printed. It logs out this cache's own server session as Utilities.doLogout does, since the
     * container has recycled the request long before the timer fires.
     */
    public void scheduleAutoLogout(final HttpServletRequest request)
    {
        // auto logout
        if (logoutTimer != null)
        {
            logoutTimer.cancel();
        }
        logoutTimer = new Timer(true);
        final TimerTask logoutTask =
            new TimerTask()
            {
                public void run()
                {
                    synchronized (UserDataCache.this)
                    {
                        try
                        {
                            if (ServerKeeper.getServerSide().isLogged(uid))
                            {
                                uninitialize();
                                UserInfoCahceRegistry.getInstance().unregisterUser(uid);
                                ServerKeeper.getServerSide().logout(uid);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            };
        logoutTimer.schedule(logoutTask, SESSION_LIFE_TIME);
    }

    /**
     * Evicts the same id from a rendered map and its raw-entity map once DATA_LIFE_TIME has
     * passed.
     */
    private void scheduleRemoveTask(Long id, Map map1, Map map2)
    {
        clearTimer.schedule(new ClearTask(id, map1, map2), DATA_LIFE_TIME);
    }

    /**
     * Drops every pending eviction; the logout timer is left running.
     */
    public void uninitialize()
    {
        clearTimer.cancel();
    }

    /**
     * Removes one id from both maps under the outer instance's lock, so the pair always disappears
     * together.
     */
    private class ClearTask extends TimerTask
    {
        private Long id;
        private Map map1;
        private Map map2;

        public ClearTask(Long id, Map map1, Map map2)
        {
            this.id = id;
            this.map1 = map1;
            this.map2 = map2;
        }

        public void run()
        {
            synchronized (UserDataCache.this)
            {
                map1.remove(id);
                map2.remove(id);
            }
        }
    }
}
