/*
 * Presents one document element (tag) in the file browser, using its namespace URI as the type. It
 * asks the server for the owning document and for the element's path. The document is fetched
 * once, in the constructor. The path is built on demand and stored in the path field by
 * getDescription, and getPath then reuses it.
 */
package com.landarel.view.file;

import com.landarel.client.images.Images;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Utilities;
import com.landarel.editor.model.LocalSchemasRegistry;
import com.landarel.editor.templates.DomTemplateTransformer;
import com.landarel.editor.templates.DomTemplateTransformerBuilder;
import com.landarel.entity.Document;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jdom.Element;

/**
 * Presentation for document node (tag)
 */
public class TagPresentation implements IFilePresentation {
    private Element element;
    private Document document;
    private String path;

    public TagPresentation(Element element) {
        this.element = element;
        try {
			// A failed lookup is logged and leaves document null, so getDocument may return null.
			document = DocumentService.getDocumentOfElement(Utilities.getElementId(element));
		} catch (ServerSideException e) {
			LogUtils.log(e);
			document = null;
		}
    }

    private String generatePath() {
    	// A stored non-empty path is returned as it is. Otherwise the element's entity path is
    	// fetched and formatted, giving an empty string when the server call fails. The result is
    	// not stored here.
    	if ((path == null) || (path == "")) {
	    	try {
				Object[] entities = FileService.getEntityPath(com.landarel.entity.Element.class, Utilities.getElementId(element));
				return Utilities.generatePath(entities);
			} catch (ServerSideException e) {
				LogUtils.log(e);
				return "";
			}
    	} else {
    		return path;
    	}
    }
    
    public String getCodeName() {
    	return "fragment";
    }

    public String getDescription() {
		List titles = new ArrayList();
		List values = new ArrayList();
		if (getTypeUri() != null && LocalSchemasRegistry.getInstance().getSchemaInfo(getTypeUri()) != null) {
			titles.add(Inter.get("file.description.type"));
			values.add(LocalSchemasRegistry.getInstance().getSchemaInfo(getTypeUri()).getName());
		}
		titles.add(Inter.get("file.description.path"));
		// Storing the generated path lets later calls reuse it instead of asking the server again.
		path = generatePath();
		values.add(path);
		return FilePresentationUtils.generateToolTipText((String[])titles.toArray(new String[titles.size()]), (String[])values.toArray(new String[values.size()]));
    }
    
    /**
     * Gets element owner
     * @return element owner
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Gets element id
     * @return element id
     */
    public Long getElementId() {
        return Utilities.getElementId(element);
    }
    
    /**
     * @see IFilePresentation#getIcon()
     */
    public Icon getIcon() {
        return Images.getIcon("iconNode");
    }

    /**
     * Gets path to node (tag)
     * @return path to node (tag)
     */
    public String getPath() {
        return generatePath();
    }

    /**
     * @see IFilePresentation#getSourceFile()
     */
    public Object getSourceFile() {
        return element;
    }

    /**
     * @see IFilePresentation#getTitle()
     */
    public String getTitle() {
    	String uri = element.getNamespaceURI();
    	try {
			// A transformer chosen by the element's namespace renders the title. Any exception,
			// including a null transformer, falls through to the plain element name.
			DomTemplateTransformer tr = DomTemplateTransformerBuilder.getInstance().createTransformerByUri(uri, 1);
			return tr.transform(element, 6);
		} catch (Exception e) {
			// falls back to the element name
		}
        return element.getName();
    }    

    /**
     * @see IFilePresentation#getTypeUri() 
     */
    public String getTypeUri() {
        return element.getNamespaceURI();
    }
}
