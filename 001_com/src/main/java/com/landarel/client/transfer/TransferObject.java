package com.landarel.client.transfer;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.util.LogUtils;
import com.landarel.entity.Document;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.Query;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * A document or query copied between the local and the server file managers: a local file
 * (.ipq is a query, anything else a document) or a server Document or Query.
 */
public class TransferObject {

    public static final int TYPE_DOCUMENT = 0;
    public static final int TYPE_QUERY = 1;

    private final Object object;
    private int type;
    private String name;
    private String path;

    public TransferObject(Object object) {
        this.object = object;
        if (object instanceof File) {
            File file = (File) object;
            path = file.getAbsolutePath();
            name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1);
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            type = "ipq".equalsIgnoreCase(ext) ? TYPE_QUERY : TYPE_DOCUMENT;
        } else {
            IFileEntity entity = (IFileEntity) object;
            name = entity.getName();
            path = name;
            type = entity instanceof Query ? TYPE_QUERY : TYPE_DOCUMENT;
        }
    }

    /**
     * @return the XML text of the document or query, or null when it cannot be read
     */
    public String getContent() {
        try {
            if (object instanceof File) {
                return FileUtils.readFileToString((File) object, "UTF-8");
            } else if (object instanceof Query) {
                return ((Query) object).getQuery();
            } else {
                return DocumentService.getXMLDocument((Document) object);
            }
        } catch (IOException e) {
            LogUtils.log(e);
        } catch (ServerSideException e) {
            LogUtils.log(e);
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
