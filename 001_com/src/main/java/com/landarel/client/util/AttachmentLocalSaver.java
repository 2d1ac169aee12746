/*
 * Copies a document's linked resources next to a new save location and returns a map from each
 * resource to the relative URL it gets there. When the document has a base URL, each public save
 * method first copies relative-path resources from the base file's folder to the same relative
 * spot under the new file's folder. It then loads attachment URLs through the attachment loader
 * into a folder named after the saved file without its extension. Each copied entry is recorded as
 * "folder/name". saveAttachmentsLocally also copies resources whose local path AttachmentUtils
 * resolves directly. A failed download is logged and mapped to null, so the caller still sees that
 * resource.
 */
package com.landarel.client.util;

import com.landarel.client.util.persist.AttachmentUtils;
import com.landarel.client.util.persist.LocalResource;
import com.landarel.client.util.serverside.AttachmentURLConnection;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.TagNode;
import com.landarel.html.VisualHTMLUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.HTML;

import org.apache.commons.io.FileUtils;

public class AttachmentLocalSaver {

    /**
     * Copies each resource returned for flag 2 from the base file's folder to the same relative
     * path beside saveAsName. A destination whose canonical path falls outside the new folder is
     * skipped, so a URL such as "../x.png" is never written above it. When source and destination
     * are the same file, as when saving into the same folder, nothing is copied. An IO error on
     * one file is logged and the loop moves on to the next.
     */
    private static void copyAttachemntsToRelativePath(TagNode rootNode, String saveAsName, URL baseUrl) {
        List relativeResourceList = AttachmentUtils.getResourceList(rootNode, 2, baseUrl, new ArrayList());

        // copy resources to relative path
        File oldParent = new File(baseUrl.getFile()).getParentFile();
        // A bare file name gives a null parent; isWithin then measures against the working
        // directory.
        File newParent = new File(saveAsName).getParentFile();

        for (int i = 0; i < relativeResourceList.size(); i++) {
            LocalResource resource = (LocalResource)relativeResourceList.get(i);
            String localResUrl = resource.getResourceUrl();
            File srcFile = new File(oldParent, localResUrl);
            File destFile = new File(newParent, localResUrl);
            try {
               if (!isWithin(newParent, destFile)) {
                   continue;
               }
               // Creates intermediate folders for nested relative URLs such as "img/a.png".
               destFile.getParentFile().mkdirs();
               if (!srcFile.equals(destFile)) {
                   FileUtils.copyFile(srcFile, destFile);
               }
            } catch (IOException e) {
                LogUtils.log(e);
            }
        }
    }
    
    /**
     * Resolves each flag-64 resource URL to a local file and copies it into the attachments folder
     * under its own file name, mapping the resource to "folder/name". A failure is logged and
     * leaves no map entry. Two sources with the same file name land on the same target, so the
     * later copy replaces the earlier one.
     */
    private static void copyCachedAttachments(TagNode rootNode, String saveAsName, URL baseUrl, Map result){
        List iPadResourceList = AttachmentUtils.getResourceList(rootNode, 64, baseUrl, new ArrayList());
        File attachmentsFolder = getAttachmentsFolder(saveAsName);

        for (int i = 0; i < iPadResourceList.size(); i++) {
            LocalResource resource = (LocalResource) iPadResourceList.get(i);
            String attachmentUrl = resource.getResourceUrl();
            try {
                File cachedFile = new File(AttachmentUtils.getResourcePath(attachmentUrl));
                File attachmentFile = new File(attachmentsFolder, cachedFile.getName());
                FileUtils.copyFile(cachedFile, attachmentFile);
                // The URL is relative to the saved file's folder, because the attachments folder
                // sits beside it: "/docs/report.html" and "pic.png" give "report/pic.png" before
                // normalizing.
                String resourceUrl = VisualHTMLUtils.normalizeCharPairs(
                    attachmentsFolder.getName()
                        + "/"
                        + attachmentFile.getName()
                );

                result.put(resource, resourceUrl);
            } catch (IOException ex) {
                LogUtils.log(ex);
            } catch (URISyntaxException e) {
                LogUtils.log(e);
            }
        }
    }

    /**
     * Same steps as the attachment copy above. saveImagesLocally uses this path.
     */
    private static void copyImagesToRelativePath(TagNode rootNode, String saveAsName, URL baseUrl) {
        List relativeImageList = AttachmentUtils.getResourceList(rootNode, 2, baseUrl, new ArrayList());

        // copy images to relative path
        File oldParent = new File(baseUrl.getFile()).getParentFile();
        File newParent = new File(saveAsName).getParentFile();

        for (int i = 0; i < relativeImageList.size(); i++) {
            LocalResource imageRes = (LocalResource)relativeImageList.get(i);
            String localResUrl = imageRes.getResourceUrl();
            File srcFile = new File(oldParent, localResUrl);
            File destFile = new File(newParent, localResUrl);
            try {
               if (!isWithin(newParent, destFile)) {
                   continue;
               }
               destFile.getParentFile().mkdirs();
               if (!srcFile.equals(destFile)) {
                   FileUtils.copyFile(srcFile, destFile);
               }
            } catch (IOException e) {
                LogUtils.log(e);
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments are resolved before the check. Appending the
     * separator keeps "/docs/a" from matching "/docs/ab/x". The base folder itself does not count
     * as inside. A null base stands for the working directory.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = (base != null ? base : new File("")).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Drops only the last extension and uses the absolute parent: "docs/report.v2.html" becomes
     * "<cwd>/docs/report.v2".
     */
    public static File getAttachmentsFolder(String saveAsName) {
        File saveAsFile = new File(saveAsName);
        String fileName = saveAsFile.getName();
        int index = fileName.lastIndexOf('.');
        if (index != -1) {
            fileName = fileName.substring(0, index);
        }
        return new File(saveAsFile.getAbsoluteFile().getParentFile(), fileName);
    }

    /**
     * The loader stores the resource in its cache first, and the cached file's name is reused for
     * the copy. IOException reaches the caller, which maps the resource to null.
     */
    private static File loadAndSaveAttachment(String attachmentUrl, File attachmentsFolder ) throws IOException {
        AttachmentLoader imageLoader = AttachmentLoader.getInstance();
        File cachedFile = imageLoader.loadAndStoreResource(attachmentUrl);
        File attachmentFile = new File(attachmentsFolder, cachedFile.getName());
        FileUtils.copyFile(cachedFile, attachmentFile);
        return attachmentFile;
    }

    /**
     * Only handles IMG nodes whose URL isAttachment accepts. An empty flag-4 list returns an empty
     * map before the folder is created. A null base URL skips the relative copy step.
     */
    public static Map saveImagesLocally(String saveAsName, IPDocument ipDoc) {
        URL baseUrl = ipDoc.getBase();

        Map result = new HashMap();

        TagNode rootNode = ipDoc.getRootNode();
        if (baseUrl != null) {
            copyImagesToRelativePath(rootNode, saveAsName, baseUrl);
        }
        List imageList = AttachmentUtils.getResourceList(rootNode, 4, baseUrl, new ArrayList());

        if (imageList.size() == 0) {
            return result;
        }

        File attachmentsFolder = getAttachmentsFolder(saveAsName);
        attachmentsFolder.mkdirs();
        for (int i = 0; i < imageList.size(); i++) {
            LocalResource localResource = (LocalResource) imageList.get(i);
            String attachmentUrl = localResource.getResourceUrl();
            // A resource referenced by several nodes is classified by its first node link only.
            Object nodeType = localResource.getNodeLink(0).getTagName();

            if (nodeType.equals(HTML.Tag.IMG) && AttachmentURLConnection.isAttachment(attachmentUrl)) {
                try {
                    File file = loadAndSaveAttachment(attachmentUrl, attachmentsFolder);
                    String resourceUrl = VisualHTMLUtils.normalizeCharPairs(
                        attachmentsFolder.getName()
                            + "/"
                            + file.getName()
                    );
                    result.put(localResource, resourceUrl);
                } catch (IOException ex) {
                    LogUtils.log(ex);
                    // The null value lets the caller tell a failed download apart from a resource
                    // that was never handled.
                    result.put(localResource, null);
                }
            }
        }
        return result;
    }


    /**
     * Works like saveImagesLocally without the IMG restriction, and adds the directly resolved
     * copies first. If a resource is mapped there and also appears in the flag-4 list, the later
     * put overwrites the earlier value.
     */
    public static Map saveAttachmentsLocally(String saveAsName, IPDocument ipDoc) {
        URL baseUrl = ipDoc.getBase();

        Map result = new HashMap();

        TagNode rootNode = ipDoc.getRootNode();
        if (baseUrl != null) {
            copyAttachemntsToRelativePath(rootNode, saveAsName, baseUrl);
        }

        // Runs even when the base URL is null; the URL is passed on unchanged.
        copyCachedAttachments(rootNode, saveAsName, baseUrl, result);

        List attachmentsList = AttachmentUtils.getResourceList(rootNode, 4, baseUrl, new ArrayList());
        if (attachmentsList.size() == 0) {
            return result;
        }

        File attachmentsFolder = getAttachmentsFolder(saveAsName);
        attachmentsFolder.mkdirs();
        for (int i = 0; i < attachmentsList.size(); i++) {
            LocalResource localResource = (LocalResource) attachmentsList.get(i);
            String attachmentUrl = localResource.getResourceUrl();

            if (AttachmentURLConnection.isAttachment(attachmentUrl)) {
                try {
                    File file = loadAndSaveAttachment(attachmentUrl, attachmentsFolder);
                    String resourceUrl = VisualHTMLUtils.normalizeCharPairs(
                        attachmentsFolder.getName()
                            + "/"
                            + file.getName()
                    );
                    result.put(localResource, resourceUrl);
                } catch (IOException ex) {
                    LogUtils.log(ex);
                    result.put(localResource, null);
                }
            }
        }
        return result;
    }
}
