/*
 * Maps file extensions to MIME types read from an XML file of mime-mapping entries, each with
 * extension and mime-type children. The shared instance is loaded from the configured mime-types
 * file on the first getInstance call, and unknown extensions map to application/octet-stream.
 */
package com.landarel.client.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * A mapper that will associate mime types with files based on file extension.
 * 
 * 
 */
public class MimeMapper {

    public static MimeMapper createMapper(String fileName) throws IOException, JDOMException {
        MimeMapper mimeMapper = new MimeMapper();
        // The private map of the new instance is filled directly.
        Map mimeTypeMap = mimeMapper.mimeTypeMap;

        // read from the mapping file, without resolving external entities
        SAXBuilder builder = new SAXBuilder();
        // External entities are switched off, so parsing reads only the mapping file itself.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        Document doc;
        try {
            doc = builder.build(reader);
        }
        finally {
            reader.close();
        }
        Element root = doc.getRootElement();
        List mimeMappingElementList = root.getChildren("mime-mapping");
        for (int i = 0; i < mimeMappingElementList.size(); i++) {
            Element mimeMappingElement = (Element) mimeMappingElementList.get(i);
            Element extensionElement = mimeMappingElement.getChild("extension");
            Element mimeTypeElement = mimeMappingElement.getChild("mime-type");
            // Entries missing either child, or with empty text, are skipped; a repeated extension
            // keeps the last mapping read.
            if (extensionElement != null && mimeTypeElement != null) {
                String extension = extensionElement.getText();
                String mimeType = mimeTypeElement.getText();

                if (extension.length() != 0 && mimeType.length() != 0) {
                    mimeTypeMap.put(extension, mimeType);
                }
            }
        }
        return mimeMapper;
    }

    public static MimeMapper getInstance() {
        if (Instance == null) {
            try {
                // On failure Instance stays null, so the next call tries to load the file again.
                Instance = createMapper(Resources.getFileName(Resources.MIME_TYPES));
            }
            catch (Exception e) {
                throw new RuntimeException("Error reading mimetypes", e);
            }
        }
        return Instance;
    }

    private final static String DEFAULT_CONTENT_TYPE = "application/octet-stream";
    private static MimeMapper Instance;

    private Map mimeTypeMap = new HashMap();

    private MimeMapper() {

    }

    public String getMimeTypeFor(String extension) {
        // The argument is lower-cased before lookup, so "PDF" matches an entry stored as "pdf"; a
        // null extension throws NullPointerException.
        String contentType = (String) mimeTypeMap.get(extension.toLowerCase());
        if (contentType == null) {
            contentType = DEFAULT_CONTENT_TYPE;
        }
        return contentType;
    }
}
