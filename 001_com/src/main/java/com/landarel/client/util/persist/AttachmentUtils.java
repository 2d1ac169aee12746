package com.landarel.client.util.persist;

import com.landarel.client.editor.NodeUtils;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.AttachmentLoader;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.serverside.AttachmentURLConnection;
import com.landarel.editor.model.Node;
import com.landarel.editor.model.TagNode;
import com.landarel.entity.Attachment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.HTML;

/**
 * A class to find and deal with the attachments.
 */
public class AttachmentUtils {

    /**
     * Checks if specified URL is an external URL to an attachment stored
     * in the iPad.
     */
    public static boolean isIpadUrl(String url) {
        return url.startsWith("ipad:///attach");
    }

    private static boolean isModifiedServerAttachment(String attrValue) throws MalformedURLException {
        if(isIpadUrl(attrValue) && 
          AttachmentLoader.getInstance().attachmentWasChanged(attrValue))
            return true;
        else
            return false;
    }

    /**
     * Is URL relative?
     */
    public static boolean isRelativeUrl(String url) {
        return url.indexOf(":/") == -1;
    }
    /**
     * Checks if specified URL points into the document cache.
     */
    public static boolean isCached(String url){
        return url.indexOf("ipad/doc/cache") != -1;
    }

    private static boolean isSharedUrl(String url, URL baseUrl) {
        
        if(url.indexOf("\\\\") >= 0){
            return true;
        }
        return false;

    }
    private static boolean existingFileUrl(String url, URL baseUrl) throws MalformedURLException {
        // Check does the URL exist on the disc
        if(isRelativeUrl(url)) {
            if(baseUrl == null){
                return false;
            }
            try {
                url = new URL(baseUrl, url).toString();
            } catch (MalformedURLException ex){
                LogUtils.log(ex);
                return false;
            }
        }
        if(url.startsWith("file:/")) {
            return (existResource(url));

        }
        else
            return false;
    }

    /**
     * Checks specified local resource for existing.
     */
    public static boolean existResource(String url) {
         try {
            String path = AttachmentUtils.getResourcePath(url);
            return new File(path).exists();
        } catch(URISyntaxException ex) {
            LogUtils.log(ex);
        }
        return false;
    }

    /**
     * Returns attachment from specified link into attachments.
     */
    public static Attachment getAttachment(String link) {
        try {
            URL url = new URL(link);
            Long attachId = AttachmentURLConnection.parseIdentifier(url);
            if (attachId == null){
                return null;
            }
            Attachment a = (Attachment) FileService.getFileById(
                                                    Attachment.class,
                                                    attachId
                                                );
            return a;
        } catch(Exception ex) {
            LogUtils.log(ex);
            return null;
        }
    }

    /**
     * Gets a name of an attachment from specified link
     */
    public static String getAttachmentName(String link) {
        Attachment a = getAttachment(link);
        if (a != null){
            return a.getName();
        }
        return "";
    }

    /**
     * Scans specified document and returns lis of all resources in
     * corresponding mode.
     */
    public static List getResourceList(TagNode rootNode, int mode, URL baseUrl,List notFoundLinks) {
        List resourceList = new ArrayList();
        scanNode(rootNode, resourceList, notFoundLinks,mode, baseUrl);
        return resourceList;
    }

    /**
     * Returns a path of this resource.
     * @throws URISyntaxException
     */    
    public static String getResourcePath(String url) throws URISyntaxException {
        url = normalizeUrl(url);
        url = Utilities.replaceNonURLCharacters(url);
        return new File(new java.net.URI(url)).getAbsolutePath();
    }

    /**
     * Checks specified URL that is it suitable for specified mode.
     * @return null or new local resource object for URL
     */
    private static LocalResource checkUrl(
            List nodeList,
            String attrValue,
            int mode,
            URL baseUrl)
            throws MalformedURLException {
        if(attrValue == null) {
            return null;
        } else if((mode & SERVER) > 0 && isIpadUrl(attrValue)) {
            return LocalResource.getResource(nodeList, attrValue);
        } else if ((mode & CHANGED_SERVER) > 0 && isModifiedServerAttachment(attrValue)){
            return LocalResource.getResource(nodeList, attrValue);
        } else if((mode & NOT_OWN) > 0 && isIpadUrl(attrValue)) {
            Attachment a = AttachmentUtils.getAttachment(attrValue);
            if (a != null && !a.getUserId().equals(ServerUserCache.getUser().getId())){
                return LocalResource.getResource(nodeList, attrValue, false);
            }
        }
        
            if((mode & SHARED) > 0 && isSharedUrl(attrValue, baseUrl)) {
                return LocalResource.getResource(nodeList, attrValue);
            }
            else
            if((mode & LOCAL) > 0 && existingFileUrl(attrValue, baseUrl)) {
                return LocalResource.getResource(nodeList, attrValue);
            }
            else if((mode & LOCAL_RELATIVE) > 0 && isRelativeUrl(attrValue)) {
                return LocalResource.getResource(nodeList, attrValue);
            }
            else if((mode & CACHED) > 0 && isCached(attrValue)) {
                return LocalResource.getResource(nodeList, attrValue);
            }
        return null;
    }

    /**
     * Returns normalized URL to file.
     */
    public static String normalizeUrl(String url) {
        if(url.startsWith("file:///")) {
            return "file:/" +
                    url.substring("file:///".length());
        } else if(url.startsWith("file://")) {
            return "file:/" +
                    url.substring("file://".length());
         } else if(url.startsWith("file:/")) {
            return "file:/" +
                    url.substring("file:/".length());
        } else if(url.startsWith("/")) {
            return "file:" + url;
        }
        return "file:/" + url;
    }

    /**
     * Scans specified node.
     */
    private static void scanNode(TagNode rootNode, List nodeList,List notFoundList, int mode, URL baseUrl) {
        for(int i=0; i<rootNode.getChildrenCount(); i++) {
            Node node = rootNode.getChild(i);

            // check link for this node
            Object tagName = NodeUtils.getTagName(node);
            if(tagName != null && tagMap.containsKey(tagName)) {
                Object attrName = tagMap.get(tagName);
                String attrValue = NodeUtils.getAttributeValue(node, attrName);
                try {
                    LocalResource resource = checkUrl(
                            nodeList,
                            attrValue,
                            mode,
                            baseUrl);
                    if(resource != null) {
                        resource.addNodeLink(new NodeLinkToResource(
                                node,
                                attrName));
                    }
                    if (attrValue != null && attrValue.startsWith("file:/")){
                        if (!existingFileUrl(attrValue,baseUrl))
                            notFoundList.add(attrValue);

                    }
                    
                } catch(MalformedURLException ex) {
                    LogUtils.log(ex);
                }
            }

            // scan child node
            if(node instanceof TagNode) {
                TagNode currNode = (TagNode) node;
                scanNode(currNode, nodeList, notFoundList,mode, baseUrl);
            }
        }
    }

    /**
     * For this mode access is avaliable to all local files.
     */
    public static final int LOCAL = 0x0001;

    /**
     * For this mode access is available to all local files with
     * relative url from document.
     */
    public static final int LOCAL_RELATIVE = 0x0002;

    /**
     * Mode for server attachments.
     */
    public static final int SERVER = 0x0004;

    public static final int CHANGED_SERVER = 0x0008;
    
    public static final int NOT_OWN          = 0x0010;   
    public static final int SHARED          = 0x0020;
    public static final int CACHED          = 0x0040;

    /**
     * Mapping from tag to attribute for tag that defines inclusion
     * of external resource into document
     */
    private static final Map tagMap = new HashMap();

    /** Filling mapping */
    static {
        // <img src="">
        tagMap.put(HTML.Tag.IMG, HTML.Attribute.SRC);

        // <a href="">
        tagMap.put(HTML.Tag.A, HTML.Attribute.HREF);
    }
}
