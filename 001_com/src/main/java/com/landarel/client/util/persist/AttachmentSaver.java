package com.landarel.client.util.persist;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.services.AttachmentService;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.AttachmentLoader;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.MimeMapper;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.serverside.AttachmentURLConnection;
import com.landarel.entity.Attachment;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Class provided methods for saving the attachments and for modifying
 * appropriately URLs of attachments.
 *
 * For example, if user copied a body document that contains an images
 * from previous document (that was loaded from a local disk), the copied
 * body document of the node changes a resource property to reference a new
 * created attachment's object on server.
 */
public class AttachmentSaver {

    /**
     * Uses specified resource to reference a resource with others URL.
     */
    public static void changeResourceLocation(LocalResource resource, String newURL) {
        resource.setResourceUrl(newURL);
    }

    /**
     * Copies resource to server from a different place on server.
     */
    private static void copyResource(
            LocalResource localResource,
            String url,
            List attachmentList)
            throws ServerSideException, IOException {
        URL u = new URL(url);
        Long attachmentId = AttachmentURLConnection.parseIdentifier(u);
        Attachment attachment = (Attachment) FileService.getFileById(
                                    Attachment.class,
                                    attachmentId
                                );
        Attachment newAttachment = new Attachment();
        newAttachment.setName(attachment.getName());
        newAttachment.setUserId(ServerUserCache.getUser().getId());
        newAttachment.setType(attachment.getType());

        Long newId = AttachmentService.copyAttachment(attachment, newAttachment);
        changeAttachmentResourceLocation(localResource, newId);
    }

    /**
     * Overwrites the server attachment with its locally stored file
     * and reloads the resource.
     */
    private static void overwriteResource(
            LocalResource localResource,
            String url)
            throws ServerSideException, IOException {
        URL u = new URL(url); 
        Long attachmentId = AttachmentURLConnection.parseIdentifier(u);
        Attachment myAtt = (Attachment) FileService.getFileById(
                                             Attachment.class,
                                             attachmentId
                                         );
        File file = AttachmentLoader.getInstance().getLocalResource(url);
        if (file != null){
            Attachment newAtt = new Attachment(file);
                newAtt.setId(myAtt.getId());
                newAtt.setDocumentId(myAtt.getDocumentId());
                newAtt.setName(myAtt.getName());
                newAtt.setType(myAtt.getType());
                newAtt.setUserId(myAtt.getUserId());
                AttachmentService.saveAttachment(newAtt);
                AttachmentLoader.getInstance().loadAndStoreResource(url);
                AttachmentLoader.getInstance().resetAttachmentLastModified(url);
                                         
        }

        
    }

    /**
     * Creates attachments for the attachments within specified document's node list.
     */
    public static List saveAttachments(
            List resourceList, URL baseUrl)
            throws IOException, ServerSideException {
        ArrayList attachmentList = new ArrayList();
        for(int i=0; i<resourceList.size(); i++) {
            LocalResource localResource = (LocalResource) resourceList.get(i);
            saveResource(localResource, attachmentList, baseUrl);
        }
        return attachmentList;
    }

    /**
     * Saves current position of attachment in the server into attachment properties.
     */
    private static void changeAttachmentResourceLocation(
            LocalResource localResource,
            Long id)
            {
        String resourceUrl =
                AttachmentURLConnection.generateAttachmentUrl(id);
        changeResourceLocation(localResource, resourceUrl);
    }

    private static void saveNewResource(
            LocalResource localResource,
            String url,
            List attachmentList)
            throws ServerSideException, IOException {
        try {
            File file = new File(AttachmentUtils.getResourcePath(url));
            Attachment localAttachment = new Attachment(file);
            String ext = Utilities.getExtension(file.getName());
            localAttachment.setType(MimeMapper.getInstance().getMimeTypeFor(ext));
            Attachment savedAttachment = AttachmentService.saveAttachment(localAttachment);
            changeAttachmentResourceLocation(localResource, savedAttachment.getId());
            attachmentList.add(savedAttachment);
        } catch(URISyntaxException ex) {
            LogUtils.log(ex);
        }
    }

    private static void saveResource(
            LocalResource localResource,
            ArrayList attachmentList,
            URL baseUrl)
            throws ServerSideException, IOException {
        String url = localResource.getResourceUrl();
        if(AttachmentUtils.isRelativeUrl(url)) {
            url = new URL(baseUrl, url).toString();
        }

        // check on attachment local/non-local URL
        if(AttachmentURLConnection.isIpadProtocol(url)) {
            if(localResource.isOwn()) {
                overwriteResource(localResource, url);
            } else {
                try {
                    copyResource(localResource, url, attachmentList);
                } catch (ServerSideException e) {
                    e.printStackTrace();
                }
            }
        } else {
            saveNewResource(localResource, url, attachmentList);
        }
    }
}
